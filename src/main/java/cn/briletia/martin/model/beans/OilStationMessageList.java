/*
 * Wraps a list of OilStationMessage beans. equals delegates to List.equals, which compares
 * elements in order using OilStationMessage.equals. A null list equals only another null list and
 * hashes to 0.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;
import java.util.List;

public class OilStationMessageList implements Serializable {
    private static final long serialVersionUID = 2826439381176403030L;
    /**
     * Public as well as exposed through the accessors, so callers can replace it without the
     * setter.
     */
    public List<OilStationMessage> messages;

    public List<OilStationMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<OilStationMessage> messages) {
        this.messages = messages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStationMessageList that = (OilStationMessageList) o;

        return !(messages != null ? !messages.equals(that.messages) : that.messages != null);

    }

    @Override
    public int hashCode() {
        return messages != null ? messages.hashCode() : 0;
    }
}

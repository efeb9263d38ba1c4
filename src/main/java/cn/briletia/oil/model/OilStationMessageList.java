/*
 * Wraps the list of station messages. The list is reachable both as a public field and through the
 * accessors, which store and return it without copying.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.List;

public class OilStationMessageList implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 2826439381176403030L;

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

        // Delegates to List.equals, so equality needs the same messages in the same order, each
        // compared with OilStationMessage.equals.
        if (messages != null ? !messages.equals(that.messages) : that.messages != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return messages != null ? messages.hashCode() : 0;
    }
}

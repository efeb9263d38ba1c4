/*
 * Holds an alert's numeric id, title and message text as a mutable bean with null-safe value
 * equality.
 */
package cn.briletia.martin.model.beans.violation;

import java.io.Serializable;

public class AlertMsg implements Serializable {

    private static final long serialVersionUID = -6131040775795869979L;

    private int alert_msg_id;

    private String title;

    private String msg;

    public int getAlert_msg_id() {
        return alert_msg_id;
    }

    public void setAlert_msg_id(int alert_msg_id) {
        this.alert_msg_id = alert_msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * equals and hashCode both use id, title and msg, so equal alerts hash alike in a HashSet or
     * HashMap.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // Because of the separate null and class checks, a subclass or any other type always
        // compares unequal.
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        AlertMsg that = (AlertMsg) other;
        if (this.alert_msg_id != that.alert_msg_id)
            return false;
        // Either string may be null, and two nulls match; msg is checked before title.
        return (this.msg == null ? that.msg == null : this.msg.equals(that.msg))
                && (title == null ? that.title == null : title.equals(that.title));
    }

    @Override
    public int hashCode() {
        // Example: id 5 with null title and null msg gives 5, then 155, then 4805, since null
        // fields add 0.
        int result = alert_msg_id;
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (msg == null ? 0 : msg.hashCode());
        return result;
    }
}

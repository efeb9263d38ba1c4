/*
 * Holds one alert message, an id with a title and a message text, and gives it value equality, so
 * alerts compare by content and equal alerts also share a hash code.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class AlertMsg implements Serializable {

    private static final long serialVersionUID = -6131040775795869979L;

    private int alert_msg_id;
    private String title;
    private String msg;

    /**
     * Two alerts are equal only when id, title and msg all match, with null equal to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a plain AlertMsg, which keeps equals symmetric.
        if (getClass() != o.getClass()) {
            return false;
        }
        AlertMsg other = (AlertMsg) o;
        if (alert_msg_id != other.alert_msg_id) {
            return false;
        }
        if (msg == null) {
            if (other.msg != null) {
                return false;
            }
        } else if (!msg.equals(other.msg)) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same three fields as equals, so equal alerts always get equal hashes; for id 5 with
     * null title and msg the result is 31 * (31 * 5 + 0) + 0 = 4805.
     */
    @Override
    public int hashCode() {
        int result = alert_msg_id;
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (msg == null ? 0 : msg.hashCode());
        return result;
    }

    public int getAlert_msg_id() {
        return alert_msg_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public void setAlert_msg_id(int alert_msg_id) {
        this.alert_msg_id = alert_msg_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

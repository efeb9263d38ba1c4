/*
 * Serializable record of one order's display and status data: integer error status, finished and
 * vehicle fields, plus URL, caption, subtitle, titles, a caption colour and a refund status kept
 * as a string. equals and hashCode take in all ten fields. This lets a status list that holds
 * these records be compared as a whole.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class ViolationOrderDetail implements Serializable {
    /**
     * Public constant with the value 1, for callers to compare against getError_status().
     */
    public final static int ERROR = 1;
    private static final long serialVersionUID = 6350010544392714087L;

    private int error_status;
    private String order_url;
    private String caption;
    private String subhead;
    private int finished;
    private int vehicle_id;
    private String attach_title;
    private String overtime_title;
    private String caption_color;
    /**
     * Unlike error_status and finished, this status is kept as a String, so it must be compared
     * with equals rather than ==.
     */
    private String refund_status;


    public String getAttach_title() {
        return attach_title;
    }

    public String getCaption() {
        return caption;
    }

    public String getCaption_color() {
        return caption_color;
    }

    public int getError_status() {
        return error_status;
    }

    public int getFinished() {
        return finished;
    }

    public String getOrder_url() {
        return order_url;
    }

    public String getOvertime_title() {
        return overtime_title;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public String getSubhead() {
        return subhead;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public void setAttach_title(String attach_title) {
        this.attach_title = attach_title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCaption_color(String caption_color) {
        this.caption_color = caption_color;
    }

    public void setError_status(int error_status) {
        this.error_status = error_status;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setOrder_url(String order_url) {
        this.order_url = order_url;
    }

    public void setOvertime_title(String overtime_title) {
        this.overtime_title = overtime_title;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    /**
     * The three int fields are checked first, then the seven strings in declaration order. A null
     * string equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationOrderDetail that = (ViolationOrderDetail) o;

        if (error_status != that.error_status) return false;
        if (finished != that.finished) return false;
        if (vehicle_id != that.vehicle_id) return false;
        if (order_url != null ? !order_url.equals(that.order_url) : that.order_url != null) return false;
        if (caption != null ? !caption.equals(that.caption) : that.caption != null) return false;
        if (subhead != null ? !subhead.equals(that.subhead) : that.subhead != null) return false;
        if (attach_title != null ? !attach_title.equals(that.attach_title) : that.attach_title != null) return false;
        if (overtime_title != null ? !overtime_title.equals(that.overtime_title) : that.overtime_title != null)
            return false;
        if (caption_color != null ? !caption_color.equals(that.caption_color) : that.caption_color != null)
            return false;
        return refund_status != null ? refund_status.equals(that.refund_status) : that.refund_status == null;

    }

    /**
     * Int arithmetic wraps silently, so the hash can be negative. Example: error_status 1 with
     * every other field 0 or null gives 31 raised to the ninth power wrapped to 32 bits. The steps
     * after 887503681 wrap to 1742810335, then -1807454463, and finally -196513505.
     */
    @Override
    public int hashCode() {
        int result = error_status;
        result = 31 * result + (order_url != null ? order_url.hashCode() : 0);
        result = 31 * result + (caption != null ? caption.hashCode() : 0);
        result = 31 * result + (subhead != null ? subhead.hashCode() : 0);
        result = 31 * result + finished;
        result = 31 * result + vehicle_id;
        result = 31 * result + (attach_title != null ? attach_title.hashCode() : 0);
        result = 31 * result + (overtime_title != null ? overtime_title.hashCode() : 0);
        result = 31 * result + (caption_color != null ? caption_color.hashCode() : 0);
        result = 31 * result + (refund_status != null ? refund_status.hashCode() : 0);
        return result;
    }
}

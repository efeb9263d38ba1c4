package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;

/**
 * The latest ticket payment order shown on the ticket home page: its status text, the reason
 * when it failed and the page with its details.
 */
public class OrderData implements Serializable {

    private static final long serialVersionUID = -1830557407125932361L;

    private String order_status;
    private String fail_reason;
    private String url;

    public String getFail_reason() {
        return fail_reason;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getUrl() {
        return url;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Serializable container bundling an OrderData, one DirectPaymentTicketOrder, an int count and a
 * list of strings, set and read through plain accessors. It defines no equals or hashCode, so two
 * instances are equal only when they are the same object.
 */
package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;
import java.util.List;

public class TicketHome implements Serializable {

    private static final long serialVersionUID = 5065074225126177622L;
    private OrderData order_data;

    private DirectPaymentTicketOrder no_paid_ticket;

    private int new_latest_num;

    private List<String> top_msg;

    public int getNew_latest_num() {
        return new_latest_num;
    }

    public DirectPaymentTicketOrder getNo_paid_ticket() {
        return no_paid_ticket;
    }

    public OrderData getOrder_data() {
        return order_data;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result are seen by
     * this object; null when never set.
     */
    public List<String> getTop_msg() {
        return top_msg;
    }

    public void setNew_latest_num(int new_latest_num) {
        this.new_latest_num = new_latest_num;
    }

    public void setNo_paid_ticket(DirectPaymentTicketOrder no_paid_ticket) {
        this.no_paid_ticket = no_paid_ticket;
    }

    public void setOrder_data(OrderData order_data) {
        this.order_data = order_data;
    }

    public void setTop_msg(List<String> top_msg) {
        this.top_msg = top_msg;
    }
}

/*
 * Plain container for an order id, a count of nonpay orders, and their fines and points as ints,
 * with getters and setters only.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

public class UnPaidViolationInfo implements Serializable {
    /**
     * Defines no equals or hashCode, so two instances compare by identity.
     */
    private int nonpay_order_count;
    private String order_id;
    private int violation_fines;
    /**
     * Fines here are whole ints, unlike the double fine in TicketInfo.
     */
    private int violation_points;

    public int getNonpay_order_count() {
        return nonpay_order_count;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getViolation_fines() {
        return violation_fines;
    }

    public int getViolation_points() {
        return violation_points;
    }

    public void setNonpay_order_count(int nonpay_order_count) {
        this.nonpay_order_count = nonpay_order_count;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setViolation_fines(int violation_fines) {
        this.violation_fines = violation_fines;
    }

    public void setViolation_points(int violation_points) {
        this.violation_points = violation_points;
    }
}

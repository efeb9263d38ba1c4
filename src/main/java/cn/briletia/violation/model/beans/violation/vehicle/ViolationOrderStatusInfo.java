/*
 * Serializable summary that pairs an order count with a list of ViolationOrderDetail. Its equality
 * depends on both, and in turn on ViolationOrderDetail.equals for each list element.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.List;

public class ViolationOrderStatusInfo implements Serializable {

    private static final long serialVersionUID = 4075352288913924397L;

    /**
     * Kept apart from the list, so nothing here keeps it equal to order_details.size().
     */
    private int order_count;
    private List<ViolationOrderDetail> order_details;

    public int getOrder_count() {
        return order_count;
    }

    public List<ViolationOrderDetail> getOrder_details() {
        return order_details;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public void setOrder_details(List<ViolationOrderDetail> order_details) {
        this.order_details = order_details;
    }

    /**
     * The count is compared first. The lists are then compared element by element, and null equals
     * only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationOrderStatusInfo that = (ViolationOrderStatusInfo) o;

        if (order_count != that.order_count) return false;
        return order_details != null ? order_details.equals(that.order_details) : that.order_details == null;

    }

    /**
     * Example: order_count 2 with a null list gives 31 * 2 + 0 = 62.
     */
    @Override
    public int hashCode() {
        int result = order_count;
        result = 31 * result + (order_details != null ? order_details.hashCode() : 0);
        return result;
    }
}

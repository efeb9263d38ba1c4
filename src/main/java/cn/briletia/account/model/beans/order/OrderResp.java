/*
 * Response bean holding a list of orders, the requested order group as a raw int code, and the
 * update time of each group. The group goes in as an OrderGroup and comes out through
 * OrderGroup.valueOf, so an unknown code reads as OTHER. equals and hashCode cover all three
 * fields.
 */
package cn.briletia.account.model.beans.order;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderResp implements Serializable {
	private static final long serialVersionUID = 8196455678946951580L;
	private ArrayList<Order> orders;
	
	private int order_group;
	private ArrayList<OrderGroupUpdateTime> order_group_update_times;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        OrderResp orderResp = (OrderResp) obj;
        if (order_group != orderResp.order_group)
            return false;
        // ArrayList.equals compares element by element in order using Order.equals, so the same
        // orders in a different order make two responses unequal.
        if (orders != null ? !orders.equals(orderResp.orders) : orderResp.orders != null)
            return false;
        return order_group_update_times != null ? order_group_update_times.equals(orderResp.order_group_update_times) : orderResp.order_group_update_times == null;
	}
	public OrderGroup getOrder_group() {
		return OrderGroup.valueOf(order_group);
	}
	public ArrayList<OrderGroupUpdateTime> getOrder_group_update_times() {
		return order_group_update_times;
	}
	/**
	 * Returns the stored list itself, or null when none was set.
	 */
	public ArrayList<Order> getOrders() {
		return orders;
	}
	@Override
	public int hashCode() {
		int result = orders != null ? orders.hashCode() : 0;
        result = 31 * result + order_group;
        result = 31 * result + (order_group_update_times != null ? order_group_update_times.hashCode() : 0);
        return result;
	}
	public void setOrder_group(OrderGroup group) {
		// A null group throws NullPointerException here.
		this.order_group = group.getValue();
	}
	public void setOrder_group_update_times(ArrayList<OrderGroupUpdateTime> order_group_update_times) {
		this.order_group_update_times = order_group_update_times;
	}
	public void setOrders(ArrayList<Order> orders) {
		this.orders = orders;
	}

}

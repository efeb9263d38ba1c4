/*
 * Pairs an order group code with an update time, both stored as ints. The group is set from an
 * OrderGroup and read back through OrderGroup.valueOf, which returns OTHER for unknown codes.
 */
package cn.briletia.account.model.beans.order;

import java.io.Serializable;

public class OrderGroupUpdateTime implements Serializable {
	private static final long serialVersionUID = -4506859815043909197L;
	private int order_group;
	private int update_time;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        OrderGroupUpdateTime that = (OrderGroupUpdateTime) obj;
        // Compares raw codes, so two unknown codes that both read as OTHER are still unequal.
        if (order_group != that.order_group)
            return false;
        return update_time == that.update_time;
	}
	public OrderGroup getOrder_group() {
		return OrderGroup.valueOf(order_group);
	}
	public int getUpdate_time() {
		return update_time;
	}
	@Override
	public int hashCode() {
		// For group 2 and update_time 100 the hash is 2 * 31 + 100 = 162.
		int result = order_group;
        result = 31 * result + update_time;
        return result;
	}
	public void setOrder_group(OrderGroup group) {
		this.order_group = group.getValue();
	}
	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

}

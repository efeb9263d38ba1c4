/*
 * Event wrapping an OrderResp in a public, non-final field set by the constructor.
 */
package cn.briletia.account.model.event;

import cn.briletia.account.model.beans.order.OrderResp;

public class OrderResultEvent {

	public OrderResp orderResp;

	public OrderResultEvent(OrderResp orderResp) {
		this.orderResp = orderResp;
	}
}

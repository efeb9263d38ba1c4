/*
 * Holds one order record as plain mutable state. Each getter returns what the matching setter
 * stored, with no validation, derived values or links between fields. Fees are doubles and
 * create_time is an int, so callers handle units and rounding themselves. Neither equals nor
 * hashCode is overridden, so two orders with the same values are still unequal and hash by
 * identity.
 */
package cn.briletia.martin.model.beans.violation.pay;

import java.io.Serializable;

/**
 * 代缴违章费用订单详情。
 * 
 */
public class DirectPaymentViolationOrder implements Serializable {

	/**
	 * Fixed serial version: renaming or retyping a field changes the serialized form without
	 * changing this number.
	 */
	private static final long serialVersionUID = 4486734567788811160L;

	private String order_id;
	private String order_status;
	/**
	 * A 32-bit int that is stored and returned unchanged; no unit or range is applied here.
	 */
	private int create_time;
	private String payment_channel;
	private double payment_fee;
	private double balance_fee;
	private String order_url;
	private double origin_fee;
	private double fee;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public String getPayment_channel() {
		return payment_channel;
	}

	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}

	public double getPayment_fee() {
		return payment_fee;
	}

	public void setPayment_fee(double payment_fee) {
		this.payment_fee = payment_fee;
	}

	public double getBalance_fee() {
		return balance_fee;
	}

	public void setBalance_fee(double balance_fee) {
		this.balance_fee = balance_fee;
	}

	public double getOrigin_fee() {
		return origin_fee;
	}

	public void setOrigin_fee(double origin_fee) {
		this.origin_fee = origin_fee;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public String getOrder_url() {
		return order_url;
	}

	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}

}

/*
 * Holds one order record as serializable data: a string id and status, a creation time, an order
 * URL, a payment channel and four money amounts. It only stores and returns values, and no code
 * here checks the status or relates the amounts to one another.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class DirectPaymentViolationOrder implements Serializable {

	private static final long serialVersionUID = 4486734567788811160L;
	
	private String order_id;
	private String order_status;
	/**
	 * The creation time is an int, like the time fields of the other records in this package.
	 */
	private int create_time;
	private String order_url;
	private String payment_channel;
	/**
	 * The four amounts are doubles set one at a time, and none is derived from another, so a
	 * caller that needs them to agree must set each one.
	 */
	private double origin_fee;
	private double payment_fee;
	private double fee;
	private double balance_fee;
	
	public double getBalance_fee() {
		return balance_fee;
	}

	public int getCreate_time() {
		return create_time;
	}

	public double getFee() {
		return fee;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_url() {
		return order_url;
	}

	public double getOrigin_fee() {
		return origin_fee;
	}

	public String getPayment_channel() {
		return payment_channel;
	}

	public double getPayment_fee() {
		return payment_fee;
	}

	public void setBalance_fee(double balance_fee) {
		this.balance_fee = balance_fee;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}

	public void setOrigin_fee(double origin_fee) {
		this.origin_fee = origin_fee;
	}

	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}

	public void setPayment_fee(double payment_fee) {
		this.payment_fee = payment_fee;
	}
}

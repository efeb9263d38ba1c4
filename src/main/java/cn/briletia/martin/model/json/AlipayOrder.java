/*
 * Holds the parameters of one Alipay payment order: partner and seller ids, the trade number,
 * subject and body text, the total fee, the notify URL, a signature, an order id and it_b_pay. It
 * has no logic, only getters and setters, and is Serializable.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class AlipayOrder implements Serializable {
	private String partner;
	private String seller_id;
	private String out_trade_no;
	private String subject;
	private String body;
	/**
	 * The fee is kept as a double and passed through unchanged; no rounding or range check happens
	 * here.
	 */
	private double total_fee;
	private String notify_url;
	/**
	 * Stored as given; nothing in this class computes or verifies the signature against the other
	 * fields.
	 */
	private String sign;
	private String order_id;
	private String it_b_pay;

	private static final long serialVersionUID = 5384982733855003101L;

	public String getBody() {
		return body;
	}

	public String getIt_b_pay() {
		return it_b_pay;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getPartner() {
		return partner;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public String getSign() {
		return sign;
	}

	public String getSubject() {
		return subject;
	}

	public double getTotal_fee() {
		return total_fee;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIt_b_pay(String it_b_pay) {
		this.it_b_pay = it_b_pay;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTotal_fee(double total_fee) {
		this.total_fee = total_fee;
	}
}

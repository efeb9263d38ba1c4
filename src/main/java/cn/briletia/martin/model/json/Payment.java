/*
 * Holds one payment record as plain fields, each with a getter and setter. No method validates,
 * converts or computes anything, so every value reads back exactly as it was set, and an unset
 * field stays 0, 0.0 or null.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class Payment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is an int, while RouteByDay keeps its time as a long. Nothing in this class states the
	 * unit.
	 */
	private int create_time;
	
	private double fee;
	
	private String icon; //支付单图标url
	
	private String payment_id; //支付单id
	
	/**
	 * The status is kept as a raw String here. PaymentStatusOrder instead stores an int status and
	 * maps it to a PaymentStatus constant when read.
	 */
	private String payment_status; //支付状态
	
	/**
	 * The colour is only an int here, so any conversion into a drawable colour is left to the
	 * caller.
	 */
	private int payment_status_color; //支付状态文本颜色
	
	private String payment_url;
	
	private String summary; //支付单摘要
	
	private String title; //支付单标题

	public int getCreate_time() {
		return create_time;
	}

	public double getFee() {
		return fee;
	}

	public String getIcon() {
		return icon;
	}

	public String getPayment_id() {
		return payment_id;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public int getPayment_status_color() {
		return payment_status_color;
	}

	public String getPayment_url() {
		return payment_url;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}

	public void setPayment_status_color(int payment_status_color) {
		this.payment_status_color = payment_status_color;
	}

	public void setPayment_url(String payment_url) {
		this.payment_url = payment_url;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}

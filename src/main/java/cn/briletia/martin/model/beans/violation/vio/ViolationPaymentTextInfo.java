/*
 * A serializable holder of text for payment screens: two unsupported-case strings, a success
 * string, a summary, an order confirmation string, and one structured
 * ViolationPaymentNotification. The accessors store and return values unchanged. The class defines
 * no equals or hashCode, so instances compare by identity, unlike the other beans in this package.
 */
package cn.briletia.martin.model.beans.violation.vio;

import cn.briletia.martin.model.json.ViolationPaymentNotification;
import java.io.Serializable;

public class ViolationPaymentTextInfo implements Serializable{

	private static final long serialVersionUID = 1240546078442534933L;
	
	/**
	 * Every field starts as null, and no getter substitutes a default, so callers must handle null
	 * for any text the source did not send.
	 */
	private String unsupport_content;
	private String success_content;
	private String summary;
	/**
	 * This is the only non-String field. Note that order_confirmation_notification below is a
	 * plain String, even though its name is similar to this one.
	 */
	private ViolationPaymentNotification violation_payment_notification;
	private String order_confirmation_notification;
	private String unsupport_other_content;
	
	public String getUnsupport_content() {
		return unsupport_content;
	}
	public void setUnsupport_content(String unsupport_content) {
		this.unsupport_content = unsupport_content;
	}
	public String getSuccess_content() {
		return success_content;
	}
	public void setSuccess_content(String success_content) {
		this.success_content = success_content;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public ViolationPaymentNotification getViolation_payment_notification() {
		return violation_payment_notification;
	}
	public void setViolation_payment_notification(ViolationPaymentNotification violation_payment_notification) {
		this.violation_payment_notification = violation_payment_notification;
	}
	public String getOrder_confirmation_notification() {
		return order_confirmation_notification;
	}
	public void setOrder_confirmation_notification(String order_confirmation_notification) {
		this.order_confirmation_notification = order_confirmation_notification;
	}
	public String getUnsupport_other_content() {
		return unsupport_other_content;
	}

	public void setUnsupport_other_content(String unsupport_other_content) {
		this.unsupport_other_content = unsupport_other_content;
	}

}

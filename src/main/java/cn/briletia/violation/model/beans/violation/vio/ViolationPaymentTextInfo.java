/*
 * Carries the text shown around violation payment: a notification object plus strings for success,
 * summary, unsupported cases and order confirmation. It is a plain serializable bean with one
 * getter and setter per field and no checks, so every field stays null until it is set.
 */
package cn.briletia.violation.model.beans.violation.vio;

import cn.briletia.martin.model.json.ViolationPaymentNotification;

import java.io.Serializable;

public class ViolationPaymentTextInfo implements Serializable{

    /**
     * Fixed stream version; changing it stops previously serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = 1240546078442534933L;
    /**
     * The only field that is an object rather than a string; serializing this bean also serializes
     * that object, so when it is non-null its class must be serializable as well, or writing
     * throws NotSerializableException.
     */
    private ViolationPaymentNotification violation_payment_notification;

    private String success_content;
    private String summary;
    private String unsupport_content;
    private String unsupport_other_content;
    private String order_confirmation_notification;

    public String getOrder_confirmation_notification() {
        return order_confirmation_notification;
    }

    public String getSuccess_content() {
        return success_content;
    }

    public String getSummary() {
        return summary;
    }

    public String getUnsupport_content() {
        return unsupport_content;
    }

    public String getUnsupport_other_content() {
        return unsupport_other_content;
    }

    public ViolationPaymentNotification getViolation_payment_notification() {
        return violation_payment_notification;
    }

    public void setOrder_confirmation_notification(String order_confirmation_notification) {
        this.order_confirmation_notification = order_confirmation_notification;
    }

    public void setSuccess_content(String success_content) {
        this.success_content = success_content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUnsupport_content(String unsupport_content) {
        this.unsupport_content = unsupport_content;
    }

    public void setUnsupport_other_content(String unsupport_other_content) {
        this.unsupport_other_content = unsupport_other_content;
    }

    public void setViolation_payment_notification(ViolationPaymentNotification violation_payment_notification) {
        this.violation_payment_notification = violation_payment_notification;
    }
}

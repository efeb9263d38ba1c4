/*
 * Holds five text values and one nested ViolationPaymentNotification as a plain Serializable bean.
 * Each field is written only by its setter and read back unchanged by its getter, with no
 * validation, so any of them stays null until it is set.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ViolationPaymentTextInfo implements Serializable {

    /**
     * Fixed stream version id. Changing it makes instances serialized earlier fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1240546078442534933L;
    private String order_confirmation_notification;
    private String success_content;
    private String summary;
    private String unsupport_content;
    private String unsupport_other_content;
    /**
     * Serializing this object also writes the referenced notification, so a non-null value must
     * itself be serializable or writeObject throws NotSerializableException.
     */
    private ViolationPaymentNotification violation_payment_notification;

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

    public void setOrder_confirmation_notification(String s) {
        order_confirmation_notification = s;
    }

    public void setSuccess_content(String s) {
        success_content = s;
    }

    public void setSummary(String s) {
        summary = s;
    }

    public void setUnsupport_content(String s) {
        unsupport_content = s;
    }

    public void setUnsupport_other_content(String s) {
        unsupport_other_content = s;
    }

    public void setViolation_payment_notification(ViolationPaymentNotification v) {
        violation_payment_notification = v;
    }
}

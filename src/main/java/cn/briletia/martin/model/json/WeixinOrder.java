/*
 * Serializable bean holding six values for one order, five strings and an int timestamp, each
 * stored and returned unchanged by plain accessors.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class WeixinOrder implements Serializable {
    private static final long serialVersionUID = -7655362573239816778L;
    private String noncestr;
    private String order_id;
    private String packageval;
    /**
     * Stored exactly as set. Nothing here derives it or checks it against the other fields, so
     * changing any of them leaves it as it was.
     */
    private String sign;
    /**
     * An int, so values go only up to 2147483647, and a long must be narrowed to int before
     * setTimestamp accepts it.
     */
    private int timestamp;
    private String weixin_payment_id;

    public String getNoncestr() {
        return this.noncestr;
    }

    public String getOrder_id() {
        return this.order_id;
    }

    public String getPackageval() {
        return this.packageval;
    }

    public String getSign() {
        return this.sign;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public String getWeixin_payment_id() {
        return this.weixin_payment_id;
    }

    public void setNoncestr(String string) {
        this.noncestr = string;
    }

    public void setOrder_id(String string) {
        this.order_id = string;
    }

    public void setPackageval(String string) {
        this.packageval = string;
    }

    public void setSign(String string) {
        this.sign = string;
    }

    public void setTimestamp(int i) {
        this.timestamp = i;
    }

    public void setWeixin_payment_id(String string) {
        this.weixin_payment_id = string;
    }
}

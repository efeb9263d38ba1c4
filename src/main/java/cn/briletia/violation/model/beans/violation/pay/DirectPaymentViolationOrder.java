/*
 * Serializable bean describing one direct-payment order for a traffic violation: amounts, chosen
 * channel, status text, payment link and creation time, each reachable by a plain getter and
 * setter. It declares no equals or hashCode, so two instances are equal only when they are the
 * same object, even with identical order_id values.
 */
package cn.briletia.violation.model.beans.violation.pay;

import java.io.Serializable;

public class DirectPaymentViolationOrder implements Serializable {
    /**
     * Fixed serial version, so serialized orders stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = 4486734567788811160L;
    private String order_id;              // 违章直接支付订单id
    /**
     * Amounts are binary doubles, so a value such as 0.1 is stored inexactly and exact ==
     * comparisons between computed amounts can fail.
     */
    private double origin_fee;            // 罚款
    private double fee;                   // 罚金
    private double balance_fee;           // 余额支付金额
    private double payment_fee;           // 待支付金额
    private String payment_channel;       // 选择的支付渠道
    private String order_status;          // 订单状态
    private String order_url;             // 支付url链接
    /**
     * Creation time is held in a 32-bit int, unlike the long times in the other beans, so it can
     * reach at most 2147483647.
     */
    private int create_time;              // 订单创建时间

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

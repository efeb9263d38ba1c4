/*
 * Requests payment data for a violation order and keeps the typed response for the caller.
 * request() builds one payment request and loads it with a response class chosen by amount and
 * payment method. The result lands in one of three fields read by the getters, or in none when the
 * method is not recognised. The constructor maps failure codes to user messages, and showMessage
 * is overridden to display nothing.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.violation.model.beans.violation.pay.DirectPaymentViolationOrder;

public class OrderPayTask extends ApiTask {

    private AlipayOrder alipayOrder;
    private WeixinOrder weixinOrder;
    private String payMethod;
    private DirectPaymentViolationOrder violationOrder;
    private String orderId;
    private Coupon coupon;
    private double amount;
    private double discount;
    private String sign;

    public OrderPayTask(Context context, String payMethod, String orderId, Coupon coupon, double discount, double amount, String sign) {
        super(context);
        this.payMethod = payMethod;
        this.orderId = orderId;
        this.coupon = coupon;
        this.amount = amount;
        this.discount = discount;
        this.sign = sign;
        // Messages are keyed by error code. -1 is what runRequest returns for a failure without an
        // error body, such as a network exception.
        putMessage(1011, "订单金额错误");
        putMessage(1012, "订单不支持");
        putMessage(1013, "当前支付方式暂不可用");
        putMessage(1107, "支付失败，您的优惠券不在可用时间内，请重新选择");
        putMessage(1005, "支付失败，您的支付密码错误，请重试");
        putMessage(1045, "您的账户余额发生变化，请重新提交订单");
        putMessage(-1, "网络连接失败，请稍后重试");
        setCancelable(true);
        setShowProgress(true);
    }

    @Override
    protected Object request() throws CustomException {
        ApiRequest req = ApiRequests.payViolationOrder(payMethod, orderId, coupon, amount, discount, sign);
        // A total of zero (amount plus discount) or a blank method is read as a direct-payment
        // order. For example, amount 0 and discount 0 take this branch whatever the method is.
        if (amount + discount == 0 || StringUtils.isBlank(payMethod)) {
            violationOrder = (DirectPaymentViolationOrder) CachedRequests.loadRequest(req.toBuilder().setResponseClass(DirectPaymentViolationOrder.class).build());
            return 1;
        }
        // Methods are compared case-sensitively. Any value other than "weixin" or "alipay" loads
        // nothing and returns 1, leaving every order null.
        if (payMethod.equals("weixin")) {
            weixinOrder = (WeixinOrder) CachedRequests.loadRequest(req.toBuilder().setResponseClass(WeixinOrder.class).build());
        } else if (payMethod.equals("alipay")) {
            alipayOrder = (AlipayOrder) CachedRequests.loadRequest(req.toBuilder().setResponseClass(AlipayOrder.class).build());
        }
        return 1;
    }

    /**
     * Null until request() takes the alipay branch.
     */
    public AlipayOrder getAlipayOrder() {
        return alipayOrder;
    }

    public DirectPaymentViolationOrder getViolationOrder() {
        return violationOrder;
    }

    public WeixinOrder getWeixinOrder() {
        return weixinOrder;
    }

    @Override
    protected void showMessage(String msg) {

    }
}

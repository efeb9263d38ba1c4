package cn.briletia.account.model.event;

/**
 * 加油订单支付成功后发出。
 */
public class PaymentSuccessEvent {
}

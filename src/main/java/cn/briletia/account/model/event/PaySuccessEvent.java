package cn.briletia.account.model.event;

/**
 * 订单支付成功后发出。
 */
public class PaySuccessEvent {
}

package app.task;

import android.content.Context;

import cn.briletia.account.model.beans.order.Order;

/**
 * 确认一个订单（充值、缴费、油卡充值）是否已支付，getOrder() 为查到的订单。
 */
public class OrderStatusTask extends PaymentStatusTask<Order> {

    public OrderStatusTask(Context context, String orderId) {
        super(context, orderId);
        setShowLoading(true);
    }

    @Override
    protected Class<Order> getOrderClass() {
        return Order.class;
    }
}

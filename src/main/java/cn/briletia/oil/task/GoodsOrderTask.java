/*
 * Specialises the generic payment-status task for goods orders: the order number goes to the base,
 * which produces GoodsOrder.
 */
package cn.briletia.oil.task;

import android.content.Context;

import app.task.PaymentStatusTask;
import cn.briletia.oil.model.GoodsOrder;

public class GoodsOrderTask extends PaymentStatusTask<GoodsOrder> {
    public GoodsOrderTask(Context context, String orderNo) {
        super(context, orderNo);
    }

    @Override
    protected Class<GoodsOrder> getOrderClass() {
        return GoodsOrder.class;
    }
}

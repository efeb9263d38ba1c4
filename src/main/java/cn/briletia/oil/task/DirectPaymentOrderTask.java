/*
 * Binds the generic payment-status task to direct-payment oil orders. The order number goes to the
 * base, and getOrderClass names the class it should produce.
 */
package cn.briletia.oil.task;

import android.content.Context;

import app.task.PaymentStatusTask;
import cn.briletia.oil.model.DirectPaymentOilOrder;

public class DirectPaymentOrderTask extends PaymentStatusTask<DirectPaymentOilOrder> {
    public DirectPaymentOrderTask(Context context, String orderNo) {
        super(context, orderNo);
    }

    @Override
    public Class<DirectPaymentOilOrder> getOrderClass() {
        return DirectPaymentOilOrder.class;
    }


}

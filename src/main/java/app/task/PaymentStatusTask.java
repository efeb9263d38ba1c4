package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.beans.balance.PaymentStatusOrder;
import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.model.json.PaymentStatus;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

/**
 * 查询订单的支付结果：订单已支付时成功；未支付或支付失败时失败（结果码 -1），
 * getOrder() 仍是查到的订单，调用方据其 payment_status 区分。
 */
public abstract class PaymentStatusTask<T extends PaymentStatusOrder> extends ApiTask {
    private final String orderNo;
    private T order;

    public PaymentStatusTask(Context context, String orderNo) {
        super(context);
        this.orderNo = orderNo;
    }

    protected abstract Class<T> getOrderClass();

    @Override
    protected Object request() throws CustomException {
        order = CachedRequests.loadRequest(AccountApi.fetchPayOrder(orderNo, getOrderClass()));
        return order != null && order.getPayment_status() == PaymentStatus.PAID ? 1 : -1;
    }

    public T getOrder() {
        return order;
    }
}

package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

/**
 * 生成余额充值订单；payType 为 "weixin" 时得到微信支付单，为 "alipay" 时得到支付宝订单。
 * 所选支付方式不可用时服务端返回 1013。
 */
public class RechargeOrderTask extends ApiTask {
    private final String payType;
    private final double amount;
    private WeixinOrder weixinOrder;
    private AlipayOrder alipayOrder;

    public RechargeOrderTask(Context context, String payType, double amount) {
        super(context);
        this.payType = payType;
        this.amount = amount;
        setShowLoading(true);
    }

    @Override
    protected Object request() throws CustomException {
        if ("weixin".equals(payType)) {
            weixinOrder = CachedRequests.loadRequest(AccountApi.createRechargeOrder(payType, amount, WeixinOrder.class));
        } else {
            alipayOrder = CachedRequests.loadRequest(AccountApi.createRechargeOrder(payType, amount, AlipayOrder.class));
        }
        return 1;
    }

    public WeixinOrder getWeixinOrder() {
        return weixinOrder;
    }

    public AlipayOrder getAlipayOrder() {
        return alipayOrder;
    }
}

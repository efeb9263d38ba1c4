/*
 * Creates a prepaid fuel-card order and keeps the payment order for the chosen channel. One
 * request is built from the order, then re-typed by payment channel so the response parses as a
 * WeChat or Alipay order. The result code tells whether either order was obtained.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.oil.model.OilPrepayOrder;

public class OilPrepayOrderTask extends ApiTask {
    private OilPrepayOrder prepayOrder;
    private WeixinOrder weixinOrder;
    private AlipayOrder alipayOrder;

    /**
     * Presets user messages for error codes 1000 and 1011 and also registers codes 1085, 1013 and
     * 1211.
     */
    public OilPrepayOrderTask(Context context, OilPrepayOrder prepayOrder) {
        super(context);
        setErrorMessage(1000, "已售罄，请返回上一页面重新选择油卡面值");
        setErrorMessage(1011, "订单有误，请返回上一页面重新提交订单");
        setErrorMessage(1085, "");
        setErrorMessage(1013, "");
        setErrorMessage(1211, "");
        this.prepayOrder = prepayOrder;
    }

    @Override
    protected Object request() throws CustomException {
        // The same base request serves both channels; only the response class differs.
        ApiRequest request = ApiRequests.createPrepayCardOrder(prepayOrder);
        if (prepayOrder.payment_channel.equals("weixin")) {
            weixinOrder = (WeixinOrder) CachedRequests.loadRequest(
                    request.toBuilder().setResponseClass(WeixinOrder.class).build());
        } else if (prepayOrder.payment_channel.equals("alipay")) {
            alipayOrder = (AlipayOrder) CachedRequests.loadRequest(
                    request.toBuilder().setResponseClass(AlipayOrder.class).build());
        }

        // Returns -1 when neither order is set, as with a channel other than weixin or alipay, and
        // 1 otherwise.
        if (weixinOrder == null && alipayOrder == null) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Set only by the alipay branch of request().
     */
    public AlipayOrder getAlipayOrder() {
        return alipayOrder;
    }

    public WeixinOrder getWeixinOrder() {
        return weixinOrder;
    }


}

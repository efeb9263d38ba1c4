/*
 * Submits a refuel order and stores whatever the server returns for the chosen payment path.
 * Orders with a positive fee and direct payment available are parsed as a WeChat or Alipay order.
 * All others are parsed as a direct-payment order, and if that order carries hongbao info, its
 * share image is downloaded into the file cache.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.cache.FileCache;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.oil.model.DirectPaymentOilOrder;
import cn.briletia.oil.model.OrderHongbao;
import cn.briletia.oil.model.RefuelOrder;

public class RefuelPaymentTask extends ApiTask {

    private RefuelOrder refuelOrder;
    private DirectPaymentOilOrder directPaymentOrder;
    private WeixinOrder weixinOrder;
    private AlipayOrder alipayOrder;

    /**
     * Maps eight server error codes to payment-failure prompts and sets the progress message shown
     * while payment is confirmed.
     */
    public RefuelPaymentTask(Context context, RefuelOrder refuelOrder) {
        super(context);
        this.refuelOrder = refuelOrder;

        setErrorMessage(1107, "支付失败，您的优惠券暂不可用，请重新选择");
        setErrorMessage(1108, "支付失败，您的优惠券不在可用时间内，请重新选择");
        setErrorMessage(1043, "支付失败，当前加油站不存在，请重新扫描二维码");
        setErrorMessage(1065, "支付失败，油枪号错误，请重新选择");
        setErrorMessage(1005, "支付失败，您的交易密码错误，请重试");
        setErrorMessage(1044, "支付失败，订单金额错误，请重新提交订单");
        setErrorMessage(1064, "今天已经超过上限啦，小心爱车吃不消哦，用完再来吧！");
        setErrorMessage(1104, "支付失败，您的优惠券不可用，请重新选择");

        setMessage("支付确认中");
    }

    @Override
    protected Object request() throws CustomException {
        ApiRequest request = ApiRequests.createOilOrder(refuelOrder);
        OrderHongbao hongbaoInfo;
        // Both conditions must hold to use a third-party channel. A zero fee or unavailable direct
        // payment falls to the direct-payment response. Example: fee 0 with direct payment
        // available takes the else branch.
        if (refuelOrder.getPayment_fee() > 0 && refuelOrder.isDirect_payment_available()) {
            if ("weixin".equals(refuelOrder.getPayment_channel())) {
                weixinOrder = (WeixinOrder) CachedRequests.loadRequest(
                        request.toBuilder().setResponseClass(WeixinOrder.class).build());
            } else if ("alipay".equals(refuelOrder.getPayment_channel())) {
                alipayOrder = (AlipayOrder) CachedRequests.loadRequest(
                        request.toBuilder().setResponseClass(AlipayOrder.class).build());
            }
            // Channel orders carry no hongbao info, so nothing is downloaded on this path. A
            // channel other than weixin or alipay leaves both channel orders null.
            hongbaoInfo = null;
        } else {
            directPaymentOrder = (DirectPaymentOilOrder) CachedRequests.loadRequest(
                    request.toBuilder().setResponseClass(DirectPaymentOilOrder.class).build());
            hongbaoInfo = directPaymentOrder != null ? directPaymentOrder.getOrder_hongbao() : null;
        }
        if (hongbaoInfo != null) {
            FileCache.getInstance(context).download(hongbaoInfo.getShare_image_url(), null);
        }
        // Always returns 1, so callers tell the outcome apart by which getter is non-null.
        return 1;
    }

    public AlipayOrder getAlipayOrder() {
        return alipayOrder;
    }

    public DirectPaymentOilOrder getDirectPaymentOrder() {
        return directPaymentOrder;
    }

    public WeixinOrder getWeixinOrder() {
        return weixinOrder;
    }
}

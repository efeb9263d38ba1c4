/*
 * Sends a server-prepared WeChat Pay request to the installed WeChat app through the open SDK. The
 * caller's callback is handed to PayTransactionManager, keyed by the prepay id, to receive the
 * result.
 */
package cn.briletia.account.pay;

import android.content.Context;

import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.common.util.Logger;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.PayTransactionManager;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinPayer {
    private Context context;
    private IWXAPI api;

    public WeixinPayer(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, AppConfig.getShareConfig().getAppId());
    }

    public boolean isWeixinInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean registerWeixin() {
        return api.registerApp(AppConfig.getShareConfig().getAppId());
    }

    public void payWithOrder(WeixinOrder order, PayTransactionManager.PayCallback callback) {
        // Without WeChat this only shows a toast. The callback is never registered, so it is never
        // called.
        if (!isWeixinInstalled()) {
            ToastUtils.makeText(context, "未检测到微信，请安装后再进行支付").show();
            return;
        }

        registerWeixin();

        PayReq req = new PayReq();
        req.appId = AppConfig.getShareConfig().getAppId();//appid的值
        req.partnerId = order.getPartner_id();//商户号
        req.prepayId = order.getWeixin_payment_id();//预支付交易会话ID
        req.nonceStr = order.getNoncestr();//随机字符串
        // PayReq holds the timestamp as a string.
        req.timeStamp = String.valueOf(order.getTimestamp());//时间戳
        req.packageValue = order.getPackageval();//扩展字段
        req.sign = order.getSign();//签名

        if (callback != null) {
            PayTransactionManager.getInstance().register(PayTransactionManager.PayChannel.CHANNEL_WEIXIN, callback, order.getWeixin_payment_id());
        }

        // The send result is only logged. The payment outcome reaches the callback through
        // PayTransactionManager.
        boolean res = api.sendReq(req);
        Application.setIsJumping(true);

        Logger.error("Send OK ? " + res);

        // Registered just before sending and unregistered right after, once per payment.
        api.unregisterApp();
    }
}

/*
 * Creates a goods order for payment on the server and keeps the reply in a field chosen by the pay
 * channel. request() turns the channel into a channel name and builds the create-order request. It
 * then loads that request with a response class picked per channel: WeixinOrder, AlipayOrder, or
 * GoodsOrder for any other channel. Callers read the reply through the getter for the channel they
 * passed, because one call to request() fills only one of the three result fields.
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
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.oil.model.GoodsOrder;

public class PayOrderTask extends ApiTask {
    private PayTransactionManager.PayChannel payChannel;
    private int payAmount;
    private int payType;
    /**
     * The order sent to the server; goodsOrder below holds the server's reply, not this object.
     */
    private GoodsOrder requestOrder;
    private WeixinOrder weixinOrder;
    private AlipayOrder alipayOrder;
    private GoodsOrder goodsOrder;

    public PayOrderTask(Context context, PayTransactionManager.PayChannel payChannel, int payAmount, int payType,
                        GoodsOrder order) {
        super(context);
        this.payChannel = payChannel;
        this.payAmount = payAmount;
        this.payType = payType;
        this.requestOrder = order;
        setShowLoading(true);
    }

    /**
     * Gives the name the server expects for each channel; a channel not listed here gives an empty
     * string, which is still sent with the request.
     */
    private String getChannelName() {
        String channelName = "";
        switch (payChannel) {
            case CHANNEL_WEIXIN:
                channelName = "weixin";
                break;
            case CHANNEL_ALIPAY:
                channelName = "alipay";
                break;
            case CHANNEL_WEICHE:
                channelName = "weiche_balance";
                break;
            default:
                break;
        }
        return channelName;
    }

    /**
     * The returned 1 carries no order data; the decoded reply is left in a field and read back
     * through the getters.
     */
    @Override
    protected Object request() throws CustomException {
        ApiRequest apiRequest = ApiRequests.createGoodsOrder(getChannelName(), payAmount, payType, requestOrder);
        switch (payChannel) {
            case CHANNEL_WEIXIN:
                weixinOrder = (WeixinOrder) CachedRequests.loadRequest(
                        apiRequest.toBuilder().setResponseClass(WeixinOrder.class).build());
                break;
            case CHANNEL_ALIPAY:
                alipayOrder = (AlipayOrder) CachedRequests.loadRequest(
                        apiRequest.toBuilder().setResponseClass(AlipayOrder.class).build());
                break;
            // CHANNEL_WEICHE and every other channel not matched above land here and are decoded
            // as a plain GoodsOrder.
            default:
                goodsOrder = (GoodsOrder) CachedRequests.loadRequest(
                        apiRequest.toBuilder().setResponseClass(GoodsOrder.class).build());
                break;
        }
        return 1;
    }

    public AlipayOrder getAlipayOrder() {
        return alipayOrder;
    }

    public GoodsOrder getGoodsOrder() {
        return goodsOrder;
    }

    public WeixinOrder getWeixinOrder() {
        return weixinOrder;
    }
}

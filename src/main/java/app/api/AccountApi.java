package app.api;

import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.beans.login.VerifySmsCaptchaResponse;
import cn.briletia.account.model.beans.message.MessagePage;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderResp;
import cn.briletia.account.model.beans.services.MineTabServices;
import cn.briletia.account.model.beans.settings.AppUpdateInfo;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.util.AppConfig;

/**
 * 账户相关的请求：支付账户、消息、订单、“我的”页服务、短信验证码和版本更新。
 */
public class AccountApi {

    private static String buildUrl(String relativePath) {
        return AppConfig.getMainApiUrl() + relativePath;
    }

    /**
     * 执行请求并返回解析后的结果
     */
    public static Object execute(ApiRequest request) throws CustomException {
        return CachedRequests.loadRequest(request);
    }

    /**
     * 执行请求，按缓存策略取缓存或网络的结果
     */
    public static Object request(ApiRequest request, long maxCacheAge, long maxAliveTime) throws CustomException {
        return CachedRequests.loadWithCache(request, maxCacheAge, maxAliveTime);
    }

    /**
     * 城市下的支付账户（余额、可用渠道）
     */
    public static ApiRequest fetchPaymentAccount(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/payment_account"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(PaymentAccount.class)
                .build();
    }

    /**
     * 新版本信息
     */
    public static ApiRequest fetchAppUpdate() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/app/update"))
                        .build())
                .setResponseClass(AppUpdateInfo.class)
                .build();
    }

    /**
     * 发送短信验证码；图形验证码为空时不发送
     */
    public static ApiRequest requestSmsCaptcha(String phone, String imageCaptcha, String captchaId, int type, String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sms_captcha"))
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", imageCaptcha)
                        .addFormValue("captcha_id", captchaId)
                        .addFormValue("type", type)
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .build();
    }

    /**
     * 校验短信验证码
     */
    public static ApiRequest verifySmsCaptcha(String captcha, String phone, SmsCaptchaType type) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sms_captcha/verify"))
                        .addFormValue("captcha", captcha)
                        .addFormValue("phone", phone)
                        .addFormValue("type", type.getValue())
                        .build())
                .setResponseClass(VerifySmsCaptchaResponse.class)
                .build();
    }

    /**
     * 消息，从第 offset 条起
     */
    public static ApiRequest fetchMessages(MessageType type, int offset, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/messages"))
                        .addQueryValue("type", type.getValue())
                        .addQueryValue("offset", offset)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(MessagePage.class)
                .build();
    }

    /**
     * “我的”页的服务
     */
    public static ApiRequest fetchMineTabServices(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/services"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(MineTabServices.class)
                .build();
    }

    /**
     * 订单，从 lastOrderId 之后（为空时从头）
     */
    public static ApiRequest fetchOrders(String lastOrderId, int pageSize, OrderGroup group) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/orders"))
                        .addQueryValue("last_order_id", lastOrderId)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("group", group == null ? null : group.getValue())
                        .build())
                .setResponseClass(OrderResp.class)
                .build();
    }
}

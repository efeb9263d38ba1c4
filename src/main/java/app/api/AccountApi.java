package app.api;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.balance.RechargeAmounts;
import cn.briletia.account.model.beans.membership.DriverInfo;
import cn.briletia.account.model.beans.settings.WeixinBalance;
import cn.briletia.account.model.beans.login.GetSmsCaptchaResponse;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.beans.login.VerifySmsCaptchaResponse;
import cn.briletia.account.model.beans.message.MessagePage;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderResp;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.common.net.client.RequestBodies;
import cn.briletia.martin.model.json.AppUpdateInfo;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.util.AppConfig;

/**
 * 账户相关接口（登录注册、消息、订单、支付、短信验证码、版本更新）的请求工厂，
 * 地址都在 AppConfig.getMainApiUrl() 之下；另有同步执行一个请求的两个方法。
 */
public class AccountApi {

    /**
     * 相对路径拼在主接口地址之后，路径须以 / 开头
     */
    private static String buildUrl(String relativePath) {
        return AppConfig.getMainApiUrl() + relativePath;
    }

    /**
     * 在当前线程执行请求，返回解析后的结果
     */
    public static Object execute(ApiRequest request) throws CustomException {
        return CachedRequests.loadRequest(request);
    }

    /**
     * 在当前线程执行请求，缓存时间为负时不使用缓存
     */
    public static Object request(ApiRequest request, long maxCacheAge, long maxAliveTime) throws CustomException {
        return CachedRequests.loadWithCache(request, maxCacheAge, maxAliveTime);
    }

    /**
     * 当前账号的消息，type 为 ALL 时不限类型；offset 为已加载的条数
     */
    public static ApiRequest fetchMessages(MessageType type, int offset, int count) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> {
                    ApiRequestBuilder builder = new ApiRequestBuilder().get()
                            .url(buildUrl("/me/messages"))
                            .addQueryValue("offset", offset)
                            .addQueryValue("count", count);
                    if (type != MessageType.ALL) {
                        builder.addQueryValue("message_type", type.getValue());
                    }
                    return builder.build();
                })
                .setResponseClass(MessagePage.class)
                .build();
    }

    /**
     * 某一类订单，lastOrderId 为空时取第一页，否则取该订单之后的一页
     */
    public static ApiRequest fetchOrders(String lastOrderId, int pageSize, OrderGroup group) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/orders"))
                        .addQueryValue("order_group", group.getValue())
                        .addQueryValue("last_order_id", lastOrderId)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(OrderResp.class)
                .build();
    }

    /**
     * 支付账户（余额、优惠券数、交易密码是否已设置等）
     */
    public static ApiRequest fetchPaymentAccount(int cityId) {
        return ApiRequests.getPaymentAccount(cityId);
    }

    /**
     * 发送短信验证码；需要图形验证码时带上 imageCaptcha 和 captchaId
     */
    public static ApiRequest requestSmsCaptcha(String phone, String imageCaptcha, String captchaId, int type, String weixinId) {
        return ApiRequests.getSmsCaptcha(phone, imageCaptcha, captchaId, type, weixinId).toBuilder()
                .setResponseClass(GetSmsCaptchaResponse.class)
                .build();
    }

    /**
     * 校验短信验证码，结果说明该手机号是否为新号码
     */
    public static ApiRequest verifySmsCaptcha(String captcha, String phone, SmsCaptchaType type) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sms_captcha/verify"))
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .addFormValue("type", type.getValue())
                        .build())
                .setResponseClass(VerifySmsCaptchaResponse.class)
                .build();
    }

    /**
     * 最新版本信息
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
     * 手机号加密码登录，password 为密码的 md5
     */
    public static ApiRequest login(String phone, String password) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sessions"))
                        .addFormValue("phone", phone)
                        .addFormValue("password", password)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 用微信授权得到的 code 登录
     */
    public static ApiRequest loginByWeixinCode(String code) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sessions/weixin_code"))
                        .addFormValue("code", code)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 手机号注册，password 为密码的 md5，captcha 为短信验证码；注册后即为登录状态
     */
    public static ApiRequest register(String phone, String password, String captcha) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/users"))
                        .addFormValue("phone", phone)
                        .addFormValue("password", password)
                        .addFormValue("captcha", captcha)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 设置六位交易密码（需短信验证码）
     */
    public static ApiRequest setPaymentPassword(String phone, String password, String captcha) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/payment_password"))
                        .addFormValue("phone", phone)
                        .addFormValue("password", password)
                        .addFormValue("captcha", captcha)
                        .build())
                .build();
    }

    /**
     * 重设交易密码，短信验证码发往账号的密保手机
     */
    public static ApiRequest resetPaymentPassword(String captcha, String password) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/payment_password"))
                        .addFormValue("captcha", captcha)
                        .addFormValue("password", password)
                        .build())
                .build();
    }

    /**
     * 用原交易密码修改交易密码
     */
    public static ApiRequest changePaymentPassword(String oldPassword, String password) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/payment_password"))
                        .addFormValue("old_password", oldPassword)
                        .addFormValue("password", password)
                        .build())
                .build();
    }

    /**
     * 余额充值的可选面额和支付渠道
     */
    public static ApiRequest fetchRechargeAmounts() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/balance/prepay_fees"))
                        .build())
                .setResponseClass(RechargeAmounts.class)
                .build();
    }

    /**
     * 生成余额充值订单，返回所选渠道（weixin / alipay）的支付单
     */
    public static ApiRequest createRechargeOrder(String channel, double amount, Class<?> responseClass) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/balance/recharge"))
                        .addFormValue("payment_channel", channel)
                        .addFormValue("amount", amount)
                        .build())
                .setResponseClass(responseClass)
                .build();
    }

    /**
     * 订单（充值、缴费、加油、油卡等）的当前支付状态
     */
    public static ApiRequest fetchPayOrder(String orderId, Class<?> responseClass) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/pay/orders/" + orderId))
                        .build())
                .setResponseClass(responseClass)
                .build();
    }

    /**
     * 专车司机认证资料
     */
    public static ApiRequest fetchDriverInfo() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/driver_info"))
                        .build())
                .setResponseClass(DriverInfo.class)
                .build();
    }

    /**
     * 提交专车司机认证资料
     */
    public static ApiRequest submitDriverInfo(DriverInfo info) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder()
                        .post(RequestBodies.createBodyFromObject(info))
                        .url(buildUrl("/me/driver_info"))
                        .build())
                .setResponseClass(DriverInfo.class)
                .build();
    }

    /**
     * 微信账户（以 unionid 区分）中的余额，code 为微信授权得到的 code
     */
    public static ApiRequest fetchWeixinBalance(String code) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/weixin/balance"))
                        .addQueryValue("code", code)
                        .build())
                .setResponseClass(WeixinBalance.class)
                .build();
    }

    /**
     * 用短信验证码确认微信账户与当前账号的绑定
     */
    public static ApiRequest bindWeixinAccount(String unionId, String phone, String captcha) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/weixin/bind"))
                        .addFormValue("unionid", unionId)
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .build())
                .build();
    }

    /**
     * 把微信账户中的余额导入当前账号；password 为微信账户的交易密码，未设置时为 null
     */
    public static ApiRequest exportWeixinBalance(String unionId, String password, double balance, boolean withPassword) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/weixin/balance/export"))
                        .addFormValue("unionid", unionId)
                        .addFormValue("payment_password", password)
                        .addFormValue("balance", balance)
                        .addFormValue("check_password", withPassword ? 1 : 0)
                        .build())
                .build();
    }
}

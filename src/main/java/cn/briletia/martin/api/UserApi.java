package cn.briletia.martin.api;

import cn.briletia.account.model.User;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.util.AppConfig;

/**
 * 绑定账号：手机号（带登录密码和短信验证码）或微信
 */
public class UserApi {

    private static String buildUrl(String relativePath) {
        return AppConfig.getMainApiUrl() + relativePath;
    }

    public static ApiRequest bindAccount(String password, String phone, String smsCaptcha, String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/account"))
                        .addFormValue("password", password)
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", smsCaptcha)
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    public static ApiRequest bindWeixin(String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/weixin"))
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .setResponseClass(User.class)
                .build();
    }
}

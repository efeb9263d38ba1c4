package cn.briletia.martin.util;

/**
 * 服务器上的页面和图片地址，都在 AppConfig 的地址之下。
 */
public class ServerUrls {

    /**
     * 图形验证码，后接验证码 id
     */
    public static String getCaptchaUrl() {
        return AppConfig.getMainApiUrl() + "/captcha?r=";
    }

    public static String getMyCouponUrl() {
        return AppConfig.getWebUrlAlt() + "/coupons/mine.html";
    }

    public static String getExchangeCouponUrl() {
        return AppConfig.getWebUrlAlt() + "/coupons/exchange.html";
    }

    /**
     * 会员的二级服务页
     */
    public static String getSecondServiceUrl() {
        return AppConfig.getWebUrlAlt() + "/membership/services.html";
    }
}

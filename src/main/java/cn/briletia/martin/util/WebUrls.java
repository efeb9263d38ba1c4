package cn.briletia.martin.util;

/**
 * 应用内打开的网页地址，都在 AppConfig.getWebUrlAlt() 之下。
 */
public class WebUrls {

    public static String getCouponsUrl() {
        return AppConfig.getWebUrlAlt() + "/coupons/mine.html";
    }

    public static String getCouponListUrl() {
        return AppConfig.getWebUrlAlt() + "/coupons/list.html";
    }

    public static String getMembershipUrl() {
        return AppConfig.getWebUrlAlt() + "/membership/index.html";
    }
}

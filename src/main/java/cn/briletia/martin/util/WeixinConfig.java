package cn.briletia.martin.util;

/**
 * 微信开放平台的配置：应用 id 取自系统属性 martin.weixin.appid，未设置时用默认值。
 */
public class WeixinConfig {

    public static final String KEY_APP_ID = "martin.weixin.appid";

    private static final String DEFAULT_APP_ID = "wxexample0000000";

    // 微信支付二维码链接的前缀
    private static final String PAY_URL_PREFIX = "weixin://wxpay/bizpayurl";

    private static final WeixinConfig instance = new WeixinConfig();

    public static WeixinConfig getInstance() {
        return instance;
    }

    public static String getPayUrlPrefix() {
        return PAY_URL_PREFIX;
    }

    public String getAppId() {
        String appId = System.getProperty(KEY_APP_ID);
        return appId != null && appId.length() > 0 ? appId : DEFAULT_APP_ID;
    }
}

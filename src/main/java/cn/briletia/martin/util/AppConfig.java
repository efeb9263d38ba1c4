package cn.briletia.martin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.briletia.common.AppContext;

import okhttp3.HttpUrl;

/**
 * 服务器地址、签名用的 id 和密钥。
 * 每一项先取系统属性（测试和启动命令用它把请求指到本机的服务替身），
 * 其次取偏好文件 app_config 中的同名键，都没有时用默认值。
 */
public class AppConfig {

    /** 主接口地址，例如 http://127.0.0.1:8080 或 http://127.0.0.1:8080/rest（路径部分即接口前缀）。 */
    public static final String KEY_API_BASE = "martin.api.base";
    /** 新车、点评、支付等接口所在的另一地址，未设置时与主接口相同。 */
    public static final String KEY_API_BASE_ALT = "martin.api.base.alt";
    /** 网页接口地址，未设置时与另一地址相同。 */
    public static final String KEY_WEB_BASE = "martin.web.base";
    public static final String KEY_AUTH_ID = "martin.auth.id";
    public static final String KEY_ACCESS_TOKEN = "martin.access.token";
    public static final String KEY_SATEL_AUTH_ID = "martin.satel.auth.id";
    public static final String KEY_SECRET_KEY = "martin.secret.key";
    public static final String KEY_ENV = "martin.env";
    /** 图片上传的空间地址（ImageUploader 用 PUT 上传到它下面）。 */
    public static final String KEY_IMAGE_UPLOAD_BASE = "martin.image.upload.base";
    /** 广告层（星云）的媒体 id；广告位 id 的键为 martin.ad.slot. 加广告位别名（ad_splash…），未设置时即别名。 */
    public static final String KEY_AD_MEDIA_ID = "martin.ad.media.id";
    public static final String KEY_AD_SLOT = "martin.ad.slot.";

    private static final String PREF_NAME = "app_config";

    private static final String DEFAULT_API_BASE = "https://rest.api.example";
    private static final String DEFAULT_AUTH_ID = "martin-android";
    private static final String DEFAULT_ACCESS_TOKEN = "martin-access-token";
    private static final String DEFAULT_SATEL_AUTH_ID = "satel-android";
    private static final String DEFAULT_SECRET_KEY = "martin-secret-key";
    private static final String DEFAULT_AD_MEDIA_ID = "martin-android";
    private static final String DEFAULT_IMAGE_UPLOAD_BASE = "https://v0.api.upyun.com/example-bucket";

    /** 保存截图、分享图片的目录 */
    public static String pictureDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.briletia.martin/picture";

    // https 握手失败后改用 http
    private static volatile boolean useHttp = false;

    private static String setting(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (value != null && value.length() > 0) {
            return value;
        }
        Context context = AppContext.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            value = prefs.getString(key, null);
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return defaultValue;
    }

    // 去掉末尾的 /，http 模式下把 https 换成 http
    private static String baseUrl(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (useHttp && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
        }
        return url;
    }

    /**
     * 主接口地址（含接口前缀），不以 / 结尾
     */
    public static String getMainApiUrl() {
        return baseUrl(setting(KEY_API_BASE, DEFAULT_API_BASE));
    }

    public static String getMainApiUrlAlt() {
        return baseUrl(setting(KEY_API_BASE_ALT, getMainApiUrl()));
    }

    public static String getWebUrlAlt() {
        return baseUrl(setting(KEY_WEB_BASE, getMainApiUrlAlt()));
    }

    /**
     * 主接口地址的路径部分，不含首尾的 /；没有时为空串
     */
    public static String getApiPathPrefix() {
        HttpUrl url = HttpUrl.parse(getMainApiUrl());
        if (url == null) {
            return "";
        }
        String path = url.encodedPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static boolean hasApiPathPrefix() {
        return getApiPathPrefix().length() > 0;
    }

    public static String getImageUploadUrl() {
        return baseUrl(setting(KEY_IMAGE_UPLOAD_BASE, DEFAULT_IMAGE_UPLOAD_BASE));
    }

    public static String getAuthId() {
        return setting(KEY_AUTH_ID, DEFAULT_AUTH_ID);
    }

    public static String getAccessToken() {
        return setting(KEY_ACCESS_TOKEN, DEFAULT_ACCESS_TOKEN);
    }

    public static String getSatelAuthId() {
        return setting(KEY_SATEL_AUTH_ID, DEFAULT_SATEL_AUTH_ID);
    }

    public static String getSecretKey() {
        return setting(KEY_SECRET_KEY, DEFAULT_SECRET_KEY);
    }

    public static String getAdMediaId() {
        return setting(KEY_AD_MEDIA_ID, DEFAULT_AD_MEDIA_ID);
    }

    public static String getAdSlotId(String alias) {
        return setting(KEY_AD_SLOT + alias, alias);
    }

    public static boolean isTest() {
        return "test".equals(setting(KEY_ENV, "release"));
    }

    public static boolean isUseHttp() {
        return useHttp;
    }

    public static void setUseHttp(boolean useHttp) {
        AppConfig.useHttp = useHttp;
    }

    public static WeixinConfig getShareConfig() {
        return WeixinConfig.getInstance();
    }
}

/*
 * Adds authentication and device headers to an OkHttp request builder. Two signatures digest the
 * same "METHOD&path?query&date&length&" base joined to a digested credential. One uses the path
 * with any configured prefix removed plus the access token; the other uses the full path plus the
 * secret key. The date is the local clock corrected by the server time offset, so it matches the
 * signed time. The remaining headers describe app version, channel, OS, device, network, push
 * tokens, location and screen.
 */
package cn.briletia.martin.net.auth;

import android.location.Location;
import android.os.Build;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.TimeSynchronizer;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.ChannelReader;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils2;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.AppUtils;
import cn.briletia.push.bean.PushConstant;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestSigner {

    public static void addSignedHeaders(Request request, Request.Builder builder) {
        // The server time offset is added before formatting. The same string goes into the signed
        // base, Date and P-Date, so the server can rebuild the base from the headers.
        String date = TimeUtils3.formatDate(TimeUtils2.now() + TimeSynchronizer.getOffset());
        String accessToken = AppConfig.getAccessToken();
        String secretKey = AppConfig.getSecretKey();
        // Both credentials are digested before use, and only their digests enter the signature
        // bases.
        accessToken = CodecUtils2.digest(accessToken);
        secretKey = CodecUtils2.digest(secretKey);
        // Length comes from an explicit header first, then "0" when there is no body, then the
        // body's own length. When reading it throws, the null value concatenates as the text
        // "null".
        String contentLength = request.header("Content-Length");

        if (contentLength == null) {
            if (request.body() == null) {
                contentLength = "0";
            } else {
                try {
                    contentLength = "" + request.body().contentLength();
                } catch (IOException e) {
                    contentLength = null;
                }
            }
        }

        Location location = LocationProvider.INSTANCE.getLocation();
        // Without a location fix, both coordinates are sent as 0.0.
        double lat = 0, lng = 0;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        // Example: GET on path "/api/v1/user" with query "id=3" and prefix "api" gives
        // "GET&/v1/user?id=3&<date>&0&". The second base keeps "/api/v1/user".
        String signedBase = request.method() + "&" + getRelativePathAndQuery(request.url()) + "&"
                + date + "&" + contentLength + "&";

        String satelSignedBase = request.method() + "&" + getPathAndQuery(request.url()) + "&"
                + date + "&" + contentLength + "&";
        String signature = CodecUtils2.digest(signedBase + accessToken);
        String satelSig = CodecUtils2.digest(satelSignedBase + secretKey);

        AppUtils.INSTANCE.prepare();
        builder.header("Date", date);
        builder.header("P-Date", date);
        // Each header is the auth id and the signature joined by a colon.
        builder.header("Authorization", AppConfig.getAuthId() + ":" + signature);
        builder.header("X-Satel-Authorization", AppConfig.getSatelAuthId() + ":" + satelSig);

        String version = AppInfoUtils.getVersionName(
                AppContext.get());
        builder.header("X-Briletia-Version", version);
        // 应用名是中文，头部只能放 ASCII：非 ASCII 可打印字符转成 Unicode 转义序列
        String appName = toAscii(AppInfoUtils.getAppName(
                AppContext.get()));
        builder.header("X-Briletia-App-Name", appName);
        String channel = ChannelReader.getChannel();
        builder.header("X-Briletia-Channel", channel);
        // OkHttp rejects null header values, so null build fields are replaced with empty strings
        // here.
        String system = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
        builder.header("X-Briletia-System", system);
        String brand = Build.BRAND != null ? Build.BRAND : "";
        builder.header("X-Briletia-Brand", brand);
        String model = Build.MODEL != null ? Build.MODEL : "";
        builder.header("X-Briletia-Model", model);

        String network = NetUtil.getNetworkType().getValue();
        builder.header("X-Briletia-NetWork-Type", network);
        // Missing push registration ids are sent as empty strings.
        String umDeviceToken = PreferenceUtils.getString(PushConstant.PUSH_REG_ID_UMENG, "");
        builder.header("X-Briletia-Umeng-Device-Token", umDeviceToken);
        String deviceNewToken = PreferenceUtils.getString(PushConstant.PUSH_REG_ID_MI, "");
        builder.header("X-Briletia-Device-Token", deviceNewToken);
        String hwDeviceToken = PreferenceUtils.getString(PushConstant.PUSH_REG_ID_HUAWEI, "");
        builder.header("X-Briletia-Huawei-Device-Token", hwDeviceToken);
        String ua = ApiRequests.getWebUserAgent();
        builder.header("X-Briletia-User-Agent", ua);
        builder.header("X-Briletia-User-Latitude", lat + "");
        builder.header("X-Briletia-User-Longitude", lng + "");
        builder.header("X-Briletia-Device-Width", ScreenUtils.getScreenWidth(AppContext.get()) + "");
        builder.header("X-Briletia-Device-Height", ScreenUtils.getScreenHeight(AppContext.get()) + "");
        builder.header("X-Briletia-Device-DPI", ScreenUtils.getDensityDpi(AppContext.get()) + "");
        builder.header("X-Briletia-Device-Density", ScreenUtils.getDensity(AppContext.get()) + "");
        builder.header("X-Briletia-Appstore-Version", (AppInfoUtils.getAppStoreVersionCode(AppContext.get())) + "");

        // The escaped app name, version, model, Android release and density are combined, e.g.
        // "AppName/1.2.0(ModelX;Android 13;Density/2.75)".
        String userAgent = appName + "/" + version + "(" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";Density/" + ScreenUtils.getDensity(AppContext.get()) + ")";
        builder.header("User-Agent", userAgent);
    }

    private static String toAscii(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = value.length(); i < len; i++) {
            char c = value.charAt(i);
            if (c > 0x1F && c < 0x7F)
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * The "?" is added only when a query exists; an empty path leaves only "?query".
     */
    private static String getPathAndQuery(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotEmpty(path)) {
            builder.append(path);
        }

        if (StringUtils.isNotEmpty(query)) {
            builder.append("?");
            builder.append(query);
        }
        return builder.toString();
    }

    // Same as getPathAndQuery, but without the configured path prefix when one is in use.
    private static String getRelativePathAndQuery(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();

        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(path)) {

            if (AppConfig.hasApiPathPrefix()) {
                // The path is assumed to start with "/" plus the prefix. Dropping length + 1 chars
                // removes both and keeps the slash that follows, e.g. "/api/v1" with "api" becomes
                // "/v1".
                sb.append(path.substring(AppConfig.getApiPathPrefix().length() + 1));
            } else {
                sb.append(path);
            }
        }

        if (StringUtils.isNotEmpty(query)) {
            sb.append("?");
            sb.append(query);
        }
        return sb.toString();
    }
}

/*
 * Fires ad-tracking beacons and drives ad APK downloads. For each ad stage (ready, show, click,
 * download start and finish, install start and finish), a report method takes the matching URL
 * list from a PartnerAdInfo and fills its placeholders. It passes each URL through AdUrlFormatter
 * and enqueues an asynchronous GET on one shared OkHttp client, whose interceptor sets an
 * ASCII-escaped app User-Agent. Show and click are guarded by flags on the info object, and ready
 * is sent only before show. startAdDownload checks the network, asks for confirmation when not on
 * Wi-Fi and hands the URL to DownloadApkUtil, whose callbacks trigger the download and install
 * reports.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.util.Pair;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.nebulae.util.download.DownloadApkUtil;
import cn.briletia.core.utils.PackageUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.model.beans.PartnerAdInfo;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.AndroidRuntime;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;

import com.tencent.smtt.utils.Md5Utils;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdTracker {
    /**
     * Computed once when the class loads, then reused both as the request header and as the value
     * filled into the __UA__ placeholder.
     */
    private static String userAgent = buildUserAgent();

    /**
     * Shared by every report, so requests reuse one connection pool. The interceptor removes any
     * User-Agent a request already carries before adding the escaped one, which leaves a single
     * header value.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request().newBuilder().removeHeader("User-Agent").addHeader("User-Agent", userAgent).build();
            return chain.proceed(request);
        }
    }).build();

    /**
     * Each non-blank URL gets its __TS__ placeholder filled and is then formatted; a URL that the
     * formatter turns blank is skipped. Requests are enqueued one by one with no retry, so one
     * failure does not stop the others, and the callbacks run on OkHttp's worker threads. A
     * failure is logged and sent as an analytics event carrying the URL. Any HTTP response,
     * including an error status, takes the success path.
     */
    private static void reportUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) return;

        for (String url : urls) {
            if (StringUtils.isNotBlank(url)) {
                url = replaceTimestamp(url);
                final String reportUrl = AdUrlFormatter.format(AppContext.getContext(), url);
                if (StringUtils.isBlank(reportUrl))
                    continue;

                Request r = new Request.Builder().get().url(reportUrl).build();

                httpClient.newCall(r).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.e("dspreportfailed", reportUrl);
                        SensorsTracker.create("appRuntimeReport")
                                .putString(AndroidRuntime.androidMessageType, "dsp report")
                                .putString(AndroidRuntime.androidDspReportUrl, reportUrl).send();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Logger.e("dspreportsuccess", reportUrl);
                        // Closing the response returns its connection to the pool; an unclosed
                        // response keeps it held.
                        response.close();
                    }
                });
            }
        }
    }

    /**
     * Same flow as reportUrls, except that click position and device placeholders are filled after
     * the timestamp and before formatting, so the formatter sees the finished URL.
     */
    private static void reportUrlsWithPosition(List<String> urls, Point downPoint, Point upPoint) {
        if (urls == null || urls.isEmpty()) return;

        for (String url : urls) {
            if (StringUtils.isNotBlank(url)) {
                url = replaceTimestamp(url);
                url = fillTrackingMacros(url, downPoint, upPoint);
                final String reportUrl = AdUrlFormatter.format(AppContext.getContext(), url);
                if (StringUtils.isBlank(reportUrl))
                    continue;

                Request r = new Request.Builder().get().url(reportUrl).build();

                httpClient.newCall(r).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.e("dspreportfailed", reportUrl);
                        SensorsTracker.create("appRuntimeReport")
                                .putString(AndroidRuntime.androidMessageType, "dsp report")
                                .putString(AndroidRuntime.androidDspReportUrl, reportUrl).send();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Logger.e("dspreportsuccess", reportUrl);
                        response.close();
                    }
                });
            }
        }
    }

    /**
     * Prefers the last known device location and falls back to the stored coordinates of the
     * user's selected city when there is none. The selected city is read on both paths, so a null
     * selected city throws here even when a location exists; fillTrackingMacros catches that.
     */
    private static Pair<Double, Double> currentLatLngPair() {
        int weicheCityId = LocationManager2.getInstance().getSelectedCity().getId();
        Double latitude;
        Double longitude;
        Location
                currentLocation = LocationProvider.INSTANCE.getLastLocation();
        if (currentLocation == null) {
            WeicheCity weicheCity = CityManager.getInstance().getWeicheCityById(weicheCityId);
            latitude = weicheCity.getLatitude();
            longitude = weicheCity.getLongitude();
        } else {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }
        return new Pair<>(latitude, longitude);
    }

    @NonNull
    private static String buildUserAgent() {
        String userAgent = ApiRequests.getUserAgent();

        // 非 ASCII 可打印字符转成 Unicode 转义序列
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = userAgent.length(); i < len; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1F && c < 0x7F)
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        userAgent = sb.toString();
        return userAgent;
    }

    /**
     * The start event is reported from onDownLoadStart.
     */
    private static void downloadApk(Context context, String url, final PartnerAdInfo info) {
        // Each stage callback logs its stage and reports the matching URL list of the same info,
        // so the four download and install reports fire only when DownloadApkUtil reaches those
        // stages.
        DownloadApkUtil.INSTANCE.downApk(url, new DownloadApkUtil.DownloadCallBack() {
            @Override
            public void onDownLoadFinish() {
                Logger.e("appdownload", "onDownLoadFinish");
                reportDownloadFinished(info);
            }

            @Override
            public void onDownLoadStart() {
                Logger.e("appdownload", "onDownLoadStart");
                reportDownloadStarted(info);
            }

            @Override
            public void onInstallFinish() {
                Logger.e("appdownload", "onInstallFinish");
                reportInstallFinished(info);
            }

            @Override
            public void onInstallStart() {
                Logger.e("appdownload", "onInstallStart");
                reportInstallStarted(info);
            }
        });
    }

    /**
     * Every __TS__ becomes the current epoch time in milliseconds; on any exception the URL is
     * returned unchanged.
     */
    private static String replaceTimestamp(String url) {
        try {
            return url.replace("__TS__", "" + System.currentTimeMillis());
        } catch (Exception e) {
            Logger.d("replace url error \n" + e.getMessage());
            return url;
        }
    }

    /**
     * Replaces placeholders in one chain: touch-down and touch-up coordinates (a down point of
     * (120, 340) turns __DOWN_POS_X__ into 120), a fixed OS code of 2, IMEI and its MD5, the
     * escaped User-Agent, public IP, OAID, MAC address, Android ID, latitude and longitude, and
     * epoch seconds truncated from milliseconds. When the OAID is empty, a fresh random UUID is
     * used on each call. If any step throws, for example on a null point, the original URL comes
     * back with none of them filled.
     */
    public static String fillTrackingMacros(String url, Point downPoint, Point upPoint) {
        try {
            Pair<Double, Double> latLngPair = currentLatLngPair();
            String replaceUrl = url.replace("__DOWN_POS_X__", "" + downPoint.x).replace("__DOWN_POS_Y__", "" + downPoint.y)
                    .replace("__UP_POS_X__", "" + upPoint.x).replace("__UP_POS_Y__", "" + upPoint.y)
                    .replace("__OS__", "2").replace("__IMEI__", PackageUtils.getIMEI(AppContext.getContext()))
                    .replace("__IMEI_MD5__", Md5Utils.getMD5(PackageUtils.getIMEI(AppContext.getContext())))
                    .replace("__UA__", userAgent).replace("__PUBLIC_IP__", AppInfoUtils.getPublicIp())
                    .replace("__OAID__", AppUtils.INSTANCE.getOaid().isEmpty() ? String.valueOf(UUID.randomUUID()) : AppUtils.INSTANCE.getOaid())
                    .replace("__MAC__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__MAC1__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__ANDROIDID__", PackageUtils.getAndroidID(AppContext.getContext()))
                    .replace("__LATITUDE__", latLngPair.first.toString())
                    .replace("__LONGITUDE__", latLngPair.second.toString())
                    .replace("__TS_SECOND__", "" + System.currentTimeMillis() / 1000)
                    .replace("__DURATION__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_MS__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_BEGIN_TIME__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_END_TIME__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_FIRST_FRAME__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_LAST_FRAME__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_SCENE__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_TYPE__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_BEHAVIOR__", AppInfoUtils.getMacAddress(AppContext.getContext()))
                    .replace("__PLAY_STATUS__", AppInfoUtils.getMacAddress(AppContext.getContext()));

            return replaceUrl;
        } catch (Exception e) {
            Logger.d("replace url error \n" + e.getMessage());
            return url;
        }
    }

    public static void reportAdClick(PartnerAdInfo info) {
        // Needs a non-empty click list. The flag is set before the requests go out, so a second
        // call with the same object sends nothing, even if the first requests failed.
        if (info == null || info.getClick_urls() == null || info.getClick_urls().isEmpty()) return;
        if (!info.isClicked) {
            info.isClicked = true;
            reportUrlsWithPosition(info.getClick_urls(), info.getDownPoint(), info.getUpPoint());
            Logger.e("ADHelper", "reportAdClick : " + info.getAd_partner());
        }
    }

    /**
     * The ad was shown: its show URLs are reported once per info object.
     */
    public static void reportAdShow(PartnerAdInfo info) {
        if (info == null || info.getShow_urls() == null || info.getShow_urls().isEmpty()) return;
        if (!info.isShowed) {
            info.isShowed = true;
            reportUrls(info.getShow_urls());
        }
    }

    public static void reportAdReady(PartnerAdInfo info) {
        if (info == null || info.getReady_urls() == null || info.getReady_urls().isEmpty()) return;
        // Sends only while the ad is not yet marked shown and sets no flag itself, so each call
        // made before the show is reported again.
        if (!info.isShowed) {
            reportUrls(info.getReady_urls());
            Logger.e("ADHelper", "reportAdReady : " + info.getAd_partner());
        }
    }

    /**
     * Each download and install report below sends one URL list and returns quietly when the info
     * or its list is null or empty; they are reached only from the DownloadApkUtil callbacks.
     */
    private static void reportDownloadFinished(PartnerAdInfo info) {
        if (info == null || info.getFinish_download_urls() == null || info.getFinish_download_urls().isEmpty())
            return;
        reportUrls(info.getFinish_download_urls());
    }

    private static void reportDownloadStarted(PartnerAdInfo info) {
        if (info == null || info.getStart_download_urls() == null || info.getStart_download_urls().isEmpty())
            return;
        reportUrls(info.getStart_download_urls());
    }

    private static void reportInstallFinished(PartnerAdInfo info) {
        if (info == null || info.getFinish_install_urls() == null || info.getFinish_install_urls().isEmpty())
            return;
        reportUrls(info.getFinish_install_urls());
    }

    private static void reportInstallStarted(PartnerAdInfo info) {
        if (info == null || info.getStart_install_urls() == null || info.getStart_install_urls().isEmpty())
            return;
        reportUrls(info.getStart_install_urls());
    }

    private static void confirmMobileDownload(final Context context, final String url, final PartnerAdInfo info) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
        // Only the positive button starts the download; the negative button has no listener, so
        // choosing it starts nothing.
        builder.setTitle2("确认下载").setMessage("在非Wi-Fi环境下载，会耗费您的移动网流量，确认下载？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(context, url, info);
            }
        }).setNegativeButton("取消", null);
        builder.create().show();
    }

    public static void startAdDownload(final Context context, String url, final PartnerAdInfo info) {
        // A null context or info, or a blank URL, ends the call with no feedback; only a missing
        // network shows a toast.
        if (context == null || StringUtils.isBlank(url) || info == null) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
            ToastUtils.makeText(context, "网络连接失败，请稍后重试").show();
            return;
        }
        // Any available network that is not Wi-Fi goes through the confirmation dialog first; on
        // Wi-Fi the download starts at once.
        if (!NetUtil.isWifi(context)) {
            confirmMobileDownload(context, url, info);
        } else {
            downloadApk(context, url, info);
        }
    }
}

/*
 * Sends ad tracking pings and runs the app-download flow for ads. Each event method (click, show,
 * deeplink, download, install and video) reads a URL list from the ad, returns when the ad is null
 * or the list is empty, and checks then sets a per-ad flag so that event is sent at most once per
 * ad object. Placeholders in each URL are replaced (timestamp and IP always, deeplink result and
 * touch positions for some events) and the URLs are fired as asynchronous GET requests through one
 * shared OkHttp client. downloadAd chooses between a toast, a confirmation dialog or a direct
 * download, then routes download callbacks into the matching reports.
 */
package app.imageloader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;

import androidx.annotation.NonNull;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.nebulae.util.download.DownloadApkUtil;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.AndroidRuntime;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdReportHelper {

    //show直接上报
    private static void reportShowUrls(List<String> urls) {
        // Used for show, download and install events: only the timestamp and IP are injected,
        // never touch positions. Requests are enqueued, so this returns before any response
        // arrives; blank entries and URLs that come out blank after injection are skipped.
        if (urls == null || urls.isEmpty()) return;
        for (final String url : urls) {
            if (StringUtils.isNotBlank(url)) {
                //注入时间戳和IP
                String newUrl = injectTimestampAndIp(url);

                if (StringUtils.isBlank(newUrl)) continue;

                //执行上报
                Request request = new Request.Builder().get().url(newUrl).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Callbacks run on OkHttp's worker threads; a failed ping is logged and
                        // sent as an analytics event but never retried.
                        Logger.debugWithTag("dspreportfailed", newUrl);
                        SensorsTracker.create("appRuntimeReport")
                                .putString(AndroidRuntime.androidMessageType, "dsp report")
                                .putString(AndroidRuntime.androidDspReportUrl, newUrl)
                                .send();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Logger.debugWithTag("dspreportsuccess", newUrl);
                        // The body is never read; closing the response releases its connection
                        // back to the shared client's pool.
                        response.close();
                    }
                });
            }
        }
    }

    private static void reportUrls(List<String> urls, Point downPoint, Point upPoint) {
        // Click pings get timestamp, IP and positions, but no deeplink result.
        reportUrlsWithResult(urls, downPoint, upPoint, false, false, -1);
    }

    //允许上报结果
    private static void reportUrlsWithResult(List<String> urls, Point downPoint, Point upPoint, boolean needReportResult, boolean deepLinkResult, int reason) {
        // Per URL the order is timestamp and IP, then the deeplink result if needReportResult is
        // set, then touch positions. Example: a URL containing __DP_RESULT__ and __DOWN_POS_X__,
        // sent with result false, reason 2 and a down point at (120, 340), has them replaced by 1
        // and 120, and any __DP_REASON__ by 2.
        if (urls == null || urls.isEmpty()) return;
        for (final String url : urls) {
            if (StringUtils.isNotBlank(url)) {
                //注入时间戳和IP
                String newUrl = injectTimestampAndIp(url);
                //注入deeplink的结果，失败原因
                if (needReportResult) {
                    newUrl = AdReportHelper.injectDeeplinkResult(newUrl, deepLinkResult, reason);
                }
                //注入坐标
                final String reportUrl = AdReportHelper.injectPositions(newUrl, downPoint, upPoint);

                if (StringUtils.isBlank(reportUrl)) continue;

                //执行上报
                Request request = new Request.Builder().get().url(reportUrl).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.debugWithTag("dspreportfailed", reportUrl);
                        SensorsTracker.create("appRuntimeReport")
                                .putString(AndroidRuntime.androidMessageType, "dsp report")
                                .putString(AndroidRuntime.androidDspReportUrl, reportUrl)
                                .send();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Logger.debugWithTag("dspreportsuccess", reportUrl);
                        response.close();
                    }
                });
            }
        }
    }


    /**
     * Built once when the class loads; the interceptor below reads this field on every request.
     */
    private static String userAgent = buildUserAgent();

    /**
     * One client is shared by all pings so they share its connection pool and dispatcher. The
     * interceptor removes any existing User-Agent before adding this one, so each request carries
     * exactly one, replacing OkHttp's default.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder()
                            .removeHeader("User-Agent")
                            .addHeader("User-Agent", userAgent)
                            .build()
            ))
            .build();

    @NonNull
    private static String buildUserAgent() {
        String userAgent = ApiRequests.getWebUserAgent();
        // Http UA中不允许有的非ASCII字符
        StringBuilder filteredUserAgent = new StringBuilder();
        for (int i = 0, len = userAgent.length(); i < len; i++) {
            char c = userAgent.charAt(i);
            if (c > 31 && c < 127) {
                filteredUserAgent.append(c);
            } else {
                filteredUserAgent.append(String.format("\\u%04x", (int) c));
            }
        }
        return filteredUserAgent.toString();
    }

    private static void startDownload(Context context, String url, final SatelLinkAd satellinkAd) {
        // The start-download ping is sent here and again from onDownLoadStart; the flag set by the
        // first call makes the second return without sending. Each later callback fires its own
        // once-only report, so the order of the pings follows the order in which the download
        // utility calls back.
        reportStartDownload(satellinkAd);
        DownloadApkUtil.INSTANCE.downApk(url, new DownloadApkUtil.DownloadCallBack() {
            @Override
            public void onDownLoadStart() {
                Logger.debugWithTag("appdownload", "onDownLoadStart");
                AdReportHelper.reportStartDownload(satellinkAd);
            }

            @Override
            public void onDownLoadFinish() {
                Logger.debugWithTag("appdownload", "onDownLoadFinish");
                AdReportHelper.reportFinishDownload(satellinkAd);
            }

            @Override
            public void onInstallStart() {
                Logger.debugWithTag("appdownload", "onInstallStart");
                AdReportHelper.reportStartInstall(satellinkAd);
            }

            @Override
            public void onInstallFinish() {
                Logger.debugWithTag("appdownload", "onInstallFinish");
                AdReportHelper.reportFinishInstall(satellinkAd);
            }
        });
    }

    /**
     * 注入deeplink的参数用来上报失败与成功
     */
    private static String injectDeeplinkResult(String url, boolean result, int reason) {
        // Result true writes 0 into __DP_RESULT__ and leaves __DP_REASON__ untouched; false writes
        // 1 and the reason, so reason 2 gives 1 and 2. If a replacement throws, the error is
        // logged and the URL built so far is returned.
        String newUrl = url;
        try {
            //注入打开app是否失败的参数 //0 为成功 1为失败
            newUrl = newUrl.replace("__DP_RESULT__", result ? "0" : "1");
            //注入打开app失败的原因
            if (!result) {
                newUrl = newUrl.replace("__DP_REASON__", reason + "");
            }
        } catch (Exception e) {
            Logger.debug("replace url error \n" + e.getMessage());
        }
        return newUrl;
    }

    /**
     * 注入时间戳和IP
     */
    private static String injectTimestampAndIp(String url) {
        // The timestamp is epoch milliseconds read at the moment each URL is processed, so URLs in
        // one list can carry slightly different values. If either replacement throws, the input
        // URL is returned as it was.
        String newUrl = url;
        try {
            newUrl = newUrl
                    .replace("__TS__", System.currentTimeMillis() + "")
                    .replace("__IP__",  NetUtil.getIpAddress());
        } catch (Exception e) {
            Logger.debug("replace url error \n" + e.getMessage());
        }
        return newUrl;
    }

    /**
     * 注入坐标
     */
    public static String injectPositions(String url, Point downPoint, Point upPoint) {
        // A null point or null url throws inside the try and is only logged, so the url comes back
        // as given with its placeholders still in it. Example: down (120, 340) and up (125, 338)
        // turn __DOWN_POS_Y__ into 340 and __UP_POS_X__ into 125.
        String newUrl = url;
        try {
            newUrl = newUrl.replace("__DOWN_POS_X__", downPoint.x + "").replace("__DOWN_POS_Y__", downPoint.y + "")
                    .replace("__UP_POS_X__", upPoint.x + "").replace("__UP_POS_Y__", upPoint.y + "");
        } catch (Exception e) {
            Logger.debug("replace url error \n" + e.getMessage());
        }
        return newUrl;
    }

    /**
     * Once isClicked is set, later calls return early, so repeated taps on the same ad object send
     * the click pings only once. The flag is set before the pings are queued, so a failed ping
     * does not allow a resend.
     */
    public static void reportClick(SatelLinkAd satelLinkAd) {
        if (satelLinkAd == null || satelLinkAd.getClick_urls().isEmpty()) {
            return;
        }

        if (satelLinkAd.isClicked()) {
            return;
        }
        satelLinkAd.setClicked(true);
        reportUrls(satelLinkAd.getClick_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint());
        Logger.debugWithTag("SatelLinkADHelper", "reportAdClick : " + satelLinkAd.getUrl());
    }

    //不需要注入坐标
    public static void reportShow(SatelLinkAd satelLinkAd) {
        // Same once-per-ad rule as reportClick, keyed on isShowed; show pings go through
        // reportShowUrls, so only timestamp and IP are filled in.
        if (satelLinkAd == null || satelLinkAd.getShow_urls().isEmpty()) {
            return;
        }

        if (satelLinkAd.isShowed()) {
            return;
        }
        satelLinkAd.setShowed(true);

        reportShowUrls(satelLinkAd.getShow_urls());
        Logger.debugWithTag("SatelLinkADHelper", "reportAdShow : " + satelLinkAd.getUrl());
    }

    public static void reportDeeplinkFailed(SatelLinkAd satelLinkAd, int reason) {
        // __DP_RESULT__ becomes 1 and the given reason fills __DP_REASON__; AdClickHandler passes
        // 2 when no activity can open the deeplink.
        if (satelLinkAd == null || satelLinkAd.getDeeplink_fail_urls().isEmpty()) {
            return;
        }

        if (satelLinkAd.isDpFailedReported()) {
            return;
        }
        satelLinkAd.setDpFailedReported(true);
        reportUrlsWithResult(satelLinkAd.getDeeplink_fail_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, reason);
        Logger.debugWithTag("SatelLinkADHelper", "reportDeeplinkFailed : " + satelLinkAd.getUrl());
    }

    public static void reportDeeplink(SatelLinkAd satelLinkAd) {
        // Called after startActivity returns without throwing; __DP_RESULT__ becomes 0, and the -1
        // reason is never written because the result is true.
        if (satelLinkAd == null || satelLinkAd.getDeeplink_report().isEmpty()) {
            return;
        }

        if (satelLinkAd.isDpReported()) {
            return;
        }
        satelLinkAd.setDpReported(true);
        reportUrlsWithResult(satelLinkAd.getDeeplink_report(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, true, -1);
        Logger.debugWithTag("SatelLinkADHelper", "reportDeeplink : " + satelLinkAd.getUrl());
    }

    private static void reportFinishDownload(SatelLinkAd satelLinkAd) {
        // The four download and install reports share one pattern: each keeps its own flag on the
        // ad, and all send through reportShowUrls, without touch positions or deeplink result.
        if (satelLinkAd == null || satelLinkAd.getFinish_download_urls().isEmpty()) {
            return;
        }

        if (satelLinkAd.is_finish_download_urls()) {
            return;
        }
        satelLinkAd.set_finish_download_urls(true);
        reportShowUrls(satelLinkAd.getFinish_download_urls());
    }

    private static void reportStartDownload(SatelLinkAd satelLinkAd) {
        if (satelLinkAd == null || satelLinkAd.getStart_download_urls().isEmpty()) {
            return;
        }
        if (satelLinkAd.is_start_download_urls()) {
            return;
        }
        satelLinkAd.set_start_download_urls(true);

        reportShowUrls(satelLinkAd.getStart_download_urls());
    }

    private static void reportFinishInstall(SatelLinkAd satelLinkAd) {
        if (satelLinkAd == null || satelLinkAd.getFinish_install_urls().isEmpty()) {
            return;
        }

        if (satelLinkAd.is_finish_install_urls()) {
            return;
        }
        satelLinkAd.set_finish_install_urls(true);

        reportShowUrls(satelLinkAd.getFinish_install_urls());
    }

    private static void reportStartInstall(SatelLinkAd satelLinkAd) {
        if (satelLinkAd == null || satelLinkAd.getStart_install_urls().isEmpty()) {
            return;
        }

        if (satelLinkAd.is_start_install_urls()) {
            return;
        }
        satelLinkAd.set_start_install_urls(true);

        reportShowUrls(satelLinkAd.getStart_install_urls());
    }

    /**
     * 处理行为监听
     */
    public static void reportVideoProgress(SatelLinkAd satelLinkAd, int type) {
        // type picks one of eleven video events, 0 to 10, matching the getters start, quarter,
        // half, three quarters, end, mute, unmute, skip, pause, resume and replay in that order;
        // any other value does nothing. Each case has its own flag, so every event is sent at most
        // once per ad, with touch positions injected.
        switch (type) {
            case 0:
                // The null check sits inside each case, so an unknown type with a null ad falls
                // through to default without error.
                if (satelLinkAd == null || satelLinkAd.getVideo_start_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_start_urls()) {
                    return;
                }
                satelLinkAd.set_start_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_start_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 1:
                if (satelLinkAd == null || satelLinkAd.getVideo_quarter_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_quarter_urls()) {
                    return;
                }
                satelLinkAd.set_quarter_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_quarter_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 2:
                if (satelLinkAd == null || satelLinkAd.getVideo_half_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_half_urls()) {
                    return;
                }
                satelLinkAd.set_half_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_half_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 3:
                if (satelLinkAd == null || satelLinkAd.getVideo_three_quarters_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_three_quarters_urls()) {
                    return;
                }
                satelLinkAd.set_three_quarters_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_three_quarters_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 4:
                if (satelLinkAd == null || satelLinkAd.getVideo_end_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_end_urls()) {
                    return;
                }
                satelLinkAd.set_end_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_end_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 5:
                if (satelLinkAd == null || satelLinkAd.getVideo_mute_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_mute_urls()) {
                    return;
                }
                satelLinkAd.set_mute_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_mute_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 6:
                if (satelLinkAd == null || satelLinkAd.getVideo_unmute_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_unmute_urls()) {
                    return;
                }
                satelLinkAd.set_unmute_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_unmute_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 7:
                if (satelLinkAd == null || satelLinkAd.getVideo_skip_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_skip_urls()) {
                    return;
                }
                satelLinkAd.set_skip_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_skip_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 8:
                if (satelLinkAd == null || satelLinkAd.getVideo_pause_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_pause_urls()) {
                    return;
                }
                satelLinkAd.set_pause_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_pause_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 9:
                if (satelLinkAd == null || satelLinkAd.getVideo_resume_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_resume_urls()) {
                    return;
                }
                satelLinkAd.set_resume_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_resume_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            case 10:
                if (satelLinkAd == null || satelLinkAd.getVideo_replay_urls().isEmpty()) {
                    return;
                }

                if (satelLinkAd.is_replay_urls()) {
                    return;
                }
                satelLinkAd.set_replay_urls(true);

                reportUrlsWithResult(satelLinkAd.getVideo_replay_urls(), satelLinkAd.getDownPoint(), satelLinkAd.getUpPoint(), true, false, -1);
                break;
            default:

                break;
        }
    }

    private static void confirmDownload(Context context, String url, final SatelLinkAd satellinkAd) {
        // The download starts only from the positive button; the negative button has no listener,
        // so choosing it starts nothing and sends no report.
        AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
        builder.setTitle2("确认下载")
                .setMessage("在非Wi-Fi环境下载，会耗费您的移动网流量，确认下载？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(context, url, satellinkAd);
                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    public static void downloadAd(Context context, String url, final SatelLinkAd satellinkAd) {
        // A null context, blank url or null ad ends here with no feedback to the user and no
        // report.
        if (context == null || StringUtils.isBlank(url) || satellinkAd == null) {
            return;
        }

        // Connectivity is checked with the application context, while the toast and the dialog use
        // the caller's context.
        if (!NetUtil.isNetworkConnected(AppContext.getContext())) {
            ToastUtils.makeText(context, "网络连接失败，请稍后重试").show();
            return;
        }

        // On a connected network that is not Wi-Fi the user confirms first, since the download
        // would use mobile data; on Wi-Fi it starts at once.
        if (!NetUtil.isWifi(context)) {
            confirmDownload(context, url, satellinkAd);
        } else {
            startDownload(context, url, satellinkAd);
        }
    }
}

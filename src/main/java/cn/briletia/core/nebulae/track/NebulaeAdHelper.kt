/*
 * Sends ad tracking requests to the URLs carried by a NebulaeAd: click, show, download, install,
 * deep-link and video-progress events, plus the download confirmation flow and H5 ad rendering.
 * Each report method checks a per-ad boolean so an event is sent at most once per ad instance,
 * then passes the URL list to an executeGetRequests overload. That overload fills the "__NAME__"
 * macros through replaceUrl, and for some events also replaceDeepLinkUrl and replaceUrlPoint. It
 * then fires asynchronous GET requests on one shared OkHttp client whose interceptor sets the
 * User-Agent. The listener stored by reportAdShow is the one that the later download and install
 * reports notify.
 */
package cn.briletia.core.nebulae.track

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.briletia.core.R
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.NebulaeApiService
import cn.briletia.core.nebulae.util.WebViewCachePool
import cn.briletia.core.nebulae.util.download.DownloadApkUtil
import cn.briletia.common.util.CodecUtils2
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.utils.Dog
import cn.briletia.common.net.NetUtil
import cn.briletia.core.utils.PackageUtils
import cn.briletia.core.utils.StringUtils

import com.github.gzuliyujiang.oaid.DeviceID

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object NebulaeAdHelper {

    /**
     * Log tag used by the click, show and deep-link reports.
     */
    const val TAG = "NebulaeAdHelper"

    //视频上报开始播放首帧
    const val VIDEO_START = 0

    //视频上报开始播放25%
    const val VIDEO_QUARTER_URLS = 1

    //视频上报开始播放50%
    const val VIDEO_HALF_URLS = 2

    //视频上报开始播放75%
    const val VIDEO_THREE_QUARTERS_URLS = 3

    //视频上报开始播放完成，即播放100%
    const val VIDEO_END_URLS = 4

    //静音后调用上报
    const val VIDEO_MUTE_URLS = 5

    //开启声音后调用上报
    const val VIDEO_UNMUTE_URLS = 6

    //跳过后调用上报
    const val VIDEO_SKIP_URLS = 7

    //暂停后调用上报
    const val VIDEO_PAUSE_URLS = 8

    //继续播放后调用上报
    const val VIDEO_RESUME_URLS = 9

    //重播后调用上报
    const val VIDEO_REPLAY_URLS = 10

    /**
     * Set only by reportAdShow and never cleared, so download and install callbacks go to the
     * listener of the most recent reported show. It stays null, and those callbacks are skipped,
     * until a show has been reported.
     */
    private var mListener: BaseListener? = null

    /**
     * Computed once when the object is first used; it is both the request header value and the
     * "__UA__" macro value.
     */
    private val sWEBUA: String = getUserAgent()

    // Escapes characters outside printable ASCII so the value is a valid header
    private fun getUserAgent(): String {
        val ua = NebulaeApiService.WEB_VIEW_UA
        val sb = StringBuilder()
        for (i in 0 until ua.length) {
            val c = ua[i]
            if (c.code > 31 && c.code < 127) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.toString()
    }

    /**
     * One client is shared by all reports, so they share its connection pool and dispatcher.
     */
    private val adReportClient: OkHttpClient =
        OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val original = chain.request()
            // The old User-Agent is removed before the new one is added, so each request carries
            // exactly one User-Agent value.
            val request = original.newBuilder().removeHeader("User-Agent")
                .addHeader("User-Agent", sWEBUA)
                .build()
            chain.proceed(request)
        }).build()

    /**
     * Runs only after the user accepts the confirmation dialog(s); the callback is bound to this
     * ad.
     */
    private fun realDownLoad(
        downLoadUrl: String,
        ad: NebulaeAd,
    ) {
        DownloadApkUtil.downApk(downLoadUrl, RealDownLoadCallback(ad))
    }

    /**
     * On success, "__DP_RESULT__" becomes "0" and "__DP_REASON__" is left in place. On failure it
     * becomes "1" and the reason is filled in, so "r=__DP_RESULT__&c=__DP_REASON__" with reason 3
     * gives "r=1&c=3".
     */
    private fun replaceDeepLinkUrl(url: String, success: Boolean, reason: Int): String {
        var res = url
        try {
            res = res.replace("__DP_RESULT__", if (success) "0" else "1")
            if (!success) {
                res = res.replace("__DP_REASON__", "$reason")
            }
        } catch (e: Exception) {
            Dog.d(("replace url error" + e.message).trimIndent())
        }
        return res
    }

    /**
     * Replaces device and environment macros in one chained expression; if any lookup throws, the
     * whole URL comes back unreplaced rather than partly filled.
     */
    private fun replaceUrl(url: String): String {
        var res = url
        try {
            val mNebulaManager = NebulaeManager
            val location = mNebulaManager.getLocation()
            // "__TS__" gets milliseconds and "__TS_SECOND__" gets seconds. Neither token is a
            // substring of the other, and the same holds for "__IP__"/"__PUBLIC_IP__" and
            // "__MAC__"/"__MAC1__", so the order of these calls does not matter.
            res =
                url.replace("__TS__", System.currentTimeMillis().toString() + "")
                    .replace("__IP__", NetUtil.getLocalIPAddress())
                    .replace(
                        "__WIDTH__",
                        ScreenUtils.getScreenWidth(mNebulaManager.mContext).toString()
                    )
                    .replace(
                        "__HEIGHT__",
                        ScreenUtils.getScreenHeight(mNebulaManager.mContext).toString()
                    )
                    .replace(
                        "__IMEI__",
                        CodecUtils2.md5String(PackageUtils.getIMEI(mNebulaManager.mContext))
                    )
                    .replace("__UA__", sWEBUA)
                    .replace("__OS__", "2")
                    .replace("__PUBLIC_IP__", PackageUtils.getNetIp())
                    .replace("__OAID__", DeviceID.getOAID())
                    .replace("__MAC__", PackageUtils.getMacAddress(mNebulaManager.mContext))
                    .replace("__MAC1__", PackageUtils.getMacAddress(mNebulaManager.mContext))
                    .replace("__ANDROIDID__", DeviceID.getAndroidID(mNebulaManager.mContext))
                    .replace("__LATITUDE__", location.first.toString())
                    .replace("__LONGITUDE__", location.second.toString())
                    .replace("__TS_SECOND__", (System.currentTimeMillis() / 1000).toString())
        } catch (e: Exception) {
            Dog.d("replace url error,", e.toString())
            res = url
        }
        return res
    }

    /**
     * Unlike show, click reports go through the ad-aware overload, so click and touch coordinates
     * and playback macros are also filled in.
     */
    fun reportAdClick(ad: NebulaeAd?) {
        if (ad != null && ad.click_urls.isNotEmpty() && !ad.isClicked) {
            ad.isClicked = true
            executeGetRequests(ad.click_urls, ad)
            Dog.d(TAG, "reportAdClick : " + ad.url)
        }
    }

    /**
     * Stores the listener before sending, which is what makes later download and install callbacks
     * reach it.
     */
    fun reportAdShow(
        ad: NebulaeAd?,
        listener: BaseListener,
    ) {
        if (ad != null && ad.show_urls.isNotEmpty() && !ad.isShowed) {
            mListener = listener
            ad.isShowed = true
            // Uses the public overload, so only device macros are replaced and sending stops when
            // no network is connected.
            executeGetRequests(ad.show_urls)
            Dog.d(TAG, "reportAdShow : " + ad.url)
        }
    }

    internal fun reportDownLoadFinished(ad: NebulaeAd?) {
        // The four download/install reports share one pattern: guard on the ad's own flag, set it,
        // notify the stored listener with the Nebula provider value, then send.
        if (ad != null && ad.finish_download_urls.isNotEmpty() && !ad.is_finish_download_urls) {
            ad.is_finish_download_urls = true
            mListener?.onFinishDownload(AdProviderType.Nebula.value)
            executeGetRequests(ad.finish_download_urls)
        }
    }

    internal fun reportDownLoadStart(ad: NebulaeAd?) {
        if (ad != null && ad.start_download_urls.isNotEmpty() && !ad.is_start_download_urls) {
            ad.is_start_download_urls = true
            mListener?.onStartDownload(AdProviderType.Nebula.value)
            executeGetRequests(ad.start_download_urls)
        }
    }

    internal fun reportInstallFinished(ad: NebulaeAd?) {
        if (ad != null && ad.finish_install_urls.isNotEmpty() && !ad.is_finish_install_urls) {
            ad.is_finish_install_urls = true
            mListener?.onFinishInstall(AdProviderType.Nebula.value)
            executeGetRequests(ad.finish_install_urls)
        }
    }

    internal fun reportInstallStart(ad: NebulaeAd?) {
        if (ad != null && ad.start_install_urls.isNotEmpty() && !ad.is_start_install_urls) {
            ad.is_start_install_urls = true
            mListener?.onStartInstall(AdProviderType.Nebula.value)
            executeGetRequests(ad.start_install_urls)
        }
    }

    /**
     * On confirm, a non-Wi-Fi connection leads to a second dialog about mobile data, while Wi-Fi
     * downloads at once; the negative button only dismisses the dialog.
     */
    private fun showConfirmDownloadDialog(
        context: Context,
        url: String,
        ad: NebulaeAd,
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("确认下载").setMessage("点击按钮下载" + ad.app_name + ",确认下载？")
            .setPositiveButton("确定") { _, _ ->
                if (!NetUtil.isNetworkWifi(context)) {
                    showConfirmWifiDownloadDialog(context, url, ad)
                } else {
                    realDownLoad(url, ad)
                }
            }
            .setNegativeButton("取消", null)
        builder.create().show()
    }

    private fun showConfirmWifiDownloadDialog(
        context: Context,
        url: String,
        ad: NebulaeAd,
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("确认下载").setMessage("在非Wi-Fi环境下载，会耗费您的移动网流量，确认下载？")
            .setPositiveButton("确定") { _, _ -> realDownLoad(url, ad) }
            .setNegativeButton("取消", null)
        builder.create().show()
    }

    /**
     * Returns without sending anything when no network is connected. Blank entries, and URLs that
     * become empty after replacement, are skipped.
     */
    fun executeGetRequests(urls: List<String>?) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络,统计失败")
            return
        }
        if (urls != null && urls.isNotEmpty()) {
            for (url in urls) {
                if (StringUtils.isNotEmpty(url)) {
                    val realUrl = replaceUrl(url)
                    if (StringUtils.isEmpty(realUrl)) continue
                    val request: Request =
                        Request.Builder().get().url(realUrl).build()
                    val response = adReportClient.newCall(request)
                    // Requests are enqueued on OkHttp's dispatcher threads, so this returns before
                    // any report completes. Failures are only logged and not retried.
                    response.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Dog.d("dspreportfailed", realUrl)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            Dog.d("dspreportsuccess", realUrl)
                            // Closing the response frees its connection for reuse by the shared
                            // client.
                            response.close()
                        }
                    })
                }
            }
        }
    }

    /**
     * Takes a pooled WebView, adds it to the container and registers the container for monitoring
     * before the HTML loads. Any navigation then goes to the manager's jump logic and counts as an
     * ad click.
     */
    fun initH5Ad(container: ViewGroup, nebulaeAd: NebulaeAd, listener: BaseListener): View {
        val webView = WebViewCachePool.getInstance(container.context).getWebView()
        webView.id = R.id.webView
        container.addView(webView)
        NebulaeAdMonitorManager.regAdView(container, nebulaeAd, listener)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                NebulaeManager.getWebViewJumpLogic().invoke(container.context, url)
                NebulaeAdMonitorManager.onAdClick(container)
                // Returning true stops the WebView from loading the URL itself, so the page never
                // navigates away from the ad.
                return true
            }
        }
        // A null base URL loads the inline h5_src markup with no origin of its own.
        webView.loadDataWithBaseURL(null, nebulaeAd.h5_src, "text/html", "UTF-8", null)
        return webView
    }

    /**
     * Fills touch-point and playback macros from the ad's fields. If anything throws, the input
     * URL is returned unchanged, because the assignment never completes.
     */
    fun replaceUrlPoint(url: String, ad: NebulaeAd): String {
        var res = url
        try {
            res = url
                .replace("__DOWN_POS_X__", ad.downPoint.x.toString() + "")
                .replace("__DOWN_POS_Y__", ad.downPoint.y.toString() + "")
                .replace("__UP_POS_X__", ad.upPoint.x.toString() + "")
                .replace("__UP_POS_Y__", ad.upPoint.y.toString() + "")
                .replace("__DOWN_AD_X__", ad.downAdPoint.x.toString() + "")
                .replace("__DOWN_AD_Y__", ad.downAdPoint.y.toString() + "")
                .replace("__UP_AD_X__", ad.upAdPoint.x.toString() + "")
                .replace("__UP_AD_Y__", ad.upAdPoint.y.toString() + "")
                .replace("__TS_SECOND__", (System.currentTimeMillis() / 1000).toString())
                .replace("__DURATION__", ad.video_duration.toString() + "")
                .replace("__PLAY_MS__", ad.play_ms.toString() + "")
                .replace("__PLAY_BEGIN_TIME__", ad.play_begin_time.toString())
                .replace("__PLAY_END_TIME__", ad.play_end_time.toString())
                .replace("__PLAY_FIRST_FRAME__", ad.play_first_frame.toString())
                .replace("__PLAY_LAST_FRAME__", ad.play_last_frame.toString())
                .replace("__PLAY_SCENE__", ad.play_scene.toString())
                .replace("__PLAY_TYPE__", ad.play_type.toString() + "")
                .replace("__PLAY_BEHAVIOR__", ad.play_behavior.toString() + "")
                .replace("__PLAY_STATUS__", ad.play_status.toString())
        } catch (e: Exception) {
            Dog.d("replace url error,", e.toString())
        }
        return res
    }

    /**
     * Failure reports carry the reason code through replaceDeepLinkUrl, with "__DP_RESULT__" set
     * to "1".
     */
    fun reportDeepLinkFailed(ad: NebulaeAd?, reason: Int) {
        if (ad != null && ad.deeplink_fail_urls.isNotEmpty() && !ad.isDpFailedReported) {
            ad.isDpFailedReported = true
            executeGetRequests(ad.deeplink_fail_urls, ad, true, false, reason)
            Dog.d(TAG, "reportDeeplinkFailed : " + ad.url)
        }
    }

    fun reportDeepLinkSuccess(ad: NebulaeAd?) {
        if (ad != null && ad.deeplink_report.isNotEmpty() && !ad.isDpReported) {
            ad.isDpReported = true
            // Reason -1 is passed but not used, because replaceDeepLinkUrl fills the reason only
            // on failure.
            executeGetRequests(ad.deeplink_report, ad, deepLink = true, status = true, reason = -1)
            Dog.d(TAG, "reportDeeplink : " + ad.url)
        }
    }

    /**
     * Each status maps to one URL list and one once-only flag on the ad; a null ad or an unknown
     * status sends nothing. For example, status 2 sends video_half_urls the first time only.
     */
    fun reportVideoState(ad: NebulaeAd?, status: Int) {
        when (status) {
            VIDEO_START -> {
                if (ad != null && ad.video_start_urls.isNotEmpty() && !ad.is_start_urls) {
                    ad.is_start_urls = true
                    executeGetRequests(ad.video_start_urls)
                }
            }
            VIDEO_QUARTER_URLS -> {
                if (ad != null && ad.video_quarter_urls.isNotEmpty() && !ad.is_quarter_urls) {
                    ad.is_quarter_urls = true
                    executeGetRequests(ad.video_quarter_urls)
                }
            }
            VIDEO_HALF_URLS -> {
                if (ad != null && ad.video_half_urls.isNotEmpty() && !ad.is_half_urls) {
                    ad.is_half_urls = true
                    executeGetRequests(ad.video_half_urls)
                }
            }
            VIDEO_THREE_QUARTERS_URLS -> {
                if (ad != null && ad.video_three_quarters_urls.isNotEmpty() && !ad.is_three_quarters_urls) {
                    ad.is_three_quarters_urls = true
                    executeGetRequests(ad.video_three_quarters_urls)
                }
            }
            VIDEO_END_URLS -> {
                if (ad != null && ad.video_end_urls.isNotEmpty() && !ad.is_end_urls) {
                    ad.is_end_urls = true
                    executeGetRequests(ad.video_end_urls)
                }
            }
            VIDEO_MUTE_URLS -> {
                if (ad != null && ad.video_mute_urls.isNotEmpty() && !ad.is_mute_urls) {
                    ad.is_mute_urls = true
                    executeGetRequests(ad.video_mute_urls)
                }
            }
            VIDEO_UNMUTE_URLS -> {
                if (ad != null && ad.video_unmute_urls.isNotEmpty() && !ad.is_unmute_urls) {
                    ad.is_unmute_urls = true
                    executeGetRequests(ad.video_unmute_urls)
                }
            }
            VIDEO_SKIP_URLS -> {
                if (ad != null && ad.video_skip_urls.isNotEmpty() && !ad.is_skip_urls) {
                    ad.is_skip_urls = true
                    executeGetRequests(ad.video_skip_urls)
                }
            }
            VIDEO_PAUSE_URLS -> {
                if (ad != null && ad.video_pause_urls.isNotEmpty() && !ad.is_pause_urls) {
                    ad.is_pause_urls = true
                    executeGetRequests(ad.video_pause_urls)
                }
            }
            VIDEO_RESUME_URLS -> {
                if (ad != null && ad.video_resume_urls.isNotEmpty() && !ad.is_resume_urls) {
                    ad.is_resume_urls = true
                    executeGetRequests(ad.video_resume_urls)
                }
            }
            VIDEO_REPLAY_URLS -> {
                if (ad != null && ad.video_replay_urls.isNotEmpty() && !ad.is_replay_urls) {
                    ad.is_replay_urls = true
                    executeGetRequests(ad.video_replay_urls)
                }
            }
            else -> {}
        }
    }

    /**
     * Returns silently on a null context or ad, an empty URL or no network; otherwise it only
     * shows the dialog, and downloading waits for the user.
     */
    fun startDownLoad(
        context: Context?,
        downLoadUrl: String,
        ad: NebulaeAd?,
    ) {
        if (context == null || StringUtils.isEmpty(downLoadUrl) || ad == null) return
        if (!NetUtil.isNetworkConnected(NebulaeManager.getContext())) {
            Dog.i("没有网络")
            return
        }
        showConfirmDownloadDialog(context, downLoadUrl, ad)
    }


    /**
     * Default arguments for the ad-aware path: no deep-link macros, and success with reason -1,
     * which are unused when deepLink is false.
     */
    private fun executeGetRequests(urls: List<String>?, ad: NebulaeAd) {
        executeGetRequests(urls, ad, false, true, -1)
    }

    /**
     * Unlike the public overload, this path does not check connectivity first; an offline request
     * just fails in onFailure.
     */
    private fun executeGetRequests(
        urls: List<String>?,
        ad: NebulaeAd,
        deepLink: Boolean,
        status: Boolean,
        reason: Int,
    ) {
        if (urls != null && urls.isNotEmpty()) {
            for (url in urls) {
                if (StringUtils.isNotEmpty(url)) {
                    // Order matters: device macros first, then deep-link result and reason, then
                    // ad coordinates and playback fields.
                    var s_url = replaceUrl(url)
                    if (deepLink) {
                        s_url = replaceDeepLinkUrl(s_url, status, reason)
                    }
                    val realUrl = replaceUrlPoint(s_url, ad)
                    if (StringUtils.isEmpty(realUrl)) continue
                    val request: Request =
                        Request.Builder().get().url(realUrl).build()
                    val response = adReportClient.newCall(request)
                    response.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Dog.d("dspreportfailed", realUrl)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            Dog.d("dspreportsuccess", realUrl)
                            response.close()
                        }
                    })
                }
            }
        }
    }
}

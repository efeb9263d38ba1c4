/*
 * Drives a WebView as a bridge between web pages and native features: it decides how each
 * navigation is handled, runs native commands requested through bd-webview URLs, and reports
 * results back by running JavaScript in the page. Navigations enter through
 * shouldOverrideUrlLoading or navigateTo and reach dispatchUrl, which routes them by scheme. A URL
 * can go to the command dispatcher, to a reload carrying the session cookie and a Referer header,
 * to a native page opener, or to an external app. Page lifecycle callbacks drive the loading
 * indicator, a timeout runnable and the error view through the PresenterContract set with
 * setCallback, and setCookieManager must be called before any whitelisted URL is loaded. State
 * shared across calls includes the current URL, a pending back URL, pending camera requests, and
 * the error and destroyed flags.
 */
package cn.briletia.martin.activity.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.briletia.account.model.beans.payorder.AliPayOrderNew;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.Download;
import cn.briletia.common.net.client.session.SessionManager;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.web.RunnableType;
import cn.briletia.martin.activity.web.callback.PresenterContract;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.WebViewUpdatePic;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.oldnews.activity.ArticleCommentActivity;
import cn.briletia.news.oldnews.activity.ArticleDetailActivity;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.model.event.violation.ViolationResetEvent;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class WebViewBridgeClient extends WebViewClient {
    private final String TAG = "WebView";

    /**
     * Preference key whose boolean value, default false, decides in the constructor whether web
     * contents debugging is turned on.
     */
    private static final String DEBUG_STATUS_KEY = PrefKeys.buildKey("key_web_debug_status");

    /**
     * Substrings that, while external opening is disabled, make shouldInterceptRequest answer with
     * an empty HTML page; matching uses contains, so an entry can hit anywhere in a URL, not only
     * in its scheme.
     */
    public static String[] BLOCKED_SCHEMES = {"hap://", "hwfastapp://", "hapjs.org", "thefatherofsalmon.com"};

    private boolean keepHistory = false;

    private boolean showSource;
    private FragmentActivity activity;
    protected PresenterContract callback;
    private WebView webView;
    private String backUrl;
    private AlipayHelper aliPayHelper;
    private WeixinPayer weixinPayHelper;
    private CookieManager cookieManager;
    /**
     * Id from the latest custom_camera command; onActivityResult uses it to find which stored
     * request the camera result belongs to.
     */
    private String pendingCameraId;
    /**
     * Custom camera request URIs keyed by their id query parameter; a repeated id replaces the
     * earlier URI.
     */
    private HashMap<String, Uri> pendingUris = new HashMap<>();
    /**
     * Set by onLoadError and reset only by clearError, so onPageFinished keeps showing the error
     * view on later pages until a caller clears it.
     */
    private boolean hasError = false;
    /**
     * Once set, the async session refresh callbacks return without touching the page.
     */
    private boolean destroyed = false;
    /**
     * Raised when a user-change event arrives; the next onPageFinished that has a callback clears
     * the back history and lowers the flag again.
     */
    private boolean needClearHistory = false;

    // 控制内部外部模式
    private boolean externalOpenEnabled = true;

    /**
     * False until the first onPageFinished; dispatchUrl passes its negation to openPage for
     * bd-martin links.
     */
    private boolean pageLoaded = false;

    /**
     * Target for reloads: set by dispatchUrl for network URLs and by setCurrentUrl, then read by
     * handleNetworkUrl, reloadWithSession and the reload case of processBackUrl.
     */
    private String currentUrl;

    public WebViewBridgeClient(FragmentActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        // This is a static WebView setting, so the stored flag applies to every WebView in the
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(PreferenceUtils.getBoolean(DEBUG_STATUS_KEY, false));
    }

    /**
     * Calls the page function __invokeJS with the callback name, the session id and the args, in
     * that order. A null args becomes an empty string, and the session id is empty unless the
     * current page host is whitelisted. The loading indicator is turned off afterwards even when
     * building the call threw.
     */
    private void invokeJsCallback(String callback, String args) {
        try {
            if (args == null) {
                args = "";
            }
            String sessionId = isTrustedPage() ? SessionManager.getSessionId() + "" : "";
            invokeJs("__invokeJS", callback, sessionId, args);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "", ex);
        }

        if (this.callback != null) {
            this.callback.setLoading(50, false);
        }
    }

    /**
     * Checks the WebView's current page, not the URL a command came from, against the
     * semicolon-separated whitelist from RemoteConfig; a missing URL, an empty host or an empty
     * list each give false.
     */
    private boolean isTrustedPage() {
        String url = webView.getUrl();
        if (url == null) return false;
        String host = Uri.parse(url).getHost();
        String whiteList = RemoteConfig.getInstance().getDomainWhiteList();
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(whiteList)) return false;
        for (String domain : whiteList.split(";")) {
            if (isHostInDomain(host, domain)) return true;
        }
        return false;
    }

    /**
     * Asks the presenter to run an INVOKE runnable for the finished page's URL, passing 500 as the
     * last argument; nothing happens when no callback is set.
     */
    private void scheduleInvoke(String url) {
        if (callback != null) {
            callback.postRunnable(url, RunnableType.INVOKE, 500);
        }
    }

    /**
     * Fills placeholders in the URL through MartinStringUtils, using the activity; null in gives
     * null out.
     */
    @Nullable
    private String resolveUrl(String url) {
        if (url == null) return null;

        return MartinStringUtils.replacePlaceholders(activity, url);
    }

    /**
     * Loads the target with extra headers: Referer is the URL the WebView shows before this load.
     * Page state is reset first, and the session cookie is written before loadUrl so that the
     * request carries it.
     */
    private void loadUrlWithReferer(String url) {
        if (callback != null) {
            callback.resetPageState();
        }
        String resolvedUrl = resolveUrl(url);
        applyWeicheCookie(resolvedUrl);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Referer", webView.getUrl());
        // 清空 X-Requested-With 请求头
        header.put("X-Requested-With", "");
        webView.loadUrl(resolvedUrl, header);
    }

    /**
     * Downloads the image into the public Pictures directory through Download. A toast is shown
     * before the download starts and another on success or failure.
     */
    private void saveImage(final String image) {
        ToastUtils.makeText(activity, "保存中...").show();
        Download downloader = new Download(activity);
        Download.DownloadRequest request = new Download.DownloadRequest(Uri.parse(image));
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/");
        request.setNotificationVisibility(2);
        downloader.setCallback(new Download.DownloadCallback() {
            @Override
            public void onSuccess(String targetPath, String url, String mimeType) {
                ToastUtils.makeText(activity, "保存成功").show();
            }

            @Override
            public void onFailure(int statusCode, String error, String url) {
                ToastUtils.makeText(activity, "保存失败").show();
            }
        }).enqueue(request);
    }

    private void applyWeicheCookie(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) return;
        String weicheDomain = RemoteConfig.getInstance().getDomainWhiteList();
        if (StringUtils.isEmpty(weicheDomain)) return;

        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) return;

        String[] domains = weicheDomain.split(";");
        for (String domain : domains) {
            if (isHostInDomain(host, domain)) {
                String domainString = ";domain=" + host;
                Logger.debugWithTag("WebView", "set __weiche_ssid__ for " + host);
                cookieManager.setCookie(url, "__weiche_ssid__=" + SessionManager.getSessionId() + ";path=/" + domainString);
                break;
            }
        }
    }

    /**
     * Each domain entry is trimmed, lowercased and stripped of leading dots, so " .Example.com"
     * becomes example.com. The host then matches when it equals that value or ends with
     * ".example.com", so m.example.com matches while badexample.com does not. An entry that is
     * blank after trimming matches nothing.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (domain == null) return false;
        String d = domain.trim().toLowerCase();
        while (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.isEmpty()) return false;
        String h = host.toLowerCase();
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Starts a native payment for the invoke_payment command. payment_way selects alipay or
     * weixin, and payment_args is parsed as that channel's order JSON. callbackjs is JavaScript
     * whose [%status%] marker is replaced by success or failed when the payment ends; a cancel
     * also reports failed. Without callbackjs no payment starts, and an unknown payment_way does
     * nothing.
     */
    private void handlePayment(Uri uri) {
        String paymentWay = uri.getQueryParameter("payment_way");
        String rawArgs = uri.getQueryParameter("payment_args");
        String callbackJs = null;
        try {
            String rawCallbackJs = uri.getQueryParameter("callbackjs");
            // The round trip through UTF-8 bytes leaves the text unchanged; getBytes(String)
            // declares UnsupportedEncodingException, which is why the catch is there.
            callbackJs = new String(rawCallbackJs.getBytes("UTF-8"), StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Logger.errorWithTag(TAG, "callbackJs decode fail");
        }

        if (StringUtils.isEmpty(callbackJs)) {
            return;
        }

        final String finalCallback = callbackJs;
        final String statusJsPlaceholder = "[%status%]";

        PayTransactionManager.PayCallback callback = new PayTransactionManager.PayCallback() {
            @Override
            public void onCancel(PayTransactionManager.PayChannel payChannel, String message) {
                evaluateJs(finalCallback.replace(statusJsPlaceholder, "failed"));
            }

            @Override
            public void onSuccess(PayTransactionManager.PayChannel payChannel, String message) {
                evaluateJs(finalCallback.replace(statusJsPlaceholder, "success"));
            }

            @Override
            public void onFail(PayTransactionManager.PayChannel payChannel, String message) {
                evaluateJs(finalCallback.replace(statusJsPlaceholder, "failed"));
            }
        };

        switch (paymentWay) {
            case "alipay":
                // Payment helpers are created on first use and reused for later payments from this
                // client.
                if (aliPayHelper == null) {
                    aliPayHelper = new AlipayHelper(activity);
                }
                AliPayOrderNew aliPayOrderNew = JsonUtils2.fromJson(rawArgs, AliPayOrderNew.class);
                aliPayHelper.payByOrderInfo(aliPayOrderNew, callback);
                break;
            case "weixin":
                if (weixinPayHelper == null) {
                    weixinPayHelper = new WeixinPayer(activity);
                }
                WeixinOrder weixinOrder = JsonUtils2.fromJson(rawArgs, WeixinOrder.class);
                weixinPayHelper.payWithOrder(weixinOrder, callback);
                break;

        }
    }

    /**
     * Turns the loading indicator on, refreshes the session, then answers the page through
     * invokeJsCallback. The continuation runs whether or not the refresh reported a Throwable, and
     * is skipped once the client has been destroyed.
     */
    private void handleGetSsid(Uri uri) {
        final String callback = uri.getQueryParameter("callback");
        final String args = uri.getQueryParameter("args");
        if (this.callback != null) {
            this.callback.setLoading(50, true);
        }

        SessionManager.refreshSessionAsync(false, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (destroyed) return;

                invokeJsCallback(callback, args);
            }
        });
    }

    /**
     * Refreshes the session, then reloads currentUrl so the new cookie is sent, unless the client
     * was destroyed in the meantime.
     */
    private void reloadWithSession() {
        SessionManager.refreshSessionAsync(false, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (destroyed) return;

                loadUrlWithReferer(currentUrl);
            }
        });
    }


    /**
     * Records a custom camera request so onActivityResult can find its callback, then tells the
     * presenter whether to offer the gallery. Boolean.valueOf gives true only for "true" in any
     * letter case, so a missing gallery parameter means false.
     */
    private void handleCustomCamera(Uri uri) {
        pendingCameraId = uri.getQueryParameter("id");
        pendingUris.put(pendingCameraId, uri);
        String gallery = uri.getQueryParameter("gallery");
        setGalleryMode(Boolean.valueOf(gallery));
    }

    /**
     * Offers the URL to the Alipay PayTask interceptor; a true result means the SDK took the URL
     * and the WebView must not load it. When payment ends with a return URL, that URL is loaded
     * through runOnUiThread, because WebView calls belong on the UI thread.
     */
    private boolean tryAlipayIntercept(final String url) {
        PayTask task = new PayTask(activity);
        return task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                // 支付结束，返回商户的页面
                String returnUrl = result.getReturnUrl();
                if (!TextUtils.isEmpty(returnUrl)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(returnUrl);
                        }
                    });
                }
            }
        });
    }

    /**
     * Since && binds tighter than ||, the session is refreshed first when reget=true and the URL
     * holds __session_id__, or whenever it holds __weiche_ssid_flush__; every other network URL
     * loads at once. Both paths load currentUrl, which dispatchUrl has just set to this URL.
     */
    private void handleNetworkUrl(String url, Uri uri) {
        if ("true".equals(uri.getQueryParameter("reget")) && url.contains("__session_id__")
                || (url.contains("__weiche_ssid_flush__"))) {
            reloadWithSession();
        } else {
            loadUrlWithReferer(currentUrl);
        }
    }

    /**
     * Ties share results to the page's share id: success, failure and cancel go to their own
     * handlers, onPrepared is reported as the app-not-found case, and onStart and onOvertime do
     * nothing.
     */
    private ShareCallback createShareListener(final String shareId) {
        return new ShareCallback() {
            @Override
            public void onStart(ShareChannel channel) {

            }

            @Override
            public void onSuccess(ShareChannel channel, String message) {
                onShareSucceeded(shareId, channel, message);
            }

            @Override
            public void onFailed(ShareChannel channel, String message) {
                onShareFailed(shareId, channel, message);
            }

            @Override
            public void onCanceled(ShareChannel channel, String message) {
                onShareCancelled(shareId, channel, message);
            }

            @Override
            public void onPrepared(ShareChannel channel, String message) {
                onAppNotFound(shareId, channel, message);
            }

            @Override
            public void onOvertime(ShareChannel channel, String message) {

            }
        };
    }


    /**
     * Builds the JSON handed to the camera callback script from an id, an upload url and a status,
     * which is success, failed, cancel or a progress number.
     */
    private String buildPicUpdateJson(String id, String url, String status) {
        WebViewUpdatePic webViewUpdatePic = new WebViewUpdatePic();
        webViewUpdatePic.setId(id);
        webViewUpdatePic.setStatus(status);
        webViewUpdatePic.setUrl(url);
        return JsonUtils2.toJson(webViewUpdatePic);
    }


    /**
     * With picurl, only that image is shared; otherwise link, title, summary and imgurl make a web
     * page share. A channel of wechatmsg or timeline picks a channel, and any other value leaves
     * it null. Then even invoke_share falls back to a chooser dialog, as invoke_global_share
     * always does. Results return through createShareListener.
     */
    private void handleShare(final Uri uri, boolean invokeDirectly) {
        if (callback != null) {
            callback.setLoading(50, true);
        }
        String cm = uri.getQueryParameter("channel");
        ShareChannel channel = null;
        if ("wechatmsg".equals(cm)) {
            channel = ShareChannel.WEIXIN;
            LogManager.getInstance(activity).logEvent("1246");
        } else if ("timeline".equals(cm)) {
            channel = ShareChannel.FRIEND_CIRCLE;
            LogManager.getInstance(activity).logEvent("1247");
        }
        final ShareContent shareContent = new ShareContent();
        String picUrl = uri.getQueryParameter("picurl");
        if (StringUtils.isNotEmpty(picUrl)) {
            shareContent.setShareImageUrl(picUrl);
        } else {
            final String link = uri.getQueryParameter("link");
            final String title = uri.getQueryParameter("title");
            final String summary = uri.getQueryParameter("summary");
            final String imgUrl = uri.getQueryParameter("imgurl");
            shareContent.setTitle(title).setUrl(link).setSummary(summary)
                    .setShareImageUrl(imgUrl)
                    .setType(ShareEntity.Type.WEBVIEW);
        }

        String shareId = uri.getQueryParameter("shareid");
        ShareCallback shareCallback = createShareListener(shareId);

        if (invokeDirectly && channel != null) {
            if (StringUtils.isNotEmpty(picUrl)) {
                ShareUtils.shareWithLocalImage(activity, shareContent, channel, shareCallback);
            } else {
                ShareUtils.shareContent(activity, shareContent, channel, shareCallback);
            }
        } else {
            if (StringUtils.isNotEmpty(picUrl)) {
                ShareUtils.showShareChoices(activity, shareContent, true, shareCallback);
            } else {
                ShareUtils.showDirectShareDialog(activity, shareContent, true, shareCallback);
            }
        }
    }


    /**
     * A missing or non-numeric article_id makes Long.parseLong throw NumberFormatException, and
     * then no screen opens.
     */
    private void openArticleComments(Uri uri) {
        String articleId = uri.getQueryParameter("article_id");
        Intent intent = new Intent(activity, ArticleCommentActivity.class);
        try {
            intent.putExtra("extra_article_id", Long.parseLong(articleId));
            activity.startActivity(intent);
        } catch (NumberFormatException ignored) {
        }
    }

    private void handlePopup(Uri uri) {
        // 应在本页打开返回URL
        if (uri == null) return;
        String to = uri.getQueryParameter("to");
        backUrl = uri.getQueryParameter("back");
        Uri newUri = Uri.parse("bd-martin://" + to);


        if (this.callback != null) {
            this.callback.openPage(false, newUri, true);
        }
    }

    /**
     * Exceptions from the presenter are printed and swallowed, so the camera command still
     * completes.
     */
    private void setGalleryMode(boolean isGallery) {
        if (this.callback != null) {
            try {
                this.callback.enableGallery(isGallery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Share feedback reaches the page as __invokeShareFeedback(shareId, code, channel), with code
     * 0 for cancel, 2 for failure, 1 for success and 4 for app not found. A null share id is sent
     * as the text null, and the channel is timeline, wechatmsg or empty.
     */
    protected void onShareCancelled(String shareId, ShareChannel channel, String message) {
        ToastUtils.makeText(activity, "分享已取消").show();
        invokeJs("__invokeShareFeedback", shareId + "", "0", shareChannelName(channel));
    }

    protected void onShareFailed(String shareId, ShareChannel channel, String message) {
        ToastUtils.makeText(activity, "分享失败").show();
        invokeJs("__invokeShareFeedback", shareId + "", "2", shareChannelName(channel));
    }

    protected void onShareSucceeded(String shareId, ShareChannel channel, String message) {
        ToastUtils.makeText(activity, "分享成功").show();
        invokeJs("__invokeShareFeedback", shareId + "", "1", shareChannelName(channel));
    }

    protected void onAppNotFound(String shareId, ShareChannel channel, String message) {
        ToastUtils.makeText(activity, "应用不存在或版本低，请下载最新版应用").show();
        invokeJs("__invokeShareFeedback", shareId + "", "4", shareChannelName(channel));
    }

    /**
     * favorite=1 marks the article and any other integer unmarks it. The value is read only when
     * the host activity is an ArticleDetailActivity. A missing or non-numeric value throws
     * NumberFormatException, which dispatchUrl's catch logs when the command came through it.
     */
    private void handleFavorite(Uri uri) {
        LogManager.getInstance(activity).logEvent("1248");
        if (activity instanceof ArticleDetailActivity) {
            int status = Integer.parseInt(uri.getQueryParameter("favorite"));
            ((ArticleDetailActivity) activity).markAsFavorite(status == 1);
        }
    }

    private void handleBdWebviewScheme(String url) {
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        dispatchBridgeCommand(uri, host);
    }

    /**
     * Routes by scheme. bd-webview runs a bridge command named by the host, while http or https
     * becomes the new currentUrl and loads through handleNetworkUrl. bd-martin opens a native
     * page, and anything else goes to an external app when external opening is enabled. Any
     * exception is logged and dropped, such as the NullPointerException from a URL with no scheme.
     */
    protected void dispatchUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme().equalsIgnoreCase("bd-webview")) {
                handleBdWebviewScheme(url);
            } else if (URLUtil.isNetworkUrl(url)) {
                prepareLoading();
                currentUrl = url;
                handleNetworkUrl(url, uri);
            } else if (uri.getScheme().equalsIgnoreCase("bd-martin")) {
                if (callback != null) {
                    // The first argument is true while no page has finished loading yet, for
                    // example for a bd-martin link followed before the first page is up.
                    callback.openPage(!pageLoaded, uri, false);
                }
            } else {
                if (externalOpenEnabled)
                    FileUtils.openExternal(activity, url);
            }
        } catch (Exception e) {
            Logger.error("error: " + e);
        }
    }

    public void processBackUrl() {
        if (StringUtils.isEmpty(backUrl)) return;
        String newBackUrl = backUrl;
        if (newBackUrl.startsWith("reload")) {
            navigateTo(currentUrl);
        } else if (newBackUrl.startsWith("http://") || newBackUrl.startsWith("https://")) {
            navigateTo(newBackUrl);
        } else if (newBackUrl.startsWith("func://")) {
            invokeJs(newBackUrl.substring(7));
        }
        backUrl = null;
    }

    public void clearError() {
        hasError = false;
    }

    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }

    public void setExternalOpenEnabled(boolean externalOpenEnabled) {
        this.externalOpenEnabled = externalOpenEnabled;
    }

    public void setCookieManager(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void setKeepHistory(boolean keepHistory) {
        this.keepHistory = keepHistory;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setCallback(PresenterContract callback) {
        this.callback = callback;
    }

    /**
     * Records the error and shows the error view; hasError stays set until clearError is called.
     */
    protected void onLoadError() {
        hasError = true;
        if (callback != null) {
            callback.showError(true);
        }
    }

    /**
     * Compares the host exactly with the known command names, and an unknown host does nothing.
     * Commands that need the presenter are skipped when no callback is set.
     */
    protected void dispatchBridgeCommand(Uri uri, String host) {
        if ("get_ssid".equals(host)) {
            handleGetSsid(uri);
        } else if ("invoke_share".equals(host)) {
            handleShare(uri, true);
        } else if ("close_webview".equals(host)) {
            if (callback != null) {
                callback.closeWebView();
            }
        } else if ("popup".equals(host)) {
            handlePopup(uri);
        } else if ("invoke_global_share".equals(host)) {
            handleShare(uri, false);
        } else if ("invoke_static_share".equals(host)) {
            if (callback != null) {
                callback.setStaticShare(uri.getQueryParameter("title"),
                        uri.getQueryParameter("summary"),
                        uri.getQueryParameter("imgurl"),
                        uri.getQueryParameter("link"));
            }
        } else if ("save_image".equals(host)) {
            saveImage(Uri.decode(uri.getQueryParameter("url")));
        } else if ("favorite".equals(host)) {
            handleFavorite(uri);
        } else if ("life_article_comments".equals(host)) {
            openArticleComments(uri);
        } else if ("invoke_payment".equals(host)) {
            handlePayment(uri);
        } else if ("document_title".equals(host) && callback != null) {
            String title = uri.getQueryParameter("title");
            if (title != null) {
                callback.setTitle(title);
            }
        } else if ("custom_camera".equals(host)) {
            handleCustomCamera(uri);
        } else if ("replace_share_link".equals(host)) {
            if (callback != null) {
                callback.replaceShareLink(uri.getQueryParameter("title"), uri.getQueryParameter("url"));
            }
        } else if ("nativeback_update".equals(host)) {
            // Posts a ViolationResetEvent on the default EventBus for its subscribers.
            EventBus.getDefault().post(new ViolationResetEvent());
        }
    }

    /**
     * Builds javascript:function('a','b') from the arguments, each wrapped in single quotes as
     * given, and loads it into the WebView. The trailing comma is cut only when at least one
     * argument was appended, so no arguments give javascript:function().
     */
    public void invokeJs(String function, String... args) {
        StringBuilder builder = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                builder.append("'");
                builder.append(args[i]);
                builder.append("',");
            }
        }
        String argString = builder.toString();
        if (builder.length() > 0) {
            argString = argString.substring(0, argString.length() - 1);
        }

        Logger.debug("invoke js " + function + " " + argString);
        webView.loadUrl("javascript:" + function + "(" + argString + ")");
    }

    /**
     * Runs the given code as a javascript: URL, without adding anything around it.
     */
    public void evaluateJs(String code) {
        Logger.debug("invoke js code:" + code);
        webView.loadUrl("javascript:" + code);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.debug("onLoadResource: " + url);
        super.onLoadResource(view, url);
    }

    /**
     * Ends a load in order: the timeout is cancelled, loading stops and the error view follows
     * hasError. Then the subclass hook runs, followed by the optional source dump and the history
     * clearing after a user change. The INVOKE runnable is scheduled last.
     */
    @Override
    public void onPageFinished(WebView webView, String currentUrl) {
        Logger.debug("on page finished:" + currentUrl);
        if (callback != null) {
            callback.removeRunnable(RunnableType.TIME_OUT);
            callback.setLoading(1000, false);
            callback.showError(hasError);
        }

        pageLoaded = true;
        onPageLoaded(webView, currentUrl);

        if (showSource) {
            // Relies on a page-side object named local_handler, passing the inner HTML of the html
            // element to its showSource.
            webView.loadUrl("javascript:window.local_handler.showSource(document.getElementsByTagName('html')[0].innerHTML);");
        }

        if (callback != null) {
            // Clearing after the new page has finished keeps that page and drops the back entries
            // from before the user change.
            if (needClearHistory) {
                webView.clearHistory();
                needClearHistory = false;
            }
            callback.onPageLoadFinished();
        }

        scheduleInvoke(currentUrl);
    }

    /**
     * Hook for subclasses, called after pageLoaded is set and before the source dump and the
     * history clearing.
     */
    protected void onPageLoaded(WebView webView, String currentUrl) {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Logger.debug("on page started:" + url);
        // Network images are blocked as each page starts.
        webView.getSettings().setBlockNetworkImage(true);
        if (callback != null) {
            callback.onNavigate(url);
            callback.setLoading(0, true);
            // A TIME_OUT runnable is posted with 60000 as the last argument; onPageFinished and
            // onReceivedError remove it.
            callback.postRunnable(url, RunnableType.TIME_OUT, 60000);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The timeout is removed so it does not fire for a load that has already failed; then page
        // state is reset and the error is recorded.
        if (callback != null) {
            callback.removeRunnable(RunnableType.TIME_OUT);
            callback.resetPageState();
        }
        onLoadError();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so the page is not shown.
        handler.cancel();
    }


    public void navigateTo(String text) {
        dispatchUrl(text);
    }

    /**
     * Reverses the channel mapping in handleShare; any other channel, including null, gives an
     * empty string.
     */
    protected String shareChannelName(ShareChannel channel) {
        if (channel == ShareChannel.FRIEND_CIRCLE) return "timeline";
        else if (channel == ShareChannel.WEIXIN) return "wechatmsg";
        else return "";
    }

    /**
     * EventBus delivers to this method only while the object is registered; the flag takes effect
     * at the next onPageFinished.
     */
    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        needClearHistory = true;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * Finishes a custom_camera request: the latest pending id picks its stored URI, whose
     * callbackjs script gets [%jscode%] replaced by picture JSON. On RESULT_OK the photo at
     * extra_out_photo_path is uploaded with the watermark parameter, and progress, success or
     * failure is reported. Any other result reports cancel. With no stored URI, no callbackjs or
     * no photo path, nothing is reported.
     */
    public void onActivityResult(int resultCode, Intent id) {
        final String id1 = pendingCameraId;
        final Uri uri = pendingUris.get(id1);
        if (uri == null) return;

        try {
            String rawCallbackJs = uri.getQueryParameter("callbackjs");
            if (rawCallbackJs == null) {
                return;
            }
            final String callbackJs = new String(rawCallbackJs.getBytes("UTF-8"), StandardCharsets.UTF_8);
            if (StringUtils.isEmpty(callbackJs)) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                final String watermark = uri.getQueryParameter("watermark");
                final String photoPath = id.getStringExtra("extra_out_photo_path");
                if (StringUtils.isNotEmpty(photoPath)) {

                    ImageUploader imageUploader = new ImageUploader(activity);
                    imageUploader.uploadWithWatermark(photoPath, watermark, new ImageUploader.UploadCallback() {
                        // Starts at -1 so the first progress value, even 0, is sent; repeated
                        // values are skipped, so 10, 10, 20 sends 10 and then 20.
                        private int lastProgress = -1;

                        @Override
                        public void onSuccess(String url) {
                            evaluateJs(callbackJs.replace("[%jscode%]", buildPicUpdateJson(id1, url, "success")));
                        }

                        @Override
                        public void onError(String message) {
                            evaluateJs(callbackJs.replace("[%jscode%]", buildPicUpdateJson(id1, "", "failed")));
                            //自动上报异常
                            SensorsTracker.create("appRuntimeReport").putString(AnalyticsEventKeys.AndroidRuntime.androidMessageType, "异常").putString(AnalyticsEventKeys.AndroidRuntime.androidMessage, "UploadPicFail:" + message).send();
                        }

                        @Override
                        public void onProgress(int progress) {
                            if (progress != lastProgress) {
                                evaluateJs(callbackJs.replace("[%jscode%]", buildPicUpdateJson(id1, "", "" + progress)));
                            }
                            lastProgress = progress;
                        }

                    });
                }
            } else {
                evaluateJs(callbackJs.replace("[%jscode%]", buildPicUpdateJson(id1, "", "cancel")));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * In this overload a request is blocked only when external opening is off and the URL holds
     * both the fixed marker string and an entry of BLOCKED_SCHEMES. A blocked request gets an
     * empty HTML body instead of network content.
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!externalOpenEnabled && StringUtils.isNotEmpty(url) && url.contains("com.sina.weibo.quickapp")) {
            for (String blockedScheme : BLOCKED_SCHEMES) {
                if (url.contains(blockedScheme)) {
                    return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes()));
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * On API 21 and above, with external opening off, any request whose URL holds an entry of
     * BLOCKED_SCHEMES gets an empty HTML body; unlike the string overload, no marker string is
     * required.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !externalOpenEnabled
                && request != null
                && request.getUrl() != null) {
            String url = request.getUrl().toString();
            for (String blockedScheme : BLOCKED_SCHEMES) {
                if (url.contains(blockedScheme)) {
                    return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes()));
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Network URLs with no hit-test target, meaning type UNKNOWN and no extra, get the session
     * cookie and the superclass result, so the WebView loads them itself. Otherwise the Alipay
     * interceptor may claim the URL. Failing that, dispatchUrl handles it and true is returned, so
     * the WebView never loads it directly.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        if (callback != null && URLUtil.isNetworkUrl(url)) {
            callback.onNavigate(url);
        }
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        boolean needRedirect = URLUtil.isNetworkUrl(url) // 需要重定向的只能是网络链接
                && hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE // 必须是 unknown 类型
                && hitTestResult.getExtra() == null // extra 为 null
                ;
        if (needRedirect) {

            applyWeicheCookie(url);
            return super.shouldOverrideUrlLoading(view, resolveUrl(url));
        } else if (tryAlipayIntercept(url)) {
            return true;
        }
        dispatchUrl(url);
        Logger.debugWithTag(TAG, "shouldOverrideUrlLoading = " + url);
        // Only network URLs show loading feedback here; bridge commands and native links do not.
        if (URLUtil.isNetworkUrl(url)) {
            if (callback != null) {
                callback.setLoading(50, true);
                callback.setProgress(10);
            }
        }
        return true;
    }

    /**
     * Called by dispatchUrl just before a network URL is stored and loaded.
     */
    private void prepareLoading() {
        if (callback != null) {
            callback.prepareLoad();
        }
    }


}

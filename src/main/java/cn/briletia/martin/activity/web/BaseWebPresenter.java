/*
 * Drives an Android WebView screen hosted either by a Fragment (tab) or by a FragmentActivity
 * (second-level page). init() reads the launch arguments and builds the bridge client, settings
 * and title bar; loadOnCreate() or loadUrl() then starts navigation. Each navigation re-runs a
 * host whitelist check that decides which JavaScript interfaces the page gets, and those
 * interfaces let page script read location, intercept the back key, start orders, set share data
 * and open navigation. The WebViewBridgeClient calls back through PresenterContract to post
 * delayed injection, timeout and loading runnables on a main-looper Handler and to update title,
 * progress and share state. onDestroy is meant to run last: it unregisters from EventBus, drops
 * queued runnables and destroys the WebView.
 */
package cn.briletia.martin.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.login.bind.BindPhoneActivity;
import cn.briletia.account.model.event.PhoneBindSuccessEvent;
import cn.briletia.common.device.DeviceInfo;
import cn.briletia.common.cache.FileCache;
import cn.briletia.common.io.FileReader;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.html.PageMeta;
import cn.briletia.common.util.html.PageMetaLoader;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.dianping.model.DianPingShareContent;
import cn.briletia.dianping.model.event.order.DianPingOrderPayFailedEvent;
import cn.briletia.dianping.model.event.order.DianPingOrderPaySuccessEvent;
import cn.briletia.dianping.model.pay.DianPingWebProductInfo;
import cn.briletia.dianping.mvp.presenter.DianPingCreateOrderActivity;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.TakePhotoWithGalleryActivity;
import cn.briletia.martin.activity.life.onroad.OnRoadFeedbackActivity;
import cn.briletia.martin.activity.web.bridge.WebViewBridgeClient;
import cn.briletia.martin.activity.web.callback.PresenterContract;
import cn.briletia.martin.nav.LocationRequestEvent;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.mvp.view.base.BaseWebFrameView;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.AssetUtils;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.UriUtils;
import cn.briletia.share.ShareEntity;

import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class BaseWebPresenter implements PresenterContract {
    /**
     * In tab mode this comes from fragment.getActivity() at construction, so the fragment must
     * already be attached when the presenter is built.
     */
    protected FragmentActivity activity;
    protected WebView webView;
    /**
     * Assigned in init(); nearly every view call below dereferences it, so init() must run before
     * the presenter gets any callback.
     */
    protected WebPageView frameView;
    /**
     * Three states matter to share(): null means not yet resolved, EMPTY_SHARE_CONTENT means a
     * lookup finished without usable data, and any other value is ready to share.
     */
    protected ShareContent shareContent;
    protected WebChromeClient chromeClient = new InternalWebChromeClient();
    protected DialogHelper loadingDialog;
    protected cn.briletia.martin.widget.dialog.LoadingDialog shareDialog;
    /**
     * Created by setupWebView() during init(); canGoBack, onResume, onPause, forwardActivityResult
     * and loadUrl dereference it without a check.
     */
    protected WebViewBridgeClient webClient;
    protected ViewCallback viewCallback;
    /**
     * Holds "file:" plus the absolute path of the last camera target, so onFileChooserResult can
     * turn it straight into a Uri when the picker returns no file path.
     */
    protected String cameraImagePath;
    /**
     * The WebView's pending chooser callback; every path that answers it sets it back to null so
     * it is answered once only.
     */
    protected ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Starting address from the arguments (or the test data), later replaced by updateUrl; also
     * the fallback link for static share cards.
     */
    private String url;
    private String title;
    private TextView titleView;
    /**
     * Address stored by replaceShareLink and loaded on demand by loadPendingUrl; may hold a blank
     * value, which loadPendingUrl ignores.
     */
    private String pendingUrl;
    private ImageView shareIcon;
    /**
     * When true, share content comes from scanning the page (the local_handler interface is added
     * and the client is told to send source); when false, share() reads it from the arguments.
     */
    private boolean analyzingHtmlEnabled;
    private boolean shareEnabled;
    private Fragment fragment;
    private PageType pageType;
    private WebTestData testData;
    /**
     * Replaced in init() by a Handler on the activity's main looper, so runnables posted from
     * JavaScript-interface threads run where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Created on first setLoading call and reused, so removeCallbacks can always cancel the
     * previously queued show or hide.
     */
    private LoadingRunnable loadingRunnable = null;
    /**
     * Single instances for the injection and AJAX-proxy jobs let removeRunnable cancel them by
     * identity.
     */
    private InjectScriptRunnable injectRunnable = new InjectScriptRunnable();
    private AjaxProxyInjector stateRunnable = new AjaxProxyInjector();
    /**
     * Written from JavaScript-interface calls, which run off the main thread, and read by
     * onBackPressed on the main thread, hence volatile.
     */
    private volatile boolean interceptBack = false;
    /**
     * Posted through postRunnable with TIME_OUT; if the page has not finished by then it forces
     * the loading overlay off and shows the content.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 超时后，隐藏loading动画
            setLoading(0, false);
            showContent();
        }
    };
    /**
     * Gate for maybeEnableShare; starts true and is set true again when page script supplies share
     * data.
     */
    private boolean shareReady = true;
    /**
     * Highest progress shown for the current page; setProgress only moves forward, and
     * resetPageState puts it back to 0.
     */
    private int progress = 0;
    /**
     * 是否需要原来的UA
     */
    private boolean needOriginUa = false;
    /**
     * 是否需要AJAX代理
     */
    private boolean needAjax = false;

    /**
     * 是否在页面初始化后自动加载 extra_url
     */
    private boolean loadOnCreate = true;

    /**
     * Tab mode: arguments come from the fragment's Bundle and activities are started through the
     * fragment so results return to it.
     */
    public BaseWebPresenter(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        pageType = PageType.TAB;
    }

    /**
     * Second-level mode: arguments come from the activity's Intent, which may also carry
     * WebTestData.
     */
    public BaseWebPresenter(FragmentActivity activity) {
        this.activity = activity;
        pageType = PageType.LEVEL_2_PAGE;
    }

    /**
     * Must be set before loadOnCreate() is called; false lets the host delay the first load and
     * call loadUrl itself.
     */
    public void setLoadOnCreate(boolean loadOnCreate) {
        this.loadOnCreate = loadOnCreate;
    }

    /**
     * 页面初始化完成后调用：需要时加载参数里的网址
     */
    public void loadOnCreate() {
        // url was filled by readArguments in init(); a blank or missing address is dropped by
        // loadUrl without error.
        if (loadOnCreate) {
            loadUrl(url);
        }
    }

    private class SourceJsBridge {
        /**
         * Receives the page's HTML from script when source analysis is on; runs on a
         * JavaScript-interface thread and hands the markup to PageMetaLoader.
         */
        @JavascriptInterface
        public void showSource(String html) {
            // A successful parse may turn the page title, description and image into a static
            // share card via setStaticShare, using the presenter's current url as the link.
            Action1<PageMeta> successAction = new Action1<PageMeta>() {
                @Override
                public void call(PageMeta pageMeta) {
                    // 非唯车网站才进行正文抓取
                    if (!pageMeta.isWeiche()) {
                        setStaticShare(pageMeta.getTitle(), pageMeta.getDescription(), pageMeta.getImage(), url);
                    }
                }
            };

            // On parse failure the content becomes EMPTY_SHARE_CONTENT rather than null, so a
            // share() call waiting on the open dialog ends with the failure message instead of
            // waiting again.
            Action1<Throwable> errorAction = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    shareContent = ShareContent.EMPTY_SHARE_CONTENT;
                    if (shareDialog.isShowing()) {
                        share();
                    }
                }
            };
            PageMetaLoader pageMetaLoader = new PageMetaLoader(html);
            pageMetaLoader
                    .onSuccess(successAction)
                    .onError(errorAction)
                    .execute();

        }
    }

    /**
     * Page-facing helpers for phone binding, location, back-key control and map navigation; only
     * whitelisted hosts receive this interface.
     */
    private class WeicheJSBridge {

        /**
         * The result comes back through EventBus: PhoneBindSuccessEvent reaches BindPhoneSuccess,
         * which calls the page's bindPhoneSuccess().
         */
        @JavascriptInterface
        public void bindPhone() {
            Intent intent = new Intent(activity, BindPhoneActivity.class);
            activity.startActivity(intent);
        }

        /**
         * Hands the back key back to native handling after shouldInterceptBack had taken it.
         */
        @JavascriptInterface
        public void cancelInterceptBack() {
            interceptBack = false;
        }

        /**
         * 获取位置信息
         */
        @JavascriptInterface
        public String getLocation() {
            // A LocationRequestEvent is posted on the main thread to ask for a fresh fix, but this
            // call does not wait for it and answers at once with the last known data.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LocationRequestEvent());
                }
            });
            JSONObject jsonObject = new JSONObject();
            // With no last location, the coordinates of the current city are returned instead,
            // e.g. {"lng":<city lng>,"lat":<city lat>}; a JSON error is printed and whatever was
            // put so far is returned.
            Location location = LocationProvider.INSTANCE.getLastLocation();
            try {
                if (location == null) {
                    WeicheCity city = LocationManager2.getInstance().getCurrentCity();
                    jsonObject.put("lng", city.getLongitude());
                    jsonObject.put("lat", city.getLatitude());
                } else {
                    jsonObject.put("lng", location.getLongitude());
                    jsonObject.put("lat", location.getLatitude());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * 设置拦截返回
         */
        @JavascriptInterface
        public void shouldInterceptBack() {
            interceptBack = true;
        }

        /**
         * 不进行本地判断，直接后退
         */
        @JavascriptInterface
        public void goBackNow() {
            // Cleared before the posted onBackPressed runs, so the presenter's own onBackPressed
            // returns false and the activity really goes back instead of looping into
            // clickBackEvent again.
            interceptBack = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void launchNav(String nav) {
            try {
                NavObject navObject = JsonUtils2.fromJson(nav, NavObject.class);
                // read here, so no destination or one without coordinates is caught below as a cut-off JSON is
                final double toLat = navObject.getToLat();
                final double toLng = navObject.getToLng();
                // Navigation opens an activity, so it is posted to the main-looper handler rather
                // than run on the interface thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MapUtils.navigate(activity, toLat, toLng, navObject.getToName());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Gson-style holder for the page's navigation JSON; only the destination fields are read
         * by launchNav.
         */
        class NavObject implements Serializable {
            private Double fromLat;
            private Double fromLng;
            private Double toLat;
            private Double toLng;
            private String toName;

            public Double getFromLat() {
                return fromLat;
            }

            public Double getFromLng() {
                return fromLng;
            }

            public Double getToLat() {
                return toLat;
            }

            public Double getToLng() {
                return toLng;
            }

            public String getToName() {
                return toName;
            }

            public void setFromLat(Double fromLat) {
                this.fromLat = fromLat;
            }

            public void setFromLng(Double fromLng) {
                this.fromLng = fromLng;
            }

            public void setToLat(Double toLat) {
                this.toLat = toLat;
            }

            public void setToLng(Double toLng) {
                this.toLng = toLng;
            }

            public void setToName(String toName) {
                this.toName = toName;
            }
        }
    }

    private class AdJsBridge {
        @JavascriptInterface
        public void showAd() {

        }

        @JavascriptInterface
        public void requestAd() {

        }
    }

    /**
     * Order and share hooks for page script; all run on the JavaScript-interface thread, so view
     * work is posted to the handler.
     */
    private class DianPingJsBridge {
        /**
         * Returns true only when the JSON parsed and the login activity was started with the order
         * target class and product info; blank input or a parse error gives false so the page can
         * react.
         */
        @JavascriptInterface
        public boolean onOrder(String product) {
            if (StringUtils.isNotBlank(product)) {
                try {
                    DianPingWebProductInfo productInfo = JsonUtils2.fromJson(product, DianPingWebProductInfo.class);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("extra_target_class", DianPingCreateOrderActivity.class);
                    intent.putExtra("extra_product_info", productInfo);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
            }
            return false;
        }

        /**
         * Builds share content from page JSON: a non-empty picurls list makes an IMAGE share
         * carrying those URLs, otherwise a WEBVIEW share uses imgurl as its picture. Title,
         * summary and link are set in both cases, and any exception leaves the icon hidden.
         */
        @JavascriptInterface
        public void showShareIcon(String info) {
            if (StringUtils.isNotBlank(info)) {
                Logger.debugWithTag("webshareinfo", info);
                try {
                    DianPingShareContent content = JsonUtils2.fromJson(info, DianPingShareContent.class);
                    shareContent = new ShareContent();
                    if (content.getPicurls().size() > 0) {
                        shareContent.setType(ShareEntity.Type.IMAGE);
                        ArrayList shareImageUrls = new ArrayList<>(content.getPicurls());
                        shareContent.setTargetImageUrls(shareImageUrls);
                    } else {
                        shareContent.setType(ShareEntity.Type.WEBVIEW)
                                .setShareImageUrl(content.getImgurl());
                    }
                    shareContent.setTitle(content.getTitle())
                            .setSummary(content.getSummary())
                            .setUrl(content.getLink());
                    // Marks share data as present and shows the action icon on the main thread.
                    shareReady = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            frameView.setActionIconVisible(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Lets the page end the loading view itself once its own content is ready.
         */
        @JavascriptInterface
        public void closeLoading() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    frameView.dismissLoadingView();
                }
            });
        }
    }

    /**
     * Subscriber methods are active between the register call in init() and the unregister call in
     * onDestroy; this one tells the page binding finished.
     */
    @Subscribe
    public void BindPhoneSuccess(PhoneBindSuccessEvent event) {
        webView.loadUrl("javascript:bindPhoneSuccess();");
    }

    public DialogHelper getLoadingDialog() {
        return loadingDialog;
    }

    public Dialog getShareDialog() {
        return shareDialog;
    }

    /**
     * Reports the payment outcome to the page as appProductPayFinish(0); the success subscriber
     * below passes 1.
     */
    @Subscribe
    public void DianPingOrderPayFailed(DianPingOrderPayFailedEvent event) {
        webView.loadUrl("javascript:appProductPayFinish(0);");
    }

    @Subscribe
    public void DianPingOrderPaySuccess(DianPingOrderPaySuccessEvent event) {
        webView.loadUrl("javascript:appProductPayFinish(1);");
    }

    /**
     * Appends to the WebView's default UA the device suffix, then " PhoneType_" plus the brand and
     * "; " plus the display build, giving "<default><suffix> PhoneType_<brand>; <display>".
     */
    protected String buildUserAgent(WebSettings webSettings) {
        StringBuilder sb = new StringBuilder();
        sb.append(webSettings.getUserAgentString());
        sb.append(DeviceInfo.getUaSuffix(activity));
        sb.append(" PhoneType_" + Build.BRAND);
        sb.append("; " + Build.DISPLAY);
        return sb.toString();
    }

    /**
     * 注入JS桥
     */
    private void injectJsBridges(String url) {
        // A blank address leaves the current interfaces in place.
        if (StringUtils.isBlank(url)) {
            return;
        }
        String domain = Uri.parse(url).getHost();
        // 先撤下上一页的JS桥，只有白名单内的页面再注入
        webView.removeJavascriptInterface("local_handler");
        webView.removeJavascriptInterface("WeicheJSBridge");
        webView.removeJavascriptInterface("WeicheDianPingJSBridge");
        webView.removeJavascriptInterface("WeicheAdvertisementJsBridge");
        // The whitelist is a ";"-separated preference, e.g. "a.b;c.d" gives two entries; an unset
        // value yields one empty entry, which hostMatches rejects, so nothing is added.
        String[] list = PreferenceUtils.getString("white_list", "").split(";");
        for (String item : list) {
            if (hostMatches(domain, item)) {
                // 注入抓取源代码的JS桥
                if (analyzingHtmlEnabled) {
                    webView.addJavascriptInterface(new SourceJsBridge(), "local_handler");
                }
                webView.addJavascriptInterface(new WeicheJSBridge(), "WeicheJSBridge");
                webView.addJavascriptInterface(new DianPingJsBridge(), "WeicheDianPingJSBridge");
                webView.addJavascriptInterface(new AdJsBridge(), "WeicheAdvertisementJsBridge");
                // The first matching entry is enough; later entries are not checked.
                break;
            }
        }
    }

    /**
     * Case-insensitive host check that drops one leading dot from the entry and accepts an exact
     * match or a dot-bounded suffix: host "m.b.c" with entry ".b.c" gives "b.c" and matches, while
     * "xb.c" does not. Blank host, blank entry or a bare "." gives false.
     */
    private static boolean hostMatches(String host, String item) {
        if (StringUtils.isBlank(host) || StringUtils.isBlank(item)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = item.trim().toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.isEmpty()) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * createWebClient must run first because the next lines hand cookies, the current url and
     * callbacks to that client; settings are applied last.
     */
    protected void setupWebView() {
        createWebClient();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webClient.setCookieManager(cookieManager);

        webView.setWebViewClient(webClient);
        webClient.setCurrentUrl(url);
        webView.setWebChromeClient(chromeClient);
        // Downloads are not handled in the WebView; each download URL is passed to
        // FileUtils.openExternal.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                FileUtils.openExternal(activity, url);
            }
        });
        maybeEnableShare();
        configureSettings(this.webView.getSettings());
    }

    /**
     * The camera writes to a new file under AppConfig.pictureDir, shared through the app's
     * FileProvider authority. The "file:" path is kept because the camera result may not name the
     * file; request code 10 goes through the fragment in tab mode so the result reaches it.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        cameraImagePath = "file:" + imageFile.getAbsolutePath();
        Uri imageUri = FileProvider.getUriForFile(activity, "cn.briletia.martin.fileprovider", imageFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (pageType == PageType.TAB) {
            fragment.startActivityForResult(intent, 10);
        } else {
            activity.startActivityForResult(intent, 10);
        }
    }

    /**
     * Names the file by the current time in milliseconds plus ".jpg" and creates the folder first
     * if needed.
     */
    private File createImageFile() {
        String dir = AppConfig.pictureDir;
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        return new File(directory, fileName);
    }

    /**
     * Starts any image picker with request code 11, through the fragment in tab mode so the
     * fragment receives the result.
     */
    private void launchGallery() {
        // 打开手机相册
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        if (pageType == PageType.TAB) {
            fragment.startActivityForResult(i, 11);
        } else {
            activity.startActivityForResult(i, 11);
        }
    }

    protected void createWebClient() {
        webClient = new WebViewBridgeClient(activity, webView);
        // The AJAX flag from the arguments decides whether the client keeps history.
        webClient.setKeepHistory(needAjax);
        webClient.setCallback(this);
        if (null != webClient) {
            webClient.setShowSource(analyzingHtmlEnabled);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureSettings(WebSettings webSettings) {
        // 判断启用UA拼装
        Log.d("x5UA", webSettings.getUserAgentString());
        if (!needOriginUa) {
            webSettings.setUserAgentString(buildUserAgent(webSettings));
        } else {
            String originUa = webSettings.getUserAgentString();
            String[] splits = originUa.split("MQQBrowser/");
            webSettings.setUserAgentString(splits[0]);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(activity.getFilesDir().getPath());
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the API is
            // available from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (pageType == PageType.LEVEL_2_PAGE && null != testData) {
            webSettings.setCacheMode(testData.mTestCacheMode);
        }
        // Test data, when present, forces its own cache mode over the default.
        if (null != testData) {
            webSettings.setCacheMode(testData.mTestCacheMode);
        }
    }

    /**
     * The button returned by getCloseButton is wired to share(); the "help_title" argument
     * switches to a fixed help title plus a menu icon that opens the feedback screen.
     */
    private void setupTitleBar() {
        shareIcon = frameView.getCloseButton();
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        if ("help_title".equals(title)) {
            frameView.setTitleWithIcons("帮助", 0, R.drawable.title_help_icon);
            frameView.createIconWithId(R.id.menu_button, R.drawable.web_menu_icon)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, OnRoadFeedbackActivity.class);
                            if (pageType == PageType.TAB) {
                                fragment.startActivity(intent);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    });
        } else {
            frameView.setTitle(title);
        }
    }

    public boolean canGoBack() {
        return webClient.hasError();
    }

    protected boolean isShareReady() {
        return shareReady;
    }

    /**
     * Hands results for requests started by the client to WebViewBridgeClient.onActivityResult.
     */
    public void forwardActivityResult(int requestCode, Intent data) {
        webClient.onActivityResult(requestCode, data);
    }

    /**
     * Only RESULT_OK produces a value: first the file path resolved from the returned Uri, else
     * the saved camera path. Any other result, or neither path, sends null, which the WebView
     * reads as a cancelled choice.
     */
    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String filePath = UriUtils.getFilePath(activity, data.getData());
                if (filePath != null) {
                    results = new Uri[]{Uri.parse("file:" + filePath)};
                }
            }
            if (results == null) {
                if (cameraImagePath != null) {
                    results = new Uri[]{Uri.parse(cameraImagePath)};
                }
            }
        }
        Logger.debug("on result =" + results);
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(results);
            fileChooserCallback = null;
        }
    }

    /**
     * Order matters: unregistering EventBus and clearing the handler first stop events and queued
     * runnables from reaching the view, and the client is marked destroyed before the WebView is
     * detached from its parent and destroyed.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        loadingDialog.release();

        if (null != webClient) {
            webClient.setDestroyed(true);
        }
        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.getSettings().setBuiltInZoomControls(false);
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without HTML analysis, a null shareContent is lazily read from the arguments. With analysis,
     * null means "still resolving", so the waiting dialog is shown and share() is called again
     * once content arrives. Content that fails isValid() ends with an error message; ready content
     * goes to the image-list share or the direct share dialog.
     */
    public void share() {
        if (!analyzingHtmlEnabled) {
            if (null == shareContent) {
                if (pageType == PageType.TAB) {
                    Bundle args = fragment.getArguments();
                    if (null != args) {
                        shareContent = (ShareContent) args.getSerializable("extra_share_content");
                    }
                } else {
                    shareContent = (ShareContent) activity.getIntent().getSerializableExtra("extra_share_content");
                }
            }
        } else {
            // 判断分享内容是否为空
            if (null == shareContent) {
                loadingDialog.showDialog(shareDialog, true);
                return;
            }

            if (!shareContent.isValid()) {
                loadingDialog.dismissDialog();
                loadingDialog.showMessage("分享资源获取失败", true);
                return;
            }
        }
        loadingDialog.dismissDialog();
        if (null == shareContent) {
            return;
        }
        if (null != shareContent.getTargetImageUrls()) {
            ShareUtils.shareImages(activity, shareContent, shareContent.getTargetImageUrls(), null);
            return;
        }
        ShareUtils.showDirectShareDialog(activity, shareContent, true, null);
    }

    /**
     * Loads the address most recently stored by replaceShareLink; blank values are skipped.
     */
    public void loadPendingUrl() {
        if (!StringUtils.isBlank(pendingUrl)) {
            loadUrl(pendingUrl);
        }
    }

    /**
     * Delegates to the client's processBackUrl; valid only after init().
     */
    public void onResume() {
        webClient.processBackUrl();
    }

    public void onPause() {
        webClient.clearError();
    }

    public void setViewCallback(BaseWebPresenter.ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Forwards the flag to the client's setExternalOpenEnabled; does nothing before init() creates
     * the client.
     */
    public void setJsEnabled(boolean enabled) {
        if (null != this.webClient) {
            this.webClient.setExternalOpenEnabled(enabled);
        }
    }

    /**
     * shareIcon is assigned in setupTitleBar, so this needs init() first.
     */
    public void setShareIconVisible(boolean visible) {
        shareIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Order is required: frameView must be set before readArguments applies the theme, the
     * main-looper handler replaces the default one, webView must be fetched before setupWebView,
     * and EventBus registration comes last. Loading is a separate step through loadOnCreate().
     */
    public void init(WebPageView frameView) {
        this.frameView = frameView;
        readArguments();
        handler = new Handler(activity.getMainLooper());
        loadingDialog = new DialogHelper(activity);
        shareDialog = new cn.briletia.martin.widget.dialog.LoadingDialog(activity);
        webView = frameView.getWebView();
        setupWebView();
        setupTitleBar();
        EventBus.getDefault().register(this);
    }

    /**
     * Restarts the forward-only progress tracking so the next page starts from 0.
     */
    @Override
    public void resetPageState() {
        progress = 0;
        frameView.setProgress(0);
    }

    /**
     * 从Arguments中解析字段
     */
    private void readArguments() {
        // In tab mode a null arguments Bundle leaves all fields at their defaults (no url, all
        // flags false).
        if (pageType == PageType.TAB) {
            if (null != fragment.getArguments()) {
                Bundle args = fragment.getArguments();
                url = args.getString("extra_url");
                analyzingHtmlEnabled = args.getBoolean("extra_analyzing_html_enabled", false);
                shareEnabled = args.getBoolean("extra_share_enabled", false);
                title = args.getString("extra_title");
                needOriginUa = args.getBoolean("extra_need_origin_ua");
                needAjax = args.getBoolean("need_ajax", false);
            }
        } else {
            // 解析参数
            Intent intent = activity.getIntent();
            url = intent.getStringExtra("extra_url");
            analyzingHtmlEnabled = intent.getBooleanExtra("extra_analyzing_html_enabled", false);
            shareEnabled = intent.getBooleanExtra("extra_share_enabled", false);

            // Test data, when present, replaces the address from extra_url and later supplies
            // cache mode and the injected script URL.
            Serializable serializable = intent.getSerializableExtra("extra_web_test_data");
            if (serializable instanceof WebTestData) {
                testData = (WebTestData) serializable;
                url = testData.mTestUrl;
            }

            title = intent.getStringExtra("extra_title");
            needOriginUa = intent.getBooleanExtra("extra_need_origin_ua", false);
            needAjax = intent.getBooleanExtra("need_ajax", false);
        }
        // The theme is chosen from the parsed url, so it runs after the fields are read.
        applyFullScreenTheme();
    }

    /**
     * Shows the action icon at setup only when the arguments allowed sharing and share data is
     * marked ready.
     */
    private void maybeEnableShare() {
        if (this.shareEnabled && isShareReady()) {
            this.frameView.setActionIconVisible(true);
        }
    }

    /**
     * Returning true tells the host the back press was consumed by the page's clickBackEvent();
     * false lets normal back handling continue.
     */
    public boolean onBackPressed() {
        if (interceptBack) {
            webView.loadUrl("javascript: clickBackEvent()");
            return true;
        }
        return false;
    }

    @Override
    public void onPageLoadFinished() {
        this.frameView.onPageReady();
    }

    public void showContent() {
        frameView.setActionIconVisible(false);
        frameView.showContentView();
    }

    @Override
    public void enableGallery(boolean showGallery) {
        Intent intent = new Intent(activity, TakePhotoWithGalleryActivity.class);
        intent.putExtra("extra_is_show_gallery", showGallery);
        if (pageType == PageType.TAB) {
            fragment.startActivityForResult(intent, 2);
        } else {
            activity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public void replaceShareLink(String text, String pendingUrl) {
        // Both text and address must be non-blank to show the text button; otherwise an existing
        // one is set INVISIBLE, and pendingUrl is stored either way.
        boolean visible = StringUtils.isNotBlank(text) && StringUtils.isNotBlank(pendingUrl);
        if (visible) {
            if (null == titleView) {
                // The text view is created once and reused, and its clicks are forwarded to
                // viewCallback; the share action icon is hidden while it shows.
                titleView = (TextView) frameView.createTextWithId(R.id.done_btn, text);
            } else {
                titleView.setText(text);
            }
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewCallback != null) {
                        viewCallback.onViewClick(v);
                    }
                }
            });
            this.frameView.setActionIconVisible(false);
        }
        if (null != titleView) {
            titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        this.pendingUrl = pendingUrl;
    }

    /**
     * The client navigates first, then the interfaces are reset for the new host.
     */
    public void loadUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        webClient.navigateTo(url);

        // 注入JS桥
        injectJsBridges(url);
    }

    /**
     * Stores the address, re-applies the full-screen theme for its query flag and loads it.
     */
    public void updateUrl(String url) {
        this.url = url;
        applyFullScreenTheme();
        loadUrl(this.url);
    }

    public void onLoadingChanged(boolean loading) {
        if (loading) {
            onPageLoadFinished();
        } else {
            frameView.finishLoading();
        }
    }

    @Override
    public void postRunnable(String injectPageUrl, RunnableType type, long timeDelay) {
        switch (type) {
            case INVOKE: {
                injectRunnable.setPageUrl(injectPageUrl);
                handler.postDelayed(injectRunnable, timeDelay);
            }
            break;
            case TIME_OUT: {
                handler.postDelayed(timeoutRunnable, timeDelay);
            }
            break;
            case STATE:
                handler.postDelayed(stateRunnable, timeDelay);
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        // A blank title from the client is ignored so the current title stays.
        if (StringUtils.isNotBlank(title)) {
            frameView.setTitle(title);
        }
    }

    @Override
    public void setLoading(long timeDelay, boolean showLoading) {
        if (null == loadingRunnable) {
            loadingRunnable = new LoadingRunnable(showLoading);
        }
        handler.removeCallbacks(loadingRunnable);
        loadingRunnable.setShowLoading(showLoading);
        handler.postDelayed(loadingRunnable, timeDelay);
    }

    @Override
    public void openPage(boolean finish, Uri uri, boolean hasAnim) {
        Intent intent = RedirectUtils.getIntentForUrl(activity, uri);
        if (intent == null) {
            return;
        }
        if (hasAnim) {
            // 重定向动画先行
            if (null != viewCallback) {
                viewCallback.addAnimation(uri);
            }
        }
        if (pageType == PageType.TAB) {
            fragment.startActivityForResult(intent, 1);
        } else {
            activity.startActivityForResult(intent, 1);
        }

        if (finish && null != viewCallback) {
            viewCallback.finish();
        }
    }

    @Override
    public void setStaticShare(final String title, final String description, String image, final String url) {
        if (StringUtils.isBlank(image) && shareDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog.showMessage("分享资源获取失败", true);
            return;
        }
        FileCache.getInstance(activity.getApplicationContext()).download(image, new FileCache.DownloadListener() {
            @Override
            public void onFailed(String downloadUrl, Exception e) {
                onDownloaded(downloadUrl, null);
            }

            @Override
            public void onDownloaded(String downloadUrl, File file) {
                shareContent = ShareContent.EMPTY_SHARE_CONTENT;
                if (file != null && file.exists()) {
                    shareContent = new ShareContent();
                    shareContent.setType(ShareEntity.Type.WEBVIEW)
                            .setTitle(title)
                            .setSummary(description)
                            .setImageByLocalRes(file.getAbsolutePath())
                            .setUrl(StringUtils.isNotBlank(url) ? url : BaseWebPresenter.this.url);
                }
                if (shareDialog.isShowing()) {
                    share();
                }
            }
        });
    }

    @Override
    public void onNavigate(String url) {
        injectJsBridges(url);
    }

    @Override
    public void prepareLoad() {
        if (null != titleView) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(boolean hasError) {
        if (hasError) onLoadError();
    }

    /**
     * Ends the loading view and marks the page ready so an error page is visible.
     */
    public void onLoadError() {
        frameView.dismissLoadingView();
        frameView.onPageReady();
    }

    @Override
    public void removeRunnable(RunnableType type) {
        switch (type) {
            case INVOKE: {
                handler.removeCallbacks(injectRunnable);
            }
            break;
            case TIME_OUT: {
                handler.removeCallbacks(timeoutRunnable);
            }
            break;
            case STATE: {
                handler.removeCallbacks(stateRunnable);
            }
            break;
        }
    }

    @Override
    public void setProgress(int progress) {
        if (this.progress == 0 && progress > 100) {
            return;
        }
        if (progress <= this.progress) {
            return;
        }
        this.progress = progress;
        frameView.setProgress(progress);
        if (progress > 100) {
            frameView.setProgress(0);
        }
    }

    @Override
    public void closeWebView() {
        if (viewCallback != null) {
            viewCallback.finish();
        }
    }

    /**
     * Needs viewCallback set. Choice 0 opens the gallery and 1 the camera; denied permission or a
     * cancelled dialog answers the WebView with null so it is not left waiting.
     */
    private void showFileChooserDialog() {
        CharSequence[] items = new CharSequence[]{"手机相册", "相机拍摄"};
        if (viewCallback.requestPermission()) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                launchGallery();
                            } else if (which == 1) {
                                launchCamera();
                            }
                        }
                    }).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != fileChooserCallback) {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }
            });
            dialog.show();
        } else {
            if (null != fileChooserCallback) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
        }
    }

    /**
     * The full-screen query flag reads false only for "false" or "0" (any case), e.g. =1 or =yes
     * turn it on. Full screen sets the theme, light status-bar text and padding; a blank url
     * leaves the theme untouched.
     */
    private void applyFullScreenTheme() {
        if (StringUtils.isNotBlank(url)) {
            Uri uri = Uri.parse(url);
            boolean isFullScreen = uri.getBooleanQueryParameter("weiche_fullscreen_web", false);
            if (isFullScreen) {
                frameView.setTheme(BaseWebFrameView.Theme.FULL_SCREEN);
                ImmersionBar.with(activity).statusBarDarkFont(false).init();
                frameView.enterFullScreen();
                frameView.applyFullScreenPadding();
            } else {
                frameView.setTheme(BaseWebFrameView.Theme.DEFAULT);
            }
        }
    }

    /**
     * Chosen by the constructor; decides whether arguments come from a Bundle or an Intent and
     * whether activities start through the fragment or the activity.
     */
    public enum PageType {
        TAB,
        LEVEL_2_PAGE
    }

    /**
     * Host-side hooks: click forwarding for the text button, closing the screen, the redirect
     * animation and a permission check that must return true before the chooser dialog is shown.
     */
    public interface ViewCallback {

        void onViewClick(View v);

        void finish();

        void addAnimation(Uri uri);

        boolean requestPermission();
    }

    /**
     * Shows or hides the frame view's loading view on the handler's thread, using the flag set
     * just before posting.
     */
    private class LoadingRunnable implements Runnable {

        private boolean showLoading;

        public LoadingRunnable(boolean showLoading) {
            this.showLoading = showLoading;
        }

        public void setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void run() {
            if (showLoading) {
                frameView.showLoading();
            } else {
                frameView.hideLoading();
            }
        }
    }

    /**
     * Runs a remotely configured script only when the page host appears in the domain list
     * declared inside that script.
     */
    private class InjectScriptRunnable implements Runnable {

        String pageUrl;

        private void injectIfMatches(String js) {
            Uri uri = Uri.parse(pageUrl);
            // Finds a list like "__invoke_domain_list = ['a.b', 'c.d'];". Only lowercase letters,
            // digits, quotes, commas, spaces and . / : - are allowed inside the brackets, so any
            // other character means no match and no injection.
            Pattern pattern = Pattern.compile("__invoke_domain_list = (\\[[a-z0-9\\.\\/:\\-',\\s]+\\]);");
            Matcher matcher = pattern.matcher(js);
            if (matcher.find() && matcher.groupCount() >= 1) {
                String domainList = matcher.group(1);
                // 去掉[]'和空白
                domainList = domainList.replaceAll("\\]|\\[|\\s|'", "");
                String[] domainItems = domainList.split(",");
                String host = uri.getHost();
                for (String item : domainItems) {
                    if (StringUtils.isNotBlank(host) && StringUtils.isNotBlank(domainList) && hostMatches(host, item)) {
                        webView.loadUrl("javascript:" + js);
                        break;
                    }
                }
            }
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        public void run() {
            // The script URL comes from RemoteConfig or the test data, and only a file already in
            // FileCache is used; a missing or blank file means nothing is injected.
            String url = RemoteConfig.getInstance().getJsUrl();
            if (testData != null) {
                url = "" + testData.mTestInjectedJsUrl;
            }
            File file = FileCache.getInstance(activity).getFile(url);
            if (file != null && file.exists()) {
                String js = FileReader.readText(file);
                if (StringUtils.isBlank(js)) {
                    return;
                }
                injectIfMatches(js);
            }
        }
    }

    /**
     * Drives the progress bar and loading view, fills the title when the page sets one, and routes
     * file inputs to the chooser dialog.
     */
    public class InternalWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Values strictly between 0 and 100 show the loading view; at 100 progress is reset,
            // the loading view is hidden after 500 ms and network images are allowed to load.
            if (newProgress > 0 && newProgress < 100) {
                // 开启loading
                frameView.showLoading();
            }
            setProgress(newProgress);
            if (newProgress >= 100) {
                resetPageState();
                setLoading(500, false);
                view.getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Only an empty frame title is replaced, so a title from the arguments or setTitle
            // wins over the page's own.
            super.onReceivedTitle(view, title);
            if (StringUtils.isBlank(title)) {
                return;
            }
            if (TextUtils.isEmpty(frameView.getTitle())) {
                frameView.setTitle(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null before the new one is stored;
            // returning true tells the WebView the app handles this chooser.
            if (null != fileChooserCallback) {
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = filePathCallback;
            showFileChooserDialog();
            return true;
        }
    }

    /**
     * Loads the bundled proxy_ajax1.js asset and runs it in the page through a javascript: URL; a
     * read failure is only logged.
     */
    private class AjaxProxyInjector implements Runnable {

        @Override
        public void run() {
            try {
                String content = new String(AssetUtils.readAllBytes(activity.getAssets().open("proxy_ajax1.js")));
                webView.loadUrl("javascript:" + content);
            } catch (IOException e) {
                com.blankj.utilcode.util.LogUtils.e("获取资源失败");
            }
        }
    }
}

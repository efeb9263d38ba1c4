package cn.briletia.martin.activity.web.jobexecutor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.util.RemoteConfig;

/**
 * 执行全局配置（Odyssey）下发的网页脚本：在一个不显示的 WebView 里载入该脚本，由脚本完成它的任务。
 * 没有配置脚本地址时什么也不做；同一地址只执行一次。
 */
public class JobExecutor {
    private static final String TAG = "JobExecutor";
    private static volatile JobExecutor instance;

    private WebView webView;
    private String runningUrl;

    public static JobExecutor getInstance() {
        if (instance == null) {
            synchronized (JobExecutor.class) {
                if (instance == null) {
                    instance = new JobExecutor();
                }
            }
        }
        return instance;
    }

    public void start() {
        Odyssey odyssey = RemoteConfig.getInstance().getOdyssey();
        final String jsUrl = odyssey == null ? null : odyssey.getJsUrl();
        if (TextUtils.isEmpty(jsUrl) || jsUrl.equals(runningUrl)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute(jsUrl);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void execute(final String jsUrl) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        try {
            if (webView == null) {
                webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
            }
            runningUrl = jsUrl;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.evaluateJavascript("(function(){var s=document.createElement('script');s.src='"
                            + jsUrl.replace("'", "\\'") + "';document.body.appendChild(s);})()", null);
                }
            });
            webView.loadData("<html><body></body></html>", "text/html", "utf-8");
        } catch (RuntimeException e) {
            // 没有 WebView（系统组件缺失）时放弃
            Logger.errorWithThrowable(TAG, "start failed", e);
            runningUrl = null;
        }
    }

    public void stop() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        runningUrl = null;
    }
}

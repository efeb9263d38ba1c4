package cn.briletia.martin.activity.web.bridge;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.activity.web.callback.WebPresenterCallback;

/**
 * 视频网页的 WebViewClient：网页加载完且没有出错时，让 presenter 去掉盖在网页上的封面。
 */
public class ImageWebViewClient extends WebViewBridgeClient {
    private WebPresenterCallback actionListener;

    public ImageWebViewClient(FragmentActivity activity, WebView webView) {
        super(activity, webView);
    }

    /**
     * 同时是网页的回调（加载进度、出错等）
     */
    public void setActionListener(WebPresenterCallback actionListener) {
        this.actionListener = actionListener;
        setCallback(actionListener);
    }

    @Override
    protected void onPageLoaded(WebView webView, String currentUrl) {
        super.onPageLoaded(webView, currentUrl);
        if (actionListener != null && !hasError()) {
            actionListener.hideMask();
        }
    }
}

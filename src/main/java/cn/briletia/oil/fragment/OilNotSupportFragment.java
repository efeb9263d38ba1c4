/*
 * Hosts a WebView that loads a fixed start page, shows an error panel when a load fails, and shows
 * a back button only while the WebView has history. Link taps are intercepted. Web links load in
 * the same WebView after placeholder substitution, and other links go to an external handler.
 * goBack reports whether it moved back, so a caller can tell whether the back step was used.
 */
package cn.briletia.oil.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.briletia.common.AppContext;
import cn.briletia.common.device.DeviceInfo;
import cn.briletia.common.util.FileUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.util.MartinStringUtils;

public class OilNotSupportFragment extends BaseFragment {
    private View backButton;
    private View errorView;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_oil_not_support;
    }

    @Override
    protected void initViews() {
        super.initViews();
        View findViewById = findView(R.id.btn_back);
        this.backButton = findViewById;
        findViewById.setOnClickListener(this);
        this.webView = findView(R.id.wv_content);
        // Appends the app's suffix to the WebView's default user agent rather than replacing it.
        this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + DeviceInfo.getUserAgentSuffix(AppContext.getContext()));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Overview mode with a wide viewport fits wide pages to the screen width; zoom is enabled
        // on top of that.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.errorView = findView(R.id.layout_failed);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The back button shows only while the WebView has history to go back to.
                OilNotSupportFragment.this.backButton.setVisibility(OilNotSupportFragment.this.webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // A new load hides any earlier error panel; it reappears only if this load reports
                // an error.
                OilNotSupportFragment.this.errorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Shows the error panel over the page until the next onPageStarted hides it.
                OilNotSupportFragment.this.errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every branch means the WebView never follows a link itself.
                // Web links are reloaded here with placeholders filled in.
                if (URLUtil.isNetworkUrl(url)) {
                    OilNotSupportFragment.this.webView.loadUrl(MartinStringUtils.replacePlaceholders(AppContext.getContext(), url));
                } else if (OilNotSupportFragment.this.getActivity() != null) {
                    FileUtils.openExternal(OilNotSupportFragment.this.getActivity(), url);
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the fixed start page. webView and its client must already be set by initViews.
        this.webView.loadUrl("https://u.oilhelp.example/GC");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_back) {
            super.onClick(v);
        } else {
            goBack();
        }
    }

    public boolean goBack() {
        // Returns false without navigating when there is no history. After stepping back, the
        // button hides if no earlier page is left; two pages deep, one step back hides it.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            this.backButton.setVisibility(!this.webView.canGoBack() ? View.INVISIBLE : View.VISIBLE);
            return true;
        }
        return false;
    }
}

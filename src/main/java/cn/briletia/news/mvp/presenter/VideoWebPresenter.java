/*
 * Presenter for the video page's WebView. It uses an image-aware web client, reports load errors
 * to the hosting activity, autoplays videos when a page finishes loading, and forwards mask
 * requests to the activity.
 */
package cn.briletia.news.mvp.presenter;

import android.view.View;

import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.web.bridge.ImageWebViewClient;
import cn.briletia.martin.activity.web.callback.WebPresenterCallback;

public class VideoWebPresenter extends BaseWebPresenter implements WebPresenterCallback {
    private MessageOriginWebViewVideoActivity videoActivity;

    public VideoWebPresenter(MessageOriginWebViewVideoActivity activity) {
        super(activity);
        videoActivity = activity;
    }

    @Override
    protected void createWebClient() {
        // The presenter itself is the client's action listener, which is how hideMask below gets
        // called.
        webClient = new ImageWebViewClient(activity, webView);
        ((ImageWebViewClient) webClient).setActionListener(this);
    }

    @Override
    public void showError(boolean hasError) {
        super.showError(hasError);
        // Returns early when there is no error, so the toast and the network-error view only
        // appear on failure.
        if (!hasError) {
            return;
        }
        loadingDialog.showToast("视频加载失败", true);
        videoActivity.showNetError();

    }

    @Override
    public void onPageLoadFinished() {
        super.onPageLoadFinished();
        // Switches the WebView to a hardware layer before the script runs.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 自动播放页面中所有设置了src的video
        String url = "javascript:(function() { " +
                "var ShopVideo = document.getElementsByTagName('video'); " +
                "for(var i=0;i<ShopVideo.length;i++){" +
                "ShopVideo[i].src !== '' &&" +
                " ShopVideo[i].play();}" +
                "})()";
        // The script calls play() on every video element whose src is not an empty string.
        webView.loadUrl(url);
    }


    @Override
    public void hideMask() {
        videoActivity.hideVideoMask();
    }
}

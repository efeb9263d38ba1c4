/*
 * Configures the article web view with the app cache off and LOAD_NO_CACHE, while enabling file
 * access, DOM storage and database storage. Share successes reported by the page bridge are
 * forwarded to the activity's onJsShareSuccess. share() calls the activity's onShare only once
 * isShareReady is true. Both casts require the presenter's activity to be an
 * ArticleDetailActivity.
 */
package cn.briletia.news.oldnews.activity;

import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.web.bridge.WebViewBridgeClient;
import cn.briletia.share.ShareChannel;

public class ArticleDetailPresenter extends BaseWebPresenter {

    public ArticleDetailPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void configureSettings(WebSettings settings) {
        super.configureSettings(settings);
        settings.setAppCacheEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void createWebClient() {
        // 页面里发起的分享成功后，文章页记一次分享
        webClient = new WebViewBridgeClient(activity, webView) {
            @Override
            protected void onShareSucceeded(String shareId, ShareChannel channel, String message) {
                super.onShareSucceeded(shareId, channel, message);
                ((ArticleDetailActivity) activity).onJsShareSuccess(shareId, channel, message);
            }
        };
        // The presenter registers itself as the bridge client's callback.
        webClient.setCallback(this);
    }

    @Override
    public void share() {
        if (!isShareReady()) {
            return;
        }
        ((ArticleDetailActivity) activity).onShare();
    }
}

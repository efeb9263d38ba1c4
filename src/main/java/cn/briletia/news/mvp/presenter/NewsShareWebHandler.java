/*
 * Web bridge client that reports a finished share back to the page's JavaScript.
 */
package cn.briletia.news.mvp.presenter;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.activity.web.bridge.WebViewBridgeClient;
import cn.briletia.share.ShareChannel;

public class NewsShareWebHandler extends WebViewBridgeClient {

    public NewsShareWebHandler(FragmentActivity activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    protected void onShareSucceeded(String requestedId, ShareChannel channel, String extra) {
        // Calls __invokeShareFeedback with the request id as a string, "1", and the name of the
        // share channel.
        invokeJs("__invokeShareFeedback", "" + requestedId, "1", shareChannelName(channel));
    }
}

package cn.briletia.finance.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.briletia.martin.util.RedirectUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A web view for showing HTML strings, whose link clicks are handed to RedirectUtils.openUrl
 * instead of being loaded inside the view.
 */
public class NoScrollWebView extends WebView {
  public NoScrollWebView(Context context) {
    // All constructors chain to the three-argument one, so the client is installed exactly once.
    this(context, null, 0);
  }

  public NoScrollWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupClient();
  }

  private void setupClient() {
    //for link click
    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The target URL goes to RedirectUtils with this view's context, and the current page
        // stays as it is.
        RedirectUtils.openUrl(getContext(), url);
        //返回true表示不需要内部处理，即不会再进行加载
        return true;
      }
    });
  }

  /**
   * With a null base URL, relative links and resources in the HTML have no page address to resolve
   * against.
   */
  public void loadHtml(String html) {
    // Loaded as plain UTF-8 text, so '%' and '#' in the HTML are not read as URL escapes.
    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
  }
}

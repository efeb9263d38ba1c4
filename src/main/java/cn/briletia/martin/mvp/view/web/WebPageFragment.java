/*
 * Web page view that uses the activity_web layout and, after inflation, looks up the WebView and
 * the loading layout. Progress calls show or hide that layout. On each page-ready, back navigation
 * is enabled or disabled from canGoBack. The first page-ready with at least two history entries
 * compares the current and previous entries and clears the history when their URL, title and
 * favicon match. historyChecked limits that comparison to one time.
 */
package cn.briletia.martin.mvp.view.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebPageView;
import cn.briletia.martin.widget.LoadingWithTextLayout;

public class WebPageFragment extends WebPageView {
    private WebView webView;
    private LoadingWithTextLayout loadingLayout;
    /**
     * True until the first history comparison has run; it is then cleared whatever the outcome.
     */
    private boolean historyChecked = true;
    private final Context context;

    public WebPageFragment(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void showProgress() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.show();
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }


    @Override
    public void hideTitleBar() {
        // backgroundView comes from the superclass, and hiding it removes the title bar area.
        backgroundView.setVisibility(View.GONE);
    }

    @Override
    public void onPageReady() {
        WebBackForwardList list = webView.copyBackForwardList();
        // The comparison needs at least two history entries and runs only once.
        if (list.getSize() > 1 && historyChecked) {
            int currentIndex = list.getCurrentIndex();
            WebHistoryItem currentItem = list.getItemAtIndex(currentIndex);
            WebHistoryItem lastItem = list.getItemAtIndex(currentIndex - 1);
            // the history is cleared only if the previous entry duplicates the current page
            boolean isLogout = false;
            String currentUrl = currentItem.getUrl();
            String lastUrl = lastItem.getUrl();
            // URLs count as matching when either contains the other, e.g. "/page" and "/page?x=1".
            if (currentUrl.contains(lastUrl) || lastUrl.contains(currentUrl)) {
                isLogout = true;
            }

            String currentTitle = currentItem.getTitle();
            String lastTitle = lastItem.getTitle();

            // Titles must be the same reference or equal; a null title against a non-null one
            // counts as different and blocks the clear.
            if (currentTitle != lastTitle && (currentTitle == null || !currentTitle.equals(lastTitle))) {
                isLogout = false;
            }

            Bitmap currentItemFavicon = currentItem.getFavicon();
            Bitmap lastItemFavicon = lastItem.getFavicon();

            // Favicons are checked the same way, so a mismatch here also keeps the history.
            if (currentItemFavicon != lastItemFavicon && (currentItemFavicon == null || !currentItemFavicon.equals(lastItemFavicon))) {
                isLogout = false;
            }
            if (isLogout) {
                webView.clearHistory();
            }
            // Cleared even when no history was removed, so later pages are never compared.
            historyChecked = false;
        }

        // Back navigation is offered only while history remains, which after a clear means it is
        // disabled.
        if (webView.canGoBack()) {
            setNavigationEnabled(true);
        } else {
            setNavigationEnabled(false);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        //noinspection ConstantConditions
        webView = findViewById(R.id.web);
        // Both views may be absent from the layout, which is why the progress methods check
        // loadingLayout for null.
        loadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    public void hideProgress() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }
}

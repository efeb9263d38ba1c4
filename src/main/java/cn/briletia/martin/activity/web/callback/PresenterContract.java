package cn.briletia.martin.activity.web.callback;

import android.net.Uri;

import cn.briletia.martin.activity.web.RunnableType;

/**
 * What the web client (WebViewBridgeClient) asks of the screen that hosts the page: loading and
 * progress display, delayed jobs, titles, sharing, gallery, opening other pages and closing.
 */
public interface PresenterContract {
    /** Shows (or hides) the loading view after the delay. */
    void setLoading(long delay, boolean showLoading);

    void postRunnable(String pageUrl, RunnableType type, long delay);

    void removeRunnable(RunnableType type);

    /** A new page starts: the progress goes back to 0. */
    void resetPageState();

    void setProgress(int progress);

    /** A page of the url loads (a link the page follows, or back): the script bridges follow its host. */
    void onNavigate(String url);

    /** Before a url loads: page-specific buttons go. */
    void prepareLoad();

    void onPageLoadFinished();

    void showError(boolean hasError);

    void setTitle(String title);

    /** Opens the app page the uri names; finish closes the web page after. */
    void openPage(boolean finish, Uri uri, boolean hasAnim);

    void enableGallery(boolean showGallery);

    /** The share the page offers: title, summary, image url, link. */
    void setStaticShare(String title, String summary, String image, String url);

    /** A button with the title that opens the url. */
    void replaceShareLink(String title, String url);

    void closeWebView();
}

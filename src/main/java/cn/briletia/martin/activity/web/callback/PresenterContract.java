package cn.briletia.martin.activity.web.callback;

import android.net.Uri;

/**
 * Operations the web page can drive on its host screen, plus the timer scheduling inherited from
 * WebViewTimer.
 */
public interface PresenterContract extends WebViewTimer {
    void reload();

    void setRefreshEnabled(boolean enabled);

    void showMessage(String title, String message);

    void setShareVisible(boolean visible);

    void share(String title, String content, String imageUrl, String linkUrl);

    void close();

    void setProgress(int progress);

    void goBack();

    void loadUrl(String url);

    void scheduleRefresh(long delay, boolean repeat);

    /**
     * Reports the result of a file chooser; success tells whether uri holds a chosen file.
     */
    void onFileChosen(boolean success, Uri uri, boolean isImage);
}

/*
 * Presenter for the news detail web page that plugs in the sharing bridge client and adjusts
 * WebView settings.
 */
package cn.briletia.news.mvp.presenter;

import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.news.mvp.view.NewsDetailView;

public class NewsWebPresenter extends BaseWebPresenter {

    private NewsDetailView newsView;

    public NewsWebPresenter(FragmentActivity activity, NewsDetailView newsView) {
        super(activity);
        this.newsView = newsView;
    }

    @Override
    protected void createWebClient() {
        webClient = new NewsShareWebHandler(activity, webView);
        // Routes the client's events back to this presenter.
        webClient.setCallback(this);
    }

    @Override
    protected void configureSettings(WebSettings webSettings) {
        // The base settings are applied first, so the lines below override any of the same flags.
        super.configureSettings(webSettings);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Turns off the app cache and loads every page with LOAD_NO_CACHE, and enables DOM
        // storage, database storage and file access.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
    }
}

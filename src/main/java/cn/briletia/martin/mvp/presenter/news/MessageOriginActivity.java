/*
 * Shows one ArticleNews inside a web-view-based screen with no title bar. It takes the article
 * object from the intent, or fetches it by ID once the base class reports its data loaded. The
 * article is rendered by an ArticleView appended to the content layout. A theme ID passed in the
 * intent turns the back key into a jump to that theme's detail screen. The embedded web view is
 * set up so it does not cache pages.
 */
package cn.briletia.martin.mvp.presenter.news;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.information.ArticleNews;
import cn.briletia.martin.model.repo.DataRepository;
import cn.briletia.martin.mvp.component.article.ArticleView;
import cn.briletia.martin.mvp.presenter.ThemeDetailActivity;
import cn.briletia.martin.statisticsevent.beans.StatPage;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import java.util.List;

public class MessageOriginActivity extends WebViewActivity {
    /**
     * Intent extra keys read in initView. The ID extra matters only when no ArticleNews object was
     * passed, because onDataLoaded prefers the object.
     */
    public static String EXTRA_ARTICLE_NEWS_ID = "extra_article_news_id";
    public static String EXTRA_ARTICLE_NEWS = "extra_article_news";
    public static String EXTRA_THEME_ID = "extra_theme_id";

    private long articleNewsId;

    private ArticleNews articleNews;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_origin;
    }

    private LinearLayout contentLayout;
    private ApiJob<ArticleNews> newsRequest;
    private int themeId;//返回时要打开的主题ID。

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        // A missing article extra gives null, which later sends onDataLoaded down the network
        // path. The ID and theme ID fall back to 0, which loadArticleFromNetwork and onBackPressed
        // treat as absent.
        articleNews = (ArticleNews) getIntent().getSerializableExtra(EXTRA_ARTICLE_NEWS);
        articleNewsId = getIntent().getLongExtra(EXTRA_ARTICLE_NEWS_ID, 0L);
        themeId = getIntent().getIntExtra(EXTRA_THEME_ID, 0);
    }

    @Override
    public JobSet createSubscription() {
        // Only the DataRepository stream is merged here. The news detail screen also merges the
        // comment repository.
        return JobSet.create().merge(DataRepository.getInstance().observe());
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onDataLoaded(List<Result> result) {
        super.onDataLoaded(result);
        // The passed object is shown directly with no request. Without it, the article is fetched
        // by articleNewsId, and nothing happens when that ID is 0.
        if (articleNews != null) {
            showArticle(articleNews);
        } else {
            loadArticleFromNetwork();
        }
    }

    @Override
    public void onBackPressed() {
        // A positive theme ID turns back into opening that theme's detail screen; this screen is
        // finished, so back from the theme screen does not come back here.
        if (themeId > 0) {
            openThemeDetail(themeId);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();
        // Both the app cache and the LOAD_NO_CACHE mode are set, so each load goes to the network.
        // DOM storage, databases and file access are turned on for the pages this view loads.
        handler.getSettings().setAppCacheEnabled(false);
        handler.getSettings().setAllowFileAccess(true);
        handler.getSettings().setDomStorageEnabled(true);
        handler.getSettings().setDatabaseEnabled(true);
        handler.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Each call builds a fresh ArticleView with a white background and a fixed stat page, and
     * appends its view to contentLayout.
     */
    private void showArticle(ArticleNews news) {
        final ArticleView articleView = new ArticleView(this);
        articleView.setBackgroundColorRes(R.color.pure_white);
        articleView.setArticle(news);
        articleView.setStatPage(StatPage.LIFE_ARTICLE_NEWS_DETAIL_RAW_CONTENT);
        contentLayout.addView(articleView.getView());
    }

    private void loadArticleFromNetwork() {
        //请求未在进行中且有文章ID时才从网络加载。
        if (TaskUtil.isNotRunning(newsRequest) && articleNewsId > 0L) {
            // A new job replaces newsRequest only when the previous one has finished or never
            // started. This keeps repeated calls from starting parallel fetches.
            newsRequest = new ApiJob<>(ApiRequests.getArticleNews(articleNewsId))
                    .onSuccess(new MessageOriginSuccessCallback(this))
                    .onFailure(new MessageOriginFailureCallback(this));
            // The loading dialog is attached before the job is registered with shareResultReceiver
            // and executed.
            newsRequest.getOptions().setShowDialog(true).setDialog(new LoadingDialog(this));
            shareResultReceiver.add(newsRequest);
            newsRequest.execute();//加载网络数据展示
        }

    }

    private void openThemeDetail(int themeId) {
        Intent intent = new Intent(this, ThemeDetailActivity.class);
        // The literal key has the same text as EXTRA_THEME_ID. No flags are set, so a new theme
        // screen is pushed on top.
        intent.putExtra("extra_theme_id", themeId);
        startActivity(intent);
    }
}

/*
 * Shows a theme landing page: a header describing the theme and a paged list of its articles.
 * _onCreate reads the theme id and back flag, wraps the article adapter with a header, and gets a
 * PageLoader from the view. It then runs two cache jobs that fill the header and first page from
 * cache, and their callback starts a full reload. The loader calls createReloadPageTask for the
 * first page and createAppendPageTask for later ones. Both tasks write the shared theme and
 * themeArticles fields, and their failure handlers read themeArticles to decide whether anything
 * is already on screen. A back press returns to the home tab when the page was opened from a push
 * or with the back-to-recommend flag, and videos pause and resume with the activity.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.news.article.ArticleNewsManager;
import app.article.theme.ThemeArticlesTask;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.core.R;
import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageableBinder;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ThemeArticlesInfo;
import cn.briletia.news.mvp.view.ThemeSubscribeView;

import java.util.List;

import rx.functions.Action1;

public class ThemeDetailActivity extends RewriteLifecycleActivity<ThemeSubscribeView>
        implements PageLoader.PageLoaderCallback, PageableBinder.OnRefreshListener
{

    /**
     * Intent key for the theme id; when it is missing, themeId becomes 0.
     */
    public static final String EXTRA_THEME_ID = "extra_theme_id";
    /**
     * Intent key for a flag that makes back go to the home tab instead of the previous screen.
     */
    public static final String EXTRA_BACK_TO_RECOMMEND = "extra_back_to_recommend";
    private int themeId;
    private boolean backToRecommend;
    /**
     * Reload and append tasks are kept here so _onDestroy can cancel them.
     */
    private ThemeArticlesTask reloadTask;
    private ThemeArticlesTask appendTask;
    private PageLoader listController;
    private InformationListAdapter articleAdapter;
    /**
     * Latest article result from the cache, reload or append path; when it is non-null, failure
     * handlers treat content as already shown.
     */
    private ThemeArticlesInfo themeArticles;
    /**
     * Theme bound in the header, replaced by the manager's user copy when one exists;
     * onActivityResult updates and saves it.
     */
    private ArticleNewsTheme theme;
    /**
     * Page size for both reload and append; buildThemeArticlesTask passes the same value, 10, as a
     * literal.
     */
    private final int pageSize = 10;

    @Override protected ThemeSubscribeView getViewIns()
    {
        return new ThemeSubscribeView(this);
    }

    private void returnToMainHome()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and removes the activities above
        // it; the extra selects the home tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
        startActivity(intent);
        // This screen closes after the launch, so back does not return to it.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // If the video player is full screen, back only leaves full screen.
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) return;
        if (isEnterFromPush() || backToRecommend){
            returnToMainHome();
        }else{
            // RESULT_OK is set only on the ordinary back path, not when going to the home tab.
            setResult(RESULT_OK);
            super.onBackPressed();
        }

    }

    private void appendArticles(List<ArticleNews> articles){
        articleAdapter.addAll(articles);
    }

    private long getLastArticleId(){
        return articleAdapter.getLastArticleId();
    }

    /**
     * Returns the adapter's last create time; the append request sends it with the last article id
     * as its paging cursor.
     */
    private int getArticleCount(){
        return articleAdapter.getLastCreateTime();
    }

    private CacheJob<ThemeArticlesInfo> buildThemeArticlesTask(){
        // Requests the first page of the theme feed: offset 0, 10 items, and zero cursors.
        ApiRequest request = ApiRequests.getThemeFeeds(themeId, 0, 10, 0, 0);
        CacheJob<ThemeArticlesInfo> cacheJob = new CacheJob<>(request);
        cacheJob.setResultCallback(new Action1<ThemeArticlesInfo>()
        {
            @Override public void call(ThemeArticlesInfo themeArticlesInfo)
            {
                if(themeArticlesInfo != null){
                    // Uses the same header flag that a reload failure sets back to true when
                    // nothing is loaded.
                    mViewIns.setHeaderVisible(false);
                    themeArticles = themeArticlesInfo;
                    List<ArticleNews> articleNewsList = themeArticles.getArticles();
                    // Cached articles pass through the manager's toNewsWithUpdates before they
                    // replace the list.
                    articleNewsList = ArticleNewsManager.getInstance().toNewsWithUpdates(articleNewsList);
                    refreshArticles(articleNewsList);
                }
            }
        });
        return cacheJob;
    }

    private CacheJob<ArticleNewsTheme> buildThemeTask(){
        ApiRequest request = ApiRequests.getArticleTheme(themeId);
        CacheJob<ArticleNewsTheme> cacheJob = new CacheJob<>(request);
        cacheJob.setResultCallback(new Action1<ArticleNewsTheme>()
        {
            @Override public void call(ArticleNewsTheme articleNewsTheme)
            {
                if(articleNewsTheme != null){
                    theme = articleNewsTheme;
                    // The manager's user copy takes precedence over the server theme when it
                    // exists.
                    ArticleNewsTheme userTheme = ArticleNewsManager.getInstance().getUserTheme(theme.getTheme_id());
                    if(userTheme != null){
                        theme = userTheme;
                    }
                    // bindTheme gets true here and false in the reload path.
                    mViewIns.bindTheme(theme, true);
                }
            }
        });
        return cacheJob;
    }

    private void refreshArticles(List<ArticleNews> articleNewsList)
    {
        articleAdapter.replaceData(articleNewsList);
    }

    @Override protected void _onClick(View v)
    {
        int id = v.getId();
        // The theme row toggles the subscription, retry runs a reload with false, and the push
        // control checks notification permission.
        if(id == R.id.rel_feed_item_theme_ll){
            mViewIns.toggleSubscribe();
        }else if(id == R.id.btn_retry){
            listController.refresh(false);
        }else if(id == R.id.push){
            mViewIns.checkPushPermission();
        }
         else{
            super._onClick(v);
        }
    }

    @Override public void _onCreate(Bundle savedInstanceState)
    {
        themeId = getIntent().getIntExtra(EXTRA_THEME_ID, 0);
        backToRecommend = getIntent().getBooleanExtra(EXTRA_BACK_TO_RECOMMEND, false);

        mViewIns.setThemeClickListener(this);
        articleAdapter = new InformationListAdapter(this, InformationListAdapter.InformationTab.THEME_LIST);
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(articleAdapter);
        headerFooterAdapter.setHeader(mViewIns.createHeaderView());
        listController = mViewIns.initPageLoader(headerFooterAdapter, this, this);
        // The theme job and the first-page job run under the order expression "A|B"; once the set
        // calls back, a full reload starts, so cached content is shown until fresh data replaces
        // it.
        JobSet.create()
              .add(buildThemeTask())
              .add(buildThemeArticlesTask())
              .setOrderExpression("A|B")
              .setCallback(new Action1<PersistList<Result>>()
              {
                  @Override public void call(PersistList<Result> results)
                  {
                      listController.refresh(true);
                  }
              })
              .execute();
    }

    @Override public void _onDestroy()
    {
        super._onDestroy();
        // Cancels the tasks kept from the loader callbacks, then the loader's own tasks.
        TaskUtils.cancelTask(reloadTask);
        TaskUtils.cancelTask(appendTask);
        listController.cancelTasks();
        // Unregisters the adapter from the event bus only if _onCreate created it.
        if(articleAdapter != null)
            articleAdapter.unregisterEventBus();
    }

    @Override public void onRefresh()
    {
        // A pull-to-refresh runs the same full reload as the end of _onCreate.
        listController.refresh(true);
    }

    @Override public ApiTask createAppendPageTask()
    {
        // The page number comes from the adapter's page count for pageSize, and the cursor pair
        // comes from the last loaded article.
        appendTask = new ThemeArticlesTask(this, null, ApiRequests.getThemeFeeds(themeId, articleAdapter.getPageCount(pageSize), pageSize, getArticleCount(), getLastArticleId()));
        appendTask.setTaskListener(new BaseTask.TaskListener()
        {
            @Override public void onSuccess(BaseTask baseTask, Object result)
            {
                // themeArticles is overwritten by this page, even when the result is null.
                themeArticles = appendTask.getData();
                // A null or empty page ends paging; otherwise its articles are added to the end of
                // the list.
                if(themeArticles != null && themeArticles.getArticles().size() != 0){
                    List<ArticleNews> articleNewsList = themeArticles.getArticles();
                    appendArticles(articleNewsList);
                }else{
                    listController.setHasMore(false);
                }
            }

            @Override public void onFailure(BaseTask baseTask, Object result)
            {
                // Once some result exists, the failed append is marked silent; if nothing was ever
                // loaded, it is reported in the usual way.
                if(themeArticles != null){
                    appendTask.setSilent(true);
                }
            }
        });
        return appendTask;
    }

    @Override public ApiTask createReloadPageTask()
    {
        // The header is hidden before each reload; a failure with nothing loaded shows it again.
        mViewIns.setHeaderVisible(false);
        // A single task fetches the theme and the first feed page together.
        reloadTask = new ThemeArticlesTask(this, ApiRequests.getArticleTheme(themeId),
                ApiRequests.getThemeFeeds(themeId, 0, pageSize, 0, 0));
        reloadTask.setTaskListener(new BaseTask.TaskListener()
        {
            @Override public void onSuccess(BaseTask baseTask, Object result)
            {
                theme = reloadTask.getTheme();
                // A null theme skips the user-copy lookup, and bindTheme then receives null.
                ArticleNewsTheme userTheme = theme == null ? null : ArticleNewsManager.getInstance().getUserTheme(theme.getTheme_id());
                if(userTheme != null){
                    theme = userTheme;
                }
                mViewIns.bindTheme(theme, false);
                themeArticles = reloadTask.getData();
                // A missing or empty reload result shows the empty view.
                if (themeArticles == null || themeArticles.getArticles() == null || themeArticles.getArticles().size() == 0){
                    mViewIns.setEmptyViewVisible(true);
                }else{
                    List<ArticleNews> articleNewsList = themeArticles.getArticles();
                    refreshArticles(articleNewsList);
                    mViewIns.setEmptyViewVisible(false);
                    // For example, 7 articles with a page size of 10 ends paging right away, while
                    // exactly 10 leaves append enabled.
                    if (articleNewsList.size() < pageSize) {
                        listController.setHasMore(false);
                    }
                }


            }

            @Override public void onFailure(BaseTask baseTask, Object result)
            {
                // With nothing loaded, the header is shown; otherwise it stays hidden and the
                // failure is marked silent over the content already shown.
                if (themeArticles == null){
                    mViewIns.setHeaderVisible(true);
                }else{
                    mViewIns.setHeaderVisible(false);
                    reloadTask.setSilent(true);
                }
            }
        });
        return reloadTask;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On return from request 12, the system notification setting is read again, stored on the
        // theme, saved as the subscription and shown on the push toggle; theme must already be
        // set.
        if (requestCode == 12){
            boolean allowPush = NotificationPermissionUtils.isNotificationEnabled();
            theme.setAllow_push(allowPush);
            ArticleNewsManager.getInstance().setThemeSubscription(theme);
            mViewIns.setPushChecked(allowPush);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void _onResume()
    {
        super._onResume();
        // Adapter videos resume and pause in step with the activity.
        if(articleAdapter != null)articleAdapter.resumeVideos();
        // Sent on every resume.
        SensorsTracker.create("oldDriverVisit").putString(AnalyticsEventKeys.OldDriver.visitMode, "主题落地页浏览").send();
    }

    @Override public void _onPause()
    {
        super._onPause();
        if(articleAdapter != null)articleAdapter.pauseVideos();
    }
}

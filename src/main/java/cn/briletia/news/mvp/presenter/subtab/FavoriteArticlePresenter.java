/*
 * Presents the user's favorite articles. During binding it first shows the favorites cached in
 * ArticleNewsManager, then loads the first page through the base job set. A first page replaces
 * both the displayed list and the cache. Append pages add to both and move loadedCount, the offset
 * for the next request. A data-change event that passes its checks reloads the first page.
 */
package cn.briletia.news.mvp.presenter.subtab;

import android.app.Activity;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.FavoriteArticleNews;
import cn.briletia.news.beans.FavoriteArticleNewsList;
import cn.briletia.news.mvp.view.lists.FavoriteTabView;
import app.article.theme.ArticleSyncTask;
import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsWrapper;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FavoriteArticlePresenter extends BaseSubtabPresenter<FavoriteTabView> {
    /**
     * Most recent server response, written by both the first-page handler and the append handler.
     */
    private FavoriteArticleNewsList favoriteList;
    /**
     * Count of favorites loaded so far, used as the offset for the next append request; for
     * example, after a first page of 10 and an append of 7 it is 17.
     */
    private int loadedCount;

    public FavoriteArticlePresenter(FavoriteTabView view, Activity activity) {
        super(view, activity);
    }

    @Override
    protected void bindView() {
        super.bindView();

        // Cached favorites are shown before the network request, so the tab is not blank while the
        // first page loads.
        List<ArticleNews> list = ArticleNewsManager.getInstance().getFavoriteNewsList();
        if (!list.isEmpty()) {
            view.replaceArticles(list);
        }
        loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsTracker.create("oldDriverVisit")
                .putString(AnalyticsEventKeys.OldDriver.visitMode, "我的收藏页浏览")
                .send();
    }

    /**
     * Falls back on the cache. A null or empty cache shows the empty view; otherwise the cached
     * list stays on screen and paging is set to complete.
     */
    protected void onLoadFailed() {
        boolean isConnected = NetUtil.isNetworkConnected(activity);

        List<ArticleNews> cachedArticles = ArticleNewsManager.getInstance().getFavoriteNewsList();

        if (isConnected) {
            if (cachedArticles == null || cachedArticles.isEmpty()) {
                view.showEmptyView();
            } else {
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            if (cachedArticles == null || cachedArticles.isEmpty()) {
                view.showEmptyView();
            } else {
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        }
    }

    @Override
    public ApiTask createAppendPageTask() {
        // Sends the view's last update time with the running offset for the next page.
        long lastUpdateTime = view.getLastUpdateTime();
        // The next page starts after the articles loaded so far, with the view's last update time as
        // the paging cursor.
        ArticleSyncTask task = new ArticleSyncTask(activity,
                ApiRequests.getFavorites(loadedCount, pageSize, lastUpdateTime));
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                // The data is read from the task, not from the result argument.
                favoriteList = (FavoriteArticleNewsList) task.getData();
                if (favoriteList == null) return;

                List<ArticleNews> synchronizedList = new ArrayList<>();
                List<FavoriteArticleNews> rawList = favoriteList.getFavorite_articles();
                if (!rawList.isEmpty()) {
                    for (FavoriteArticleNews news : rawList) {
                        ArticleNews articleNews = news.getArticle();
                        // Each article is given the favorite id from its wrapper, so the displayed
                        // and cached articles carry it.
                        articleNews.setFavorite_id(news.getFavorite_id());
                        synchronizedList.add(articleNews);
                    }
                }
                // The offset grows by the size of this page, even when that size is zero.
                loadedCount += synchronizedList.size();
                ArticleNewsManager.getInstance().putFavoriteNews(synchronizedList, true);
                if (!synchronizedList.isEmpty()) {
                    view.appendArticles(synchronizedList);
                } else {
                    // An empty page stops further load-more requests.
                    pageableView.setHasMore(false);
                }
            }

            @Override
            public void onFail(BaseTask baseTask, Object result) {

            }
        });
        return task;
    }

    @Subscribe
    public void onDataChange(ArticleNewsWrapper wrapper) {
        // A null wrapper, a wrapper with no article, or a flagged wrapper is ignored; any other
        // change reloads from offset 0.
        if (wrapper == null || wrapper.article == null || wrapper.flagged) return;

        loadFirstPage();
    }

    @Override
    protected ApiJob createFirstPageRequest() {
        // The first page always starts at offset 0 with an update time of 0.
        ApiJob job = new ApiJob(ApiRequests.getFavorites(0, pageSize, 0L));
        job.onSuccess(new Action1<FavoriteArticleNewsList>() {
            @Override
            public void call(FavoriteArticleNewsList rawList) {
                favoriteList = rawList;
                showArticles();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onLoadFailed();
            }
        });

        return job;
    }

    protected void showArticles() {
        if (favoriteList == null) {
            // A null response shows the retry view and changes nothing else, so loadedCount and
            // the cache keep their old values.
            showRetry(true);
            return;
        }

        List<ArticleNews> synchronizedList = new ArrayList<>();
        List<FavoriteArticleNews> rawList = favoriteList.getFavorite_articles();

        if (!rawList.isEmpty()) {
            for (Object object : rawList) {
                FavoriteArticleNews news = (FavoriteArticleNews) object;
                ArticleNews articleNews = news.getArticle();
                articleNews.setFavorite_id(news.getFavorite_id());
                synchronizedList.add(articleNews);
            }
        }

        if (!synchronizedList.isEmpty()) {
            // A short first page ends paging: 7 items with pageSize 10 disables load-more and
            // marks the loader complete, while a full 10 leaves load-more on.
            if (synchronizedList.size() < pageSize) {
                pageableView.setHasMore(false);
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            // With no favorites at all, the empty view is shown and paging stops.
            showEmpty(true);
            pageableView.setHasMore(false);
        }

        // The offset restarts from the size of this first page.
        loadedCount = synchronizedList.size();
        ArticleNewsManager.getInstance().addFavoriteNews(synchronizedList);
        // An empty first page also clears the cached favorites, after the empty list has been
        // added.
        if (synchronizedList.isEmpty())
            ArticleNewsManager.getInstance().clearFavorites();
        // The displayed list is replaced even when it is empty, which removes cached items that
        // were shown during binding.
        view.replaceArticles(synchronizedList);
    }
}

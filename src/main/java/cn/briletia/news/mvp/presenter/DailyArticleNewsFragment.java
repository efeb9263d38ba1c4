/*
 * Shows the daily article feed tab: it fetches the first page of daily articles for the current
 * city, renders it through the ArticleNewsView delegate, and appends later pages as the user
 * scrolls. A first page can arrive through the ApiRequest from createRequest or through the
 * pull-to-refresh loader from createLatestArticlesTask. Both store the page in articleList and
 * call refreshContent, which chooses between the loading, empty and list states and ends paging on
 * a short page. createAllArticlesTask asks for the next page using the offset and time window the
 * view reports, and appends the result instead of replacing the list. onInitView builds the
 * pageable view and starts the first load, so the view delegate has to exist before any of these
 * callbacks run.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Intent;
import android.view.View;

import cn.briletia.account.model.event.UserChangeEvent;
import cn.briletia.common.loader.DataLoaderCallbackSource;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.map.city.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.loader.DataLoaderTask;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.DailyArticleNewsList;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.loader.ClassifyFeedsLoader;
import cn.briletia.news.mvp.view.ArticleListView;
import cn.briletia.news.mvp.view.ArticleNewsView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class DailyArticleNewsFragment extends BaseInformationTabFragment implements ArticleListView.DailyArticleContract {

    /**
     * Most recent page received from any request or loader. Null means nothing has loaded yet,
     * which keeps the loading indicator up and decides how errors are treated. After a load-more
     * success it holds only that later page, not the whole displayed list.
     */
    private DailyArticleNewsList articleList;
    /**
     * Kept in fields so the anonymous callbacks can read each loader's getResult once it succeeds.
     */
    private ClassifyFeedsLoader<DailyArticleNewsList> latestArticlesLoader;
    private ClassifyFeedsLoader<DailyArticleNewsList> allArticlesLoader;

    private void setLoadingVisible(boolean visible){
        ((ArticleNewsView)viewDelegate).setLoadingVisible(visible);
    }

    private void setEmptyVisible(boolean visible){
        ((ArticleNewsView)viewDelegate).setEmptyVisible(visible);
    }

    /**
     * Maps articleList onto the screen state. For example, with a pageSize of 20 a 12-item page
     * turns hasMore off and marks the footer COMPLETE, while a full 20-item page leaves hasMore as
     * it was. A null or empty list also turns hasMore off, but it sets the footer to IDLE and
     * shows the empty view.
     */
    private void refreshContent() {
        if (articleList == null) {
            setLoadingVisible(true);
        } else {
            setLoadingVisible(false);
            List<ArticleNews> list = articleList.getDaily_articles();

            if (list == null || list.isEmpty()) {
                pageableView.setHasMore(false);
                pageableView.getDecorator().setPageState(IPageableDecorator.PageState.IDLE);
                setEmptyVisible(true);
            } else {
                // A short first page means there is nothing more to load
                if (list.size() < pageSize) {
                    pageableView.setHasMore(false);
                    pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
                }
                setEmptyVisible(false);
            }

            ((ArticleNewsView) viewDelegate).setArticles(list);
            ((ArticleNewsView) viewDelegate).showRefreshTip("已显示最新内容");
        }
    }

    public ArticleNewsView initJoinPoints() {
        return new ArticleNewsView(getActivity());
    }

    /**
     * Creates the pageable view only if none exists yet, then always clears the refreshing state.
     */
    public void ensureView() {
        if (pageableView == null) {
            pageableView = ((ArticleNewsView) viewDelegate).createPageableView(this, this);
        }
        pageableView.setRefreshing(false);
    }

    @Override
    public JobSet createJobQueue() {
        // Each queue built here contains the article cache's sync job.
        return JobSet.create().add(ArticleNewsCache.getInstance().getSyncJob());
    }

    @Override
    public BaseView createViewDelegate() {
        return initJoinPoints();
    }

    @Override
    protected void onViewClick(View view) {
        // Refresh and retry both rerun the inherited loadData. Unknown ids fall through to the
        // superclass handler.
        switch (view.getId()) {
            case R.id.iv_hot_article_news:
                startActivity(new Intent(getActivity(), HotArticleNewsActivity.class));
                break;
            case R.id.iv_hot_article_themes:
                startActivity(new Intent(getActivity(), HotArticleThemesActivity.class));
                break;
            case R.id.tv_refresh:
            case R.id.tv_retry:
                loadData();
                break;
            case R.id.iv_to_top:
                ((ArticleNewsView) viewDelegate).scrollToTop();
                break;
            default:
                super.onViewClick(view);
                break;
        }
    }

    @Override
    public void onLoadingEnd() {

    }

    @Override
    protected ApiRequest createRequest() {
        int cityId = CityManager.getInstance().getCurrentCity().getId();
        // Offset 0 and zero start and end times always request the first page for the current
        // city. This is the same query the pull-to-refresh loader uses.
        ApiRequest request = new ApiRequest<>(NewsApi.getDailyArticles(0, pageSize, 0L, 0L, cityId));
        request.onSuccess(new Action1<DailyArticleNewsList>() {
                    @Override
                    public void call(DailyArticleNewsList dailyArticleNewsList) {
                        articleList = dailyArticleNewsList;
                        refreshContent();
                    }
                }).onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure only keeps the loading view when nothing has been shown yet.
                        // Once articles are on screen, an error leaves them untouched.
                        if (articleList == null) {
                            setLoadingVisible(true);
                        }
                    }
                });
        return request;
    }

    @Override
    public void onInitView(List list) {
        super.onInitView(list);
        // The pageable view must exist before loadData, because refreshContent calls into
        // pageableView as soon as a result arrives.
        pageableView = ((ArticleNewsView) viewDelegate).createPageableView(DailyArticleNewsFragment.this, DailyArticleNewsFragment.this);
        ((ArticleNewsView) viewDelegate).setClickListener(DailyArticleNewsFragment.this, R.id.tv_retry, R.id.tv_refresh, R.id.iv_to_top);

        loadData();
    }

    @Override
    public DataLoaderTask createLatestArticlesTask() {
        int cityId = CityManager.getInstance().getCurrentCity().getId();
        // A new loader is built on every pull to refresh, so the callback reads its result through
        // the latestArticlesLoader field.
        latestArticlesLoader = new ClassifyFeedsLoader<>(getActivity(), NewsApi.getDailyArticles(0, pageSize, 0L, 0L, cityId));
        latestArticlesLoader.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object data) {
                articleList = latestArticlesLoader.getResult();
                refreshContent();
            }

            @Override
            public void onFailure(DataLoaderCallbackSource source, Object data) {
                // When articles are already shown, the loader's error is flagged as ignored. With
                // nothing loaded, the flag is left unchanged.
                if (articleList != null)
                    latestArticlesLoader.setIgnoreError(true);
            }
        });

        // The refresh is tracked when the task is created, not when it succeeds.
        trackPullRefresh();

        return latestArticlesLoader;
    }

    @Override
    public DataLoaderTask createAllArticlesTask() {
        // Offset and time window come from the view, so the request continues after what the view
        // already holds.
        long startTime = ((ArticleNewsView) viewDelegate).getStartTime(), endTime = ((ArticleNewsView) viewDelegate).getEndTime();
        int cityId = CityManager.getInstance().getCurrentCity().getId();
        allArticlesLoader = new ClassifyFeedsLoader<>(getActivity(), NewsApi.getDailyArticles(((ArticleNewsView) viewDelegate).getOffset(), pageSize, startTime, endTime, cityId));
        allArticlesLoader.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object data) {
                // The result overwrites articleList but does not call refreshContent, so no tip or
                // empty view appears. An empty page only turns hasMore off, and a null result
                // leaves paging as it was.
                articleList = allArticlesLoader.getResult();
                if (articleList != null) {
                    List<ArticleNews> list = articleList.getDaily_articles();
                    if (list == null || list.isEmpty()) {
                        pageableView.setHasMore(false);
                    } else {
                        ((ArticleNewsView) viewDelegate).appendArticles(list);
                    }
                }
            }

            @Override
            public void onFailure(DataLoaderCallbackSource source, Object data) {

            }
        });

        // The load-more is tracked when the task is created, whatever its outcome.
        trackLoadMore();

        return allArticlesLoader;
    }

    @Override
    public void onResumeLifecycle() {
        super.onResumeLifecycle();
    }

    @Override
    public void onStopLifecycle() {
        super.onStopLifecycle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe
    public void onUserChanged(UserChangeEvent event){

    }
}

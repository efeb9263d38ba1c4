/*
 * Shows the user's favorited articles in a pageable list backed by ArticleNewsCache. When the view
 * is built, cached favorites are shown at once and the pageable controller refreshes them. If the
 * cache is empty, a first-page request runs instead, queued behind the cache's pending requests
 * while a progress dialog is up. Both the first load and a refresh end in showFavorites, which
 * flattens each favorite record into its article, rewrites the cache and decides whether load-more
 * stays on; load-more appends to the list and the cache. Failed loads fall back to the cache, and
 * non-local favorite change events from the default EventBus trigger a refresh.
 */
package cn.briletia.news.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.async.DataLoaderCallbackSource;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.RxJob;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.loader.DataLoaderTask;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.martin.widget.dialog.ProgressDialog;
import cn.briletia.martin.widget.pageableview.impl.PageableTabView;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.FavoriteArticleNews;
import cn.briletia.news.beans.FavoriteArticleNewsList;
import cn.briletia.news.event.FavoriteChangeEvent;
import cn.briletia.news.loader.ClassifyFeedsLoader;
import cn.briletia.news.mvp.view.FavoriteView;

import com.shuyu.gsyvideoplayer.c_2;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 我的文章收藏页面presenter
 */
public class MyFavoriteFragment extends RewriteLifecycleFragment implements PageableTabView.PageableTabListener, SubscriptionAndFavoriteActivity.BackPressInterceptor {

    /**
     * Loader for load-more pages, kept in a field so its callback can read the result through
     * getResult instead of the untyped callback argument.
     */
    private ClassifyFeedsLoader<FavoriteArticleNewsList> favoriteRequest;
    /**
     * Loader for refreshing the first page, held for the same reason as favoriteRequest.
     */
    private ClassifyFeedsLoader<FavoriteArticleNewsList> refreshRequest;
    /**
     * Created in initView; every path that touches it (callbacks, retry click, change events)
     * depends on initView having already run.
     */
    private PageableTabView pageableController;
    /**
     * Page size sent with every request; showFavorites compares against the literal 10, which
     * matches this value.
     */
    private final int pageSize = 10;
    //先取缓存的数据,然后判断是否需要load
    private boolean needsLoad;
    //收藏的文章列表实体
    private FavoriteArticleNewsList favoriteList;
    // loading dialog
    private ProgressDialog loadingDialog;

    @Override
    public DataLoaderTask createLoadMoreTask() {
        // Load-more paging passes the last shown item's id as the third argument and lets the view
        // compute the next offset from pageSize.
        final long sum = ((FavoriteView) mvpView).getLastItemId();
        final int offset = ((FavoriteView) mvpView).getNextOffset(pageSize);
        favoriteRequest = new ClassifyFeedsLoader<FavoriteArticleNewsList>(getActivity(), NewsApi.getFavoriteArticles(offset, pageSize, sum));
        favoriteRequest.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object result) {
                // 成功以后追加文章列表，更新缓存
                favoriteList = favoriteRequest.getResult();
                // A null result leaves the list, the cache and the load-more state unchanged.
                if (favoriteList != null) {
                    List<ArticleNews> favorites = new ArrayList<>();
                    List<FavoriteArticleNews> favoriteArticles = favoriteList.getFavorite_articles();
                    if (!favoriteArticles.isEmpty()) {
                        for (FavoriteArticleNews fa : favoriteArticles) {
                            ArticleNews article = fa.getArticle();
                            // The favorite record's id is copied onto its article, so the article
                            // that is shown and cached carries the id of its favorite entry.
                            article.setFavorite_id(fa.getFavorite_id());
                            favorites.add(article);
                        }
                    }
                    // The cache is appended before the emptiness check, so an empty page still
                    // makes this call with an empty list.
                    ArticleNewsCache.getInstance().addFavoriteArticles(favorites, true);
                    if (!favorites.isEmpty()) {
                        ((FavoriteView) mvpView).appendArticles(favorites);
                    } else {
                        // Only an empty page ends paging here; a short non-empty page (say 4
                        // items) keeps load-more enabled, unlike in showFavorites.
                        pageableController.setLoadMoreEnabled(false);
                    }
                }
            }

            // Load-more failures are ignored by this callback.
            @Override
            public void onFail(DataLoaderCallbackSource source, Object result) {
            }
        });
        return favoriteRequest;
    }

    /**
     * true shows the view's error page and false hides it; showLoadingState does the same for the
     * view's empty page.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            ((FavoriteView) mvpView).showErrorPage();
        } else {
            ((FavoriteView) mvpView).hideErrorPage();
        }
    }

    private void showLoadingState(boolean isLoading) {
        if (isLoading) {
            ((FavoriteView) mvpView).showEmptyPage();
        } else {
            ((FavoriteView) mvpView).hideEmptyPage();
        }
    }

    public FavoriteView createFavoriteView() {
        return new FavoriteView(getActivity());
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
    }

    @Override
    protected void onViewClick(View v) {
        // The retry button refreshes with false; all other ids fall through to the base click
        // handling.
        switch (v.getId()) {
            case R.id.tv_retry:
                pageableController.refresh(false);
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The controller must exist before any load path below runs, because both branches use it.
        pageableController = ((FavoriteView) mvpView).createPageableView(this);
        ((FavoriteView) mvpView).setOnClickListener(this);

        // Registered before loading starts and unregistered in onDestroyCleanup; onDataChange
        // depends on this registration.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        List<ArticleNews> favorites = ArticleNewsCache.getInstance().getFavoriteArticles();
        // needsLoad becomes true only when the cache is null or empty; a non-empty cache is shown
        // immediately and then refreshed from the network.
        if (favorites != null && !favorites.isEmpty()) {
            ((FavoriteView) mvpView).setArticles(favorites);
        } else {
            needsLoad = true;
        }

        if (needsLoad) {
            loadFavorites();
        } else {
            pageableController.refresh(true);
        }
    }

    private void loadFavorites() {
        //配置JobQueue链
        List<ApiRequest> depends = ArticleNewsCache.getInstance().getPendingRequests();
        String relation = "";
        // The relation string depends only on how many pending requests there are: one gives
        // "A>B", two give "(A|B)>C", and any other count leaves it empty.
        if (depends != null && depends.size() == 1) {
            //文章页文章请求依赖
            relation = "A>B";
        } else if (depends != null && depends.size() == 2) {
            //文章页文章请求依赖
            relation = "(A|B)>C";
        }
        JobSet queue = JobSet.create();
        if (depends != null) {
            for (int i = 0; i < depends.size(); i++) {
                queue.add(depends.get(i));
            }
        }
        //请求显示加载对话框
        showProgressDialog();
        queue.add(createFavoriteRequest())
                .setRelation(relation)
                .onComplete(new Action1<PersistList<RxJob>>() {
                    @Override
                    public void call(PersistList<RxJob> jobs) {
                        //加载结束消失对话框
                        dismissProgressDialog();
                    }
                })
                .execute();
    }

    private ApiRequest createFavoriteRequest() {
        // Requests the first page: offset 0, pageSize items and 0 as the third argument, the same
        // call as createRefreshTask.
        ApiRequest apiRequest = new ApiRequest<FavoriteArticleNewsList>(NewsApi.getFavoriteArticles(0, pageSize, 0));
        apiRequest.doOnSuccess(new Action1<FavoriteArticleNewsList>() {
            @Override
            public void call(FavoriteArticleNewsList favoriteArticleNewsList) {
                // 成功以后显示文章列表，更新缓存，请求错误以后判断有没有缓存中的数据，有的话显示缓存的，没有的话显示加载错误状态
                favoriteList = favoriteArticleNewsList;
                showFavorites();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleLoadError();
            }
        });
        return apiRequest;
    }

    /**
     * A 7-item response disables load-more and marks the page COMPLETE; a 10-item response keeps
     * load-more on; a 0-item response shows the empty page, disables load-more and clears the
     * cache; a null favoriteList shows the error page and touches nothing else.
     */
    private void showFavorites() {
        if (favoriteList == null) {
            // 显示占位页
            showEmptyState(true);
        } else {
            // 请求成功
            List<ArticleNews> articles = new ArrayList<>();
            List<FavoriteArticleNews> favoriteArticles = favoriteList.getFavorite_articles();
            if (!favoriteArticles.isEmpty()) {
                for (FavoriteArticleNews fa : favoriteArticles) {
                    ArticleNews article = fa.getArticle();
                    article.setFavorite_id(fa.getFavorite_id());
                    articles.add(article);
                }
            }
            if (!articles.isEmpty()) {
                // 不足一页,没有更多
                if (articles.size() < 10) {
                    pageableController.setLoadMoreEnabled(false);
                    pageableController.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
                }
            } else {
                // 没有收藏数据，显示占位页
                showLoadingState(true);
                pageableController.setLoadMoreEnabled(false);
            }
            // The cache is overwritten with the new first page, and dropping the earlier pages,
            // before the list is replaced.
            ArticleNewsCache.getInstance().setFavoriteArticles(articles);
            if (articles.isEmpty()) {
                // 如果数据值为空，清空列表缓存
                ArticleNewsCache.getInstance().clearFavoriteArticles();
            }
            ((FavoriteView) mvpView).setArticles(articles);
        }
    }

    /**
     * Both network branches act the same: show the error page when nothing is cached, otherwise
     * keep cached items and just mark the page complete.
     */
    private void handleLoadError() {
        boolean hasNetwork = NetUtil.isNetworkConnected(getActivity());
        List<ArticleNews> favorites = ArticleNewsCache.getInstance().getFavoriteArticles();
        if (hasNetwork) {
            if (favorites == null || favorites.isEmpty()) {
                ((FavoriteView) mvpView).showErrorPage();
            } else {
                pageableController.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            if (favorites == null || favorites.isEmpty()) {
                ((FavoriteView) mvpView).showErrorPage();
            } else {
                pageableController.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            }
        }
    }

    @Override
    public void onItemsLoaded(List list) {
        super.onItemsLoaded(list);
    }

    @Override
    public JobSet createJobChain() {
        // The job chain consists of the cache's sync job and nothing else.
        return JobSet.create().add(ArticleNewsCache.getInstance().getSyncJob());
    }

    @Override
    public void onDestroyCleanup() {
        super.onDestroyCleanup();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public BaseView createView() {
        return createFavoriteView();
    }

    @Override
    public boolean shouldInterceptBack() {
        return c_2.a(getActivity());
    }

    //收藏实时更新
    @Subscribe
    public void onDataChange(FavoriteChangeEvent favoriteChangeEvent) {
        // Null events, events without an article and events flagged fromLocal are ignored; any
        // other event reloads the list through refresh(true).
        if (favoriteChangeEvent == null || favoriteChangeEvent.article == null || favoriteChangeEvent.fromLocal) {
            return;
        }
        pageableController.refresh(true);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        ((FavoriteView) mvpView).onVisible();
        //神策统计-打开我的收藏页
        SensorsEventBuilder.create("oldDriverVisit")
                .put(SensorsEventKeys.OldDriver.visitMode, "我的收藏页浏览")
                .track();
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        ((FavoriteView) mvpView).onHidden();
    }

    private void showProgressDialog() {
        // The dialog is created lazily once and reused, and show is skipped while it is already
        // showing, so overlapping loads never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public DataLoaderTask createRefreshTask() {
        // Clears both the error page and the empty page before refreshing, so a placeholder from
        // the last load does not stay over new data.
        showEmptyState(false);
        showLoadingState(false);
        refreshRequest = new ClassifyFeedsLoader<FavoriteArticleNewsList>(getActivity(), NewsApi.getFavoriteArticles(0, pageSize, 0));
        refreshRequest.setRefreshing(true);
        refreshRequest.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object result) {
                // 成功以后显示文章列表，更新缓存，请求错误以后判断有没有缓存中的数据，有的话显示缓存的，没有的话显示加载错误状态
                favoriteList = refreshRequest.getResult();
                showFavorites();
            }

            @Override
            public void onFail(DataLoaderCallbackSource source, Object result) {
                handleLoadError();
                // The error is marked handled only when some earlier response is held in
                // favoriteList; with none, the flag stays unset.
                if (favoriteList != null) {
                    refreshRequest.setErrorHandled(true);
                }
            }
        });
        return refreshRequest;
    }
}

/*
 * Shows the user's favorite articles as a paged list, starting from the repository cache and
 * falling back to the network. After the base class runs its job queue, onDataReady either shows
 * the cached articles and refreshes the pageable view, or, when the cache is empty, runs the
 * pending repository requests and then a first-page request behind a loading dialog. The initial
 * loader and the more loader both write into the repository cache, and checkNetworkState then
 * reads that cache to choose between the COMPLETE page state and the empty view. An event bus
 * subscription, registered on create and unregistered on destroy, refreshes the list when an
 * article stops being a favorite.
 */
package cn.briletia.martin.mvp.presenter.information;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobCallback;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.information.ArticleNews;
import cn.briletia.news.beans.FavoriteArticleNews;
import cn.briletia.news.beans.FavoriteArticleNewsList;
import cn.briletia.martin.model.event.information.ArticleDataChangeEvent;
import cn.briletia.martin.model.repo.DataRepository;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.activity.MyFavoriteView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.base.BaseAsyncTask;
import cn.briletia.martin.video.CustomVideoPlayer;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.impl.PageableView;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BasePresenterActivity implements PageableView.Callback {
    /**
     * Every favorites request asks for this many items, and a page with fewer items than this ends
     * paging.
     */
    private final int pageSize = 10;
    /**
     * Holds the latest first-page response, written by the network job or the initial loader and
     * read by updateFavorites; null means no usable response arrived.
     */
    FavoriteArticleNewsList favoriteList;
    cn.briletia.martin.mvp.loader.FavoriteArticlesLoader moreLoader;
    cn.briletia.martin.mvp.loader.FavoriteArticlesLoader initialLoader;
    PageableView pageableView;
    private LoadingDialog loadingDialog;
    private boolean localEmpty;


    @Override
    protected BaseView createView() {
        return createListView();
    }

    protected MyFavoriteView createListView(){
        return new MyFavoriteView(this);
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        // The view calls back into this presenter for its initial and more tasks, so this must run
        // before any refresh.
        pageableView = ((MyFavoriteView) contentView).initPageableView((PageableView.Callback) this);
        ((MyFavoriteView) contentView).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDataReady(List data) {
        super.onDataReady(data);
        // The cache decides how the screen starts: a non-empty cache is shown at once and then
        // refreshed, and an empty one means the first page comes only from the network.
        List<ArticleNews> articles = DataRepository.getInstance().getFavoriteArticles();
        if (articles != null && !articles.isEmpty()) {
            ((MyFavoriteView) contentView).setData(articles);
        } else {
            localEmpty = true;
        }
        if (localEmpty) {
            loadFromNetwork();
        } else {
            pageableView.refresh(true);
        }

    }

    @Override
    public JobSet createJobQueue() {
        return JobSet.create().addJob(DataRepository.getInstance().getLoadJob());
    }

    private void showLoadingState(boolean show) {
        if (show) {
            ((MyFavoriteView) contentView).showErrorView();
        } else {
            ((MyFavoriteView) contentView).hideErrorView();
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            ((MyFavoriteView) contentView).showEmptyView();
        } else {
            ((MyFavoriteView) contentView).hideEmptyView();
        }
    }

    private void loadFromNetwork() {
       List<ApiJob> requests = DataRepository.getInstance().getPendingRequests();
        // Flow pattern: pending requests first, then the list request
        String format="";
        // One pending request gives "A>B" and two give "(A|B)>C", with the list request always as
        // the last letter; with no pending requests, or more than two, the flow string stays
        // empty.
        if (requests != null && requests.size() == 1) {
            format = "A>B";
        } else if (requests != null && requests.size() == 2) {
            format = "(A|B)>C";
        }
        JobSet obj = JobSet.create();
        // The null check sits in the loop condition, so a null list adds no jobs.
        for (int i = 0; requests != null && i < requests.size(); i++) {
            obj.addJob((IJob) requests.get(i));
        }
        // The dialog is dismissed in both job callbacks and again on destroy.
        showLoadingDialog();
        obj.addJob((IJob) createRequestJob())
                .setFlow(format)
                .setCallback(new JobCallback<Void>() {
                    @Override
                    public void onSuccessful(Void aVoid) {
                        dismissLoadingDialog();
                        // updateFavorites reads favoriteList as set by the request job's success
                        // listener.
                        updateFavorites();
                        checkNetworkState();
                    }

                    @Override
                    public void onFailed(Void aVoid, Void aVoid2, Void aVoid3) {
                        dismissLoadingDialog();
                    }
                })
                .start();
    }

    private ApiJob createRequestJob() {
        // Builds the same first-page request that createInitialTask uses, but runs it as a job in
        // the set.
        ApiJob<FavoriteArticleNewsList> request = new ApiJob(ApiRequests.getFavoriteArticles(0, pageSize, 0));
        request.setSuccessListener(new ApiJob.SuccessListener<FavoriteArticleNewsList>() {
            @Override
            public void onSuccessful(FavoriteArticleNewsList result, boolean invalidResult) {
                favoriteList = result;
            }
        })
                .setFailureListener(new ApiJob.FailureListener() {
                    @Override
                    public void onFailed(VolleyError error) {
                        checkNetworkState();
                    }
                });
        return request;
    }

    /**
     * Turns favoriteList into the cached and displayed list. A null response shows the error view
     * and changes nothing else. Each entry's article takes that entry's favorite id before it is
     * kept. For example, seven articles with a page size of ten turn off further paging and mark
     * the page COMPLETE. Zero articles show the empty view, stop paging, and clear the cache after
     * the empty list is saved.
     */
    final void updateFavorites() {
        boolean update = true;
        if (favoriteList == null) {
            update = false;
            showLoadingState(true);
        }
        if (update) {
            List<ArticleNews> favorites = new ArrayList<>();
            List<FavoriteArticleNews> favorite_articles = favoriteList.getFavorite_articles();
            if (!favorite_articles.isEmpty()) {
                for (FavoriteArticleNews item : favorite_articles) {
                    ArticleNews news = item.getArticle();
                    news.setFavorite_id(item.getFavorite_id());
                    favorites.add(news);
                }
            }
            if (!favorites.isEmpty()) {
                if (favorites.size() < pageSize) {
                    pageableView.setHasMore(false);
                    pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
                }
            } else {
                showEmptyState(true);
                pageableView.setHasMore(false);
            }
            DataRepository.getInstance().saveFavoriteArticles(favorites);
            if (favorites.isEmpty()) {
                DataRepository.getInstance().clearFavoriteArticles();
            }
            ((MyFavoriteView) contentView).setData(favorites);
        }
    }

    /**
     * Chooses the final page state from the cache alone. Whether or not the network is connected,
     * a non-empty cache marks the page COMPLETE and an empty one shows the empty view.
     */
    final void checkNetworkState() {
        boolean connected = NetUtil.isNetworkConnected(this);
        List<ArticleNews> favorites = DataRepository.getInstance().getFavoriteArticles();
        if (connected) {
            if (favorites != null && !favorites.isEmpty()) {
                pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            } else {
                ((MyFavoriteView) contentView).showEmptyView();
            }
        } else {
            if (favorites != null && !favorites.isEmpty()) {
                pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            } else {
                ((MyFavoriteView) contentView).showEmptyView();
            }
        }
    }

    @Override
    public BaseAsyncTask createInitialTask() {
        // Hides any error or empty view left by an earlier load before a new first page is
        // fetched.
        showLoadingState(false);
        showEmptyState(false);
        initialLoader = new cn.briletia.martin.mvp.loader.FavoriteArticlesLoader(this, ApiRequests.getFavoriteArticles(0, pageSize, 0));
        initialLoader.setShowProgress(true);
        initialLoader.setCallback(new cn.briletia.martin.task.base.AsyncTaskCallback<FavoriteArticleNewsList>() {
            @Override
            public void onResult(FavoriteArticleNewsList result) {
                favoriteList = result;
                updateFavorites();
                checkNetworkState();
            }

            @Override
            public void onFailed() {
                checkNetworkState();
            }
        });
        return initialLoader;
    }

    @Override
    public BaseAsyncTask createMoreTask() {
        // The view supplies both the cursor and the page index for the next request, so the paging
        // position is kept in the view and not in this presenter.
        long pageOffset = ((MyFavoriteView)contentView).getCursor();
        moreLoader = new cn.briletia.martin.mvp.loader.FavoriteArticlesLoader(this, ApiRequests.getFavoriteArticles(((MyFavoriteView)contentView).getPageIndex(pageSize), pageSize, pageOffset));
        moreLoader.setCallback(new cn.briletia.martin.task.base.AsyncTaskCallback<FavoriteArticleNewsList>() {
            @Override
            public void onResult(FavoriteArticleNewsList result) {
                // New items are appended after the cached list with no duplicate check, and the
                // merged list is saved back to the cache. For example, 10 cached items and 4 new
                // ones give 14 saved items, and because 4 is under the page size, paging stops.
                boolean appendData = result != null;
                if (appendData) {
                    List<ArticleNews> favorites = new ArrayList<>();
                    List<ArticleNews> cached = DataRepository.getInstance().getFavoriteArticles();
                    if (cached != null) {
                        favorites.addAll(cached);
                    }
                    for (FavoriteArticleNews item : result.getFavorite_articles()) {
                        ArticleNews news = item.getArticle();
                        news.setFavorite_id(item.getFavorite_id());
                        favorites.add(news);
                    }
                    DataRepository.getInstance().saveFavoriteArticles(favorites);
                    ((MyFavoriteView) contentView).setData(favorites);
                    if (result.getFavorite_articles().size() < pageSize) {
                        pageableView.setHasMore(false);
                    }
                } else {
                    // When the result is null, or the loader fails, the view is refreshed with
                    // false instead of appending anything.
                    pageableView.refresh(false);
                }
                checkNetworkState();
            }

            @Override
            public void onFailed() {
                pageableView.refresh(false);
                checkNetworkState();
            }
        });
        return moreLoader;
    }


    @Subscribe
    public void onDataChange(ArticleDataChangeEvent event) {
        // A full refresh runs only for an article that is no longer a favorite and whose event
        // does not set skipRefresh.
        if (event != null && event.article != null && !event.article.isFavorite()&&!event.skipRefresh) {
            pageableView.refresh(true);
        }

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                pageableView.refresh(false);
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A video player in full-window mode takes the back press first; the activity handles it
        // only when the player does not.
        if (CustomVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onPresenterResume() {
        super.onPresenterResume();
        ((MyFavoriteView) contentView).onResume();
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        dismissLoadingDialog();
        // Pairs with the registration in onPresenterCreate, so no more events reach this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

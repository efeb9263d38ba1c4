/*
 * Presents the articles pushed to the user. It loads the first page through the base job set as
 * soon as it binds, then appends further pages at the offset held in loadedCount. It keeps no
 * local cache of its own. A failed first page shows the retry view only when the device is
 * offline.
 */
package cn.briletia.news.mvp.presenter.subtab;

import android.app.Activity;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.PushHistoryArticleListResponse;
import cn.briletia.news.mvp.view.lists.PushHistoryTabView;
import app.article.theme.ArticleSyncTask;
import rx.functions.Action1;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

public class PushHistoryPresenter extends BaseSubtabPresenter<PushHistoryTabView> {
    /**
     * Latest response, written by both the first-page handler and the append handler.
     */
    private PushHistoryArticleListResponse response;
    /**
     * Number of articles loaded so far and the offset of the next append; after a first page of 10
     * the next request starts at 10.
     */
    private int loadedCount;

    public PushHistoryPresenter(PushHistoryTabView view, Activity activity) {
        super(view, activity);
    }

    @Override
    protected void bindView() {
        super.bindView();
        // Loading starts immediately after binding, with no cached list shown first.
        loadFirstPage();
    }

    @Override
    public ApiTask createAppendPageTask() {
        ArticleSyncTask task = new ArticleSyncTask(activity,
                ApiRequests.getPushHistoryArticles(loadedCount, pageSize));
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                response = (PushHistoryArticleListResponse) task.getData();
                if (response == null) return;
                List<ArticleNews> articles = response.getArticles();
                LogUtils.d("----");
                // Only a non-empty page advances the offset, and an empty page stops load-more.
                if (!articles.isEmpty()) {
                    loadedCount += articles.size();
                    view.appendArticles(articles);
                } else {
                    pageableView.setHasMore(false);
                }
            }

            @Override
            public void onFail(BaseTask baseTask, Object result) {

            }
        });
        return task;
    }

    @Override
    protected ApiJob createFirstPageRequest() {
        ApiJob job = new ApiJob(ApiRequests.getPushHistoryArticles(0, pageSize));
        job.onSuccess(new Action1<PushHistoryArticleListResponse>() {
            @Override
            public void call(PushHistoryArticleListResponse rawList) {
                response = rawList;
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
        if (response == null) {
            // A null response shows the retry view and leaves loadedCount unchanged.
            showRetry(true);
            return;
        }

        List<ArticleNews> articles = response.getArticles();

        if (!articles.isEmpty()) {
            // A short first page, such as 3 against 10, disables load-more and marks the loader
            // complete.
            if (articles.size() < pageSize) {
                pageableView.setHasMore(false);
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            // An empty first page shows the empty view and stops paging.
            showEmpty(true);
            pageableView.setHasMore(false);
        }
        // The offset restarts from the size of this first page.
        loadedCount = articles.size();
        view.replaceArticles(articles);
    }

    protected void onLoadFailed() {
        boolean isConnected = NetUtil.isNetworkConnected(activity);
        // When the network is still connected, the failure changes no view; only the offline case
        // shows retry.
        if (!isConnected) {
            showRetry(true);
        }
    }
}

/*
 * Feed tab for one category. loadData reads the category id from the arguments and shows the
 * cached articles for it, then refreshes from the network. A fresh first page replaces both the
 * list and that category's cache, and each further page is appended to both. A new-car card is
 * inserted by the base class when the response carries one. An account change only sets a flag,
 * and the feed is refreshed the next time the tab is shown.
 */
package cn.briletia.news.mvp.presenter.tabs;

import android.content.Context;

import app.news.article.ArticleNewsManager;
import app.article.theme.ArticleSyncTask;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ClassifyFeedsResponse;
import cn.briletia.news.mvp.view.tabs.DailyRecommendView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

/**
 * 分类订阅推汤内容列表
 */

public class ClassifyFeedsPresenter extends BaseArticleListPresenter<DailyRecommendView> {
    /**
     * Read in loadData, so it stays 0 until the tab has been shown once.
     */
    private int classifyId;
    /**
     * Set by account-change events and cleared whenever a load or refresh on show handles it.
     */
    private boolean userChanged;
    private ClassifyFeedsResponse feedsResponse;
    private ArticleSyncTask<ClassifyFeedsResponse> feedsRequest;

    public ClassifyFeedsPresenter(Context context) {
        super(context);
    }

    @Override
    protected DailyRecommendView createView() {
        return new DailyRecommendView(context);
    }

    private void showFeeds() {
        if (feedsResponse == null) {
            // No response yet shows the header, and an empty article list shows the footer.
            view.setHeaderVisible(true);
            return;
        }
        List<ArticleNews> newses = feedsResponse.getArticle_newss();
        if (newses == null || newses.isEmpty()) {
            view.setFooterVisible(true);
        } else {
            view.showToast("已显示最新内容");
            insertNewCarCard(newses);
            view.replaceData(newses);
            // The category's cache is removed before saving, so it then holds only this first
            // page.
            ArticleNewsManager.getInstance().removeClassifyNews(classifyId);
            ArticleNewsManager.getInstance().saveClassifyNews(classifyId, newses);
        }
    }

    @Override
    public ApiTask createAppendPageTask() {
        feedsRequest = new ArticleSyncTask<ClassifyFeedsResponse>(context,
                ApiRequests.getClassifyFeeds(classifyId, view.getLimitCount(), pageSize, view.getAdapterIndex()));
        feedsRequest.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onFailure(BaseTask task, Object result) {

            }

            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Reads from the field, which points at the task created by the latest call.
                feedsResponse = feedsRequest.getData();
                if (feedsResponse == null) return;
                // The card setting is taken from each page, so insertNewCarCard uses this page's
                // value.
                newCarRecommendation = feedsResponse.getCars_ad();

                List<ArticleNews> newses = feedsResponse.getArticle_newss();
                //没有更多数据时停止分页加载
                if (newses == null || newses.isEmpty()) {
                    // An empty page stops further paging. A failed page does nothing.
                    feedAdapter.setHasMore(false);
                } else {
                    insertNewCarCard(newses);
                    view.addData(newses);
                    // Later pages are added to the existing cache without removing it.
                    ArticleNewsManager.getInstance().saveClassifyNews(classifyId, newses);
                }
            }
        });
        trackLoadMore();
        return feedsRequest;
    }

    @Override
    protected void loadFromCache() {
        List<ArticleNews> articles = ArticleNewsManager.getInstance().getNewsByClassify(classifyId);
        if (articles != null && !articles.isEmpty()) {
            // Cached articles are shown at once, and refreshData then replaces them once the
            // network responds.
            view.replaceData(articles);
        }
        refreshData();
    }

    @Override
    protected ApiJob createRequest() {
        ApiJob<ClassifyFeedsResponse> job = new ApiJob<ClassifyFeedsResponse>(
                ApiRequests.getClassifyFeeds(classifyId, 0, pageSize, view.getAdapterIndex()));
        job.onSuccess(new Action1<ClassifyFeedsResponse>() {
            @Override
            public void call(ClassifyFeedsResponse feeds) {
                // A null response leaves the current list and feedsResponse unchanged.
                if (feeds == null) return;
                feedsResponse = feeds;
                newCarRecommendation = feedsResponse.getCars_ad();
                showFeeds();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showNoDataState();
            }
        });
        return job;
    }

    @Override
    protected List<ArticleNews> getCachedArticles() {
        return ArticleNewsManager.getInstance().getNewsByClassify(classifyId);
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        userChanged = true;
    }

    @Override
    protected void loadData() {
        // Cleared because the load that follows already uses the current account.
        userChanged = false;
        this.classifyId = getArguments().getInt("args_classify_id");
        feedAdapter = view.buildPageable(this, null);
        super.loadData();
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
        if (!visible && this.visible) {
            if (userChanged) {
                // Runs only on a show after an account change. On the first show,
                // super.setUserVisible has already called loadData, which clears the flag, so the
                // feed is not refreshed twice.
                refreshData();
                userChanged = false;
            }
        }
    }
}

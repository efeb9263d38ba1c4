/*
 * Base presenter for article feed tabs. The constructor registers with EventBus, builds the view
 * through createView, and sets the page name and click listeners. Visibility changes go through
 * onShow/onHide and setUserVisible, and the first show calls loadData. refreshData sends any
 * pending article sync jobs and the subclass's feed request together as one JobSet. It shows a
 * refresh indicator or a loading view, depending on whether items are already shown. Subclasses
 * supply the cache access, the request and the view.
 */
package cn.briletia.news.mvp.presenter.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.news.article.ArticleNewsManager;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.R;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.NewCarRecommendation;
import cn.briletia.news.mvp.holder.RefreshBarHolder;
import cn.briletia.news.mvp.view.tabs.InformationListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 文章presenter基类
 */

public abstract class BaseArticleListPresenter<T extends InformationListView> implements RefreshBarHolder.OnRefreshListener, PageLoader.PageLoaderCallback, View.OnClickListener {

    public BaseArticleListPresenter(Context context) {
        // Registration here is matched by the unregister in onDestroy, which must be called to
        // release this presenter.
        EventBus.getDefault().register(this);
        this.context = context;
        // createView runs inside this constructor, before any subclass constructor body, so it can
        // only rely on fields that are already set, such as context.
        view = createView();
        // No arguments are set yet at this point, so the page name comes from an empty Bundle.
        // setArguments repeats this step later.
        initPageName();
        view.onCreateView(LayoutInflater.from(context), null);
        view.setClickListeners(this, R.id.btn_reload, R.id.btn_fresh, R.id.back_to_top);
    }

    @Override
    public void onRefresh() {
        view.scrollToTop();
        view.hideBackToTop();
        refreshData();
    }

    @Override
    public ApiTask createReloadPageTask() {
        // The reload is handled by refreshData's job set, and null is returned in place of a task.
        refreshData();
        return null;
    }

    public Bundle getArguments() {
        if (arguments == null) {
            // Returns a new empty Bundle each time, so values put into it are not kept.
            return new Bundle();
        }
        return arguments;
    }

    protected void initPageName() {
        pageName = getArguments().getString("args_page_name");
        view.setPageName(pageName);
        view.setItemListener(this);
    }

    public InformationListView getView() {
        return view;
    }

    protected void showNoDataState() {
        // Four cases: with network and no cached items the footer is shown, and with network and
        // cached items a toast is shown. Without network, no cached items shows the header and
        // cached items shows a toast.
        boolean noNetwork = !NetUtil.isNetworkConnected(context);
        List<ArticleNews> articles = getCachedArticles();
        if (!noNetwork) {
            if (articles == null || articles.isEmpty()) {
                view.setFooterVisible(true);
            } else {
                view.showToast("哎呀，数据居然不见了？快重新试试吧");
            }
        } else {
            if (articles == null || articles.isEmpty()) {
                view.setHeaderVisible(true);
            } else {
                view.showToast("主人，没网伦家什么也做不了哇！");
            }
        }
    }

    /**
     * getPosition is treated as 1-based, so position 3 inserts at index 2. Positions past the end
     * are skipped. A position of 0 gives -1, which is skipped as well.
     */
    protected void insertNewCarCard(List<ArticleNews> newses) {
        if (newCarRecommendation == null) return;
        ArticleNews _news = new ArticleNews();
        _news.setJustNewCar(true);
        _news.setNew_car(newCarRecommendation);
        int pos = newCarRecommendation.getPosition() - 1;
        if (pos >= 0 && pos <= newses.size()) {
            // A position one past the end appends: with 10 items, position 11 gives index 10.
            newses.add(pos, _news);
        }
    }

    /**
     * 新取到的文章带上本账号记下的点赞、收藏和计数（同缓存里的文章）
     */
    protected void markArticles(List<ArticleNews> articles) {
        for (ArticleNews news : articles) {
            // Each article is updated in place, so the caller's list gets the changes.
            ArticleNewsManager.getInstance().applyUpdate(news);
        }
    }

    protected abstract List<ArticleNews> getCachedArticles();

    protected abstract void loadFromCache();

    protected abstract ApiJob createRequest();

    protected abstract T createView();

    void trackLoadMore() {
        SensorsTracker.create("oldDriveFeedLoad")
                .putString(AnalyticsEventKeys.OldDriver.operationPage, pageName)
                .putString(AnalyticsEventKeys.OldDriver.operationMode, "上拉加载更多")
                .send();
    }

    protected NewCarRecommendation newCarRecommendation;

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        view.onDestroyView();
    }

    public void onShow() {
        // visible is set before the call so that setUserVisible(false) refreshes the adapter and,
        // on the first show, loads data.
        visible = true;
        setUserVisible(false);
    }

    public void onHide() {
        // Called while visible is still true, so the adapter is cleared; only then is visible
        // reset.
        setUserVisible(true);
        visible = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_top:
                view.scrollToTop();
                view.hideBackToTop();
                SensorsTracker.create("appElementClick")
                        .putString(AnalyticsEventKeys.Common.pageName, pageName)
                        .putString(AnalyticsEventKeys.OldDriver.clickButton, "刷新")
                        .send();
                break;
            case R.id.btn_reload:
            case R.id.btn_fresh:
                // Both reload buttons run a full refresh.
                refreshData();
            default:
                break;
        }
    }

    public void setUserVisible(boolean visible) {
        // A false argument handles showing and a true argument handles hiding. Each branch acts
        // only while this.visible is true.
        if (!visible) {
            if (view != null && this.visible) {
                view.refreshAdapter();
            }

            // firstLoad limits the initial cache load to the first time the tab is shown.
            if (firstLoad && this.visible) {
                firstLoad = false;
                loadData();
            }
        }

        if (visible) {
            if (view != null && this.visible) {
                view.clearAdapter();
            }
        }
    }

    public void setArguments(Bundle args) {
        arguments = args;
        initPageName();
    }

    protected T view;
    protected PageLoader feedAdapter;
    protected Context context;
    protected boolean visible;
    protected String pageName;
    private boolean firstLoad = true;
    /**
     * Number of articles requested per page by subclasses.
     */
    protected int pageSize = 10;
    private Bundle arguments;

    /**
     * 刷新列表，首先加载同步任务列表
     */
    public final void refreshData() {
        List<ApiJob> syncTaskList = ArticleNewsManager.getInstance().buildPendingSyncTasks();
        String order = "";//排序
        // The order expression depends on how many sync jobs there are. One job gives "A>B" and
        // two give "(A|B)>C". None, or three or more, leave it empty.
        if (syncTaskList != null && syncTaskList.size() == 1) {
            order = "A>B";
        } else if (syncTaskList != null && syncTaskList.size() == 2) {
            order = "(A|B)>C";
        }

        JobSet jobs = JobSet.create();//任务集合
        for (int i = 0; syncTaskList != null && i < syncTaskList.size(); i++) {
            ApiJob syncJob = syncTaskList.get(i);
            jobs.add(syncJob);
        }

        // Captured before the jobs run: with items already shown, the pull-to-refresh indicator is
        // used, and otherwise the full loading view.
        final boolean haveOldData = view.getItemCount() > 0;//当前是否有旧数据，需根据此位显示刷新指示
        //使用任务集合执行任务请求
        jobs.add(createRequest()).setCallbacks(
                new Action0() {
                    @Override
                    public void call() {
                        if (haveOldData) {
                            view.enableRefresh();
                        } else {
                            view.showLoading();
                        }
                    }
                },
                new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        if (haveOldData) {
                            view.finishRefresh();
                        } else {
                            view.hideLoading();
                        }
                    }
                })
                .setOrderExpression(order)
                .execute();
    }

    protected void loadData() {
        loadFromCache();
    }


}

/*
 * Shows the user's subscribed themes in a pageable list backed by ArticleNewsCache, using the same
 * cache-first flow as the favorites page. A pageOffset counter tracks the next page for load-more
 * and advances after each successful response. Clicks on the push-permission tip open push
 * settings, and onActivityResult updates the tip, the adapter's theme or the list, depending on
 * the request code. ThemeChangeEvent from the default EventBus is merged into the displayed list:
 * a subscribed theme is replaced or added at the top, and an unsubscribed one already in the list
 * is updated in place.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.async.DataLoaderCallbackSource;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.RxJob;
import cn.briletia.common.util.PushPermissionHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.loader.DataLoaderTask;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.martin.util.ThemeUtil;
import cn.briletia.martin.widget.dialog.ProgressDialog;
import cn.briletia.martin.widget.pageableview.impl.PageableTabView;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsThemeList;
import cn.briletia.news.event.ThemeChangeEvent;
import cn.briletia.news.loader.ClassifyFeedsLoader;
import cn.briletia.news.mvp.view.SubscriptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

/**
 * 我的订阅页面
 */
public class MySubscriptionsFragment extends RewriteLifecycleFragment implements PageableTabView.PageableTabListener {

    /**
     * Loader for load-more pages, kept in a field so its callback can read the result through
     * getResult.
     */
    private ClassifyFeedsLoader<ArticleNewsThemeList> loadMoreRequest;
    private ClassifyFeedsLoader<ArticleNewsThemeList> refreshRequest;
    //先取缓存的数据,然后判断是否需要load
    private boolean needsLoad;
    //订阅列表实体
    private ArticleNewsThemeList themeList;
    private final int pageSize = 10;
    /**
     * Page index for the next load-more request. The first page is fetched with 0, then
     * showSubscriptions sets this to 1, so load-more asks for page 1; a successful response moves
     * it to 2.
     */
    private int pageOffset = 0;
    // Loading dialog
    private ProgressDialog loadingDialog;

    private PageableTabView pageableController;

    /**
     * 显示空占位
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            ((SubscriptionView) mvpView).showErrorPage("哎呀，数据居然不见了？快重新试试吧");
        } else {
            ((SubscriptionView) mvpView).hideErrorPage();
        }
    }

    /**
     * 显示加载状态
     */
    private void showLoadingState(boolean isLoading) {
        if (isLoading) {
            ((SubscriptionView) mvpView).showEmptyPage();
        } else {
            ((SubscriptionView) mvpView).hideEmptyPage();
        }
    }

    private void loadSubscriptions() {
        //配置JobQueue链
        List<ApiRequest> depends = ArticleNewsCache.getInstance().getPendingRequests();

        // The relation is chosen from the number of pending cache requests in the same way as on
        // the favorites page, and the subscription request is added after them.
        String relation = "";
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
        queue.add(createSubscriptionRequest())
                .onComplete(new Action1<PersistList<RxJob>>() {
                    @Override
                    public void call(PersistList<RxJob> jobs) {
                        //加载结束消失对话框
                        dismissProgressDialog();
                    }
                })
                .setRelation(relation)
                .execute();
    }

    private ApiRequest createSubscriptionRequest() {
        // The first page always uses page index 0, whatever the value of pageOffset.
        ApiRequest<ArticleNewsThemeList> sr = new ApiRequest<>(NewsApi.getSubscribedThemes(0, pageSize));
        sr.doOnSuccess(new Action1<ArticleNewsThemeList>() {
            @Override
            public void call(ArticleNewsThemeList result) {
                //显示数据
                themeList = result;
                showSubscriptions();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //显示错误
                handleLoadError();
            }
        });
        return sr;
    }

    /**
     * Whether or not a network is connected, an empty or null cache shows the empty page and a
     * non-empty cache only marks the page COMPLETE.
     */
    private void handleLoadError() {
        boolean hasNetwork = NetUtil.isNetworkConnected(getActivity());
        List<ArticleNewsTheme> themes = ArticleNewsCache.getInstance().getSubscribedThemes();
        if (hasNetwork) {
            if (themes == null || themes.isEmpty()) {
                ((SubscriptionView) mvpView).showEmptyPage();
            } else {
                pageableController.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            if (themes == null || themes.isEmpty()) {
                ((SubscriptionView) mvpView).showEmptyPage();
            } else {
                pageableController.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            }
        }
    }

    private void showSubscriptions() {
        // A null list or a null themes field shows the error page and leaves pageOffset and the
        // cache unchanged.
        if (themeList == null || themeList.getThemes() == null) {
            showEmptyState(true);
        } else {
            //请求成功
            pageOffset = 1;
            if (!themeList.getThemes().isEmpty()) {
                //有数据,显示
                ((SubscriptionView) mvpView).setThemes(themeList.getThemes());
                //不足十条,没有更多
                if (themeList.getThemes().size() < 10) {
                    pageableController.setLoadMoreEnabled(false);
                    pageableController.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
                }
            } else {
                // 服务器下发的列表数据为0条，显示空页面
                pageableController.setLoadMoreEnabled(false);
                showLoadingState(true);
            }
            List<ArticleNewsTheme> themes = themeList.getThemes();
            // The cache is replaced with the first page and then cleared when that page is empty;
            // setThemes below runs again with the same list.
            ArticleNewsCache.getInstance().setSubscribedThemes(themes);
            if (themes != null && themes.isEmpty()) {
                // 如果数据值为空，清空列表缓存
                ArticleNewsCache.getInstance().clearSubscribedThemes();
            }
            ((SubscriptionView) mvpView).setThemes(themes);
        }
    }

    private void showProgressDialog() {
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
    public DataLoaderTask createLoadMoreTask() {
        // Uses the page index in pageOffset rather than an item count or cursor, and turns off the
        // loader's progress display.
        loadMoreRequest = new ClassifyFeedsLoader<ArticleNewsThemeList>(getActivity(), NewsApi.getSubscribedThemes(pageOffset, pageSize));
        loadMoreRequest.setShowProgress(false);
        loadMoreRequest.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object result) {
                themeList = loadMoreRequest.getResult();
                // A null response returns before pageOffset advances, so the next load-more asks
                // for the same page again.
                if (themeList == null || themeList.getThemes() == null)
                    return;
                // Advances even for an empty page, which also disables load-more below.
                pageOffset += 1;
                if (!themeList.getThemes().isEmpty()) {
                    ((SubscriptionView) mvpView).appendThemes(themeList.getThemes());
                    // A short page such as 4 themes is taken as the last one.
                    if (themeList.getThemes().size() < pageSize) {
                        pageableController.setLoadMoreEnabled(false);
                    }
                } else {
                    //如果列表为空
                    pageableController.setLoadMoreEnabled(false);
                }
                //加载成功写缓存
                ArticleNewsCache.getInstance().addSubscribedThemes(themeList.getThemes(), true);
            }

            @Override
            public void onFail(DataLoaderCallbackSource source, Object result) {

            }
        });
        return loadMoreRequest;
    }

    public SubscriptionView createSubscriptionView() {
        return new SubscriptionView(getActivity());
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.fl_push_permission_tip_container:
            case R.id.ll_push_permission_tip:
                // Request code 1 makes onActivityResult refresh the push-permission tip when the
                // settings screen returns.
                PushPermissionHelper.openPushSettings(getActivity(), 1);
                break;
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
        pageableController = ((SubscriptionView) mvpView).createPageableView(this);
        ((SubscriptionView) mvpView).setOnClickListener(this);

        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        List<ArticleNewsTheme> themes = ArticleNewsCache.getInstance().getSubscribedThemes();
        if (themes != null && !themes.isEmpty()) {
            ((SubscriptionView) mvpView).setThemes(themes);
        } else {
            needsLoad = true;
        }

        if (needsLoad) {
            loadSubscriptions();
        } else {
            pageableController.refresh(true);
        }
    }

    @Override
    public void onItemsLoaded(List list) {
        super.onItemsLoaded(list);
    }

    @Override
    public JobSet createJobChain() {
        return JobSet.create().add(ArticleNewsCache.getInstance().getSyncJob());
    }

    @Override
    public void onDestroyCleanup() {
        super.onDestroyCleanup();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public BaseView createView() {
        return createSubscriptionView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 only updates the tip, code 2 also reapplies the current theme from ThemeUtil to
        // the list adapter, and code 3 reloads the list.
        if (requestCode == 1) {
            ((SubscriptionView) mvpView).updatePushPermissionTip();
        }
        if (requestCode == 2) {
            ((SubscriptionView) mvpView).updatePushPermissionTip();
            ((SubscriptionView) mvpView).getListAdapter().setTheme(ThemeUtil.getCurrentTheme());
        }
        if (requestCode == 3) {
            pageableController.refresh(true);
        }
    }

    @Subscribe
    public void onArticleNewsThemeChange(ThemeChangeEvent themeEvent) {
        // Only the displayed list changes here; the cache is not written.
        if (themeEvent == null || themeEvent.theme == null) return;
        ((SubscriptionView) mvpView).updatePushPermissionTip();
        // 遍历列表，看看这个id在不在里面
        List<ArticleNewsTheme> currentData = ((SubscriptionView) mvpView).getThemes();
        List<ArticleNewsTheme> result = new ArrayList<>();
        //是否存在
        boolean hasIt = false;
        for (ArticleNewsTheme anth : currentData) {
            // Ids are compared with ==. Say the list shows themes 5 and 8: a subscribing event for
            // 9 gives [9, 5, 8], and a subscribing event for 8 swaps in the event's copy.
            if (anth.getTheme_id() == themeEvent.theme.getTheme_id()) {
                //如果存在就替换
                hasIt = true;
                // An unsubscribed theme that is already in the list is updated in place, and the
                // method returns before setThemes, so the list keeps its order.
                if (!themeEvent.theme.isSubscribing()) {
                    // 如果取消订阅了，直接更新这个主题的状态，不更新整个列表
                    ((SubscriptionView) mvpView).updateTheme(themeEvent.theme);
                    return;
                } else {
                    result.add(themeEvent.theme);
                }
            } else {
                result.add(anth);
            }
        }
        // Any theme whose id is missing is put first, whether it is subscribing or not.
        if (!hasIt) {
            // 不存在就加上
            result.add(0, themeEvent.theme);
        }
        ((SubscriptionView) mvpView).setThemes(result);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Each time the page is shown, a visit event is tracked.
        SensorsEventBuilder.create("oldDriverVisit")
                .put(SensorsEventKeys.OldDriver.visitMode, "我的订阅页浏览")
                .track();
    }

    @Override
    public DataLoaderTask createRefreshTask() {
        // Clears both placeholders before the refresh so that neither stays over new data.
        showEmptyState(false);
        showLoadingState(false);
        refreshRequest = new ClassifyFeedsLoader<ArticleNewsThemeList>(getActivity(), NewsApi.getSubscribedThemes(0, pageSize));
        refreshRequest.setRefreshing(true);
        refreshRequest.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object result) {
                // 成功以后显示列表，更新缓存，请求错误以后判断有没有缓存中的数据，有的话显示缓存的，没有的话显示加载错误状态
                themeList = refreshRequest.getResult();
                showSubscriptions();
            }

            @Override
            public void onFail(DataLoaderCallbackSource source, Object result) {
                handleLoadError();
                // The failure is marked handled only when some earlier response is held in
                // themeList.
                if (themeList != null) {
                    refreshRequest.setErrorHandled(true);
                }
            }
        });
        return refreshRequest;
    }
}

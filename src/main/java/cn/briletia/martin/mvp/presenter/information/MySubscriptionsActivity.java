/*
 * Shows the user's subscribed themes as a paged list, first from the repository cache and then
 * from the network, and keeps that list in step with subscription changes. onDataReady shows the
 * cached themes and refreshes the pageable view, or, when the cache is empty, runs the pending
 * repository requests and a first-page request behind a loading dialog. The first-page result goes
 * through updateThemes, which caches it and sets pageOffset to 1. Each later page is requested at
 * pageOffset, merged into the view's list without duplicates, and then advances pageOffset. Theme
 * change events from the event bus edit the shown list, and activity results update the push
 * permission tip or reload the list.
 */
package cn.briletia.martin.mvp.presenter.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobCallback;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.util.NotificationSettings;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsThemeList;
import cn.briletia.martin.model.event.information.ArticleThemeChangedEvent;
import cn.briletia.martin.model.repo.DataRepository;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.activity.MySubscriptionsView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.base.BaseAsyncTask;
import cn.briletia.martin.util.NotificationUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.impl.PageableView;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MySubscriptionsActivity extends BasePresenterActivity implements PageableView.Callback {
    /**
     * Every request asks for this many themes, and a page shorter than this ends paging.
     */
    private final int pageSize = 10;
    /**
     * Page index for the next more request: it stays 0 until a first page is applied, then becomes
     * 1, and then goes up by one for each appended page.
     */
    int pageOffset = 0;
    /**
     * Holds the latest first-page response for updateThemes; null means nothing usable arrived.
     */
    ArticleNewsThemeList themeList;
    cn.briletia.martin.mvp.loader.SubscribedThemesLoader initialLoader;
    cn.briletia.martin.mvp.loader.SubscribedThemesLoader moreLoader;
    PageableView pageableView;
    private LoadingDialog loadingDialog;
    private boolean localEmpty;

    @Override
    protected BaseView createView() {
        return createListView();
    }

    protected MySubscriptionsView createListView(){
        return new MySubscriptionsView(this);
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        // Registers this presenter as the source of the initial and more tasks before any refresh
        // can ask for them.
        pageableView = ((MySubscriptionsView) contentView).initPageableView((PageableView.Callback)this);
        ((MySubscriptionsView) contentView).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDataReady(List data) {
        super.onDataReady(data);
        // A non-empty cache is shown at once and then refreshed; an empty one sends the first load
        // to the network.
        List<ArticleNewsTheme> themes = DataRepository.getInstance().getSubscribedThemes();
        if (themes != null && !themes.isEmpty()) {
            ((MySubscriptionsView) contentView).setData(themes);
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

    /**
     * Shows the error view with its fixed message, or hides it.
     */
    private void showLoadingState(boolean show) {
        if (show) {
            ((MySubscriptionsView) contentView).showErrorView("哎呀，数据居然不见了？快重新试试吧");
        } else {
            ((MySubscriptionsView) contentView).hideErrorView();
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            ((MySubscriptionsView) contentView).showEmptyView();
        } else {
            ((MySubscriptionsView) contentView).hideEmptyView();
        }
    }

    private void loadFromNetwork() {
       List<ApiJob> requests = DataRepository.getInstance().getPendingRequests();
        // Flow pattern: pending requests first, then the list request
        String format="";
        // One pending request gives "A>B" and two give "(A|B)>C", with the list request always as
        // the last letter; any other count leaves the flow string empty.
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
        showLoadingDialog();
        obj.addJob((IJob) createRequestJob())
                .setCallback(new JobCallback<Void>() {
                    @Override
                    public void onSuccessful(Void aVoid) {
                        dismissLoadingDialog();
                        // updateThemes reads themeList as set by the request job's success
                        // listener.
                        updateThemes();
                        checkNetworkState();
                    }

                    @Override
                    public void onFailed(Void aVoid, Void aVoid2, Void aVoid3) {
                        dismissLoadingDialog();
                    }
                })
                .setFlow(format)
                .start();
    }

    private ApiJob createRequestJob() {
        // Builds the same first-page request that the initial loader uses, but runs it as a job in
        // the set.
        ApiJob<ArticleNewsThemeList> request = new ApiJob(ApiRequests.getSubscribedThemes(0, pageSize));
        request.setSuccessListener(new ApiJob.SuccessListener<ArticleNewsThemeList>() {
            @Override
            public void onSuccessful(ArticleNewsThemeList result, boolean invalidResult) {
                themeList = result;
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
     * Applies the first page held in themeList. A non-empty page is shown, and a page shorter than
     * pageSize, say 6 of 10, stops paging and marks the page COMPLETE. An empty page stops paging
     * and shows the empty view. The list is saved to the cache either way, and an empty list then
     * clears the cache.
     */
    final void updateThemes() {
        boolean update = true;
        // A null result or theme list shows the error view and leaves both the cache and the
        // paging offset unchanged.
        if (themeList == null || themeList.getThemes() == null) {
            update = false;
            showLoadingState(true);
        }
        if (update) {
            // The first page is index 0, so the next more request asks for index 1.
            pageOffset = 1;
            if (!themeList.getThemes().isEmpty()) {
                ((MySubscriptionsView) contentView).setData(themeList.getThemes());
                if (themeList.getThemes().size() < pageSize) {
                    pageableView.setHasMore(false);
                    pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
                }
            } else {
                pageableView.setHasMore(false);
                showEmptyState(true);
            }
            List<ArticleNewsTheme> themes = themeList.getThemes();
            DataRepository.getInstance().saveSubscribedThemes(themes);
            if (themes != null && themes.isEmpty()) {
                DataRepository.getInstance().clearSubscribedThemes();
            }
            ((MySubscriptionsView) contentView).setData(themes);
        }
    }

    /**
     * Chooses the final page state from the cache alone. Whether or not the network is connected,
     * a non-empty cache marks the page COMPLETE and an empty one shows the empty view.
     */
    final void checkNetworkState() {
        boolean connected = NetUtil.isNetworkConnected(this);
        List<ArticleNewsTheme> subscriptions = DataRepository.getInstance().getSubscribedThemes();
        if (connected) {
            if (subscriptions != null && !subscriptions.isEmpty()) {
                pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            } else {
                ((MySubscriptionsView) contentView).showEmptyView();
            }
        } else {
            if (subscriptions != null && !subscriptions.isEmpty()) {
                pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
            } else {
                ((MySubscriptionsView) contentView).showEmptyView();
            }
        }
    }

    @Override
    public BaseAsyncTask createInitialTask() {
        // Hides any error or empty view left by an earlier attempt before the first page is
        // fetched again.
        showLoadingState(false);
        showEmptyState(false);
        initialLoader = new cn.briletia.martin.mvp.loader.SubscribedThemesLoader(this, ApiRequests.getSubscribedThemes(0, pageSize));
        initialLoader.setShowProgress(true);
        initialLoader.setCallback(new cn.briletia.martin.task.base.AsyncTaskCallback<ArticleNewsThemeList>() {
            @Override
            public void onResult(ArticleNewsThemeList result) {
                themeList = result;
                updateThemes();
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
        // pageOffset is not reset here; only updateThemes resets it, when a first page arrives.
        moreLoader = new cn.briletia.martin.mvp.loader.SubscribedThemesLoader(this, ApiRequests.getSubscribedThemes(pageOffset, pageSize));
        // The loader is told not to show its own error; a failure refreshes the view with false
        // instead.
        moreLoader.setShowError(false);
        moreLoader.setCallback(new cn.briletia.martin.task.base.AsyncTaskCallback<ArticleNewsThemeList>() {
            @Override
            public void onResult(ArticleNewsThemeList result) {
                boolean appendData = result != null && result.getThemes() != null;
                if (appendData) {
                    // New themes are added to the list the view returns, skipping any that list
                    // already contains. For example, a shown list of [A, B] and a page of [B, C]
                    // give [A, B, C].
                    List<ArticleNewsTheme> subscriptions = ((MySubscriptionsView) contentView).getThemes();
                    for (ArticleNewsTheme theme : result.getThemes()) {
                        if (!subscriptions.contains(theme)) {
                            subscriptions.add(theme);
                        }
                    }
                    ((MySubscriptionsView) contentView).setData(subscriptions);
                    // The offset advances only after a non-null page is applied, so a null or
                    // failed page is asked for again on the next attempt.
                    pageOffset++;
                    if (result.getThemes().size() < pageSize) {
                        pageableView.setHasMore(false);
                        pageableView.getDecorator().setPageState(IPageableDecorator.PageState.COMPLETE);
                    }
                } else {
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

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                pageableView.refresh(false);
                break;
            case R.id.fl_push_permission_tip_container:
            case R.id.ll_push_permission_tip:
                // Both push tip views open the notification settings with argument 1.
                NotificationSettings.open(this, 1);
                break;
            default:
                super.onViewClick(v);
                break;
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 refreshes the push tip, code 2 also updates the tip with the current notification
        // setting, and code 3 reloads the list.
        if (requestCode == 1) {
            ((MySubscriptionsView)contentView).updatePushPermissionTip();
        }
        if (requestCode == 2) {
            ((MySubscriptionsView)contentView).updatePushPermissionTip();
            ((MySubscriptionsView)contentView).getPushPermissionTip().update(NotificationUtils.isNotificationEnabled());

        }
        if (requestCode == 3) {
            pageableView.refresh(true);
        }
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        // Pairs with the registration in onPresenterCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onArticleNewsThemeChange(ArticleThemeChangedEvent event) {
        // Updates the shown list from one theme's new state, matching entries by theme id. A
        // matched theme that is no longer subscribed is removed through the view, and the method
        // returns before setData. A matched theme that is still subscribed is replaced by the
        // event's object. An unmatched subscribed theme goes first, so a shown list of [5, 8] with
        // theme 9 subscribing becomes [9, 5, 8]. An unmatched unsubscribed theme leaves the list
        // as it was.
        if (event != null && event.article != null) {
            ((MySubscriptionsView) contentView).updatePushPermissionTip();
            List<ArticleNewsTheme> themeList = ((MySubscriptionsView) contentView).getThemes();
            List<ArticleNewsTheme> updated = new ArrayList<>();
            boolean changed = false;
            for (ArticleNewsTheme val : themeList) {
                if (val.getTheme_id() == event.article.getTheme_id()) {
                    if (!event.article.isSubscribing()) {
                        ((MySubscriptionsView) contentView).removeTheme(val);
                        return;
                    } else {
                        updated.add(event.article);
                        changed = true;
                    }
                } else {
                    updated.add(val);
                }
            }
            if (!changed && event.article.isSubscribing()) {
                updated.add(0, event.article);
            }
            ((MySubscriptionsView) contentView).setData(updated);
        }
    }
}

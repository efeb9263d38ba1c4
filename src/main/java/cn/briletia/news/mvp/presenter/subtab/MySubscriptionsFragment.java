/*
 * Lists the themes the user subscribes to and handles its own paging as the PageLoader callback.
 * When the view is created, it shows cached themes and refreshes the loader. If there is no cache,
 * it runs loadSubscriptions instead, which puts pending sync jobs and the first-page request into
 * one JobSet under a loading dialog. The first-page job and the reload task both end in
 * showThemes, which sets page to 1 and updates the view and the manager's theme cache. Append
 * tasks request the page held in page and advance it. Theme-change events patch the list in place,
 * and activity results refresh subscribe visibility, the push setting or the whole list.
 */
package cn.briletia.news.mvp.presenter.subtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.FileUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsThemeList;
import cn.briletia.news.mvp.view.lists.ThemeSubscriptionView;
import app.article.theme.ArticleSyncTask;
import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsThemeWrapper;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MySubscriptionsFragment
        extends RewriteLifecycleFragment<ThemeSubscriptionView>
        implements PageLoader.PageLoaderCallback {
    /**
     * The tasks are kept in fields so each listener reads its data from the same task it belongs
     * to.
     */
    private ArticleSyncTask<ArticleNewsThemeList> reloadTask;
    private ArticleSyncTask<ArticleNewsThemeList> appendTask;
    /**
     * Latest response from the first-page job, the reload task or the append task; any of them
     * overwrites it.
     */
    private ArticleNewsThemeList themeList;
    /**
     * Set only when the cache holds no subscribed themes, and then it selects the full job-set
     * load over a plain refresh.
     */
    private boolean needsRefresh;
    private LoadingDialog loadingDialog;
    private final int pageSize = 10;
    /**
     * Index of the next page to request: 0 before any load, set to 1 by showThemes and raised by 1
     * after each successful append. For example, the first page at 0 sets page to 1, the append at
     * 1 sets it to 2, and so on.
     */
    private int page = 0;
    private PageLoader pageableView;

    private ApiJob buildFirstPageRequest() {
        // The first page is always index 0; success stores the list and shows it, and any error
        // falls back to the cache.
        ApiJob job = new ApiJob(ApiRequests.getSubscribingThemes(0, pageSize));

        job.onSuccess(new Action1<ArticleNewsThemeList>() {
            @Override
            public void call(ArticleNewsThemeList themeList) {
                MySubscriptionsFragment.this.themeList = themeList;
                showThemes();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onLoadFailed();
            }
        });

        return job;
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A null result or theme list shows the error view. An empty list disables load-more and shows
     * the empty view, and also clears the cached subscriptions so stale themes don't reappear.
     */
    private void showThemes() {
        if (themeList == null || themeList.getThemes() == null) {
            showEmptyState(true);
            return;
        }
        // The first page has loaded, so the next append asks for page 1.
        page = 1;
        if (!themeList.getThemes().isEmpty()) {
            mvpView.setThemes(themeList.getThemes());
            // Fewer themes than pageSize, such as 4 against 10, means there is no further page, so
            // load-more is disabled and the loader is marked complete.
            if (themeList.getThemes().size() < pageSize) {
                pageableView.setHasMore(false);
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            pageableView.setHasMore(false);
            showLoadMoreState(true);
        }
        List<ArticleNewsTheme> synchronizedList = themeList.getThemes();
        // The whole first page goes into the manager's cache, and an empty page then clears that
        // cache.
        ArticleNewsManager.getInstance().addSubscribedThemes(synchronizedList);
        if (synchronizedList != null && synchronizedList.isEmpty())
            ArticleNewsManager.getInstance().clearSubscribedThemes();
        mvpView.setThemes(synchronizedList);
    }

    private void onLoadFailed() {
        // An empty or null cache shows the empty view; otherwise the cached themes stay visible
        // and paging is marked complete.
        boolean isConnected = NetUtil.isNetworkConnected(getActivity());

        List<ArticleNewsTheme> cachedThemes = ArticleNewsManager.getInstance().getSubscribedThemeList();

        if (isConnected) {
            if (cachedThemes == null || cachedThemes.isEmpty()) {
                mvpView.showEmptyView();
            } else {
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        } else {
            if (cachedThemes == null || cachedThemes.isEmpty()) {
                mvpView.showEmptyView();
            } else {
                pageableView.getPageable().setState(IPageableDecorator.PageState.COMPLETE);
            }
        }
    }

    @Override
    public ApiTask createReloadPageTask() {
        // Both the error view and the empty view are cleared before the reload begins.
        showEmptyState(false);
        showLoadMoreState(false);
        reloadTask = new ArticleSyncTask<>(getActivity(), ApiRequests.getSubscribingThemes(0, pageSize));
        reloadTask.setShowLoading(true);
        reloadTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                themeList = reloadTask.getData();
                showThemes();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                onLoadFailed();
                // If themes loaded earlier are still held, the task's error message is switched
                // off.
                if (themeList != null) {
                    reloadTask.setShowErrorMessage(false);
                }
            }
        });
        return reloadTask;
    }

    private void loadSubscriptions() {
        // Mirrors the base presenter's first-page flow: pending sync jobs are combined with the
        // first-page request, and the order expression is set only for one or two pending jobs.
        List<ApiJob> jobs = ArticleNewsManager.getInstance().buildPendingSyncTasks();
        // pending sync jobs run before the first page request
        String orderExpression = "";
        if (jobs != null && jobs.size() == 1) {
            orderExpression = "A>B";
        } else if (jobs != null && jobs.size() == 2) {
            orderExpression = "(A|B)>C";
        }

        JobSet set = JobSet.create();
        // A null job list is treated as no jobs.
        for (int i = 0; i < (jobs == null ? 0 : jobs.size()); i++) {
            set.add(jobs.get(i));
        }

        // Unlike the base presenter, the dialog is raised before the set executes rather than from
        // a start callback; the completion callback closes it.
        showLoadingDialog();
        set.add(buildFirstPageRequest())
                .setCallback(new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        dismissLoading();
                    }
                }).setOrderExpression(orderExpression)
                .execute();
    }

    private void showLoadMoreState(boolean state) {
        // Despite its name, this toggles the empty view.
        if (state) {
            mvpView.showEmptyView();
        } else {
            mvpView.hideEmptyView();
        }
    }

    private void showEmptyState(boolean state) {
        // Despite its name, this toggles the error view, showing it with a fixed message.
        if (state) {
            mvpView.showErrorView("哎呀，数据居然不见了？快重新试试吧");
        } else {
            mvpView.hideErrorView();
        }
    }

    @Override
    public ApiTask createAppendPageTask() {
        // The request uses the current page index, not a running item count as the favorites tab
        // does.
        appendTask = new ArticleSyncTask<>(getActivity(), ApiRequests.getSubscribingThemes(page, pageSize));
        appendTask.setNeedSync(false);
        appendTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                themeList = appendTask.getData();
                if (themeList != null && themeList.getThemes() != null) {
                    // page advances on any non-null response, including an empty one.
                    page += 1;

                    if (!themeList.getThemes().isEmpty()) {
                        mvpView.appendThemes(themeList.getThemes());

                        // A short page, such as 6 themes against 10, ends paging after it has been
                        // appended.
                        if (themeList.getThemes().size() < pageSize) {
                            pageableView.setHasMore(false);
                        }
                    } else {
                        pageableView.setHasMore(false);
                    }

                    // Appended themes are added to the manager's cache as well.
                    ArticleNewsManager.getInstance().putSubscribedThemes(themeList.getThemes(), true);
                }
            }

            // Failures are ignored; page is unchanged, so the next append asks for the same page
            // again.
            @Override
            public void onFail(BaseTask task, Object result) {

            }
        });

        return appendTask;
    }


    @Override
    public void _onViewCreated(View mainView, Bundle savedInstanceState) {
        super._onViewCreated(mainView, savedInstanceState);
        // The page loader must exist before any load runs, because showThemes and onLoadFailed use
        // it.
        pageableView = mvpView.createPageHelper(this);
        mvpView.setActionListener(this);

        // Registers for theme-change events; _onDestroy unregisters the same instance.
        EventBus.getDefault().register(this);

        List<ArticleNewsTheme> subscribedTheme = ArticleNewsManager.getInstance().getSubscribedThemeList();
        if (subscribedTheme == null || subscribedTheme.isEmpty()) {
            needsRefresh = true;
        } else {
            mvpView.setThemes(subscribedTheme);
        }

        // With no cache, the full job set runs under the dialog; otherwise the cached themes stay
        // on screen while the page loader refreshes.
        if (needsRefresh) {
            loadSubscriptions();
        } else {
            pageableView.refresh(true);
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.view_loading_net_error:
            case R.id.action:
                // The network-error view and the action button both open the system network
                // settings with request code 1; the retry button refreshes the loader instead.
                FileUtils.openNetworkSettings(getActivity(), 1);
                break;
            case R.id.tv_network_error_retry:
                pageableView.refresh(false);
                break;
            default:
                super.onViewClick(view);
                break;
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity());

        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // The manager's load job is the only initialization job.
        return JobSet.create()
                .add(ArticleNewsManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Unregistering here matches the registration in _onViewCreated, so later events no longer
        // reach this fragment.
        EventBus.getDefault().unregister(this);
        dismissLoading();
    }

    @Override
    public void _onResume() {
        super._onResume();

        SensorsTracker.create("oldDriverVisit")
                .putString(AnalyticsEventKeys.OldDriver.visitMode, "我的订阅页浏览")
                .send();
    }

    @Override
    public ThemeSubscriptionView createView() {
        return new ThemeSubscriptionView(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 refreshes subscribe visibility. Code 2 does the same and also syncs the
        // adapter's push flag with the current notification permission. Code 3 refreshes the whole
        // list.
        if (requestCode == 1) {
            mvpView.updateSubscribeVisibility();
        }

        if (requestCode == 2) {
            mvpView.updateSubscribeVisibility();
            mvpView.getThemeAdapter().setAllowPush(NotificationPermissionUtils.isNotificationEnabled());
        }

        if (requestCode == 3) {
            pageableView.refresh(true);
        }
    }

    @Subscribe
    public void onArticleNewsThemeChange(ArticleNewsThemeWrapper wrapper) {
        // Events without a wrapper or a theme are ignored.
        if (wrapper == null ||
                wrapper.theme == null) return;

        mvpView.updateSubscribeVisibility();

        // replace the changed theme in place, or prepend it if it is new
        List<ArticleNewsTheme> themes = mvpView.getThemes();
        List<ArticleNewsTheme> newThemes = new ArrayList<>();
        boolean found = false;
        for (ArticleNewsTheme theme : themes) {
            // Themes are matched by their theme id.
            if (theme.getTheme_id() == wrapper.theme.getTheme_id()) {
                if (!wrapper.theme.isSubscribing()) {
                    // A matched theme that is no longer subscribed is passed to addTheme, and the
                    // method returns without rebuilding the list.
                    mvpView.addTheme(theme);
                    return;
                } else {
                    newThemes.add(wrapper.theme);
                    found = true;
                }
            } else {
                newThemes.add(theme);
            }
        }

        if (!found && wrapper.theme.isSubscribing()) {
            // For example, with [A, B] shown, a subscribed event for a new C yields [C, A, B],
            // while one for B yields [A, B'] with B' being the event's copy.
            newThemes.add(0, wrapper.theme);
        }

        mvpView.setThemes(newThemes);
    }

}

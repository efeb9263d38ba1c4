/*
 * Base for finance tab fragments. It reads the tab id, second-page flag and tab index from the
 * arguments, then loads page 1 of that tab's platforms and projects once the view exists and the
 * tab is visible. A load first runs a CacheJob, whose callback shows cached data and starts a
 * network refresh whose result replaces response. Subclasses implement showData and loadMore using
 * response, page and pageSize. pendingLoad and userVisible gate loading: pendingLoad is set on
 * view creation, cleared when a load starts and set again when the network request fails.
 */
package cn.briletia.finance.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.finance.api.FinanceApi;
import cn.briletia.finance.model.beans.PlatformAndProjectResponse;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.pageable.binder.ListLoader;

import java.util.List;

import rx.functions.Action1;

public abstract class BaseFinanceListFragment<T extends BaseView> extends RewriteLifecycleFragment<T> implements ListLoader.ConditionFilterDelegate {
    private Context context;
    protected PlatformAndProjectResponse response;
    protected int tabId;
    protected boolean isSecondPage;
    protected int tabIndex;

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        // Marks a load as owed; userVisible defaults to true, so a tab that never gets visibility
        // hints loads at once.
        pendingLoad = true;
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists loads nothing, since pendingLoad is still
        // false then; the load waits for _onViewCreated.
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    /**
     * The finance tabs' pager resumes only the tab shown and gives no visibility hints, so a tab
     * whose network refresh failed loads again when it is shown again.
     */
    @Override
    public void _onResume() {
        super._onResume();
        loadIfReady();
    }

    private boolean pendingLoad;
    private boolean userVisible = true;

    private void loadIfReady() {
        if (userVisible && pendingLoad) {
            // Cleared before loading so later visibility changes do not repeat the request unless
            // the network refresh fails.
            pendingLoad = false;
            loadData();
        }
    }

    /**
     * 先加载缓存数据
     * 再加载网络数据
     */
    private void loadData() {
        // Always asks for page 1, independent of the current page field.
        new CacheJob<PlatformAndProjectResponse>(FinanceApi.getPlatformAndProjects(tabId, 1, pageSize))//
                .setCacheCallback(new Action1<PlatformAndProjectResponse>() {
                    @Override
                    public void call(PlatformAndProjectResponse platformAndProjectResponse) {
                        // Called from both the cache callback and the cache error, so the network
                        // refresh follows whether the cache yields data or fails.
                        refreshList();
                        // A null cached value starts only the network refresh and shows nothing.
                        if (platformAndProjectResponse != null) {
                            response = platformAndProjectResponse;
                            showData();
                        }
                    }
                })//
                .onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        refreshList();
                    }
                })//
                .execute();
    }


    /**
     * Next page for loadMore; refreshList resets it to 1, and a successful first page moves it to
     * 2.
     */
    protected int page = 1;
    protected final int pageSize = 10;

    // a job list the base screens do not take
    public void registerJobs(List<Job> list) {
    }

    private void refreshList() {
        page = 1;
        new ApiJob<PlatformAndProjectResponse>(FinanceApi.getPlatformAndProjects(tabId, page, pageSize))//
                .onSuccess(new Action1<PlatformAndProjectResponse>() {
                    @Override
                    public void call(PlatformAndProjectResponse platformAndProjectResponse) {
                        if (platformAndProjectResponse != null) {
                            // Advances on any non-null response, however many items it holds.
                            page++;
                            response = platformAndProjectResponse;
                            showData();
                        }
                    }
                })//
                .onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Load again the next time the tab becomes visible.
                        pendingLoad = true;
                    }
                })//
                .execute();
    }


    /**
     * Called only after response has been set to a non-null cached or network value.
     */
    protected abstract void showData();

    @Override
    public Job refresh() {
        // No refresh job is created here.
        return null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fragment arguments are read in onAttach, which runs before view creation, so the view
        // sees these values; missing keys give 0 or false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabId = bundle.getInt("extra_tab_id");
            isSecondPage = bundle.getBoolean("is_second_page");
            tabIndex = bundle.getInt("extra_tab_index", 0);
        }
    }

}

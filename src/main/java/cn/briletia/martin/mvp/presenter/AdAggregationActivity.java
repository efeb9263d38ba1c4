/*
 * Shows an aggregation page of banners, hot services and service groups for the id passed in the
 * intent and the current city. On create it hands the adapters to the view, wires pull-to-refresh
 * to the network job and runs a JobSet holding a cached request and a network request. Both
 * results pass through updateViews: cached data is bound only when it is non-empty, while network
 * results also switch the empty or error state. lastInfo keeps the latest result for error
 * fallback and for filling groups when a tab is selected. Both jobs are cancelled in _onDestroy.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.mvp.adapter.AdBannerAdapter;
import cn.briletia.martin.mvp.adapter.HotServiceAdapter;
import cn.briletia.martin.model.beans.adaggregation.AdAggregationInfo;
import cn.briletia.martin.model.beans.adaggregation.ServiceGroup;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.view.AdAggregationView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;

import rx.functions.Action0;
import rx.functions.Action1;

import java.util.List;

public class AdAggregationActivity extends RewriteLifecycleActivity<AdAggregationView> implements OnTabSelectedListener {
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * The value is read as a string and parsed with Integer.valueOf, so a missing or non-numeric
     * extra throws NumberFormatException in _onCreate.
     */
    public static final String EXTRA_ID = "extra_id";

    private AdBannerAdapter headerAdapter;
    private HotServiceAdapter hotServiceAdapter;

    /**
     * Created once by requestAdInfo and reused for the first load and every refresh.
     */
    private ApiJob<AdAggregationInfo> adRequest;
    private JobSet subscription;
    @Nullable
    private AdAggregationInfo lastInfo;


    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        final int id = Integer.valueOf(intent.getStringExtra(EXTRA_ID));
        // Read once, so later refreshes keep this city id even if the location changes.
        final int cityId = LocationManager2.getInstance().getCity().getId();

        headerAdapter = new AdBannerAdapter(this);
        headerAdapter.setPageName(title);
        hotServiceAdapter = new HotServiceAdapter(this);
        hotServiceAdapter.setPageName(title);
        mViewIns.setTitle(title);
        mViewIns.setBannerAdapter(headerAdapter);
        mViewIns.setModuleName(title);
        mViewIns.setHotServiceAdapter(hotServiceAdapter);
        mViewIns.setupRefresh().setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                // Goes through requestAdInfo, which cancels an unfinished run first, so only one
                // network request is active at a time.
                requestAdInfo(id, cityId).execute();
                return true;
            }
        });
        subscription = JobSet.create();
        // The cache job is added before the network job; both share the onNext path through
        // updateViews.
        subscription.add(buildInfoRequest(id, cityId))
                .add(requestAdInfo(id, cityId))
                .setOrderExpression("A+B").execute();

        trackPageBrowsing(title);
    }

    private void trackPageBrowsing(String title) {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, title)
                .send();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        TaskUtils.cancelJob(adRequest);
        TaskUtils.cancelJob(subscription);
    }

    @Override
    protected AdAggregationView getViewIns() {
        return new AdAggregationView(this);
    }

    private CacheJob<AdAggregationInfo> buildInfoRequest(int id, int cityId) {
        ApiRequest request = ApiRequests.getAdAggregation(id, cityId);
        CacheJob<AdAggregationInfo> cache = new CacheJob<>(request);
        cache.setOnNext(new Action1<AdAggregationInfo>() {
            @Override
            public void call(AdAggregationInfo info) {
                AdAggregationActivity.this.lastInfo = info;
                updateViews(info, true, false);
            }
        });

        return cache;
    }

    /**
     * The first call builds and wires the job; later calls cancel the job if it is still running
     * and stop the refresh spinner, then return the same job so the caller can execute it again.
     */
    private ApiJob<AdAggregationInfo> requestAdInfo(int id, int cityId) {
        if (adRequest == null) {
            adRequest = new ApiJob<>(ApiRequests.getAdAggregation(id, cityId));
            adRequest.setOnStart(new Action0() {
                @Override
                public void call() {
                    mViewIns.startRefresh();
                }
            }).setOnNext(new Action1<AdAggregationInfo>() {
                @Override
                public void call(AdAggregationInfo info) {
                    mViewIns.stopRefresh();
                    AdAggregationActivity.this.lastInfo = info;
                    updateViews(info, false, false);
                }
            }).setOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    // The spinner stops on every error; the view then shows the error state with
                    // either no data or the last good result, chosen by the error code.
                    mViewIns.stopRefresh();
                    // 错误码为 1000 或 999 时不再展示上次的数据
                    if (adRequest.getErrorCode() == 1000 ||
                            adRequest.getErrorCode() == 999) {
                        updateViews(null, false, true);
                    } else {
                        updateViews(lastInfo, false, true);
                    }
                }
            });
        } else if (!adRequest.isFinished()) {
            TaskUtils.cancelJob(adRequest);
            mViewIns.stopRefresh();
        }
        return adRequest;
    }

    private void bindInfo(AdAggregationInfo info) {
        if (info == null) {
            return;
        }
        headerAdapter.updateBanners(info);
        mViewIns.updateBanner(headerAdapter);
        hotServiceAdapter.updateServices(info.getHot_services());
        mViewIns.updateHotServices(info);
        mViewIns.updateGroupsVisibility(info);
        mViewIns.updateGroups(info, this);
        mViewIns.updateMoreEntry(info);
        mViewIns.updateLayoutHeight(false);
    }

    /**
     * When cacheData is true the state view is never touched, and empty data is ignored. For
     * network data, empty data calls showState(true, showError); otherwise it calls
     * showState(false, showError) and binds.
     */
    private void updateViews(@Nullable AdAggregationInfo info, boolean cacheData, boolean showError) {
        // The result counts as empty only when all three lists are empty; a single banner is
        // enough to bind.
        boolean isEmpty = info == null
                || (info.getBanners().isEmpty() && info.getHot_services().isEmpty() && info.getGroups().isEmpty());
        if (cacheData) {
            // 如果是缓存数据
            if (!isEmpty) {
                bindInfo(info);
            }
        } else {
            if (isEmpty) {
                mViewIns.showState(true, showError);
            } else {
                mViewIns.showState(false, showError);
                bindInfo(info);
            }
        }
    }

    /**
     * Fills the selected tab's group from lastInfo, with maxCount computed over all groups; it
     * returns false when no data has arrived yet or when there are no groups.
     */
    @Override
    public boolean onTabSelected(final TabItem tab) {
        if (lastInfo != null) {
            List<ServiceGroup> groups = lastInfo.getGroups();
            int maxCount = mViewIns.maxItemCount(groups);
            int position = tab.getPosition();

            if (groups != null && groups.size() > 0) {
                ServiceGroup group = groups.get(position);
                mViewIns.fillGroupItems(group, maxCount, position);
                return true;
            }
        }

        return false;
    }
}

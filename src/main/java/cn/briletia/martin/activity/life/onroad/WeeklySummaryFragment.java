/*
 * Shows one week of driving summary per page: the user's figures next to country and city figures
 * as distance bars, speed rings, time texts and a seven-row chart. Each page's summary is loaded
 * through loadWeekSummary, either from timeManager's store or, on a miss or a pull-to-refresh, by
 * one shared OnroadRouteTask whose success handler reads the store back. The store is keyed by
 * week start. Scrolling a page triggers the section animations as each section comes into view.
 * Scrolling also keeps a divider flag set for a few seconds through a shared handler callback.
 */
package cn.briletia.martin.activity.life.onroad;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummary;
import cn.briletia.martin.task.base.OnroadRouteTask;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.ColorBarView;
import cn.briletia.martin.widget.DottedRingView;
import cn.briletia.martin.widget.TimelyTextView;
import cn.briletia.martin.widget.WeeklyDrivingDataView;
import cn.briletia.martin.widget.scrollview.MonitorScrollView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Weekly page of the on-road timeline: one page per week between minTime and maxTime, page 0
 * being the anchor's week. Each page keeps its views in a SummaryViewHolder stored as the root
 * view's tag.
 */
public class WeeklySummaryFragment extends TimeScrollFragment implements ViewPager.OnPageChangeListener {

    /**
     * One task is shared by all pages. Starting a load for any page cancels the previous one, so
     * only the latest request can deliver a result.
     */
    private OnroadRouteTask summaryTask;

    /**
     * True while a summary request is in flight.
     */
    public boolean isLoading() {
        // Null before the first load. A finished or aborted task counts as idle.
        return summaryTask != null && !summaryTask.isFinished() && !summaryTask.isAborted();
    }
    /**
     * Set by scheduleDividerHide and cleared by hideDividerTask on the app handler once the delay
     * runs out.
     */
    private boolean dividerShowing = false;
    public boolean isDividerShowing() {
        return dividerShowing;
    }
    private Runnable hideDividerTask = new Runnable() {
        @Override
        public void run() {
            dividerShowing = false;
        }
    };

    /**
     * Each section's animation fires only on the scroll step in which a threshold line passes the
     * section's top while scrolling down. The line is the scroll offset plus the screen height
     * minus 220dp. Example: a 1920px screen at density 3 gives an offset of 1920 - 660 = 1260.
     * With oldt 100 and t 200, the line moves from 1360 to 1460, so a section whose top is 1400
     * starts its animation.
     */
    private void triggerAnimationsOnScroll(int l, int t, int oldl, int oldt, final SummaryViewHolder holder, long time) {
        WeeklySummary summary = timeManager.getSummary(time);
        // No summary in the store yet means there is nothing to animate. The scroll only resets
        // the divider timer once data exists.
        if (summary == null) {
            return;
        }
        if (holder == null) {
            return;
        }

        //滚动位置加上屏幕高度减去220dp
        float secondScreenTop = t + (ScreenUtils.getScreenHeight(AppContext.getContext()) - 220 * ScreenUtils.getDensity(AppContext.getContext()));
        float oldSecondScreenTop = oldt + (ScreenUtils.getScreenHeight(AppContext.getContext()) - 220 * ScreenUtils.getDensity(AppContext.getContext()));

        if (oldSecondScreenTop < holder.timeSectionView.getTop() && secondScreenTop > holder.timeSectionView.getTop()) {
            animateTimeTexts(holder, summary, true);
        }
        if (oldSecondScreenTop < holder.distanceSectionView.getTop() && secondScreenTop > holder.distanceSectionView.getTop()) {
            animateDistanceBars(holder, summary, true);
        }
        if (oldSecondScreenTop < holder.speedSectionView.getTop() && secondScreenTop > holder.speedSectionView.getTop()) {
            animateSpeedRings(holder, summary, true);
        }
        // The chart works the other way and fires when scrolling up past a point 50dp above its
        // bottom. Example: bottom 600 at density 3 gives 450. oldt 500 to t 400 crosses it.
        float thirdScreenTop = holder.drivingDataView.getBottom() - 50 * ScreenUtils.getDensity(AppContext.getContext());
        if (oldt > thirdScreenTop && t < thirdScreenTop) {
            animateDrivingChart(holder, summary, true);
        }
        // Each scroll event pushes the divider hide back to two seconds from now.
        scheduleDividerHide(2000);
    }

    /**
     * Makes sure the view has a holder in its tag, then writes the current city name with the 市
     * suffix into all three city labels.
     */
    private void bindViewHolder(View rootView) {
        if (rootView == null) {
            return;
        }
        if (!(rootView.getTag() instanceof SummaryViewHolder)) {
            rootView.setTag(new SummaryViewHolder(rootView));
        }
        String city = LocationManager2.getInstance().getCurrentCity().getName() + "市";
        SummaryViewHolder holder = (SummaryViewHolder) rootView.getTag();
        holder.userCityName.setText(city);
        holder.countryCityName.setText(city);
        holder.cityName.setText(city);
    }

    /**
     * Caches the page's child views so they are looked up once per root view instead of on every
     * update.
     */
    private class SummaryViewHolder {
        SmartRefreshLayout refreshLayout;
        private View rootView;
        WeeklyDrivingDataView drivingDataView;
        ColorBarView userDistanceBar;
        ColorBarView countryDistanceBar;
        ColorBarView cityDistanceBar;
        DottedRingView userSpeedRing;
        DottedRingView countrySpeedRing;
        DottedRingView citySpeedRing;
        TimelyTextView userDistanceText;
        TimelyTextView countryDistanceText;
        TimelyTextView cityDistanceText;
        TimelyTextView userSpeedText;
        TimelyTextView countrySpeedText;
        TimelyTextView citySpeedText;
        TimelyTextView userTimeText;
        TimelyTextView countryTimeText;
        TimelyTextView cityTimeText;
        TextView userCityName;
        TextView countryCityName;
        TextView cityName;
        private View timeSectionView;
        private View distanceSectionView;
        private View speedSectionView;
        private MonitorScrollView scrollView;

        public SummaryViewHolder(View rootView) {
            this.rootView = rootView;
            initViews();
        }

        private void initViews() {
            distanceSectionView = findView(R.id.ll_distance_section);
            timeSectionView = findView(R.id.ll_time_section);
            speedSectionView = findView(R.id.ll_speed_section);
            refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
            // Only pull-to-refresh is used, which reloads the page's week.
            refreshLayout.setEnableLoadMore(false);
            scrollView = (MonitorScrollView) findView(R.id.sv_content);
            drivingDataView = (WeeklyDrivingDataView) findView(R.id.wddv_driving_data);
            userDistanceBar = (ColorBarView) findView(R.id.cbv_user_distance);
            countryDistanceBar = (ColorBarView) findView(R.id.cbv_country_distance);
            cityDistanceBar = (ColorBarView) findView(R.id.cbv_city_distance);
            userSpeedRing = (DottedRingView) findView(R.id.drv_user_speed);
            countrySpeedRing = (DottedRingView) findView(R.id.drv_country_speed);
            citySpeedRing = (DottedRingView) findView(R.id.drv_city_speed);
            userDistanceText = (TimelyTextView) findView(R.id.ttv_user_distance);
            countryDistanceText = (TimelyTextView) findView(R.id.ttv_country_distance);
            cityDistanceText = (TimelyTextView) findView(R.id.ttv_city_distance);
            userSpeedText = (TimelyTextView) findView(R.id.ttv_user_speed);
            countrySpeedText = (TimelyTextView) findView(R.id.ttv_country_speed);
            citySpeedText = (TimelyTextView) findView(R.id.ttv_city_speed);
            userTimeText = (TimelyTextView) findView(R.id.ttv_user_time);
            countryTimeText = (TimelyTextView) findView(R.id.ttv_country_time);
            cityTimeText = (TimelyTextView) findView(R.id.ttv_city_time);
            userCityName = (TextView) findView(R.id.tv_user_city_name);
            countryCityName = (TextView) findView(R.id.tv_country_city_name);
            cityName = (TextView) findView(R.id.tv_city_name);
        }

        /**
         * Lookups are relative to rootView. When a refresh layout is passed as the root,
         * findViewById also matches that view itself.
         */
        protected View findView(int resID) {
            return rootView.findViewById(resID);
        }
    }

    @Override
    public void onClick(View view) {}

    /**
     * Bars are scaled against the largest of the three distances, so the largest bar is always
     * full. If all three are 0, every bar is empty.
     */
    private void animateDistanceBars(SummaryViewHolder holder, WeeklySummary summary, boolean animation) {
        if (holder == null || summary == null) {
            return;
        }
        // Example: user 30, country 60 and city 45 give a max of 60, so the bars are 0.5, 1.0 and
        // 0.75.
        double maxDistance = Math.max(Math.max(summary.getUser_total_distance(), summary.getCountry_total_distance()),
                summary.getCity_total_distance());
        if (maxDistance == 0) {
            // Keeps the divisions below from being 0/0, which would give NaN progress.
            maxDistance = 1;
        }
        holder.userDistanceBar.updateProgress((float) (summary.getUser_total_distance() / maxDistance), animation);
        holder.userDistanceText.updateValue(summary.getUser_total_distance(), 1, animation);
        holder.countryDistanceBar.updateProgress((float) (summary.getCountry_total_distance() / maxDistance), animation);
        holder.countryDistanceText.updateValue(summary.getCountry_total_distance(), 1, animation);
        holder.cityDistanceBar.updateProgress((float) (summary.getCity_total_distance() / maxDistance), animation);
        holder.cityDistanceText.updateValue(summary.getCity_total_distance(), 1, animation);
    }

    private void animateTimeTexts(SummaryViewHolder holder, WeeklySummary summary, boolean animation) {
        if (holder == null || summary == null) {
            return;
        }
        holder.userTimeText.updateValue(summary.getUser_total_time(), 0, animation);
        holder.countryTimeText.updateValue(summary.getCountry_total_time(), 0, animation);
        holder.cityTimeText.updateValue(summary.getCity_total_time(), 0, animation);
    }

    private void animateSpeedRings(SummaryViewHolder holder, WeeklySummary summary, boolean animation) {
        if (holder == null || summary == null) {
            return;
        }
        // Rings use a fixed 220 scale rather than the largest value. Example: 110 gives progress
        // 0.5.
        holder.userSpeedRing.setProgress((float) (summary.getUser_max_speed() / 220.0), animation);
        holder.userSpeedText.updateValue(summary.getUser_max_speed(), 0, animation);
        holder.countrySpeedRing.setProgress((float) (summary.getCountry_max_speed() / 220.0), animation);
        holder.countrySpeedText.updateValue(summary.getCountry_max_speed(), 0, animation);
        holder.citySpeedRing.setProgress((float) (summary.getCity_max_speed() / 220.0), animation);
        holder.citySpeedText.updateValue(summary.getCity_max_speed(), 0, animation);
    }

    private void animateDrivingChart(SummaryViewHolder holder, WeeklySummary summary, boolean animation) {
        if (holder == null || summary == null) {
            return;
        }
        // Each of the 7 rows holds a distance and a time. Rows beyond the shorter array stay 0,
        // and if either array is null all rows stay 0. Example: 5 distances and 7 times fill rows
        // 0 to 4.
        float[][] data = new float[7][2];
        double[] arr1 = summary.getTotal_distances();
        double[] arr2 = summary.getTotal_times();
        int min = 0;
        if (arr1 != null && arr2 != null) {
            min = Math.min(7, Math.min(arr1.length, arr2.length));
        }
        for (int i = 0; i < min; i++) {
            data[i][0] = (float) arr1[i];
            data[i][1] = (float) arr2[i];
        }
        holder.drivingDataView.setData(data, animation);
    }

    /**
     * Normalises time to its week start, which is the key of the summary store. A cached summary
     * is applied at once unless forceUpdate is set. Otherwise a network task is started, and the
     * spinner is stopped on success or failure. Callers in this class pass the page's refresh
     * layout as rootView, so the holder and lookups below are bound to that layout.
     */
    private void loadWeekSummary(final View rootView, final long time, final boolean forceUpdate) {
        if (rootView == null) {
            return;
        }
        bindViewHolder(rootView);
        View refreshLayout = rootView.findViewById(R.id.refresh_layout);
        if (!(refreshLayout instanceof SmartRefreshLayout)) {
            return;
        }

        final SmartRefreshLayout finalRefreshLayout = (SmartRefreshLayout) refreshLayout;

        final long weekStart = TimeUtils3.getWeekStart(time);
        WeeklySummary summary = timeManager.getSummary(weekStart);
        if (forceUpdate || summary == null) {
            // Cancelled before the activity check, so a detached fragment still stops the previous
            // request.
            TaskUtils.cancelTask(summaryTask);
            if (getActivity() == null) {
                return;
            }
            // The task is built with the week start, so its result lands under the same key read
            // back in onSuccess.
            summaryTask = new OnroadRouteTask(getActivity(), weekStart, 3);
            summaryTask.setTaskListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object result) {
                    // The fragment may have been detached by the time the callback runs.
                    if (getActivity() == null) {
                        return;
                    }
                    // Reads the result back from the time manager instead of using the callback
                    // result. The task is expected to have filled in the store.
                    WeeklySummary summary = timeManager.getSummary(weekStart);
                    applySummary(summary, rootView);
                    finalRefreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(BaseTask task, Object result) {
                    if (getActivity() == null) {
                        return;
                    }
                    ToastUtils.makeText(getActivity(), "网络连接失败，请稍后重试").show();
                    finalRefreshLayout.finishRefresh();
                }
            });

            summaryTask.execute();
        } else {
            applySummary(summary, rootView);
        }
    }

    /**
     * Pull-to-refresh always forces a network reload of the page's week, even if a summary is
     * cached.
     */
    private void onRefreshRequested(View rootView, long time, RefreshLayout refreshLayout) {
        loadWeekSummary(rootView, time, true);
    }

    /**
     * Removing the pending callback first means repeated calls move the deadline back instead of
     * queuing several hides.
     */
    private void scheduleDividerHide(long delay) {
        dividerShowing = true;
        AppContext.getHandler().removeCallbacks(hideDividerTask);
        AppContext.getHandler().postDelayed(hideDividerTask, delay);
    }

    /**
     * Only the chart animates here. The time, distance and speed sections are set without
     * animation, and scrolling later animates them through triggerAnimationsOnScroll.
     */
    private void applySummary(WeeklySummary summary, View rootView) {
        if (summary == null || rootView == null) {
            return;
        }
        if (!(rootView.getTag() instanceof SummaryViewHolder)) {
            rootView.setTag(new SummaryViewHolder(rootView));
        }
        SummaryViewHolder holder = (SummaryViewHolder) rootView.getTag();
        scheduleDividerHide(3000);
        animateDrivingChart(holder, summary, true);
        animateTimeTexts(holder, summary, false);
        animateDistanceBars(holder, summary, false);
        animateSpeedRings(holder, summary, false);
    }

    @Override
    protected int calcPageCount(long startTime, long endTime) {
        // The +1 counts both end weeks. A weeksBetween of 0 still gives one page.
        return TimeUtils3.weeksBetween(startTime, endTime) + 1;
    }

    @Override
    protected View createPageView(long timestamp) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.page_life_summary_weekly, null);
        // Tagging the holder here lets bindPageView find it. Without it, bindPageView returns
        // before wiring listeners.
        rootView.setTag(new SummaryViewHolder(rootView));
        return rootView;
    }

    @Override
    protected void bindPageView(View rootView, final long pageTimestamp) {
        if (rootView == null) {
            return;
        }
        if (!(rootView.getTag() instanceof SummaryViewHolder)) {
            return;
        }
        final SummaryViewHolder holder = (SummaryViewHolder) rootView.getTag();
        final SmartRefreshLayout refreshLayout = holder.refreshLayout;
        if (refreshLayout == null) {
            return;
        }
        // The lambda captures this page's timestamp, so a refresh reloads the week the page shows.
        refreshLayout.setOnRefreshListener(layout -> onRefreshRequested(rootView, pageTimestamp, layout));
        holder.scrollView.setOnScrollChangedListener(new MonitorScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Every scroll shows the top divider briefly and checks the section thresholds
                // against this page's holder.
                activity.showTopDividerMomently();
                triggerAnimationsOnScroll(l, t, oldl, oldt, holder, pageTimestamp);
            }
        });
        // Pages built while the fragment is hidden do not load anything here. They are loaded
        // later through bindCenterView.
        if (isShown) {
            loadWeekSummary(refreshLayout, pageTimestamp, false);
        }
    }

    @Override
    protected boolean isValidDate(long time) {
        // The range is widened to whole weeks, from the start of minTime's week to the end of
        // maxTime's week.
        long startWeek = TimeUtils3.getWeekStart(minTime);
        long anchorWeek = TimeUtils3.getWeekEnd(maxTime);
        return time >= startWeek && time <= anchorWeek;
    }

    @Override
    protected int getPageIndex(long time) {
        // The index counts weeks back from the anchor, so the anchor week is page 0. This is the
        // reverse of getPageDate.
        return TimeUtils3.weeksBetween(time, maxTime);
    }

    @Override
    protected long getPageDate(int pageIndex) {
        // Example: page 2 goes two weeks back from maxTime and then to that week's start, matching
        // index 2 from getPageIndex.
        return TimeUtils3.getWeekStart(TimeUtils3.addWeeks(maxTime, -pageIndex));
    }

    @Override
    protected void bindCenterView(View pageView, long pageTimestamp) {
        // Pages without a refresh layout are skipped, because loadWeekSummary needs it as its
        // root.
        if (pageView == null || pageView.findViewById(R.id.refresh_layout) == null) {
            return;
        }
        SmartRefreshLayout refreshLayout = pageView.findViewById(R.id.refresh_layout);
        Logger.debug("##########initPage: " + Logger.formatTime(pageTimestamp));
        loadWeekSummary(refreshLayout, pageTimestamp, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request after the fragment is torn down.
        TaskUtils.cancelTask(summaryTask);
    }
}

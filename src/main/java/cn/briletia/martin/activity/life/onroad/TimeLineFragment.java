/*
 * Shows one scrollable page per day of driving history, each page a ListView backed by a
 * TimelineAdapter kept in adapters. When a page is bound, the day's cached RouteByDay from
 * timeManager is shown first. The first bind after view creation and each pull-to-refresh also run
 * a TimedSyncTask, whose result is rebound through updateDay. While a sync runs, startAutoRefresh
 * marks the adapter as animating and posts a per-day runnable that clears the mark after 30
 * seconds, and stopAutoRefresh clears it sooner when the task ends. Edits made in the detail and
 * dialog screens come back through onActivityResult and are applied to the current day's route,
 * saved locally and followed by an OnroadRouteTask.
 */
package cn.briletia.martin.activity.life.onroad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.animation.AnimationHelper;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.json.Location;
import cn.briletia.martin.model.beans.life.onroad.RouteByDay;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.SegmentEndPoint;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.task.base.OnroadRouteTask;
import cn.briletia.martin.task.base.TimedSyncTask;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.RingView;
import cn.briletia.violation.util.VehicleUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLineFragment extends TimeScrollFragment implements ViewPager.OnPageChangeListener, PowerSettings.RouteChangeListener, View.OnClickListener {
    /**
     * Loaded once and shared by every page's summary row, so all refreshing lines run the same
     * animation instance.
     */
    private Animation slideAnimation;
    /**
     * False until the first page bind after onCreateView has started an online sync. While it is
     * false, loadRoutes skips re-showing the cache, because bindPageView has just done so.
     */
    private boolean loaded;
    /**
     * Passed to every startActivityForResult here; results arrive in onActivityResult, which looks
     * only at the result code.
     */
    public static int requestCode = 1;
    /**
     * Keyed by the page time from bindPageView, which is a day start because getPageDate always
     * returns one.
     */
    private Map<Long, TimelineAdapter> adapters = new HashMap<>();
    /**
     * Drawables by resource id, so recycled segment rows reuse one loaded Drawable instead of
     * loading it again on every getView.
     */
    private SparseArray<Drawable> drawableCache = new SparseArray<>();
    /**
     * One runnable per day start. Keeping the same instance is what lets stopAutoRefresh remove
     * the callback that startAutoRefresh posted.
     */
    private Map<Long, Runnable> refreshRunnables = new HashMap<>();

    /**
     * One decimal place, for example 3.26 km gives "3.3".
     */
    private String formatDistance(double d) {
        return new DecimalFormat("0.0").format(d);
    }

    /**
     * Creates the day's runnable on first request and returns the stored one afterwards. When it
     * runs, the 30-second timeout has passed, so it clears the animating flag and redraws that
     * day's list.
     */
    private Runnable getRefreshRunnable(final long time) {
        if (refreshRunnables.get(time) == null) {
            refreshRunnables.put(time, new Runnable() {
                @Override
                public void run() {
                    // Expects an adapter to be registered for this day; nothing in this class
                    // removes entries from adapters.
                    adapters.get(time).setAnimating(false);
                    adapters.get(time).notifyDataSetChanged();
                }
            });
        }
        return refreshRunnables.get(time);
    }

    /**
     * Looks the id up in drawableCache, and on a miss loads the drawable and stores it.
     */
    private Drawable getCachedDrawable(int resourceId) {
        Drawable drawable = drawableCache.get(resourceId);
        if (drawable == null) {
            drawable = getResources().getDrawable(resourceId);
            drawableCache.put(resourceId, drawable);
        }
        return drawable;
    }

    /**
     * Lazy: the animation is loaded and configured through AnimationHelper only when the first
     * summary row needs it.
     */
    private Animation getSlideAnimation() {
        if (slideAnimation == null) {
            slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.refreshing_view);
            AnimationHelper.applyAnimation(slideAnimation, 10);
        }
        return slideAnimation;
    }

    private void updateDay(RouteByDay route) {
        updateDayView(route, false);
    }

    /**
     * Applies a route to the page showing its day. A route whose day has no adapter yet is
     * dropped, and with compareToday set only a route for today passes.
     */
    private void updateDayView(RouteByDay route, boolean compareToday) {
        if (route == null) return;
        if (compareToday && !TimeUtils3.isSameDay(route.getTime(), System.currentTimeMillis()))
            return;
        long dayStart = TimeUtils3.getDayStart(route.getTime());
        TimelineAdapter adapter = adapters.get(dayStart);
        if (adapter == null) {
            return;
        }
        // bindRoute returns true for any non-null route, so the list is redrawn after every bind.
        if (adapter.bindRoute(route))
            adapter.notifyDataSetChanged();
    }

    /**
     * 读取本地数据，然后刷新列表项
     */
    private void loadDay(long time, boolean onlineMode) {
        loadRoutes(time, onlineMode, false, null);
    }

    /**
     * With onlineMode false and a cached day, only the cache is shown. Otherwise a sync is started
     * for this single day, optionally tied to a pull-to-refresh layout, and the refreshing
     * animation runs until success, failure or the 30-second timeout.
     */
    private void loadRoutes(final long time, boolean onlineMode, boolean showLoadingDialog, final SmartRefreshLayout refreshLayout) {
        final long dayStart = TimeUtils3.getDayStart(time);
        // May be null when nothing is cached for the day; updateDay ignores a null route.
        RouteByDay routeByDay = timeManager.getDay(dayStart);
        if (!onlineMode && routeByDay != null) {
            updateDay(routeByDay);
        } else {
            final TimedSyncTask task = new TimedSyncTask(activity, time, time, 3, showLoadingDialog);
            task.setListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask baseTask, Object data) {
                    // An empty result returns before stopAutoRefresh, so the cached view and the
                    // animation stay until the posted timeout runnable ends it.
                    RouteByDay day = task.getFirstRoute();
                    if (day == null)
                        return;
                    updateDay(day);
                    stopAutoRefresh(dayStart);
                    // The shake count is refreshed only for today, and only when the host is
                    // TimeLineActivity.
                    if (TimeUtils3.isSameDay(time, System.currentTimeMillis()) && activity != null && activity instanceof TimeLineActivity) {
                        ((TimeLineActivity) activity).initShakeNum(time);
                    }
                }

                @Override
                public void onFailure(BaseTask baseTask, Object data) {
                    ToastUtils.makeText(activity, "获取轨迹数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    stopAutoRefresh(dayStart);
                }
            });
            if (refreshLayout != null) {
                VehicleUtils.bindRefreshLayout(task, refreshLayout);
            }
            task.execute();
            // After the first bind, the cached copy is shown at once while the sync runs; on the
            // first bind, bindPageView has already shown it through loadDay.
            if (loaded) {
                updateDay(routeByDay);
            }
            // Shows the refreshing line on the day's summary row. Either task callback, or the
            // posted runnable, hides it again.
            startAutoRefresh(dayStart);
        }
    }

    /**
     * Checks only the GPS provider; other location providers do not count as enabled here.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requires an adapter already registered for dayStart. Posts the day's timeout runnable 30
     * seconds ahead and redraws the list so the summary row shows the refreshing line.
     */
    public void startAutoRefresh(long dayStart) {
        Runnable refreshRunnable = getRefreshRunnable(dayStart);
        if (refreshRunnable == null)
            return;
        AppContext.getHandler().postDelayed(refreshRunnable, 30 * 1000);
        adapters.get(dayStart).setAnimating(true);
        adapters.get(dayStart).notifyDataSetChanged();
    }

    @Override
    protected int calcPageCount(long startTime, long endTime) {
        // The +1 makes the count inclusive, so both the start day and the end day get a page.
        return TimeUtils3.daysBetween(endTime, startTime) + 1;
    }

    @Override
    protected View createPageView(long time) {
        // Builds the page skeleton only; the adapter and data are attached later in bindPageView.
        View pageView = activity.getLayoutInflater().inflate(R.layout.view_time_line_page, null);
        ListView listView = pageView.findViewById(R.id.lv_timeline);
        listView.setDividerHeight(0);
        // The footer and the map header are added before setAdapter in bindPageView, because older
        // ListView versions reject headers and footers added after the adapter is set.
        listView.addFooterView(
                activity.getLayoutInflater().inflate(R.layout.padding_12dp, null));
        View v = activity.getLayoutInflater().inflate(R.layout.view_time_line_map, null);
        // Clicks on the map header go to this fragment's onClick.
        v.setOnClickListener(TimeLineFragment.this);
        listView.addHeaderView(v);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Shows the top divider briefly only when the user starts dragging, not while a
                // fling settles.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL
                        ) {
                    activity.showTopDividerMomently();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return pageView;
    }

    @Override
    protected void bindPageView(View view, long time) {
        // Nothing to bind if the page view lacks the timeline list.
        if (view == null || view.findViewById(R.id.lv_timeline) == null)
            return;
        ListView listView = view.findViewById(R.id.lv_timeline);
        listView.setSelector(android.R.color.transparent);
        TimelineAdapter adapter = null;
        // Reuses the day's adapter across rebinds, so its route and animating flag survive when
        // the pager recreates the page.
        if ((adapter = adapters.get(time)) == null) {
            adapter = new TimelineAdapter(time);
            adapters.put(time, adapter);
        }
        listView.setAdapter(adapter);
        boolean isToday = TimeUtils3.isSameDay(time, System.currentTimeMillis());
        // The back-to-today control sits in the map header inside the list, so it is looked up
        // through the list view and hidden on today's page.
        if (isToday)
            listView.findViewById(R.id.tv_backtotoday).setVisibility(View.GONE);
        else
            listView.findViewById(R.id.tv_backtotoday).setVisibility(View.VISIBLE);
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull always goes online and shows a loading dialog; the layout is passed so
                // the task can be bound to it.
                loadRoutes(time, true, true, (SmartRefreshLayout) refreshLayout);
            }
        });
        // Shows the cached day at once, if there is one.
        loadDay(time, false);
        // Only the first page bound after the view is created also syncs online; other pages rely
        // on the cache until they are pulled.
        if (!loaded) {
            adapters.get(time).setAnimating(true);
            loadRoutes(time, true, true, null);
            loaded = true;
        }
    }

    @Override
    protected void bindCenterView(View view, long time) {
    }

    @Override
    protected boolean isValidDate(long time) {
        // Accepts times from the start of minTime's day through maxTime itself, so an earlier hour
        // on the first day is still valid.
        return time >= TimeUtils3.getDayStart(minTime) && time <= maxTime;
    }

    @Override
    protected int getPageIndex(long time) {
        // Index 0 is the day of maxTime, and the index grows going back in time.
        return TimeUtils3.daysBetween(maxTime, time);
    }

    @Override
    protected long getPageDate(int index) {
        // Inverse of getPageIndex: index 2 is two days before maxTime, rounded to that day's
        // start.
        long time = TimeUtils3.addDays(maxTime, -index);
        return TimeUtils3.getDayStart(time);
    }

    /**
     * Result code 31 carries a segment that was edited or deleted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A result with no data is ignored whatever its code.
        if (data == null)
            return;
        if (resultCode == 31) {
            onSegmentEdited(data);
        }
    }

    @Override
    public void onClick(View view) {
        // Both ids belong to views inside the list rows or header that register this fragment as
        // their click listener.
        switch (view.getId()) {
            case R.id.tv_backtotoday:
                AnalyticsHelper.addEvent(activity, "ONROAD_BACK_TO_TODAY");
                // Today is page 0, the day of maxTime.
                setDateAndAnimate(maxTime, true);

                break;
            case R.id.tv_help:

                // Reached from the help link that the location row shows when GPS is off.
                RedirectUtils.openUrl(activity, "http://u.links.example/7i", "help_title", 1);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting loaded here makes the first bind of a recreated view sync online again.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loaded = false;
        return view;
    }

    /**
     * Applies an edit to the day currently shown, which is not necessarily the segment's own day.
     * Only results flagged is_data_changed are applied. The edited segment is matched by
     * segment_id and then removed or replaced in place.
     */
    public void onSegmentEdited(Intent data) {
        if (data == null)
            return;
        boolean isValuedChanged = data.getBooleanExtra("is_data_changed", false);
        if (!isValuedChanged) {
            return;
        }
        boolean isDelete = data.getBooleanExtra("EXTRA_DELETE_SEG", false);
        Segment segment = (Segment) data.getSerializableExtra("segment");
        int segment_id = segment.getSegment_id();
        // Requires that the current page's adapter already has a route bound, since its route and
        // segment list are used directly.
        long dayStart = TimeUtils3.getDayStart(getCurrentDate());
        TimelineAdapter adapter = adapters.get(dayStart);
        RouteByDay route = adapter.route;
        List<Segment> segments = route.getSegments();
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getSegment_id() == segment_id) {
                if (isDelete)
                    segments.remove(i);
                else
                    segments.set(i, segment);
                // Only the first segment with a matching id is changed.
                break;
            }
        }
        route.setSegments(segments);
        if (isDelete) {
            // Only a delete changes the day totals: the segment's distance and its duration are
            // subtracted. The duration uses start and end times scaled from seconds to
            // milliseconds and is taken in minutes, with 0.5 added before the cast to long.
            route.distance -= segment.getDistance();
            route.total_time -= (double) (long) (TimeUtils3.minutesBetween(
                    segment.getStart_time() * 1000l, segment.getEnd_time() * 1000l) + 0.5d);
            // The cached day is removed before saveDay stores the edited route in its place.
            timeManager.removeDay(dayStart);
        }
        timeManager.saveDay(route);
        adapter.bindRoute(route);
        adapter.notifyDataSetChanged();
        // Runs an OnroadRouteTask for just this day, with no loading indicator and no listener;
        // the local view has already been updated.
        final OnroadRouteTask updateRouteTask = new OnroadRouteTask(activity, dayStart, dayStart);
        updateRouteTask.setShowLoading(false);
        updateRouteTask.execute();
    }

    /**
     * Cancels the day's pending timeout and clears the refreshing line at once. Like
     * startAutoRefresh, it needs the day's adapter in the map.
     */
    public void stopAutoRefresh(long dayStart) {
        Runnable refreshRunnable = getRefreshRunnable(dayStart);
        if (refreshRunnable == null)
            return;
        AppContext.getHandler().removeCallbacks(refreshRunnable);
        adapters.get(dayStart).setAnimating(false);
        adapters.get(dayStart).notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Rows are: position 0 the day summary, position 1 the location row when showHeader is set,
     * then one row per entry of items. For two car segments, items holds start point, segment, end
     * point, spacer, start point, segment, end point, so getCount is 9 with the header and 8
     * without.
     */
    private class TimelineAdapter extends BaseAdapter {

        private boolean showHeader;
        private List<Segment> items = new ArrayList<>();
        private RouteByDay route;
        private long date;

        /**
         * Orders by start time descending, so the latest trip is listed first.
         */
        public final Comparator<Segment> startTimeOrder = new Comparator<Segment>() {
            @Override
            public int compare(Segment s1, Segment s2) {
                return s2.getStart_time() - s1.getStart_time();
            }
        };

        private boolean animating;

        private double distance;
        private double totalTime;
        private double oil;
        /**
         * getItemViewType returns only the values 0 to 4, matching the count of 5 from
         * getViewTypeCount; spacer rows use typeFooter.
         */
        private final int typeSummary = 0;
        private final int typeHeader = 1;
        private final int typeSegment = 2;
        private final int typeEndPoint = 3;
        private final int typeFooter = 4;
        private final int typeLocation = 5;

        public TimelineAdapter(long date) {
            this.date = date;
            animating = false;
        }

        /**
         * Reuses a recycled row when one is given; the ListView passes only rows of the same view
         * type, so the layout matches.
         */
        private View inflateIfNeeded(int resId, View convertView) {
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(resId, null);
            }
            return view;
        }

        /**
         * Maps a list position to an entry of items by skipping the summary row and, if shown, the
         * location row: with the header, position 2 is items[0]. Returns null past the end or when
         * items is empty.
         */
        private Segment getSegmentAt(int pos) {
            if (items.isEmpty())
                return null;
            else {
                pos -= showHeader ? 2 : 1;
                if (pos >= items.size())
                    return null;
                else
                    return items.get(pos);
            }
        }

        /**
         * Sorts the given list in place, newest first, and skips segments that are not in Car
         * mode. Each kept segment adds its start point, itself and its end point. An Off-mode
         * spacer goes between consecutive segments but not before the first.
         */
        private void buildItems(List<Segment> segs) {
            items.clear();
            if (segs == null) {
                return;
            }
            Collections.sort(segs, startTimeOrder);
            boolean firstItem = true;
            for (Segment s : segs) {
                if (s == null)
                    continue;
                if (TransMode.Car.getValue() != (s.getMode()) || TransMode.Bus.getValue() == (s.getMode())) {
                    continue;
                }
                if (!firstItem) {
                    Segment invisibleHalfEndPoint = new Segment();
                    // The Off mode makes getItemViewType treat this spacer as typeFooter, so it
                    // renders as an empty row.
                    invisibleHalfEndPoint.setMode(TransMode.Off.getValue());
                    items.add(invisibleHalfEndPoint);
                }
                firstItem = false;
                items.add(new SegmentEndPoint(s, false));
                items.add(s);
                items.add(new SegmentEndPoint(s, true));
            }
        }

        /**
         * Renders a start or end point. A position that does not hold a SegmentEndPoint gets the
         * bare row.
         */
        public View getEndPointView(final int position, View convertView, ViewGroup parent) {
            View view = inflateIfNeeded(R.layout.item_timeline_segment_addr, convertView);
            final Segment s = getSegmentAt(position);
            if (!(s instanceof SegmentEndPoint))
                return view;
            final SegmentEndPoint endPoint = (SegmentEndPoint) s;
            final Segment owner = endPoint.mSegment;

            view.findViewById(R.id.tv_addr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (owner == null)
                        return;
                    Location location = endPoint.isStartPoint ? owner.getStart_point() : owner.getEnd_point();
                    // Editing needs an existing address for the chosen end; otherwise the user is
                    // told, and no dialog opens.
                    if (location == null || location.getAddress() == null || location.getAddress().length() == 0) {
                        ToastUtils.makeText(activity, "获取地址信息出错，无法编辑！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AnalyticsHelper.addEvent(activity, "ONROAD_TIMELINE_EDIT_ADDRESS");
                    Intent intent = new Intent(activity, UpdateAddrDialog.class);
                    intent.putExtra("segment", owner);
                    intent.putExtra("is_start_point", endPoint.isStartPoint);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The dialog's result comes back to this fragment's onActivityResult.
                    startActivityForResult(intent, requestCode);
                    activity.overridePendingTransition(R.anim.slide_bottom_in, 0);
                }
            });

            ImageView icon = view.findViewById(R.id.iv_addr_icon);
            icon.setImageResource(endPoint.getIconId());
            TextView positionView = view.findViewById(R.id.tv_addr);
            positionView.setText(endPoint.getAddress());
            TextView timeView = view.findViewById(R.id.tv_route_time);
            timeView.setText(endPoint.getTime());

            return view;
        }

        public View getSegmentView(final int position, View convertView, ViewGroup parent) {
            final View view = inflateIfNeeded(R.layout.item_timeline_segment, convertView);
            final Segment s = getSegmentAt(position);
            // Click listeners are set before the null check, so a recycled row never keeps a
            // listener for another segment. With no segment, they do nothing.
            view.findViewById(R.id.ll_segment_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (s == null)
                        return;
                    Intent intent = new Intent(activity, DrivingDetailsActivity.class);
                    intent.putExtra("EXTRA_DETAILS_DATE", date);
                    intent.putExtra("segment", s);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, requestCode);
                    AnalyticsHelper.addEvent(activity, "ONROAD_TO_DETAIL");
                }
            });
            view.findViewById(R.id.iv_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (s == null)
                        return;
                    Intent intent = new Intent(activity, UpdateModeDialog.class);
                    intent.putExtra("segment", s);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, requestCode);
                    activity.overridePendingTransition(R.anim.slide_bottom_in, 0);
                    AnalyticsHelper.addEvent(activity, "ONROAD_CHANGE_METHOD");
                }
            });

            if (s == null)
                return view;

            TransMode segmentMode = TransMode.findByValue(s.getMode());
            ImageView imageView = view.findViewById(R.id.iv_mode);
            // Any mode other than Car is drawn with the walking icon.
            imageView.setImageResource(TransMode.Car.equals(segmentMode) ? R.drawable.ic_segment_car : R.drawable.ic_segment_walking);


            // The like icon marks a Car segment and the dislike icon every other mode.
            int modifyResId = TransMode.Car.equals(segmentMode) ? R.drawable.ic_like_menu : R.drawable.ic_dislike_menu;
            ((ImageView) view.findViewById(R.id.iv_modify)).setImageDrawable(getCachedDrawable(modifyResId));

            TextView timeView = ((TextView) view.findViewById(R.id.tv_time));
            TextView mileageView = ((TextView) view.findViewById(R.id.tv_mileage));
            TextView speedView = ((TextView) view.findViewById(R.id.tv_speed));
            TextView oilView = ((TextView) view.findViewById(R.id.tv_oil_consumption));
            RingView ringView = view.findViewById(R.id.ring_view);

            // Segment times are in seconds and are scaled to milliseconds for the formatter.
            String timeStr = TimeUtils.formatDurationMinutes(s.getEnd_time() * 1000l, s.getStart_time() * 1000l);
            String distStr = formatDistance(s.getDistance());

            timeView.setText("耗　时 " + timeStr);
            mileageView.setText("里　程 " + distStr + "km");
            speedView.setText("最高速 " + (int) s.getMax_speed() + "km/h");
            oilView.setText("" + (int) s.getOil_wear());
            // Fills the ring by oil wear against a cap of 99.
            ringView.setProgress(calcRatio(99, (int) s.getOil_wear()));
            return view;
        }

        /**
         * Clamps value to max before dividing: calcRatio(99, 50) is about 0.505, and calcRatio(99,
         * 150) is 1.0.
         */
        private float calcRatio(int max, int value) {
            value = value > max ? max : value;
            return value * 1f / max;
        }

        /**
         * Shows the day totals stored by bindRoute; time is rounded to whole minutes, and oil is
         * truncated to an integer.
         */
        public View getSummaryView(int position, View convertView, ViewGroup parent) {
            View view = inflateIfNeeded(R.layout.item_route_day_summary, convertView);
            TextView mileageView = view.findViewById(R.id.tv_day_mileage);
            TextView kmView = view.findViewById(R.id.tv_km);
            TextView timeView = view.findViewById(R.id.tv_day_time);
            TextView minView = view.findViewById(R.id.tv_min);
            TextView oilView = view.findViewById(R.id.tv_day_oil);

            mileageView.setText(formatDistance(distance));
            kmView.setText("km");
            timeView.setText("" + Math.round(totalTime));
            minView.setText("min");
            oilView.setText("" + (int) oil);

            View refreshingLine = view.findViewById(R.id.view_refreshing);
            if (refreshingLine != null) {
                // The refreshing line animates only while the adapter's animating flag is set by a
                // sync for this day.
                if (animating) {
                    refreshingLine.setVisibility(View.VISIBLE);
                    refreshingLine.startAnimation(getSlideAnimation());
                } else {
                    refreshingLine.setVisibility(View.GONE);
                    refreshingLine.clearAnimation();
                }
            }

            return view;
        }

        /**
         * The location row also carries the empty-day placeholder, which is shown only when items
         * is empty.
         */
        public View getLocationView(int position, View convertView, ViewGroup parent) {
            View view = inflateIfNeeded(R.layout.item_timeline_location_service, convertView);
            String address = LocationProvider.INSTANCE.getLocation() == null ? null : "";
            if (null == address) {
                address = "暂未获取您当前位置";
            }
            TextView positionView = view.findViewById(R.id.tv_address);
            TextView helpView = view.findViewById(R.id.tv_help);

            // With GPS off, a fixed message and the help link replace the address, and the link's
            // clicks go to onClick's tv_help case.
            boolean isServiceOpen = isGpsEnabled();
            if (!isServiceOpen) {
                positionView.setText("【定位服务】未开启");
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(TimeLineFragment.this);
            } else {
                positionView.setText(address);
                helpView.setVisibility(View.GONE);
            }

            boolean isEmptyItems = items.isEmpty();
            View textView = view.findViewById(R.id.iv_nodata_text);
            View imageView = view.findViewById(R.id.iv_nodata_icon);
            if (textView != null) {
                textView.setVisibility(isEmptyItems ? View.VISIBLE : View.GONE);
            }
            if (imageView != null) {
                imageView.setVisibility(isEmptyItems ? View.VISIBLE : View.GONE);
            }
            return view;
        }

        public View getSpacerView(int position, View convertView, ViewGroup parent) {
            return inflateIfNeeded(R.layout.item_empty_layout, convertView);
        }

        @Override
        public int getCount() {
            // Always at least one row, the summary, even before any route is bound.
            return (showHeader ? 2 : 1) + items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from items directly, so no item objects are exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The first two positions are fixed rows and are checked before items are looked at.
            if (position == 0)
                return typeSummary;
            if (position == 1 && showHeader)
                return typeHeader;
            Segment s = getSegmentAt(position);
            // Positions with no entry in items fall back to the spacer row.
            if (s == null)
                return typeFooter;
            TransMode mode = TransMode.findByValue(s.getMode());
            // End points are recognised by their class before the mode is consulted.
            if (s instanceof SegmentEndPoint)
                return typeEndPoint;
            // Only Bus or Car segments get a full segment row; other modes, including Off spacers,
            // become spacers.
            if (mode.equals(TransMode.Bus) || mode.equals(TransMode.Car))
                return typeSegment;
            return typeFooter;
        }

        @Override
        public int getViewTypeCount() {
            return typeFooter + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view;
            switch (type) {
                case typeSummary:
                    view = getSummaryView(position, convertView, parent);
                    break;
                case typeHeader:
                    view = getLocationView(position, convertView, parent);
                    break;
                case typeSegment:
                    view = getSegmentView(position, convertView, parent);
                    break;
                case typeEndPoint:
                    view = getEndPointView(position, convertView, parent);
                    break;
                default:
                    view = getSpacerView(position, convertView, parent);
            }
            // The bottom divider is hidden on the last row only.
            boolean isLast = (position == getCount() - 1);
            View divider = view.findViewById(R.id.v_divider_bottom);
            if (divider != null) divider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
            return view;
        }

        /**
         * Copies the day totals, sums the segments' oil wear, decides whether the location row is
         * shown, and rebuilds items from the segments. Returns false and changes nothing for a
         * null route.
         */
        public boolean bindRoute(RouteByDay routeByDay) {
            if (routeByDay == null)
                return false;
            distance = routeByDay.getDistance();
            totalTime = routeByDay.getTotal_time();
            // The oil total is the sum of the oil wear of the day's segments.
            oil = 0;
            if (routeByDay.getSegments() != null) {
                for (Segment s : routeByDay.getSegments()) {
                    if (s != null)
                        oil += s.getOil_wear();
                }
            }
            // Whether the location row appears depends on isDateBeforeEnd for this adapter's day.
            showHeader = TimeLineFragment.this.isDateBeforeEnd(date);
            route = routeByDay;
            buildItems(routeByDay.getSegments());
            return true;
        }

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }
    }
}

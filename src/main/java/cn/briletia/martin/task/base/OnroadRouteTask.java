/*
 * Loads on-road data into PowerSettings in up to three steps, each running only when its inputs
 * allow. The first fetches the on-road start time when forced or when none is stored. The second
 * groups `days` days of driving segments per day, and the third loads the weekly summary. Zero
 * times or counts skip a step, and the context-only constructor skips both data steps while
 * forcing the start time fetch. Times arrive in milliseconds and go to the server in seconds, and
 * the built routes are kept for getFirstRoute.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import androidx.collection.LongSparseArray;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.life.onroad.OnroadStartTime;
import cn.briletia.martin.model.beans.life.onroad.RouteByDay;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.SegmentList;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummaryList;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;

import java.util.ArrayList;
import java.util.List;

public class OnroadRouteTask extends ApiTask {
    /**
     * Shared settings store that receives the refresh time, the routes and the weekly summary.
     */
    private PowerSettings cache;

    private long startTime;
    private int days;
    private long summaryStartTime;
    private int summaryDays;
    private boolean forceRefresh = false;
    private List<RouteByDay> routes;
    private WeeklySummaryList weeklySummary;

    public OnroadRouteTask(Context context) {
        this(context, 0, 0, 0, 0);
        // With all times zero, only the start time fetch runs, and this flag makes it run even
        // when a time is already stored.
        forceRefresh = true;
    }

    public OnroadRouteTask(Context context, long startTime, long summaryStartTime) {
        // Asks for one day of segments and one day of summary.
        this(context, startTime, 1, summaryStartTime, 1);
    }

    public OnroadRouteTask(Context context, long summaryStartTime, int summaryDays) {
        this(context, 0, 0, summaryStartTime, summaryDays);
    }

    public OnroadRouteTask(Context context, long startTime, int days, long summaryStartTime, int summaryDays) {
        super(context);
        cache = PowerSettings.getInstance(context);
        this.startTime = startTime;
        this.days = days;
        this.summaryStartTime = summaryStartTime;
        this.summaryDays = summaryDays;
        setShowLoading(false);
    }

    @Override
    protected Object request() throws CustomException {
        ICity currentCity = LocationManager2.getInstance().getCurrentCity();
        // Falls back to city id 1 when no current city is known.
        int cityId = 1;
        if(currentCity != null) {
            cityId = currentCity.getId();
        }
        ApiRequest startTimeApi = ApiRequests.getOnroadStartTime();
        // Converts milliseconds to seconds, so 1700000000000 becomes 1700000000.
        ApiRequest segmentsApi = ApiRequests.getSegments((int)(startTime / 1000), days);
        ApiRequest summaryApi = ApiRequests.getOnroadWeeklySummary(cityId, (int)(summaryStartTime / 1000), summaryDays);

        if(forceRefresh || cache.getLastRefreshTime() <= 0) {
            OnroadStartTime onroadStartTime = (OnroadStartTime) CachedRequests.loadRequest(startTimeApi);
            // The server value is in seconds, and multiplying by 1000 gives milliseconds. Only a
            // positive result is stored, so a zero leaves the fetch to run again next time.
            long onroadStartTimeValue = onroadStartTime.getOnroad_start_time() * 1000L;
            if(onroadStartTimeValue > 0) {
                cache.setLastRefreshTime(onroadStartTimeValue);
            }
        }

        if(startTime > 0 && days > 0) {
            SegmentList segments = (SegmentList) CachedRequests.loadRequest(segmentsApi);
            routes = new ArrayList<>();

            // one empty entry per day, counting back from the start day
            LongSparseArray<RouteByDay> array = new LongSparseArray<>();

            // Keys are day starts, so each segment can be matched to its day by the same rounding.
            long startTimeDay = TimeUtils3.getDayStart(startTime);

            for(int i = 0; i < days; i ++) {
                // With days set to 3, the keys are the start day, the day before and the day two
                // days before.
                long realTime = TimeUtils3.addDays(startTimeDay, -i);
                RouteByDay route = new RouteByDay();
                route.setTime(realTime);
                route.setDistance(0D);
                route.setTotal_time(0D);
                array.put(realTime, route);
            }

            RouteByDay routeByDay = new RouteByDay();

            for(Segment segment : segments) {
                // Finds the day from the segment's start, converted from seconds to milliseconds
                // and rounded to the day start, so a segment counts on the day it starts.
                routeByDay = array.get(TimeUtils3.getDayStart(segment.getStart_time() * 1000L));
                double distance = routeByDay.getDistance();
                double totalTime = routeByDay.getTotal_time();
                distance += segment.getDistance();
                // The duration in seconds divided by 60 gives minutes: a start of 600 and an end
                // of 1500 add 15.
                totalTime += (double)((segment.getEnd_time() - segment.getStart_time()) / 60);
                routeByDay.addSegment(segment);
                routeByDay.setDistance(distance);
                routeByDay.setTotal_time(totalTime);
            }

            // LongSparseArray keeps its keys in ascending order, so routes run from the oldest day
            // to the start day.
            for(int i = 0; i < array.size(); i ++) {
                RouteByDay route = array.valueAt(i);
                routes.add(route);
            }

            cache.setRoutes(routes);
        }

        if(summaryStartTime > 0 && summaryDays > 0) {
            weeklySummary = (WeeklySummaryList) CachedRequests.loadRequest(summaryApi);
            cache.setWeeklySummary(weeklySummary, true);
        }

        return 1;
    }

    /**
     * Returns the start day's route (the first day built, the newest in the list), or null when
     * routes were not loaded or are empty.
     */
    public RouteByDay getFirstRoute() {
        if(routes == null || routes.isEmpty()) {
            return null;
        }
        return routes.get(routes.size() - 1);
    }
}

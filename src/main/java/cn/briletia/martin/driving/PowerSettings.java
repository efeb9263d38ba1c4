package cn.briletia.martin.driving;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.martin.database.GpsTable;
import cn.briletia.martin.database.ModeRouteDao;
import cn.briletia.martin.database.RouteByDayDao;
import cn.briletia.martin.database.WeeklySummaryDao;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.model.beans.life.onroad.RouteByDay;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummary;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummaryList;
import cn.briletia.martin.model.json.ModeRoute;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * “在路上”模式的状态和数据：是否开启、开启时间、运动状态，待上传的 GPS 点和出行方式，
 * 按天保存的路线、每周总结和每天摇一摇的次数。
 */
public class PowerSettings {

    /** 每次最多读出并上传的记录数 */
    private static final int UPLOAD_BATCH = 500;

    private static final String PREF_NAME = "power_settings";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
    private static final String KEY_LAST_STATISTIC_TIME = "last_statistic_time";
    private static final String KEY_STATE = "state";

    /**
     * 一段时间 [start, end]；读出记录时扩展到覆盖它们，上传成功后按它删除
     */
    public static class TimeRange {
        public long start = Long.MAX_VALUE;
        public long end = Long.MIN_VALUE;

        public void set(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public void extend(long start, long end) {
            this.start = Math.min(this.start, start);
            this.end = Math.max(this.end, end);
        }

        public boolean isEmpty() {
            return start > end;
        }
    }

    /**
     * 路线有变化时通知，time 为变化的时间
     */
    public interface RouteChangeListener {
        void onRouteChanged(long time);
    }

    private static PowerSettings instance;

    private final SharedPreferences prefs;
    private final GpsTable gpsTable;
    private final ModeRouteDao modeRouteDao;
    private final RouteByDayDao routeByDayDao;
    private final WeeklySummaryDao weeklySummaryDao;
    private final List<RouteChangeListener> listeners = new CopyOnWriteArrayList<>();
    private int state;

    public static synchronized PowerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PowerSettings(context.getApplicationContext());
        }
        return instance;
    }

    private PowerSettings(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gpsTable = new GpsTable(context);
        modeRouteDao = new ModeRouteDao(context);
        routeByDayDao = new RouteByDayDao(context);
        weeklySummaryDao = new WeeklySummaryDao(context);
    }

    // ---------------- 开关 ----------------

    /**
     * 开启时间，未开启时为 0
     */
    public long getStartTime() {
        return prefs.getLong(KEY_START_TIME, 0);
    }

    public void setStartTime(long startTime) {
        prefs.edit().putLong(KEY_START_TIME, startTime).apply();
    }

    public boolean isEnabled() {
        return getStartTime() > 0;
    }

    public boolean isOnroadEnabled() {
        return isEnabled();
    }

    // ---------------- 会话和状态 ----------------

    public void startSession() {
        prefs.edit().putLong(KEY_LAST_STATISTIC_TIME, System.currentTimeMillis()).apply();
    }

    public void endSession() {
        prefs.edit().putLong(KEY_LAST_STATISTIC_TIME, 0).apply();
    }

    /**
     * 本次会话开始统计的时间，没有会话时为 0
     */
    public long getLastStatisticTime() {
        return prefs.getLong(KEY_LAST_STATISTIC_TIME, 0);
    }

    public void loadState() {
        state = prefs.getInt(KEY_STATE, 0);
    }

    public int getState() {
        return state;
    }

    public void updateState(int newState) {
        state = newState;
        prefs.edit().putInt(KEY_STATE, newState).apply();
    }

    // ---------------- 待上传的数据 ----------------

    public void addGpsPoint(GPSPoint point) {
        gpsTable.insert(point);
    }

    /**
     * createdAt 及以前的 GPS 点（最旧的在前），range 扩展到覆盖它们
     */
    public List<GPSPoint> queryGpsPoints(long createdAt, TimeRange range) {
        return gpsTable.getPointsUntil(createdAt, range, UPLOAD_BATCH);
    }

    /**
     * 上传成功后删除 range 内的 GPS 点
     */
    public void saveGpsRange(TimeRange range) {
        if (range != null && !range.isEmpty()) {
            gpsTable.deleteRange(range);
        }
    }

    public List<ModeRoute> queryModeRoutes(long createdAt, TimeRange range) {
        return modeRouteDao.queryRoutes(createdAt, range, UPLOAD_BATCH);
    }

    public void saveModeRange(TimeRange range) {
        if (range != null && !range.isEmpty()) {
            modeRouteDao.deleteRoutes(range);
        }
    }

    // ---------------- 路线 ----------------

    /**
     * 最近一次从服务器取到记录开始时间的时间
     */
    public long getLastRefreshTime() {
        return prefs.getLong(KEY_LAST_REFRESH_TIME, 0);
    }

    public void setLastRefreshTime(long time) {
        prefs.edit().putLong(KEY_LAST_REFRESH_TIME, time).apply();
    }

    public void setRoutes(List<RouteByDay> routes) {
        if (routes == null) {
            return;
        }
        for (RouteByDay route : routes) {
            // 已有的一天只替换数据，保留摇一摇的次数
            if (routeByDayDao.queryByTime(route.getTime()) == null) {
                routeByDayDao.insertWithConflict(route, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                routeByDayDao.updateDay(route);
            }
            // 当天第一次有行驶记录时给摇一摇的次数：每段行驶一次
            int drives = 0;
            for (Segment segment : route.getSegments() != null ? route.getSegments() : Collections.<Segment>emptyList()) {
                if (segment.getMode() == TransMode.Car.getValue()) {
                    drives++;
                }
            }
            if (drives > 0 && routeByDayDao.getShakedNum(route.getTime()) == -1) {
                routeByDayDao.updateShakedNum(route.getTime(), drives);
            }
        }
        notifyRouteChanged(System.currentTimeMillis());
    }

    /**
     * dayTime 那天的路线，没有时为 null
     */
    public RouteByDay getDay(long dayTime) {
        return routeByDayDao.queryByTime(dayTime);
    }

    public void saveDay(RouteByDay day) {
        setRoutes(Collections.singletonList(day));
    }

    public void removeDay(long dayTime) {
        routeByDayDao.deleteDay(dayTime);
    }

    /**
     * time 所在那一周的总结，没有时为 null
     */
    public WeeklySummary getSummary(long time) {
        return weeklySummaryDao.queryByTime(time);
    }

    /**
     * dayTime 那天编号为 id 的路段，没有时为 null
     */
    public Segment getSegment(long dayTime, int id) {
        RouteByDay day = routeByDayDao.queryByTime(dayTime);
        if (day == null || day.getSegments() == null) {
            return null;
        }
        for (Segment segment : day.getSegments()) {
            if (segment.getSegment_id() == id) {
                return segment;
            }
        }
        return null;
    }

    public void setWeeklySummary(WeeklySummaryList summaries, boolean clearOld) {
        if (clearOld) {
            weeklySummaryDao.clearAll();
        }
        if (summaries != null) {
            weeklySummaryDao.insertList(summaries);
        }
    }

    public void addRouteChangeListener(RouteChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRouteChangeListener(RouteChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyRouteChanged(long time) {
        for (RouteChangeListener listener : listeners) {
            listener.onRouteChanged(time);
        }
    }

    // ---------------- 摇一摇 ----------------

    /**
     * 当天剩余的摇一摇次数；-1 表示当天没有行驶记录
     */
    public int getShakeChance(long dayTime) {
        return routeByDayDao.getShakedNum(dayTime);
    }

    public int getShakeCount(long dayTime) {
        return getShakeChance(dayTime);
    }

    /**
     * 用掉一次机会，不少于 0
     */
    public void useShakeChance(long dayTime) {
        int chance = routeByDayDao.getShakedNum(dayTime);
        routeByDayDao.updateShakedNum(dayTime, Math.max(0, chance - 1));
    }
}

package cn.briletia.martin.service.onroad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.briletia.martin.database.ModeRouteDao;
import cn.briletia.martin.model.json.ModeRoute;
import cn.briletia.martin.model.json.TransMode;
import cn.briletia.martin.util.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 出行方式识别：开始后每秒一拍（onTick，参数为开始以来的秒数），每 12 秒按 MotionStats 窗口内
 * 的平均速度（米/秒）和加速度的方差用决策树判断出行方式（TransMode 的值：静止、步行、骑车、驾车）。
 * 方式变化时把上一段写入 moderoute 表（GpsUploadTask 随 GPS 点上传），并通知 onStateChanged。
 */
public class Tracker {
    public interface TrackerListener {
        void onStateChanged(int newState);

        void onTick(long seconds);
    }

    private static final long TICK_MILLIS = 1000;
    private static final int CLASSIFY_SECONDS = 12;
    static final String KEY_SPEED = "speed";
    static final String KEY_ACCEL_VARIANCE = "accel_var";
    /**
     * 每行：key threshold passIndex failIndex [result]。慢（速度不到 1.5 米/秒）时加速度方差小为静止、
     * 否则步行；快时不到 5 米/秒为骑车，否则驾车
     */
    private static final String MODE_TREE = "root 0 1 2\n"
            + KEY_SPEED + " 1.5 3 4\n"
            + KEY_SPEED + " 1e9 5 6\n"
            + KEY_ACCEL_VARIANCE + " 0.5 -1 -1 " + TransMode.Stay.getValue() + "\n"
            + KEY_ACCEL_VARIANCE + " 1e9 -1 -1 " + TransMode.Walk.getValue() + "\n"
            + KEY_SPEED + " 5 -1 -1 " + TransMode.Bike.getValue() + "\n"
            + KEY_SPEED + " 1e9 -1 -1 " + TransMode.Car.getValue();

    private final MotionStats motionStats = new MotionStats();
    private final DecisionTree modeTree = new DecisionTree(MODE_TREE);
    private final ModeRouteDao modeRouteDao;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TrackerListener listener;
    private boolean started;
    private long seconds;
    private int state = -1;
    private long stateStartTime;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            seconds++;
            if (seconds % CLASSIFY_SECONDS == 0) {
                updateState(classify());
            }
            if (listener != null) {
                listener.onTick(seconds);
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public Tracker(Context context) {
        modeRouteDao = new ModeRouteDao(context.getApplicationContext());
    }

    public void setTrackerListener(TrackerListener listener) {
        this.listener = listener;
    }

    public MotionStats getMotionStats() {
        return motionStats;
    }

    /**
     * 重复调用不会多出一拍
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        seconds = 0;
        handler.postDelayed(tickRunnable, TICK_MILLIS);
    }

    /**
     * 停止计时，并写入正在进行的一段
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(tickRunnable);
        saveRoute(System.currentTimeMillis());
        state = -1;
    }

    int classify() {
        motionStats.pruneAll();
        Map<String, Double> items = new HashMap<>();
        items.put(KEY_SPEED, motionStats.averageSpeed());
        items.put(KEY_ACCEL_VARIANCE, motionStats.accelVariance());
        return modeTree.classify(items);
    }

    private void updateState(int newState) {
        if (newState == state) {
            return;
        }
        long now = System.currentTimeMillis();
        saveRoute(now);
        LogManager.writeLogValue("keyInfo", "Tracker state " + state + " -> " + newState);
        state = newState;
        stateStartTime = now;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    private void saveRoute(long endTime) {
        TransMode mode = TransMode.findByValue(state);
        if (mode != null) {
            modeRouteDao.insert(new ModeRoute(stateStartTime, endTime, mode));
        }
    }
}

package cn.briletia.martin.service.onroad.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.util.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * “在路上”定位的省电控制：按加速度（静止/移动）、WiFi（是否在常驻地的接入点范围内）和卫星
 * （是否在室内）的状态，每分钟判断一次该用卫星定位还是网络定位，状态变化时把命令发给监听者
 * （PersistentLocationService）。
 */
public class PowerController {
    /** 两次判断的间隔 */
    private static final long CHECK_INTERVAL = 60 * 1000;

    public enum ControlCommand {
        /** 打开卫星定位 */
        CMD_OPEN_LOCATION,
        /** 只用网络定位 */
        CMD_CLOSE_LOCATION,
        /** 室内收不到卫星，关闭卫星定位 */
        CMD_CLOSE_GPS
    }

    public enum AccelStatus {
        ACCEL_UNAVAILABLE, ACCEL_STILL, ACCEL_MOVE
    }

    public enum WifiStatus {
        WIFI_UNAVAILABLE, WIFI_WITHIN_SCOPE, WIFI_OUTOF_SCOPE
    }

    public enum IndoorStatus {
        INDOOR_UNAVAILABLE, INDOOR_TRUE, INDOOR_FALSE
    }

    public interface CommandListener {
        void onCommand(ControlCommand command);
    }

    private static PowerController instance;
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CommandListener> listeners = new CopyOnWriteArrayList<>();
    private final AccelMotionDetector motionDetector;
    private ControlCommand lastCommand;
    private boolean started;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();
            if (started) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    private PowerController(Context context) {
        appContext = context.getApplicationContext();
        motionDetector = AccelMotionDetector.getInstance(appContext);
    }

    public static synchronized PowerController getInstance(Context context) {
        if (instance == null) {
            instance = new PowerController(context);
        }
        return instance;
    }

    public void addListener(CommandListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CommandListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        lastCommand = null;
        WifiStatusHolder.getInstance(appContext).startListening();
        handler.postDelayed(checkRunnable, CHECK_INTERVAL);
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(checkRunnable);
        WifiStatusHolder.getInstance(appContext).stopListening();
    }

    public void onAccelData(float[] values) {
        motionDetector.addSample(values);
    }

    /**
     * 取三种状态并判断；命令与上次相同时不再发出
     */
    void check() {
        ControlCommand command = decide(motionDetector.getAccelStatus(),
                WifiStatusHolder.getInstance(appContext).getWifiStatus(),
                PersistentLocationService.getInstance(appContext).getIndoorStatus());
        if (command == null || command == lastCommand) {
            return;
        }
        lastCommand = command;
        Logger.debugWithTag("PowerController", "command " + command);
        LogManager.writeLogValue("keyInfo", "PowerController command=" + command);
        for (CommandListener listener : listeners) {
            listener.onCommand(command);
        }
    }

    /**
     * 在常驻地的 WiFi 范围内或静止时只用网络定位；在室内关闭卫星定位；移动时打开卫星定位；
     * 都判断不出时返回 null，保持原状
     */
    static ControlCommand decide(AccelStatus accel, WifiStatus wifi, IndoorStatus indoor) {
        if (wifi == WifiStatus.WIFI_WITHIN_SCOPE || accel == AccelStatus.ACCEL_STILL) {
            return ControlCommand.CMD_CLOSE_LOCATION;
        }
        if (indoor == IndoorStatus.INDOOR_TRUE) {
            return ControlCommand.CMD_CLOSE_GPS;
        }
        if (accel == AccelStatus.ACCEL_MOVE) {
            return ControlCommand.CMD_OPEN_LOCATION;
        }
        return null;
    }
}

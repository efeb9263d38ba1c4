/*
 * Runs a sticky foreground service that feeds accelerometer and location data into motion tracking
 * and PowerSettings. onCreate opens a PowerSettings session and starts the power controller with
 * the location service as its listener. initTracking then registers the accelerometer, creates the
 * Tracker and starts location updates, and the service goes foreground. Accelerometer events reach
 * the power controller and the tracker's MotionStats; location fixes reach MotionStats and, as
 * GPSPoints, PowerSettings. onDestroy undoes this setup.
 */
package cn.briletia.martin.service.onroad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.life.onroad.TimeLineActivity;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.service.onroad.location.PersistentLocationService;
import cn.briletia.martin.service.onroad.location.PowerController;
import cn.briletia.martin.util.LogManager;

public class ModeService extends Service implements SensorEventListener, Tracker.TrackerListener, PowerSettings.RouteChangeListener {
    private SensorManager sensorManager;
    private Tracker tracker;
    private PowerSettings powerSettings;
    private NotificationCompat.Builder notificationBuilder;
    private long accelCount;
    private float avgAccel;
    private PowerController powerController;
    private PersistentLocationService persistentLocationService;


    /**
     * Must run after onCreate has assigned persistentLocationService and powerController, because
     * it uses the first directly and sensor events delivered after registration call the second.
     */
    private void initTracking() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        tracker = new Tracker(this);
        tracker.setTrackerListener(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the stored average magnitude and sample count from default shared preferences,
        // falling back to ACCEL_LIMIT and 0 when nothing was saved.
        avgAccel = sp.getFloat("key_avg_accel", AccelConfig.ACCEL_LIMIT);
        accelCount = sp.getLong("key_accel_count", 0);

        // The callback is registered before startService so that no early fix arrives without a
        // listener.
        persistentLocationService.addLocationCallback(locationCallback);
        persistentLocationService.startService();
    }

    private PersistentLocationService.LocationCallback locationCallback = new PersistentLocationService.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            // MotionStats receives the raw Location, which it stamps with its receipt time, while
            // PowerSettings gets a GPSPoint built from the coordinates and fix time.
            tracker.getMotionStats().addGpsPoint(location);
            GPSPoint gpsPoint = new GPSPoint(location.getLatitude(), location.getLongitude(), location.getTime());
            // Only fixes that carry a speed set one; e.g. 10 m/s is stored as 36.0 km/h.
            if (location.hasSpeed()) {
                // m/s to km/h
                gpsPoint.setSpeed(location.getSpeed() * 3.6);
            }
            // The log line keeps the speed in m/s as reported by the fix, not the converted value.
            LogManager.writeLog("gps_record", new Object[]{Logger.formatTime(location.getTime()),
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getSpeed(),
                    location.getTime()});
            powerSettings.addGpsPoint(gpsPoint);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("onroad_mode_service", "在路上", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        notificationBuilder = new NotificationCompat.Builder(this, "onroad_mode_service");
        powerSettings = PowerSettings.getInstance(this);
        // The start time is set before state is loaded and the session begins; onDestroy resets it
        // to 0 and ends the session.
        powerSettings.setStartTime(System.currentTimeMillis());
        powerSettings.loadState();
        powerSettings.startSession();
        powerSettings.addRouteChangeListener(this);

        persistentLocationService = PersistentLocationService.getInstance(this);
        powerController = PowerController.getInstance(this);
        // The location service is added as a listener before the controller starts and is removed
        // from it in onDestroy before the controller stops.
        powerController.addListener(persistentLocationService);
        powerController.start();

        LogManager.writeLogValue("keyInfo", "ModeService onCreate invoked! ");
        initTracking();
        startForegroundNotification();
        Log.d("ModeService", "Onroad ModeService onCreate");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown mirrors onCreate: the session and listener registration are undone first, then
        // sensor, location and controller updates stop, and the tracker stops last.
        powerSettings.setStartTime(0);
        powerSettings.removeRouteChangeListener(this);
        powerSettings.endSession();

        sensorManager.unregisterListener(this);
        persistentLocationService.stopService();
        powerController.removeListener(persistentLocationService);
        powerController.stop();
        tracker.stop();

        LogManager.writeLogValue("keyInfo", "ModeService onDestroy invoked! ");
        Log.d("ModeService", "Onroad ModeService onDestroy");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The service registers only the accelerometer; the same values array goes to the power
        // controller and into the new sample.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            powerController.onAccelData(values);
            AccelSample accelSample = new AccelSample(values);
            tracker.getMotionStats().addAccelSample(accelSample);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each start command starts the tracker, refreshing the start time first when the feature
        // is not enabled; START_STICKY asks the system to recreate the service after it is killed.
        if (!PowerSettings.getInstance(this).isEnabled()) {
            PowerSettings.getInstance(this).setStartTime(System.currentTimeMillis());
        }
        tracker.start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startForegroundNotification() {
        Intent i = new Intent(this, TimeLineActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens the timeline screen, with CLEAR_TOP clearing activities
        // above an existing instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentTitle("行途助手").setContentText("\"在路上\"服务运行中").setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_of_service);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon_of_service_lollipop);
            notificationBuilder.setColor(getResources().getColor(R.color.lu_mian));
        }
        Notification notification = notificationBuilder.build();
        startForeground(16, notification);
    }

    /**
     * Starts the service only when PowerSettings reports it enabled; any exception from the check
     * or the start is caught and dropped, so callers see no failure.
     */
    public static void startIfNeeded(Context context) {
        try {
            if (PowerSettings.getInstance(context).isEnabled()) {
                context.startService(new Intent(context, ModeService.class));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStateChanged(int newState) {
        powerSettings.updateState(newState);
    }

    /**
     * 路线由时间轴页自己刷新，服务不用处理
     */
    @Override
    public void onRouteChanged(long time) {
    }

    @Override
    public void onTick(long seconds) {
        // Provider checks are skipped until PowerSettings has a positive last statistic time.
        long lastStatisticTime = powerSettings.getLastStatisticTime();
        if (lastStatisticTime <= 0) {
            return;
        }
        persistentLocationService.checkProviders();
    }
}

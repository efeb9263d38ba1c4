/*
 * Reports whether the app may post notifications by reading the OP_POST_NOTIFICATION app-op
 * through reflection on AppOpsManager. The status is sent to analytics at most once per calendar
 * day, and the time of the last report is kept in preferences.
 */
package cn.briletia.martin.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.AndroidRuntime;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Push;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

public class NotificationPermissionUtils {
    /**
     * Preference key storing the epoch-millisecond time of the last pushAllow event, not a
     * boolean.
     */
    public static final String userAllowNotificationKey = PrefKeys.register("user_allow_notification_key");
    public static boolean isNotificationEnabled() {
        try {
            Context context=AppContext.getContext();
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection; if either is
            // unavailable, the Throwable branch below handles it.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so Field.get ignores its argument.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Counts as enabled only when the op mode equals MODE_ALLOWED; ignored, errored and
            // default modes all count as disabled.
            boolean flag=(Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            saveNotificationStatus(flag);
            return flag;
        } catch (Throwable e) {
            // Any failure is reported as an appRuntimeReport analytics event, and a false status
            // is saved.
            SensorsTracker.create("appRuntimeReport")
                    .putString(AndroidRuntime.androidMessageType, "异常")
                    .putString(AndroidRuntime.androidMessage, "NotificationUtils has Throwable : " + e.toString())
                    .send();
            saveNotificationStatus(false);
            return true;
        }
    }
    private static void saveNotificationStatus(boolean status){
        long lastSaveTime=PreferenceUtils.getLong(userAllowNotificationKey);
        // Sends only when the stored time falls on a different day from now, then overwrites it,
        // so only the first status checked each day is reported.
        if(!TimeUtils3.isSameDay(lastSaveTime,System.currentTimeMillis())){
            PreferenceUtils.putLong(userAllowNotificationKey,System.currentTimeMillis());
            SensorsTracker.create("pushAllow").putBoolean(Push.allowpush, status).send();
         }
    }
}

/*
 * Device and UI helpers: a cached Android ID, the class name of the top task's activity, soft
 * keyboard hiding, and a check whether that top activity belongs to this app. The foreground check
 * prefix-matches AppInfoUtils.getPackageName against getTopActivityName, and getDeviceKey builds
 * on AppInfoUtils.getDeviceId.
 */
package cn.briletia.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import java.util.List;

public class DeviceUtils {
    private static String cachedAndroidId;

    public static String getAndroidId(Context context) {
        // The cache is reloaded whenever it is blank, so an empty result is fetched again on the
        // next call instead of being kept.
        if (StringUtils.isBlank(cachedAndroidId)) {
            cachedAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return cachedAndroidId;
    }

    /**
     * 获取当前任务栈顶Activity的类名
     */
    @Nullable
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> rti = am != null ? am.getRunningTasks(1) : null;
        // Returns null if the returned list is null or empty; otherwise element 0 is read.
        return rti != null && !rti.isEmpty() ? rti.get(0).topActivity.getClassName() : null;
    }

    public static boolean hideSoftInput(Activity activity) {
        boolean needHide = false;
        try {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception, such as there being no focused view, makes the method return false;
            // otherwise it returns whether the keyboard was actually hidden.
            needHide = manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        return needHide;
    }

    /**
     * 判断栈顶Activity是否属于本应用
     */
    public static boolean isAppOnTop(Context context) {
        String packageName = AppInfoUtils.getPackageName(context);
        String appTop = getTopActivityName(context);
        // Prefix test on the class name: with package com.example, the class com.example.ui.Main
        // counts as this app being on top.
        return (packageName != null && appTop != null && appTop.startsWith(packageName));
    }

    /**
     * 未登录时代表本设备的用户键。
     */
    public static String getDeviceKey(Context context) {
        // A device ID of X yields the key device_X, inheriting getDeviceId's fallback chain and
        // persistence.
        return "device_" + AppInfoUtils.getDeviceId(context);
    }

    /**
     * Aliases of hideSoftInput with identical behavior.
     */
    public static boolean hideSoftKeyboard(Activity activity) {
        return hideSoftInput(activity);
    }

    public static boolean hideKeyboard(Activity activity) {
        return hideSoftInput(activity);
    }
}

package cn.briletia.martin.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.briletia.common.prefs.PreferenceUtils;

/**
 * 按 Context 读写应用默认的 SharedPreferences 文件（与 PreferenceUtils 的静态方法同一文件）。
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceUtils.getInstance(context).getPreferences();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 没有存过时为 0
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}

package cn.briletia.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.briletia.common.AppContext;

/**
 * 应用的 SharedPreferences 读写。静态方法读写默认文件（包名_preferences，与
 * PreferenceManager.getDefaultSharedPreferences 相同）；getInstance(context, name) 给出指定文件。
 * 键一般先经 PrefKeys 注册（buildKey 等），以便旧文件中的值迁移过来。
 */
public class PreferenceUtils {
    private static PreferenceUtils defaultInstance;

    private final SharedPreferences preferences;

    private PreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        if (defaultInstance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultInstance = new PreferenceUtils(app.getSharedPreferences(defaultName(app), Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public static PreferenceUtils getInstance(Context context, String name) {
        return new PreferenceUtils(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    static String defaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * 测试或进程重建时丢弃缓存的默认实例。
     */
    static synchronized void reset() {
        defaultInstance = null;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    private static SharedPreferences prefs() {
        return getInstance(AppContext.getContext()).preferences;
    }

    // ---------------- String ----------------

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static String get(String key) {
        return getString(key);
    }

    // ---------------- boolean ----------------

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putBooleanAsync(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * 标记：未设置时为 false。
     */
    public static boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public static void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public static boolean isTrue(String key) {
        return getBoolean(key, false);
    }

    public static boolean isSet(String key) {
        return getBoolean(key, false);
    }

    // ---------------- int / long ----------------

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void saveLong(String key, long value) {
        putLong(key, value);
    }

    /**
     * 按值的类型写入；null 删除该键。
     */
    public static void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Float) {
            prefs().edit().putFloat(key, (Float) value).apply();
        } else {
            putString(key, String.valueOf(value));
        }
    }

    // ---------------- other ----------------

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}

package cn.briletia.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.briletia.common.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 偏好设置键的登记表。键原样返回，登记时可带上它从前所在的偏好文件名；
 * 启动时（BaseAppInitializer）对登记过的键调用 processKey，把旧文件里的值迁到默认文件。
 */
public class PrefKeys {
    // key -> 旧偏好文件名（无则为 null）
    private static final Map<String, String> registeredKeys = new LinkedHashMap<>();

    public static String buildKey(String key) {
        return buildKey(key, null);
    }

    public static String buildKey(String key, String oldPreferenceName) {
        synchronized (registeredKeys) {
            if (oldPreferenceName != null || !registeredKeys.containsKey(key)) {
                registeredKeys.put(key, oldPreferenceName);
            }
        }
        return key;
    }

    public static List<String> getRegisteredKeys() {
        synchronized (registeredKeys) {
            return new ArrayList<>(registeredKeys.keySet());
        }
    }

    public static void removeKey(String key) {
        synchronized (registeredKeys) {
            registeredKeys.remove(key);
        }
    }

    /**
     * 键在旧文件中有值而默认文件中没有时，把值搬到默认文件，并从旧文件删除。
     */
    public static void processKey(String key) {
        String oldName;
        synchronized (registeredKeys) {
            oldName = registeredKeys.get(key);
        }
        Context context = AppContext.getContext();
        if (oldName == null || context == null) {
            return;
        }
        SharedPreferences old = context.getSharedPreferences(oldName, Context.MODE_PRIVATE);
        if (!old.contains(key)) {
            return;
        }
        SharedPreferences current = PreferenceUtils.getInstance(context).getPreferences();
        if (!current.contains(key)) {
            Object value = old.getAll().get(key);
            SharedPreferences.Editor editor = current.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else if (value != null) {
                editor.putString(key, String.valueOf(value));
            }
            editor.commit();
        }
        old.edit().remove(key).commit();
    }

    /**
     * 登记并立即迁移，读值之前调用。
     */
    public static String checkKey(String key) {
        buildKey(key);
        processKey(key);
        return key;
    }

    public static String ensureKey(String key) {
        return checkKey(key);
    }

    public static String getKey(String key) {
        return buildKey(key);
    }

    public static String getKey(String key, String oldPreferenceName) {
        return buildKey(key, oldPreferenceName);
    }

    public static String makeKey(String key) {
        return buildKey(key);
    }

    public static String makeKey(String key, String oldPreferenceName) {
        return buildKey(key, oldPreferenceName);
    }

    public static String of(String key) {
        return buildKey(key);
    }

    public static String key(String key) {
        return buildKey(key);
    }

    public static String get(String key) {
        return buildKey(key);
    }

    public static String build(String key) {
        return buildKey(key);
    }

    public static String create(String key) {
        return buildKey(key);
    }

    public static String createKey(String key) {
        return buildKey(key);
    }

    public static String register(String key) {
        return buildKey(key);
    }

    public static String registerKey(String key) {
        return buildKey(key);
    }

    public static String prefKey(String key) {
        return buildKey(key);
    }

    public static String userKey(String key) {
        return buildKey(key);
    }

    public static String keyFor(String key) {
        return buildKey(key);
    }

    public static String formatKey(String key) {
        return buildKey(key);
    }

    public static String toKey(String key) {
        return buildKey(key);
    }
}

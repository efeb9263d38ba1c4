/*
 * Caches long values per key, loaded from a table, and posts writes to the shared executor. A key
 * missing from memory is moved once from preferences into both the cache and the table.
 */
package cn.briletia.martin.cache;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.martin.database.UpdateTimeDao;

import java.util.Hashtable;
import java.util.Map;

public class LongValueCache extends CacheRepository {
    private Map<String, Long> values = new Hashtable<>();
    private UpdateTimeDao dao;

    private static class InstanceHolder {
        static LongValueCache instance = new LongValueCache();
    }

    public static LongValueCache getInstance() {
        return InstanceHolder.instance;
    }

    private LongValueCache() {
        dao = new UpdateTimeDao(AppContext.getContext());
    }

    // Moves the value from preferences into the table
    private int loadValue(String key) {
        PrefKeys.checkKey(key);
        // The value is read as an int that defaults to 0, so a key found nowhere is stored as 0
        // and is then served as 0 from memory.
        int value = PreferenceUtils.getInt(key, 0);
        saveValue(key, value);
        PreferenceUtils.remove(key);
        return value;
    }

    @Override
    protected void onLoad() {
        values = dao.loadUpdateTimes();
    }

    public long getValue(String key) {
        // Until load() fills the map, every key misses here and takes the preference path.
        return values.get(key) == null ? loadValue(key) : values.get(key);
    }

    public void saveValue(final String key, final long value) {
        values.put(key, value);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.putUpdateTime(key, value);
            }
        });
    }
}

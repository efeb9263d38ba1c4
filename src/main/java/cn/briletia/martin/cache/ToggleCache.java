/*
 * Caches boolean flags per key over a table and posts writes to the shared executor; a key missing
 * from memory is moved once from preferences. Both memory and the table hold the negation of each
 * flag, and isEnabled flips it back.
 */
package cn.briletia.martin.cache;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.martin.database.EventTable;

import java.util.Hashtable;
import java.util.Map;

public class ToggleCache extends CacheRepository {

    private Map<String, Boolean> flags = new Hashtable<>();
    private EventTable dao;

    private static class InstanceHolder {
        static ToggleCache instance = new ToggleCache();
    }

    public static ToggleCache getInstance() {
        return InstanceHolder.instance;
    }

    private ToggleCache() {
        dao = new EventTable(AppContext.getContext());
    }

    // Moves the value from preferences into the table
    private boolean loadFlag(String key) {
        PrefKeys.checkKey(key);
        boolean b = PreferenceUtils.getBoolean(key);
        saveFlag(key, b);
        PreferenceUtils.remove(key);
        return b;
    }

    private void loadFlagsIfEmpty() {
        // Any flag saved before load() makes the map non-empty, and then the table is not read.
        if (flags.isEmpty()) {
            flags = dao.getReadStatusMap();
        }
    }

    @Override
    protected void onLoad() {
        loadFlagsIfEmpty();
    }

    public boolean isEnabled(String key) {
        Boolean v = flags.get(key);
        if (v == null) {
            // loadFlag stores the negation through saveFlag and returns the value it read; the
            // next call returns !(!b), the same value. Example: saveFlag("k", true) stores false,
            // so isEnabled("k") returns true.
            v = loadFlag(key);
            return v;
        } else {
            return !v;
        }
    }

    public void saveFlag(final String key, final boolean enabled) {
        // The negated flag is stored
        flags.put(key, !enabled);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.setRead(key, !enabled);
            }
        });
    }
}

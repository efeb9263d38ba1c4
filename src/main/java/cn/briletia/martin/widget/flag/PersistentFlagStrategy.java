/*
 * Keeps a named flag's visible state in ToggleCache and the newest update timestamp seen for it in
 * LongValueCache, both under keys built from the flag name. setFlagName rebuilds the keys and
 * reloads the state. setFlag picks a timestamp update or a direct save from its argument types.
 * Every write goes through saveFlag, which returns whether the state changed. While hasFlagName is
 * false nothing is read or written and these paths return false.
 */
package cn.briletia.martin.widget.flag;

import android.content.Context;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.cache.LongValueCache;
import cn.briletia.martin.cache.ToggleCache;

public class PersistentFlagStrategy implements FlagStrategy {

    private static Context appContext;

    private String flagName;
    private boolean flagState = false;
    private boolean firstTimeGuard = false;

    private String storageKey;
    public String timeKey;//记录类型的更新时间


    public PersistentFlagStrategy(Context context, String flagName) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        setFlagName(flagName);
    }

    /**
     * A name of "msg" gives "key_msg_new".
     */
    public static String buildFlagKey(String flagName) {
        return "key_" + flagName + "_new";
    }

    /**
     * A name of "msg" gives "key_msg_upd_time".
     */
    public static String buildUpdateTimeKey(String flagName) {
        return "key_" + flagName + "_upd_time";
    }

    private void loadState() {
        if (!hasFlagName()) {
            return;
        }
        flagState = ToggleCache.getInstance().isEnabled(storageKey);
    }

    private boolean applyTimestamp(int updatedTime) {
        if (!hasFlagName()) {
            return false;
        }
        long currentUpdate = LongValueCache.getInstance().getValue(timeKey);
        Logger.debug("key = " + timeKey + " " + currentUpdate + " " + updatedTime + " " + flagState);
        // Only a strictly newer time counts: with 100 stored, 100 changes nothing, while 150
        // stores 150 and marks the flag visible. The time is saved before the guard check, so even
        // a guarded first load is remembered.
        if (updatedTime > currentUpdate) {

            LongValueCache.getInstance().saveValue(timeKey, (long) updatedTime);
            // With the guard on and a stored time of 0, only the time is recorded and the flag is
            // left as it was.
            if (firstTimeGuard && currentUpdate == 0) {
                //第一次加载，不算做自动更新状态，仅仅记录更新时间戳
                return false;
            } else {
                //如果有更新，直接更新状态
                return saveFlag(true);
            }
        }
        return false;
    }

    private boolean applyTimestampWithFlag(int updatedTime, boolean newFlagVisible) {
        if (!hasFlagName()) {
            return false;
        }
        long currentUpdate = LongValueCache.getInstance().getValue(timeKey);
        Logger.debug("key = " + timeKey + " " + currentUpdate + " " + updatedTime + " " + flagState);
        // Same newer-time and guard rules as applyTimestamp; only the saved value differs.
        if (updatedTime > currentUpdate) {

            LongValueCache.getInstance().saveValue(timeKey, (long) updatedTime);
            if (firstTimeGuard && currentUpdate == 0) {
                //第一次加载，不算做自动更新状态，仅仅记录更新时间戳
                return false;
            } else {
                //如果有更新，直接更新状态
                return saveFlag(!newFlagVisible);
            }
        }
        return false;
    }

    private boolean saveFlag(boolean newFlagVisible) {
        if (!hasFlagName()) {
            return false;
        }
        // Computed before the overwrite; the cache is written even when the value is unchanged.
        boolean changed = (flagState != newFlagVisible);
        ToggleCache.getInstance().saveFlag(storageKey, newFlagVisible);
        flagState = newFlagVisible;
        return changed;
    }

    @Override
    public boolean setFlag(Object... flags) {
        if (flags.length == 0) {
            return false;
        }
        // The pair is matched first, then a leading Integer alone, then a leading Boolean;
        // anything else returns false without a change, including a Long such as 5L.
        if (flags.length == 2 && flags[0] instanceof Integer && flags[1] instanceof Boolean) {
            return applyTimestampWithFlag((int) flags[0], (boolean) flags[1]);
        } else if (flags[0] instanceof Integer) {
            return applyTimestamp((int) flags[0]);
        } else if (flags[0] instanceof Boolean) {
            return saveFlag((boolean) flags[0]);
        }

        return false;
    }

    @Override
    public boolean isVisible() {
        return flagState;
    }

    @Override
    public boolean hide() {
        return saveFlag(false);
    }

    @Override
    public void setFlagName(String flagName) {
        this.flagName = flagName;
        // Keys are rebuilt even for a null name, but hasFlagName keeps them from being used, and
        // flagState then keeps its previous value.
        this.storageKey = buildFlagKey(this.flagName);
        this.timeKey = buildUpdateTimeKey(this.flagName);
        //重置加载状态
        loadState();
    }

    public void setFirstTimeGuard(boolean firstTimeGuard) {
        this.firstTimeGuard = firstTimeGuard;
    }

    public boolean hasFlagName() {
        return StringUtils.isNotBlank(flagName);
    }
}

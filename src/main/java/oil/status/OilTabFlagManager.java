/*
 * A shared singleton that reacts to home-page events and decides which fragment the oil tab hosts
 * and whether the tab shows a flag. Home info results set the fragment class and post ModelHolder
 * only when it changes. Home update results compare the newest server time with the time kept in
 * preferences and post BooleanFlag. Local message updates and clearFlag write the stored time,
 * always taking it from lastTimestamp, which holds the latest time seen between calls.
 */
package oil.status;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.activity.main.LoadingFragment;
import cn.briletia.martin.model.beans.main.HomeLatestInfo;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.nav.model.HomeLatestResult;
import cn.briletia.martin.nav.model.HomeUpdatesResult;
import cn.briletia.oil.fragment.OilNotSupportFragment;
import cn.briletia.oil.fragment.RechargeCardFragment;
import cn.briletia.oil.model.a.BooleanFlag;
import cn.briletia.oil.model.a.FlagHolder;
import cn.briletia.oil.model.a.ModelHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OilTabFlagManager {
    private final static String LAST_FLAG_TIMESTAMP_KEY = PrefKeys.getKey("key_oil_tab_last_flag_timestamp");
    private boolean oilPaymentAvailable;
    private boolean prepayCardAvailable;
    private long lastTimestamp = 0L;
    private boolean flagActive = false;
    private static OilTabFlagManager instance;
    /**
     * Starts as the loading fragment, so a first result with no home info posts no change.
     */
    private Class fragmentClass = LoadingFragment.class;

    private OilTabFlagManager() {
    }

    public static synchronized OilTabFlagManager getInstance() {
        if (instance == null) instance = new OilTabFlagManager();
        return instance;
    }

    private void updateLastTimestamp(long timestamp, boolean isFlag) {
        long old = PreferenceUtils.getLong(LAST_FLAG_TIMESTAMP_KEY, 0L);
        if (timestamp == old) return;

        // Server updates raise the flag when newer than the stored time; local updates store the previous time
        if (!isFlag) {
            // No flag is raised on first run, when nothing is stored yet. Example: with 1000
            // stored, a server time of 1200 sets the flag; clearFlag then stores 1200, and a later
            // 1200 returns at the equality check above.
            flagActive = old != 0 && timestamp > old;
            EventBus.getDefault().post(new BooleanFlag(flagActive));
        } else {
            PreferenceUtils.putLong(LAST_FLAG_TIMESTAMP_KEY, lastTimestamp);
        }

        // This runs after the branch so that the local case writes the previous time, not the one
        // just received.
        lastTimestamp = timestamp;
    }

    public void clearFlag() {
        // Marks the latest seen time as acknowledged, so only a newer server time raises the flag
        // again.
        PreferenceUtils.putLong(LAST_FLAG_TIMESTAMP_KEY, lastTimestamp);
        flagActive = false;
        EventBus.getDefault().post(new BooleanFlag(flagActive));
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    @Subscribe
    public void onHomeLatestInfoChanged(HomeLatestResult homeLatestResult) {
        HomeLatestInfo homeLatest = homeLatestResult.homeLatest;
        if (homeLatest != null) {
            oilPaymentAvailable = homeLatest.getOil_payment_available();
            prepayCardAvailable = homeLatest.getOil_prepay_card_available();
        }

        // Only the prepay-card flag picks the recharge page; oil payment alone still leads to the
        // not-supported page.
        if (homeLatest == null) {
            showFragment(LoadingFragment.class);
        } else if (homeLatest.getOil_prepay_card_available()) {
            showFragment(RechargeCardFragment.class);
        } else {
            showFragment(OilNotSupportFragment.class);
        }
    }

    @Subscribe
    public void onHomeUpdatesChanged(HomeUpdatesResult homeUpdateResult) {
        HomeUpdates updates = homeUpdateResult.updates;
        // Both fields come from the last home info result and stay false until a result with data
        // arrives.
        if (oilPaymentAvailable || prepayCardAvailable) {
            int updateTime = updates.getOil_station_update_time();
            int adTime = updates.getOil_station_message_update_time();
            // Takes the later of the station time and the message time; 1200 and 1500 give 1500.
            updateTime = updateTime < adTime ? adTime : updateTime;
            getInstance().updateLastTimestamp(updateTime, false);
        }
    }

    @Subscribe
    public void onOilStationMessageUpdate(FlagHolder flagHolder) {
        getInstance().updateLastTimestamp(System.currentTimeMillis() / 1000, true);
    }

    // The tab controller rebuilds its fragment from getFragmentClass when it receives ModelHolder.
    private void showFragment(Class fragmentClass) {
        if (fragmentClass == this.fragmentClass) return;
        this.fragmentClass = fragmentClass;
        EventBus.getDefault().post(new ModelHolder());
    }
}

package cn.briletia.martin.activity.life;

import android.app.Activity;

import cn.briletia.martin.cache.TailLimitVehicleCache;
import cn.briletia.martin.util.ActivityTracker;

import java.util.ArrayList;

/**
 * Back on the reminder list (e.g. from adding a vehicle), the list shows the vehicles as they are
 * kept now.
 */
class ActivityChangeListener implements ActivityTracker.Listener {
    private final TailLimitRemindActivity activity;

    ActivityChangeListener(TailLimitRemindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        activity.vehicles = new ArrayList<>(TailLimitVehicleCache.getInstance().getVehicles());
        activity.refreshList();
    }
}

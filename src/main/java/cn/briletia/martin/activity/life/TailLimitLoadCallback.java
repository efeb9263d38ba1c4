package cn.briletia.martin.activity.life;

import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.cache.TailLimitCache;
import cn.briletia.martin.cache.TailLimitVehicleCache;

/**
 * Keeps what the load task brought (cities and vehicles) and shows it; on failure the cached
 * lists stay on screen.
 */
class TailLimitLoadCallback implements BaseTask.TaskListener {
    private final TailLimitRemindActivity activity;
    private final TailLimitLoadTask task;

    TailLimitLoadCallback(TailLimitRemindActivity activity, TailLimitLoadTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onSuccess(BaseTask baseTask, Object result) {
        if (task.getCities() != null) {
            TailLimitCache.getInstance().replaceCities(task.getCities());
            activity.cities = task.getCities();
        }
        if (task.getVehicles() != null) {
            TailLimitVehicleCache.getInstance().replaceVehicles(task.getVehicles());
            activity.vehicles = task.getVehicles();
        }
        activity.refreshList();
    }

    @Override
    public void onFail(BaseTask baseTask, Object result) {
    }
}

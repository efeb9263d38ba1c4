package cn.briletia.martin.activity.life;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.model.json.TailLimitVehicle;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

import java.util.List;

/**
 * Loads the cities that have traffic limits and the user's vehicles with limit reminders.
 */
public class TailLimitLoadTask extends ApiTask {
    private List<TailLimitCity> cities;
    private List<TailLimitVehicle> vehicles;

    public TailLimitLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object request() throws CustomException {
        cities = CachedRequests.loadRequest(ApiRequests.getTailLimitCities());
        vehicles = CachedRequests.loadRequest(ApiRequests.getTailLimitVehicles());
        return 1;
    }

    public List<TailLimitCity> getCities() {
        return cities;
    }

    public List<TailLimitVehicle> getVehicles() {
        return vehicles;
    }
}

/*
 * Loads one violation and then the vehicle it belongs to, keeping both for the getters. The two
 * loads must run in that order, because the vehicle request needs the vehicle id from the loaded
 * violation. The vehicle request also uses the id of the current city.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.Violation;

public class ViolationDetailTask extends ApiTask {
    private int violationId;
    /**
     * Both fields stay null until request has completed its loads.
     */
    private Violation violation;
    private Vehicle vehicle;

    public ViolationDetailTask(Context context, int violationId) {
        super(context);
        this.context = context;
        this.violationId = violationId;
        setSilent(true);
    }

    @Override
    protected Object request() throws CustomException {
        violation = (Violation) CachedRequests.loadRequest(ApiRequests.getViolation(violationId));
        ICity currentCity = LocationManager2.getInstance().getCurrentCity();
        vehicle = (Vehicle) CachedRequests.loadRequest(ApiRequests.getCachedVehicleViolations(violation.getVehicle_id(), 0, 0, currentCity.getId()));
        return 1;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Violation getViolation() {
        return violation;
    }
}

/*
 * Loads a vehicle with its violations through a cached request, merges those violations into
 * ViolationRepo, and then asks the repo to create a payment order for that vehicle. It runs on the
 * executor from SerialExecutorTask instead of the default one.
 */
package app.violation.vehicle.task;

import android.content.Context;

import app.vehicle.manager.ViolationRepo;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.SerialExecutorTask;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.Violation;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ViolationListTask extends BaseNetTask {

    public ViolationListTask(Context context, int city_id, int frame_no, int engine_no, int vehicle_id) {
        this(context, ApiRequests.getCachedVehicleViolations(city_id, frame_no, engine_no, vehicle_id));
    }

    public ViolationListTask(Context context, int city_id, int vehicle_id) {
        this(context, city_id, 0, 0, vehicle_id);
    }

    public ArrayList<Violation> getViolations() {
        // Returns null before a result exists, or when the request produced no vehicle.
        Vehicle vehicle = (Vehicle) getResult();
        if (vehicle != null) {
            return vehicle.getViolations();
        }
        return null;
    }

    public ViolationListTask(Context context, ApiRequest request) {
        super(context, request);
    }

    @Override
    protected Executor getExecutor() {
        return SerialExecutorTask.getExecutor();
    }

    @Override
    protected Object request() throws CustomException {
        Object result = super.request();
        // The repo is loaded even when no vehicle came back. Merging and order creation need both
        // a vehicle and a non-null violation list.
        Vehicle vehicle = (Vehicle) getResult();
        ViolationRepo repo = ViolationRepo.getInstance();
        repo.load();
        if (vehicle != null && vehicle.getViolations() != null) {
            repo.mergeViolations(vehicle.getViolations());
            repo.createPaymentOrder(vehicle.getVehicle_id());
        }
        return result;
    }
}

/*
 * Network task that updates an existing vehicle by sending its fields as an AddVehicleRequest
 * under the vehicle's own id. Codes 1 and 1000 map to modified and vehicle-not-found messages, and
 * loading and error display are on.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

/**
 * 用于修改车辆信息
 */
public class ModifyVehicleInfoTask extends BaseNetTask {

    public ModifyVehicleInfoTask(Context context, Vehicle vehicle) {
        this(context, ApiRequests.updateVehicle(vehicle.getVehicle_id(), new AddVehicleRequest(vehicle)));
    }

    public ModifyVehicleInfoTask(Context context, ApiRequest request) {
        super(context, request);
        addCodeMessage(1, "修改成功");
        addCodeMessage(1000, "车辆不存在");
        setShowLoading(true);
        setShowErrorMessage(true);
        setCacheFlags(false, true);
    }
}

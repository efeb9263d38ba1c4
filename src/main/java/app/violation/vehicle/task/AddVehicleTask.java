/*
 * Network task that submits a vehicle to be added and maps result code 1016 to an already-added
 * message and code 1 to an added message, with the loading indicator and error messages shown.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

public class AddVehicleTask extends BaseNetTask {

    public AddVehicleTask(Context context, Vehicle vehicle) {
        // The vehicle is wrapped in an AddVehicleRequest here, and the call goes through the other
        // constructor, so both share one setup.
        this(context, ApiRequests.addVehicle(new AddVehicleRequest(vehicle)));
    }

    public AddVehicleTask(Context context, ApiRequest apiRequest) {
        super(context, apiRequest);
        addCodeMessage(1016, "您已经添加过相同的车辆");
        addCodeMessage(1, "添加成功");
        setShowLoading(true);
        setShowErrorMessage(true);
    }
}

/*
 * Network task that deletes a vehicle by id, with the loading indicator and error messages shown,
 * code 1 mapped to a deleted message and 1000 to vehicle not found.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

public class DeleteVehicleTask extends BaseNetTask {

    public DeleteVehicleTask(Context context, int vehicle_id) {
        this(context, ApiRequests.deleteVehicle(vehicle_id));
    }

    public DeleteVehicleTask(Context context, ApiRequest apiRequest) {
        super(context, apiRequest);
        addCodeMessage(1, "刪除成功");
        addCodeMessage(1000, "车辆不存在");
        setShowLoading(true);
        setShowErrorMessage(true);
    }
}

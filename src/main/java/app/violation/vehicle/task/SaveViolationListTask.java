/*
 * Fetches the vehicle list quietly, with no loading indicator or error messages, and after the
 * request replaces the vehicles held by VehicleManager with the fetched list.
 */
package app.violation.vehicle.task;

import android.content.Context;

import app.vehicle.manager.VehicleManager;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

import java.util.List;

public class SaveViolationListTask extends BaseNetTask {

    public SaveViolationListTask(Context context) {
        this(context, ApiRequests.getVehicles());
    }

    public SaveViolationListTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(false);
        setShowErrorMessage(false);
        setCacheFlags(false, true);
    }

    @Override
    public Object request() throws CustomException {
        // The base request runs first and fills the result. A null result leaves VehicleManager
        // untouched, and the base return value is passed through unchanged.
        Object result = super.request();
        List vehicleList = (List) getResult();
        if (vehicleList != null) {
            VehicleManager.getInstance().load();
            VehicleManager.getInstance().replaceVehicles(vehicleList, false);
        }
        return result;
    }
}

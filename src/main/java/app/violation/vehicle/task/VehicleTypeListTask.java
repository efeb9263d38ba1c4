/*
 * Loads the vehicle types for a city and, after the request, overwrites the list that
 * CityResetHelper keeps for that city with the fetched entries.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.util.CityResetHelper;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleTypeList;

import java.util.List;

public class VehicleTypeListTask extends BaseNetTask {

    /**
     * Set only by the city-id constructor. With the request constructor it stays 0, and request
     * then passes 0 to getVehicleTypes.
     */
    private int cityId;

    public VehicleTypeListTask(Context context, int cityId) {
        this(context, ApiRequests.getVehicleTypes(cityId));
        // Assigned after delegating, which is still before any request runs.
        this.cityId = cityId;
    }

    public VehicleTypeListTask(Context context, ApiRequest apiRequest) {
        super(context, apiRequest);
        setCacheFlags(true, true);
        setShowErrorMessage(true);
        setShowLoading(true);
    }

    @Override
    protected Object request() throws CustomException {
        Object result = super.request();
        VehicleTypeList vehicleTypeList = getResultAs(VehicleTypeList.class);
        if (vehicleTypeList != null) {
            List<VehicleType> vehicleData = CityResetHelper.getInstance().getVehicleTypes(cityId);
            // Clearing and then adding keeps the same list object, so anything holding that list
            // sees the new types.
            vehicleData.clear();
            vehicleData.addAll(vehicleTypeList);
        }
        return result;
    }
}

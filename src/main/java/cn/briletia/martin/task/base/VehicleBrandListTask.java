/*
 * Loads the vehicle brand list and copies it into the shared list that CityResetHelper holds.
 */
package cn.briletia.martin.task.base;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.CityResetHelper;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrandList;

public class VehicleBrandListTask extends ApiJob<VehicleBrandList> {
    public VehicleBrandListTask() {
        super(ApiRequests.getVehicleBrands());
    }

    @Override
    protected VehicleBrandList compute() throws Throwable {
        VehicleBrandList brandList = super.compute();
        // Clearing first makes the shared list hold exactly the new brands, with nothing left over
        // from an earlier load.
        CityResetHelper.getInstance().getBrands().clear();
        CityResetHelper.getInstance().getBrands().addAll(brandList);
        return brandList;
    }
}

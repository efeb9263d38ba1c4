package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.util.CityResetHelper;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrandList;

import java.util.List;

/**
 * Fetches the vehicle brands and copies them into the list held by CityResetHelper.
 */
public class BrandRequestTask extends BaseNetTask {

    public BrandRequestTask(Context context) {
        super(context, ApiRequests.getVehicleBrands());
        setCacheFlags(true, true);
        setShowErrorMessage(true);
        setShowLoading(true);
    }

    @Override
    protected Object request() throws CustomException {
        Object result = super.request();
        VehicleBrandList brandList = getResultAs(VehicleBrandList.class);
        if (brandList != null) {
            List<VehicleBrand> brands = CityResetHelper.getInstance().getBrands();
            brands.clear();
            brands.addAll(brandList);
        }
        return result;
    }
}

/*
 * Loads vehicle types similar to a given brand, vehicle, city and car age, then exposes them as a
 * list that is empty rather than null when nothing was loaded.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.json.carquoter.InterestingVehicleTypesResponse;
import cn.briletia.martin.net.ApiRequests;

import java.util.ArrayList;
import java.util.List;

public class SimilarVehicleTypesTask extends BaseNetTask {
    public SimilarVehicleTypesTask(Context context, int brand_id, int vehicle_id, int city_id, int car_age) {
        super(context, ApiRequests.getSimilarVehicleTypes(brand_id, vehicle_id, city_id, car_age));
    }

    public List<CarQuoteVehicleType> getSimilarVehicleTypes() {
        InterestingVehicleTypesResponse rs = (InterestingVehicleTypesResponse) getResult();
        // Both the response and its list can be missing, for example before the task has run.
        if(rs != null && rs.getSimilar_vehicle_types() != null) {
            return rs.getSimilar_vehicle_types();
        }
        return new ArrayList<CarQuoteVehicleType>();
    }
}

/*
 * Network task built from ApiRequests.getRecommendedArticles with a province id and a city id,
 * using the base class defaults for loading and error display.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

public class VehicleQueryTask extends BaseNetTask {

    public VehicleQueryTask(Context context, int prov_id, int city_id) {
        super(context, ApiRequests.getRecommendedArticles(prov_id, city_id));
    }
}

/*
 * Network task for a violation-location lookup by city, car and coordinates, or for any given
 * request. It shows a cancelable progress indicator.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

public class LocationTask extends BaseNetTask {
    public LocationTask(Context context, int cityId, int carId, double latitude, double longitude) {
        this(context, ApiRequests.getViolationLocation(cityId, carId, latitude, longitude));
    }

    public LocationTask(Context context, ApiRequest request) {
        super(context, request);

        setShowProgress(true);
        setCancelable(true);
    }
}

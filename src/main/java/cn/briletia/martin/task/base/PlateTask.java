/*
 * Sends a location update for a plate, city code and phone number as one silent request with the
 * loading indicator shown.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

public class PlateTask extends BaseNetTask {
    public PlateTask(Context context, int city_code, String plate, String phone_num) {
        this(context, ApiRequests.updateLocation(city_code, plate, phone_num));
    }
    public PlateTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(true);
        setSilent(true);
    }
}

/*
 * Subscribes to a car-quote vehicle for a city. It is cancelable, shows no progress, and shows a
 * success toast with the message registered for code 1.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

public class AddTask extends ApiTask {
    private int vehicleId;
    private int cityId;

    public AddTask(Context context, int vehicleId, int cityId) {
        super(context);
        this.vehicleId = vehicleId;
        this.cityId = cityId;
        setCancelable(true);
        setShowSuccessToast(true);
        setShowProgress(false);
        putMessage(1, "添加成功");
    }

    @Override
    protected Object request() throws CustomException {
        // The response is ignored. A failure reaches ApiTask as an exception; otherwise 1 reports
        // success.
        CachedRequests.loadRequest(ApiRequests.subscribeCarQuoteVehicle(vehicleId, cityId));
        return 1;
    }
}

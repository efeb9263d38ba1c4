/*
 * Plain network task that runs the given request with the base class defaults and adds no messages
 * or settings.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.task.base.BaseNetTask;

public class VehicleNetTask extends BaseNetTask {

    public VehicleNetTask(Context context, ApiRequest request) {
        super(context, request);
    }
}

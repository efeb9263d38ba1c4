/*
 * Network task for a car-quote vehicle type's detail, built from its type id, or for any given
 * request. It keeps the base class's display settings.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

public class ServiceTask extends BaseNetTask {
    public ServiceTask(Context context, int typeId) {
        this(context, ApiRequests.getCarQuoteVehicleTypeDetail(typeId));
    }

    public ServiceTask(Context context, ApiRequest req) {
        super(context, req);
    }
}

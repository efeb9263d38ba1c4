/*
 * Loads suggested addresses for one vehicle as a silent request with the loading indicator shown,
 * and getResult returns them.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

public class ReminderTask extends BaseNetTask {
    public ReminderTask(Context context, int vehicle_id) {
        this(context, ApiRequests.getSuggestAddresses(vehicle_id));
    }

    public ReminderTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(true);
        setSilent(true);
    }
}

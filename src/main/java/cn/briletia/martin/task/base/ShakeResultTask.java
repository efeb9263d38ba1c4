/*
 * Loads the shake result of the given type for a city as a silent request with the loading
 * indicator shown, and getResult returns the loaded object.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.model.beans.life.onroad.ShakeResultType;
import cn.briletia.martin.net.ApiRequests;

public class ShakeResultTask extends BaseNetTask {
    public ShakeResultTask(Context context, long city_id, ShakeResultType type) {
        this(context, ApiRequests.getShakeResult(city_id, type));
    }

    public ShakeResultTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(true);
        setSilent(true);
    }
}

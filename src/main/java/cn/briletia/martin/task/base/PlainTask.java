/*
 * Network task with no progress indicator and no cancel option. The city constructor builds the
 * getMe request for that city.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

public class PlainTask extends BaseNetTask {
    public PlainTask(Context context, int cityId) {
        this(context, ApiRequests.getMe(cityId));
    }

    public PlainTask(Context context, ApiRequest request) {
        super(context, request);
        setShowProgress(false);
        setCancelable(false);
    }
}

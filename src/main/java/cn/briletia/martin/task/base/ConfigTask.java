/*
 * Runs a segment delete request, or any given request, silently with the loading indicator shown.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

public class ConfigTask extends BaseNetTask {
    public ConfigTask(Context context, int index) {
        this(context, ApiRequests.deleteSegment(index));
    }

    public ConfigTask(Context context, ApiRequest request) {
        super(context, request);
        // Keeps both times negative, so the load goes through loadWithPolicy.
        setCacheTimes(-1L, -1L);
        setShowLoading(true);
        setSilent(true);
    }
}

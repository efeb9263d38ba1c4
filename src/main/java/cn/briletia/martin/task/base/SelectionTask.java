/*
 * Marks the given violations read or unread, passing the display flag along, as one visible
 * request without a loading indicator.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

import java.util.List;

public class SelectionTask extends BaseNetTask {
    public SelectionTask(Context context, int is_read, List<Integer> vio_ids, boolean display) {
        this(context, ApiRequests.markViolationsRead(is_read, vio_ids, display));
    }

    public SelectionTask(Context context, ApiRequest request) {
        super(context, request);
        // Negative times keep the load on loadWithPolicy.
        setCacheTimes(-1L, -1L);
        setShowLoading(false);
        setSilent(false);
    }
}

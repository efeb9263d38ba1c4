/*
 * Background task that uploads a list of GPS points in one request, with no dialog, on the shared
 * background executor.
 */
package cn.briletia.martin.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

import java.util.List;
import java.util.concurrent.Executor;

public class GpsPointUploadTask extends ApiTask {

    /**
     * Read when the request is built, so changes made to the list before the task runs are
     * included.
     */
    private List<GPSPoint> points;

    public GpsPointUploadTask(Context context, List<GPSPoint> points) {
        super(context);
        this.points = points;
        setShowDialog(false);
        setCancelable(false);
    }

    @Override
    protected Object request() throws CustomException {
        // The response is not inspected: 1 is returned whenever loadRequest returns without
        // throwing.
        CachedRequests.loadRequest(ApiRequests.uploadGpsPoints(points));
        return 1;
    }

    @Override
    protected Executor getExecutor() {
        return BackgroundExecutor.getExecutor();
    }
}

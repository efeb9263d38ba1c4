/*
 * Route task that can first upload pending GPS data before fetching the route.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;

public class TimedSyncTask extends OnroadRouteTask {
    private boolean waitFirst;
    private GpsUploadTask uploader;

    public TimedSyncTask(Context context, long start, long end, int index, boolean wait) {
        super(context, start, index, end, index);
        waitFirst = wait;
        uploader = new GpsUploadTask(context);
    }

    @Override
    protected Object request() throws CustomException {
        // The upload runs on this same thread. Only a result of 1 adds a seven-second pause, and
        // an interrupt just ends the pause early.
        if (waitFirst && uploader.request().equals(1)) {
            try {
                Thread.sleep(7000);
            } catch (InterruptedException e) {
            }
        }
        return super.request();
    }
}

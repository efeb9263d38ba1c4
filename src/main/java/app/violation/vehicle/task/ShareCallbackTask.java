/*
 * Runs on the main thread to pass the loaded share config to the callback. It is skipped when
 * there is no callback or the helper was cancelled in the meantime.
 */
package app.violation.vehicle.task;

class ShareCallbackTask implements Runnable {
    final LoadShareConfigTask loadTask;

    ShareCallbackTask(LoadShareConfigTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        if (loadTask.callback != null && !loadTask.helper.cancelled) {
            loadTask.callback.onConfigLoaded(loadTask.helper.shareConfig);
        }
    }
}

/*
 * Cancels jobs and tasks only when they are still pending, swallowing any exception from the
 * cancel call.
 */
package cn.briletia.martin.util;

import android.os.AsyncTask;

import cn.briletia.common.rx.IJob;
import cn.briletia.common.task.BaseTask;

public class TaskUtils {
    public static void cancelJob(IJob job) {
        if (isJobDone(job)) {
            return;
        }
        try {
            job.cancel();
        } catch (Exception ignored) {/* Do not do anything */}
    }

    public static void cancelTask(BaseTask task) {
        if (isTaskDone(task)) {
            return;
        }
        try {
            task.abort();
        } catch (Exception ignored) {/* Do not do anything */ }
    }

    public static boolean isJobDone(IJob job) {
        // Null counts as done; any status other than IDLE or RUNNING is treated as finished.
        return job == null || (job.getStatus() != IJob.Status.IDLE && job.getStatus() != IJob.Status.RUNNING);
    }

    public static boolean isTaskDone(BaseTask task) {
        // Null, cancelled or FINISHED tasks are done; PENDING and RUNNING ones are not.
        return task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }
}

package cn.briletia.martin.task;

import android.app.Dialog;

import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.widget.TaskProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个异步并行任务包装器。适用于同时发起多个任务完成一个操作。
 * 目前没有设置中断，如果中断任务不执行或者取消任务，会导致弹出对话框无法消失
 */
@Deprecated
public class MultiTaskWraper extends BaseTask {//Indicate the status of a task.
    public enum TaskStatus {
        PENDING, SUCCEED, FAILED, CANCELED
    }

    ;
    private Map<BaseTask, TaskStatus> taskStatuses = new HashMap<BaseTask, TaskStatus>();
    private Map<BaseTask, Object> taskResults = new HashMap<BaseTask, Object>();

    protected MultiTaskWraper() {
        super(null);
    }

    /**
     * Returns true once no subtask is PENDING; SUCCEED, FAILED and CANCELED all count as done.
     */
    private boolean allTasksDone() {
        //Among all the subtasks'status, if any one of them is PENDING, keep waiting.
        for (Map.Entry<BaseTask, TaskStatus> entry : taskStatuses.entrySet()) {

        }
        for (TaskStatus status : taskStatuses.values()) {
            if (status == TaskStatus.PENDING) return false;
        }
        return true;
    }

    private boolean allTasksSucceeded() {
        //For any one of them if their is not succeed, the process should be aborted.
        for (TaskStatus status : taskStatuses.values()) {
            if (status != TaskStatus.SUCCEED) return false;
        }
        return true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array is cast to Void[], so callers must pass a Void array or nothing.
        return awaitTasks((Void[]) params);
    }

    /**
     * 等待所有任务执行完毕
     */
    protected Object awaitTasks(Void... params) {
        // Polls at most 100 times with a 200 ms sleep, so it waits about 20 seconds before giving
        // up; any subtask still PENDING then counts as not succeeded. An interrupt is swallowed
        // and polling goes on.
        for (int i = 0; i < 100; i++) {
            try {
                if (allTasksDone()) break;
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        // Returns 1 only when every subtask status is SUCCEED; an empty status map also yields 1.
        return allTasksSucceeded() ? 1 : -1;
    }

    @Override
    protected void onResult(Object result) {
        if (result.equals(1)) {//成功
            super.onResult(result);
        } else {
            //If some of the subtasks fails, show the last one of the failed reasons in the subtasks.
            String error = null;
            // Keeps the message of the last failing subtask reached in map iteration order;
            // results equal to -1, null or not an Integer are skipped.
            for (BaseTask task : taskResults.keySet()) {
                Object taskResult = taskResults.get(task);
                if (taskResult != null && !taskResult.equals(-1) &&
                        taskResult instanceof Integer) {
                    error = task.getErrorMessage((Integer) taskResult);
                }
            }
            if (error != null) {
                // A failure with a known message suppresses the success toast before handing the
                // result to the base class.
                setErrorMessage(error);
                setShowSuccessToast(false);
                super.onResult(result);
            } else super.onResult(result);
        }
    }

    @Override
    protected Dialog createDialog() {
        return new TaskProgressDialog(context);
    }
}

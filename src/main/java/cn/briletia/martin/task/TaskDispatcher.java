/*
 * Runs at most one SelectionTask at a time over the unpaid violation ids from ViolationRepo. A
 * start call made while a task runs is kept as pending, and the finish or cancel listener clears
 * the current task and replays it. Only the latest pending type is kept.
 */
package cn.briletia.martin.task;

import android.content.Context;

import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.task.base.SelectionTask;
import app.vehicle.manager.ViolationRepo;

import java.util.List;

/***
 * 统一处理任务的类
 */
public class TaskDispatcher {

    private Context context;
    private SelectionTask currentTask;
    private boolean pending = false;
    private int pendingType;

    public TaskDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    private static TaskDispatcher instance;
    /**
     * Creates the shared instance on the first call, using that call's application context;
     * contexts passed later are ignored.
     */
    public static TaskDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new TaskDispatcher(context);
        }
        return instance;
    }

    /**
     * Clears currentTask before replaying, so start sees no running task; the replay may find no
     * unpaid ids and leave currentTask null.
     */
    private void reset() {
        currentTask = null;
        if (pending) {
            pending = false;
            start(pendingType);
        }
    }

    public void start(int type) {
        if (currentTask == null) {
            ViolationRepo.getInstance().load();
            // With no unpaid ids nothing starts and currentTask stays null, so the next call tries
            // again at once.
            List<Integer> ids = ViolationRepo.getInstance().getUnpaidViolationIds();
            if (ids.size() > 0) {
                currentTask = new SelectionTask(context, type, ids, false);
                currentTask.setListener(new BaseTask.TaskListener() {
                    @Override
                    public void onCancelled(BaseTask task, Object result) {
                        reset();
                    }

                    @Override
                    public void onFinished(BaseTask task, Object result) {
                        reset();
                    }
                });
                currentTask.execute();
            }
        } else {
            //标记为延迟
            pending = true;
            pendingType = type;
        }
    }
}

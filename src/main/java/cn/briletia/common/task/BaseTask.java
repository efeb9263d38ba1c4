package cn.briletia.common.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 异步任务基类：doInBackground 返回结果码，1 表示成功，其他值表示失败（-1 或服务端错误码）。
 * 执行前按需弹出加载框，结束后按结果码提示消息并通知监听者：
 * 成功 onSuccess，失败 onFail，然后 onFinished；取消时只通知 onCancelled。
 */
public abstract class BaseTask extends AsyncTask<Void, Object, Object> {
    public static final int RESULT_SUCCESS = 1;

    protected Context context;
    protected Context taskContext;

    private boolean showProgress = true;
    private boolean cancelable = true;
    private boolean showErrorMessage = false;
    private boolean showSuccessMessage = true;
    private boolean aborted = false;
    private boolean finished = false;
    private Dialog dialog;
    private Object result;

    // 结果码 -> 提示消息；flags 记录该消息是否覆盖调用方的显示开关
    private final SparseArray<String> messages = new SparseArray<>();
    private final SparseBooleanArray flags = new SparseBooleanArray();
    private final List<TaskListener> listeners = new ArrayList<>();

    public BaseTask(Context context) {
        this.context = context;
        this.taskContext = context;
    }

    /**
     * 任务监听，方法都有空实现，按需覆盖。
     */
    public interface TaskListener {
        default void onSuccess(BaseTask task, Object result) {
        }

        default void onFail(BaseTask task, Object result) {
        }

        default void onFailure(BaseTask task, Object result) {
        }

        default void onCancelled(BaseTask task, Object result) {
        }

        default void onFinished(BaseTask task, Object result) {
        }

        /**
         * 任务在后台报告进度（publishProgress）时回调
         */
        default void onProgress(BaseTask task, int progress) {
        }
    }

    /**
     * 返回结果码（Integer）或结果对象；1 表示成功。
     */
    @Override
    protected abstract Object doInBackground(Void... params);

    protected Dialog createDialog() {
        return null;
    }

    protected Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * 在 getExecutor() 上执行。
     */
    public BaseTask execute() {
        executeOnExecutor(getExecutor());
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!showProgress || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = createDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
        if (cancelable) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    abort();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.errorWithThrowable("BaseTask", "show dialog failed", e);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        deliverResult(result);
    }

    @Override
    protected void onCancelled(Object result) {
        dismissDialog();
        finished = true;
        for (TaskListener listener : new ArrayList<>(listeners)) {
            listener.onCancelled(this, result);
        }
    }

    /**
     * 被中止的任务不再投递结果。
     */
    protected void deliverResult(Object result) {
        if (aborted) {
            return;
        }
        onResult(result);
    }

    protected void onResult(Object result) {
        this.result = result;
        finished = true;
        boolean success = isSuccess(result);
        int code = toCode(result);
        String message = getMessage(code);
        if (StringUtils.isNotBlank(message) && (success ? showSuccessMessage : showErrorMessage || flags.get(code))) {
            showMessage(message);
        }
        for (TaskListener listener : new ArrayList<>(listeners)) {
            if (success) {
                listener.onSuccess(this, result);
            } else {
                listener.onFail(this, result);
                listener.onFailure(this, result);
            }
            listener.onFinished(this, result);
        }
    }

    protected boolean isSuccess(Object result) {
        return toCode(result) == RESULT_SUCCESS;
    }

    private int toCode(Object result) {
        if (result instanceof Integer) {
            return (Integer) result;
        }
        return result == null ? -1 : RESULT_SUCCESS;
    }

    protected void showMessage(String message) {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        ToastUtils.makeText(ctx, message).show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("BaseTask", "dismiss dialog failed", e);
            }
            dialog = null;
        }
    }

    /**
     * 取消任务（中断后台线程），结果不再投递。
     */
    public void abort() {
        aborted = true;
        cancel(true);
    }

    public void cancel() {
        abort();
    }

    public boolean isAborted() {
        return aborted;
    }

    public boolean isFinished() {
        return finished;
    }

    public Object getTaskResult() {
        return result;
    }

    // ---------------- 结果码与消息 ----------------

    /**
     * 同一结果码再次设置时覆盖之前的消息；override 为 true 时即使关闭了错误提示也会显示。
     */
    public BaseTask putMessage(int code, String message, boolean... override) {
        messages.put(code, message);
        flags.put(code, override.length > 0 && override[0]);
        return this;
    }

    public BaseTask addCodeMessage(int code, String message) {
        return putMessage(code, message);
    }

    public BaseTask addErrorMessage(int code, String message) {
        return putMessage(code, message);
    }

    public BaseTask setErrorMessage(int code, String message, boolean... override) {
        return putMessage(code, message, override);
    }

    /**
     * 设置默认失败消息（结果码 -1）。
     */
    public BaseTask setErrorMessage(String message) {
        return putMessage(-1, message);
    }

    public BaseTask setError(int code, String message) {
        return putMessage(code, message);
    }

    public BaseTask setSuccessMessage(int code, String message) {
        return putMessage(code, message);
    }

    public String getMessage(int code) {
        return messages.get(code);
    }

    public String getErrorMessage(int code) {
        return messages.get(code);
    }

    /**
     * 最近一次结果对应的消息。
     */
    public String getErrorMessage() {
        return messages.get(toCode(result));
    }

    public void setShowErrorMessage(boolean show) {
        this.showErrorMessage = show;
    }

    public void setShowErrorToast(boolean show) {
        this.showErrorMessage = show;
    }

    public void setShowSuccessToast(boolean show) {
        this.showSuccessMessage = show;
    }

    // ---------------- 加载框 ----------------

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public void setShowLoading(boolean show) {
        this.showProgress = show;
    }

    public void setShowDialog(boolean show) {
        this.showProgress = show;
    }

    public void setShowProgressDialog(boolean show) {
        this.showProgress = show;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    // ---------------- 监听 ----------------

    public void setTaskListener(TaskListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setCallback(TaskListener listener) {
        setTaskListener(listener);
    }

    // 另加一个监听（如分页器的），不替换任务自己的 setTaskListener/setCallback
    public void setListener(TaskListener listener) {
        addTaskListener(listener);
    }

    public void addTaskListener(TaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTaskListener(TaskListener listener) {
        listeners.remove(listener);
    }
}

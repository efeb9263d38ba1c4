/*
 * Base for tasks that run one API call on a background thread and record how it failed.
 * doInBackground is final and hands off to runRequest, which clears the previous error, calls the
 * subclass's request() and turns any exception into a result code. getError and getErrorCode then
 * expose what was recorded. Subclasses signal success with their own return value, usually 1.
 */
package cn.briletia.martin.task.base;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;

public abstract class ApiTask extends BaseTask {
    private boolean silent = false;
    private String message;

    protected Context context;
    protected ErrorResp error;

    public ApiTask(Context context) {
        super(context);
        this.context = context;
        setShowProgress(false);
        silent = false;
    }

    /**
     * Returns request()'s value on success. An APIException that carries an error returns that
     * error's code; any other exception, or an APIException without an error, returns -1. Clearing
     * error first keeps a rerun from reporting the previous failure.
     */
    private Object runRequest() {
        error = null;
        try {
            return request();
        } catch (APIException ae) {
            error = ae.getError();
            Log.d("AuthTask", "request api failed. error resp = " + error);
            if (error != null) {
                handleErrorCode(error.code);
            }
        } catch (CustomException ce) {
            Log.d("AuthTask", "request api failed. ce=", ce);
        } catch (Exception e) {
            Log.v("AuthTask", "request api failed. ", e);
        }
        return (error == null) ? -1 : error.code;
    }

    protected abstract Object request() throws CustomException;

    @Override
    protected final Object doInBackground(Void... params) {
        return runRequest();
    }

    /**
     * Gives 1 when no error was recorded, unlike the -1 that runRequest returns for a failure
     * without an error body.
     */
    public int getErrorCode() {
        return (error == null) ? 1 : error.code;
    }

    public ErrorResp getError() {
        return error;
    }

    /**
     * Only code 999 gets handling: a non-blank detail is passed to putMessage under that code.
     * Every path returns false.
     */
    protected boolean handleErrorCode(final int code) {
        Log.w("AuthTask", "authtask receive code " + code);
        switch (code) {
            case 999:
                if (error != null && StringUtils.isNotBlank(error.detail)) {
                    putMessage(999, error.detail);
                }
                return false;
        }
        return false;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected Dialog createDialog() {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setWaveText(message);
        return dialog;
    }
}

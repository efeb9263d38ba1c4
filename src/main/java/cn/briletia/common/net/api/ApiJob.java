/*
 * Runs one ApiRequest as a background job and drives an optional loading dialog and status
 * messages around it. The constructor registers this class's own success and error handlers with
 * the base job and sets the io and default schedulers. The public setOnNext and setOnError
 * overrides only store user callbacks, which those handlers call in turn. execute shows status 0
 * and the loading dialog before starting the work; success shows status 2, an error shows the
 * derived error code, and cancel shows 1. All dialog display goes through a weakly held
 * DialogCallback set by addCallback or setUi, so nothing is shown until one is attached.
 */
package cn.briletia.common.net.api;

import android.app.Dialog;

import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.HttpException;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.dialog.DialogCallback;
import cn.briletia.common.rx.dialog.DialogListener;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.rx.inner.schedulers.AppSchedulers;
import cn.briletia.common.util.Logger;

import java.lang.ref.WeakReference;

import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Action1;

public class ApiJob<T> extends CallbackJob<T> implements DialogListener {
    protected ApiRequest request;
    /**
     * Held weakly so the job does not keep the screen's callback alive; every UI step checks both
     * the reference and its target for null and silently skips when either is missing.
     */
    private WeakReference<DialogCallback> listenerRef;
    private DialogOptions statusConfig;
    private Action1<T> successCallback;
    private Action1<Throwable> errorCallback;
    private Action0 successListener;
    private Action0 finallyCallback;
    /**
     * Last failure code: 3 for unclassified throwables, otherwise the code carried by an
     * APIException or HttpException; it stays 0 until an error arrives.
     */
    private int errorCode;

    public void setLoadingEnabled(boolean enabled) {
        // Gates both showLoading and hideLoading, which check isShowing.
        statusConfig.setShowing(enabled);
    }

    public void setErrorToastEnabled(boolean enabled) {
        // Gates showStatus, which checks isCancelable, so turning this off silences every status
        // message, the success one included.
        statusConfig.setCancelable(enabled);
    }

    /**
     * Registered with the base job in the constructor. Order: hide the dialog, show status 2, run
     * the result callback, then the plain success listener, then the finally action.
     */
    private Action1<T> successHandler = new Action1<T>() {
        @Override
        public void call(T t) {
            hideLoading();
            showStatus(2);
            if (successCallback != null) {
                successCallback.call(t);
            }
            if (successListener != null) {
                successListener.call();
            }
            if (finallyCallback != null) {
                finallyCallback.call();
            }
        }
    };


    private Action1<Throwable> errorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Logging comes first so the failure is recorded even if a callback below throws.
            Logger.errorWithThrowable("APIJob", "API操作异常: " + request.getRequest().url(), throwable);
            hideLoading();
            // Fallback for throwables that are neither API nor HTTP exceptions. For example, a
            // call canceled mid-exchange reaches here as an HttpException set with setCode(-100),
            // so showStatus(-100) is used instead of 3.
            errorCode = 3;
            if (throwable instanceof APIException) {
                errorCode = ((APIException) throwable).getCode();
                showApiError((APIException) throwable);
            } else if (throwable instanceof HttpException) {
                errorCode = ((HttpException) throwable).getCode();
            }
            // The error callback runs before showStatus, so it can read getErrorCode or change
            // messages in the config before the status message is looked up.
            if (errorCallback != null) {
                errorCallback.call(throwable);
            }
            showStatus(errorCode);
            if (finallyCallback != null) {
                finallyCallback.call();
            }
        }
    };

    private void hideLoading() {
        if (listenerRef != null && listenerRef.get() != null && statusConfig.isShowing()) {
            listenerRef.get().dismiss();
        }
    }

    private void showApiError(APIException apiException) {
        // Only an error whose parsed body code is 999 replaces the message registered for 999 with
        // the server's detail; every other error leaves the config's messages as they are.
        if (apiException == null || apiException.getError() == null || apiException.getError().code != 999) return;
        statusConfig.putMessage(apiException.getError().code, apiException.getError().detail, true);

    }

    private void showLoading() {
        if (listenerRef != null && listenerRef.get() != null && statusConfig.isShowing()) {
            listenerRef.get().showDialog(statusConfig.getDialog(), true);
        }
    }

    //显示一些淡提示
    private void showStatus(int status) {
        // The message is looked up in the config at call time, so what a code with no registered
        // message shows depends on DialogOptions.getMessage.
        if (listenerRef != null && listenerRef.get() != null && statusConfig.isCancelable()) {
            listenerRef.get().showMessage(statusConfig.getMessage(status), true);
        }

    }

    @Override
    public ApiJob<T> setSubscribeScheduler(Scheduler scheduler) {
        // Narrows the return type so this call can be chained with ApiJob's own setters.
        return (ApiJob<T>) super.setSubscribeScheduler(scheduler);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DialogOptions getStatusConfig() {
        return statusConfig;
    }

    public void showErrorMessage(int code, String msg) {
        statusConfig.putMessage(code, msg, true);
    }

    public void setStatusConfig(DialogOptions statusConfig) {
        // A null config is ignored, which keeps the field non-null for every status and dialog
        // method that dereferences it.
        if (statusConfig != null) {
            this.statusConfig = statusConfig;
        }
    }

    public ApiJob(ApiRequest request) {
        this.request = request;
        statusConfig = new NetworkErrorConfig();
        // These handlers are registered through super. The setOnNext and setOnError overrides
        // below only store user callbacks and never replace them.
        super.setOnNext(successHandler);
        super.setOnError(errorHandler);
        // Request work defaults to the io scheduler and result delivery to the default scheduler;
        // setSubscribeScheduler can change the former.
        super.setSubscribeScheduler(AppSchedulers.io());
        super.setObserveScheduler(AppSchedulers.defaultScheduler());
    }

    @Override
    public ApiJob<T> setOnNext(Action1<T> onNextAction) {
        this.successCallback = onNextAction;
        return this;
    }

    @Override
    public ApiJob<T> setOnError(Action1<Throwable> onErrorAction) {
        this.errorCallback = onErrorAction;
        return this;
    }

    /**
     * Alias of setOnNext. Like the other Action1 aliases below, it replaces any earlier result
     * callback, because only one is stored.
     */
    public ApiJob<T> onSuccess(Action1<T> onNextAction) {
        return setOnNext(onNextAction);
    }

    public ApiJob<T> onError(Action1<Throwable> onErrorAction) {
        return setOnError(onErrorAction);
    }

    public ApiJob<T> setOnSuccess(Action1<T> onNextAction) {
        return setOnNext(onNextAction);
    }

    public ApiJob<T> setSuccessHandler(Action1<T> onNextAction) {
        return setOnNext(onNextAction);
    }

    public ApiJob<T> successHandler(Action1<T> onNextAction) {
        return setOnNext(onNextAction);
    }

    public ApiJob<T> setSuccessCallback(Action1<T> onNextAction) {
        return setOnNext(onNextAction);
    }

    /**
     * Runs after the result's own callback, which it leaves in place (a list loader finishing its
     * refresh beside the screen's handler).
     */
    public ApiJob<T> setSuccessCallback(Action0 onSuccess) {
        this.successListener = onSuccess;
        return this;
    }

    /**
     * Runs last, after the success or the error callback.
     */
    public ApiJob<T> onFinally(Action0 action) {
        this.finallyCallback = action;
        return this;
    }

    public ApiJob<T> setResultCallback(Action1<T> onNextAction) {
        return setOnNext(onNextAction);
    }

    public ApiJob<T> setErrorCallback(Action1<Throwable> onErrorAction) {
        return setOnError(onErrorAction);
    }

    /**
     * 请求期间显示的加载框（同时打开加载显示）。
     */
    public ApiJob<T> setLoadingDialog(Dialog dialog) {
        statusConfig.setDialog(dialog);
        return this;
    }

    public ApiJob<T> bindLoadingDialog(Dialog dialog) {
        return setLoadingDialog(dialog);
    }

    public void setShowDialog(boolean enabled) {
        setLoadingEnabled(enabled);
    }

    public DialogOptions getOptions() {
        return statusConfig;
    }

    public DialogOptions getDialogOptions() {
        return statusConfig;
    }

    public DialogOptions getDialogConfig() {
        return statusConfig;
    }

    /**
     * Chainable form of addCallback.
     */
    public ApiJob<T> setUi(DialogCallback dialogCallback) {
        addCallback(dialogCallback);
        return this;
    }

    @Override
    public void addCallback(DialogCallback dialogCallback) {
        // Replaces any earlier callback; only one UI target is kept.
        listenerRef = new WeakReference<>(dialogCallback);
    }

    @Override
    public void cancel() {
        // The base job is canceled first, then the request. The request's synchronized cancel
        // either aborts the live OkHttp call or makes a later execute throw before any call is
        // made. Only then is the dialog hidden and status 1 shown.
        super.cancel();
        request.cancel();
        hideLoading();
        showStatus(1);
    }

    @Override
    public void execute() {
        // Status 0 and the loading dialog are shown before super.execute starts the work.
        showStatus(0);
        showLoading();
        super.execute();
    }

    @Override
    protected T compute() throws Throwable {
        // The value has whatever type the request's responseClass yields, unchecked-cast to T.
        return request.execute();
    }
}

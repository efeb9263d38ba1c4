/*
 * Describes fluent per-operation dialog settings: the dialog, whether it shows, a cancelable flag
 * and messages keyed by type. Every setter returns the options for chaining, and each default
 * method is an alias that delegates to setDialog, setShowing, setCancelable or putMessage.
 */
package cn.briletia.common.rx.dialog;

import android.app.Dialog;

public interface DialogOptions {
    Dialog getDialog();
    DialogOptions setShowing(boolean showing);
    boolean isShowing();
    DialogOptions setCancelable(boolean cancelable);
    DialogOptions setDialog(Dialog dialog, boolean... autoDismiss);
    String getMessage(int type);
    boolean isCancelable();
    DialogOptions putMessage(int type, String message, boolean... override);

    /**
     * Passes no flag, so the implementation keeps its current autoDismiss value.
     */
    default DialogOptions setLoadingDialog(Dialog dialog) {
        return setDialog(dialog);
    }

    default DialogOptions setStatusDialog(Dialog dialog) {
        return setDialog(dialog);
    }

    /**
     * 是否显示加载框。
     */
    default DialogOptions setShowProgress(boolean show) {
        return setShowing(show);
    }

    default DialogOptions setShowLoading(boolean show) {
        return setShowing(show);
    }

    default DialogOptions setShowDialog(boolean show) {
        return setShowing(show);
    }

    /**
     * 是否提示结果消息（错误提示）。
     */
    default DialogOptions setShowErrorToast(boolean show) {
        // The result-message toggles are all stored through the cancelable flag, and isCancelable
        // reads them back.
        return setCancelable(show);
    }

    default DialogOptions setShowToast(boolean show) {
        return setCancelable(show);
    }

    default DialogOptions setToastEnabled(boolean show) {
        return setCancelable(show);
    }

    /**
     * 该结果码的提示消息，总是显示。
     */
    default DialogOptions setErrorMessage(int code, String message) {
        // Passes override true, so this message's flag is set whatever the implementation's
        // default is.
        return putMessage(code, message, true);
    }
}

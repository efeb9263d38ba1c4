package cn.briletia.common.rx.dialog;

import android.app.Dialog;

public interface DialogOptions {
    Dialog getDialog();
    DialogOptions setShowing(boolean showing);
    boolean isShowing();
    DialogOptions setCancelable(boolean cancelable);
    /**
     * The varargs form lets callers omit the flag; implementations may read only the first value.
     */
    DialogOptions setDialog(Dialog dialog, boolean... autoDismiss);
    String getMessage(int type);
    boolean isCancelable();
    /**
     * Putting the same type twice replaces the earlier message.
     */
    DialogOptions putMessage(int type, String message, boolean... override);

    default DialogOptions setLoadingDialog(Dialog dialog) {
        return setDialog(dialog);
    }
}

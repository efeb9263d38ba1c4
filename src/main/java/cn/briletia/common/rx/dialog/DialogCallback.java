/*
 * Callbacks through which a host shows a dialog or a message, or dismisses.
 */
package cn.briletia.common.rx.dialog;

import android.app.Dialog;

public interface DialogCallback {
    void showDialog(Dialog dialog, boolean autoDismiss);
    void showMessage(String msg, boolean override);
    void dismiss();
}

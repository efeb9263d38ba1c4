/*
 * Holds dialog options in plain fields and in two SparseArrays keyed by message type, one for the
 * text and one for its flag. Every setter mutates this instance and returns it.
 */
package cn.briletia.common.rx.dialog;

import android.app.Dialog;
import android.util.SparseArray;

public class DialogOptionsImpl implements DialogOptions{
    private boolean showing;
    private Dialog dialog;
    /**
     * For a type that was never put, getMessage returns null.
     */
    private SparseArray<String> messages = new SparseArray<>();
    private SparseArray<Boolean> flags = new SparseArray<>();
    protected boolean defaultFlag = false;
    private boolean cancelable;
    /**
     * Stays true unless setDialog receives an explicit flag.
     */
    protected boolean autoDismiss = true;

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public String getMessage(int type) {
        return messages.get(type);
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public DialogOptionsImpl setShowing(boolean showing) {
        this.showing = showing;
        return this;
    }

    @Override
    public DialogOptionsImpl setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public DialogOptionsImpl setDialog(Dialog dialog, boolean... options) {
        if (options.length > 0) {
            autoDismiss = options[0];
        }
        showing = true;
        this.dialog = dialog;
        return this;
    }

    @Override
    public DialogOptionsImpl putMessage(int type, String message, boolean... override) {
        messages.put(type, message);
        if (override.length == 0) {
            flags.put(type, defaultFlag);
        } else {
            flags.put(type, override[0]);
        }
        return this;
    }

}

package cn.briletia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.briletia.common.rx.dialog.DialogCallback;
import cn.briletia.common.rx.dialog.DialogListener;

/**
 * 页面上任务的提示：track 之后，任务的加载框由它显示和关闭，状态消息以 Toast 显示。
 */
public class Toaster implements DialogCallback {
    private final Context context;
    private Dialog dialog;

    public Toaster(Context context) {
        this.context = context;
    }

    /**
     * 由本对象显示该任务的加载框和状态消息
     */
    public void track(DialogListener job) {
        if (job != null) {
            job.addCallback(this);
        }
    }

    /**
     * 显示一条提示，空消息不显示
     */
    public void show(String msg, boolean override) {
        showMessage(msg, override);
    }

    @Override
    public void showDialog(Dialog dialog, boolean autoDismiss) {
        dismiss();
        this.dialog = dialog;
        if (dialog != null) {
            dialog.setCancelable(autoDismiss);
            dialog.show();
        }
    }

    @Override
    public void showMessage(String msg, boolean override) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

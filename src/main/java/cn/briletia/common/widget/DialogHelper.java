package cn.briletia.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.briletia.common.rx.dialog.DialogCallback;
import cn.briletia.common.rx.dialog.DialogListener;

/**
 * 页面上的对话框与提示：ApiJob 等通过 addRequest 绑定后，把加载框和结果提示交给这里显示。
 * 页面销毁时调用 release。
 */
public class DialogHelper implements DialogCallback {
    private final Context context;
    private Dialog dialog;
    private boolean autoDismiss = true;
    private Toast toast;

    public DialogHelper(Context context) {
        this.context = context;
        // ApiJob 只弱引用回调：由页面的 Lifecycle 持有本对象，随手 new 的也不会在请求结束、
        // 关掉加载框之前被回收；页面销毁时关闭对话框
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        closeDialog();
                    }
                }
            });
        }
    }

    private boolean isUsable() {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * 显示一个对话框，先关闭正在显示的那个；autoDismiss 为 false 的对话框不随 dismiss() 关闭，只在 release() 时关闭。
     */
    @Override
    public void showDialog(Dialog dialog, boolean autoDismiss) {
        if (dialog == null || !isUsable()) {
            return;
        }
        closeDialog();
        this.dialog = dialog;
        this.autoDismiss = autoDismiss;
        dialog.show();
    }

    /**
     * 显示一条提示；override 为 true 时替换正在显示的提示。
     */
    @Override
    public void showMessage(String msg, boolean override) {
        if (TextUtils.isEmpty(msg) || !isUsable()) {
            return;
        }
        if (override && toast != null) {
            toast.cancel();
        }
        toast = ToastUtils.makeText(context, msg);
        toast.show();
    }

    public void showToast(String msg, boolean override) {
        showMessage(msg, override);
    }

    @Override
    public void dismiss() {
        if (autoDismiss) {
            closeDialog();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    private void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 窗口已随页面移除
                }
            }
            dialog = null;
        }
    }

    /**
     * 绑定一个请求/任务，由它回调本对象显示加载框和提示。
     */
    public DialogHelper addRequest(DialogListener request) {
        if (request != null) {
            request.addCallback(this);
        }
        return this;
    }

    public DialogHelper bindJob(DialogListener job) {
        return addRequest(job);
    }

    public DialogHelper attachJob(DialogListener job) {
        return addRequest(job);
    }

    public DialogHelper bindRequest(DialogListener request) {
        return addRequest(request);
    }

    public DialogHelper attach(DialogListener request) {
        return addRequest(request);
    }

    public DialogHelper add(DialogListener request) {
        return addRequest(request);
    }

    public void release() {
        closeDialog();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

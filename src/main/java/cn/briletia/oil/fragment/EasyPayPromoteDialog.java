/*
 * Translucent promotion dialog over a heavy dim. It closes when either its close icon or its
 * background image is tapped, then notifies an optional PromoteDismissListener. Outside taps on
 * the window do not close it.
 */
package cn.briletia.oil.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;

public class EasyPayPromoteDialog extends DialogFragment implements View.OnClickListener {
    private View backgroundView;
    private View closeButton;
    private PromoteDismissListener dismissListener;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // dimAmount is on a 0-to-1 scale, where 1 is fully dark.
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the application context when the fragment has no activity.
        this.rootView = View.inflate(getActivity() == null ? AppContext.getContext() : getActivity(), R.layout.layout_dialog_easy_pay_promote, null);
        View findViewById = this.rootView.findViewById(R.id.iv_dialog_easy_promote_close);
        this.closeButton = findViewById;
        findViewById.setOnClickListener(this);
        View findViewById2 = this.rootView.findViewById(R.id.iv_dialog_easy_promote_bg);
        this.backgroundView = findViewById2;
        findViewById2.setOnClickListener(this);
        // Fully transparent but still visible to touch, so a tap anywhere on its area dismisses
        // the dialog.
        this.backgroundView.setAlpha(0.0f);
        return this.rootView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the base dismissal, for the close icon and the background alike.
        super.onDismiss(dialog);
        PromoteDismissListener promoteDismissListener = this.dismissListener;
        if (promoteDismissListener != null) {
            promoteDismissListener.onDismiss();
        }
    }

    public void setListener(PromoteDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface PromoteDismissListener {
        void onDismiss();
    }
}

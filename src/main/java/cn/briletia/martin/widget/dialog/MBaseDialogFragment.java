/*
 * Wraps subclass content of a DialogFragment in a shared frame with a close button. onCreateDialog
 * makes a plain Dialog with the chosen theme that ignores outside taps. onCreateView inflates the
 * frame and swaps its ViewStub for getStubLayoutId. onViewCreated keeps the root, wires the close
 * button and then calls onViewReady, so findView is usable from onViewReady on.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import cn.briletia.martin.R;

public class MBaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, View
        .OnClickListener {
    // 封装的是dialog的内容部分
    private View rootView;

    @Override
    public void onShow(DialogInterface dialog) {

    }

    protected View findView(int viewId) {
        // rootView is set in onViewCreated, so calling this earlier fails with a
        // NullPointerException.
        return rootView.findViewById(viewId);
    }

    public int getStubLayoutId() {
        // Subclasses must return a real layout, because ViewStub.inflate throws when the resource
        // is 0.
        return 0;
    }

    @StyleRes
    public int getThemeResId() {
        // getTheme returns the style passed to setStyle, or 0 when none was set, which falls back
        // to BaseDialogFragment.
        int themeId = getTheme();
        if (themeId != 0) {
            return themeId;
        }
        return R.style.BaseDialogFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            // Allowing state loss lets the close button work even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getThemeResId());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View dialog_layout = inflater.inflate(R.layout.dialog_fragment, null);
        ViewStub contentStub = dialog_layout.findViewById(R.id.container);
        contentStub.setLayoutResource(getStubLayoutId());
        contentStub.inflate();
        return dialog_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ImageButton button = view.findViewById(R.id.close);
        button.setOnClickListener(this);
        onViewReady();
    }

    protected void onViewReady() {

    }
}

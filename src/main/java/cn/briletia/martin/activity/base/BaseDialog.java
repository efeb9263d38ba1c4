/*
 * Base for dialogs that share one frame layout. onCreate puts up the frame, wires its dismiss
 * view, inflates the subclass layout from getLayoutResId into the frame's ViewStub, and then calls
 * onContentCreated. hideDismissView works before or after onCreate, because the flag is kept and
 * applied once the view exists. show resizes the window to getDialogWidth once the dialog is
 * showing.
 */
package cn.briletia.martin.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;

import org.android.agoo.huawei.R;

public abstract class BaseDialog extends Dialog {

    private boolean dismissHidden;
    private View dismissView;

    public BaseDialog(Context context) {
        this(context, R.style.customTheme);
    }


    protected abstract int getLayoutResId();

    protected void onContentCreated() {
    }

    protected void onDismissClick(View v) {
    }

    /**
     * Truncated 80% of the screen width; for example, a 1080 px wide screen gives 864.
     */
    public static int getDialogWidth() {
        return (int) (ScreenUtils.getScreenWidth(AppContext.getContext()) * 0.8);
    }

    public void hideDismissView() {
        this.dismissHidden = true;
        if (dismissView != null) {
            dismissView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs onCreate to have run, because dismissView is only assigned there.
     */
    public void setDismissVisibility(int visibility) {
        dismissView.setVisibility(visibility);
    }


    @Override
    public void onBackPressed() {
        // Back always goes through dismiss, so it closes the dialog even when it is not
        // cancelable, and no cancel callback fires.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_frame);
        setCanceledOnTouchOutside(false);
        dismissView = findViewById(R.id.dismiss);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the subclass hook runs.
                dismiss();
                onDismissClick(v);
            }
        });
        // Applies a hideDismissView call that came before onCreate, when dismissView was still
        // null.
        if (dismissHidden) {
            dismissView.setVisibility(View.GONE);
        }
        ViewStub stub = findViewById(R.id.viewstub_content);
        stub.setLayoutResource(getLayoutResId());
        // The subclass content exists only after this inflate, which is why onContentCreated must
        // run after it.
        stub.inflate();

        onContentCreated();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = getDialogWidth();
            window.setAttributes(lp);
        }
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}

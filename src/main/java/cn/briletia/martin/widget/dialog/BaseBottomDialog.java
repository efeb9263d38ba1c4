/*
 * Builds sheet-style dialogs pinned to the bottom of the screen. onCreate sets a shared frame
 * layout, swaps its ViewStub for the subclass's content layout and then calls initContent. show
 * stretches the window to the display width with bottom gravity. Subclasses supply the layout and
 * the setup step, and the frame's close button dismisses the dialog.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.R;

public abstract class BaseBottomDialog extends Dialog implements View.OnClickListener {

    public BaseBottomDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public BaseBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_sheet_dialog);

        setCanceledOnTouchOutside(false);
        View button = findViewById(R.id.close);
        button.setOnClickListener(this);

        ViewStub contentStub = findViewById(R.id.container);

        // getContentLayoutId must return a real layout here. initContent runs after inflate, so
        // the stub's content views can already be found.
        contentStub.setLayoutResource(getContentLayoutId());
        contentStub.inflate();
        initContent();
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show, so width and gravity affect the shown
        // window. With no window, only a warning is logged and the default size stays.
        super.show();

        Window window = getWindow();
        if (window == null) {
            Logger.warnWithTag("BaseBottomDialog", "getWindow == null");
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    protected abstract int getContentLayoutId();

    protected abstract void initContent();
}

/*
 * Builds centered dialogs. onCreate inflates a shared frame with a title, a close button and a
 * ViewStub, swaps the stub for the subclass's layout and calls initViews. show then sizes the
 * window: width is 80% of the screen, or the full screen width after applyFullWidth. Height wraps
 * the content unless its measured height passes 70% of the screen, in which case it is capped
 * there. The close button goes through onCancelClicked and then cancel, and cancel ends in the
 * onCancelled hook.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

public abstract class BaseDialog extends Dialog {
    private View contentView;
    private TextView titleView;
    private View closeButton;
    /**
     * Read only in show, so applyFullWidth must be called before show to take effect.
     */
    private boolean fullWidth = false;

    public BaseDialog(Context context) {
        this(context, R.style.CenterDialog);
    }

    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * dialog的最大高度，为屏幕高度的70%
     */
    public static int getMaxHeight() {
        // Example: a 2000 px tall screen gives a cap of 1400 px.
        return (int) (ScreenUtils.getScreenHeight(AppContext.getContext()) * 0.7);
    }

    /**
     * dialog的宽度，为屏幕宽度的80%
     */
    public static int getDialogWidth() {
        return (int) (ScreenUtils.getScreenWidth(AppContext.getContext()) * 0.8);
    }

    /**
     * 默认宽度：屏幕宽度的80%
     */
    public static int getDefaultWidth() {
        return getDialogWidth();
    }

    // 对话框占满屏幕宽度
    public void applyFullWidth() {
        this.fullWidth = true;
    }

    // 点击关闭按钮时、取消之前调用
    protected void onCancelClicked(View view) {

    }

    @Override
    public void cancel() {
        super.cancel();
        onCancelled();
    }

    protected void onCancelled() {

    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected boolean isContentOverflow() {
        // Measures the whole frame, title included, at exactly the dialog width, with height
        // bounded by the screen. Example: on a 2000 px screen, a frame measuring 1500 px exceeds
        // the 1400 px cap and returns true. contentView is set in onCreate, so onCreate must have
        // run first.
        int contentWidth = View.MeasureSpec.makeMeasureSpec(getDialogWidth(), View.MeasureSpec.EXACTLY);
        int contentHeight = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight
                (getContext()), View.MeasureSpec.AT_MOST);

        // The width is passed as an EXACTLY measure spec, so text wraps at the dialog width.
        contentView.measure(contentWidth, contentHeight);

        int maxHeight = getMaxHeight();

        return contentView.getMeasuredHeight() > maxHeight;
    }

    protected void initViews() {

    }


    protected void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated frame is kept in contentView so that show can measure it later.
        contentView = View.inflate(getContext(), R.layout.base_dialog, null);
        setContentView(contentView);

        setCanceledOnTouchOutside(false);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancelClicked runs first, then cancel, which in turn calls onCancelled.
                onCancelClicked(v);
                BaseDialog.this.cancel();
            }
        });
        titleView = findViewById(R.id.title);
        ViewStub contentStub = findViewById(R.id.container);

        contentStub.setLayoutResource(getLayoutId());
        contentStub.inflate();
        initViews();
    }

    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = fullWidth ? ScreenUtils.getScreenWidth(getContext()) : getDialogWidth();
            layoutParams.height = isContentOverflow() ? getMaxHeight() :
                    WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }
}

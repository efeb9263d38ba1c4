/*
 * Shows a full-width image dialog with a confirm button and a close button. Both buttons dismiss
 * it, and confirming also calls onConfirmed, which is empty here and can be overridden by
 * subclasses. The image can be changed before or after the views exist, and tapping outside or
 * pressing back also closes it.
 */
package cn.briletia.violation.activity.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.briletia.martin.widget.RoundImageView;

import com.kwad.sdk.R;

public class GuideDialog extends Dialog{
    private RoundImageView imageView;

    private View closeView;
    private LinearLayout confirmLayout;
    private boolean hideClose;
    /**
     * Used when setImageResId is never called; onCreate applies whichever id is stored at that
     * moment.
     */
    private int imageResId = R.drawable.guide_vehicle_warning;

    public GuideDialog(Context context) {
        this(context, R.style.MyDialog);
    }

    /**
     * Before onCreate imageView is still null, so the id is only stored and applied later; after
     * that it is applied at once.
     */
    public void setImageResId(int resId) {
        this.imageResId = resId;
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xgroup);
        setCanceledOnTouchOutside(true);
        confirmLayout = findViewById(R.id.confirm_btn);
        imageView = findViewById(R.id.img);
        imageView.setImageResource(imageResId);
        closeView = findViewById(R.id.close_btn);
        // Returning true consumes every touch on the image, so no other touch handling reaches it.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runs after dismiss, so an override sees the dialog already closing.
                onConfirmed(v);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (hideClose) {
            closeView.setVisibility(View.GONE);
        }
    }

    public GuideDialog(Context context, int themeResId) {
        super(context, themeResId);

    }


    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Stretches the dialog window to the full screen width each time it is shown.
            WindowManager.LayoutParams params  = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
    }

    protected void onConfirmed(View v) {

    }
}

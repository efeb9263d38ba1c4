/*
 * Shows a modal message with a title, body text and a confirm button, sized to the full display
 * width and centered. Tapping the confirm button or the area around the content dismisses it. The
 * view fields are found in onCreate, so setTitle and setContent only work once the dialog has been
 * created, and a blank argument keeps whatever text the layout already holds.
 */
package cn.briletia.newcar.widget.price;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;

import com.kwad.sdk.R;

public class MessageDialog extends Dialog {
    private View closeArea;
    private TextView confirmButton;
    private TextView contentView;
    private TextView titleView;

    public MessageDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
    }

    private void setupWindow() {
        Window window = MessageDialog.this.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the display width in pixels and centers it; if the dialog has no
        // window yet, nothing is changed.
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    public void setContent(String content) {
        if (StringUtils.isNotBlank(content)) {
            contentView.setText(content);
        }
    }

    public void setTitle(String title) {
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sub);
        // The outside container takes taps around the dialog body, so its listener gives
        // tap-outside dismissal.
        closeArea = findViewById(R.id.outside_container);
        confirmButton = findViewById(R.id.confirm_button);
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
            }
        });
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
            }
        });
        setupWindow();
    }
}

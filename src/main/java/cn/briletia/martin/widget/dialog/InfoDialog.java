/*
 * Centred, full-width dialog showing a title and an optional message, both fixed by the
 * constructor. onCreate binds the views and fills them. It also wires the close icon, the
 * background and the confirm button, each of which only dismisses the dialog.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class InfoDialog extends Dialog {

    public InfoDialog(Context context, String title, String message) {
        super(context, R.style.center_dialog);

        this.title = title;
        this.message = message;
    }

    private View closeView;

    private ImageView closeIcon;

    private TextView titleView;

    private TextView messageView;

    private TextView confirmView;

    /**
     * Field initializers run before the constructor body, so these empty defaults are always
     * replaced by the constructor's arguments, which may be null.
     */
    private String title = "";

    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);

        closeView = findViewById(R.id.full_view);
        closeIcon = findViewById(R.id.close_button);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        confirmView = findViewById(R.id.dialog_edit_button);

        titleView.setText(title);
        // The message view is filled and made visible only when StringUtils.isNotBlank accepts the
        // text; otherwise it stays as the layout defines it.
        if (StringUtils.isNotBlank(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupWindow();
    }

    /**
     * Stretches the window to the display width and centres it; skipped when there is no window.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = window.getWindowManager().getDefaultDisplay().getWidth();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}

/*
 * Centred, full-width dialog with one confirm button. Tapping the background closes it; tapping
 * the confirm button closes it and then notifies the ConfirmListener. The views are bound in
 * onCreate, so setMessage only takes effect after the dialog has been created.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.briletia.martin.R;

public class ConfirmDialog extends Dialog {

    private ConfirmListener listener;

    private View closeView;

    private TextView confirmView;

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.center_dialog);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the confirm button's own text. A null message is ignored, and so is a call made before
     * onCreate binds the view, since the value is not stored for later.
     */
    public void setMessage(String message) {
        if (confirmView != null && message != null) {
            confirmView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        closeView = findViewById(R.id.full_view);
        confirmView = findViewById(R.id.dialog_edit_button);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the listener call, so the listener runs with the dialog
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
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

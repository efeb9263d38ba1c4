/*
 * Displays the guide layout named by getLayoutId as a dialog that the close button or a tap
 * outside dismisses, with the shared dialog style applied once it is attached to its window.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.dialog.BaseDialog;
import cn.briletia.martin.util.Dialogs;

public class TicketGuideDialog extends BaseDialog {
    private ImageButton closeButton;

    public TicketGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // The layout must contain a btn_close view; if it did not, the listener call below would
        // throw a NullPointerException.
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Dialogs.applyDialogStyle(this);
    }

    @Override
    public void show() {
        // Window attributes are applied by super.show(), once the window has been created.
        super.show();
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ticket_number_guide;
    }
}

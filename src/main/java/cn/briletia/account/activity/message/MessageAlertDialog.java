/*
 * Shows a full-screen alert with an icon header, a title or subtitle line, body text and a confirm
 * button, and touches outside it do not cancel it. The close and confirm buttons both just dismiss
 * it. The constructor sets the layout and inflates the header stub before initViews looks up the
 * child views, so every setter relies on construction having finished. setMode picks whether the
 * title or the subtitle line is visible, while setTitleText writes the same text into both, so
 * switching mode later needs no new text.
 */
package cn.briletia.account.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.R;

public class MessageAlertDialog extends Dialog implements View.OnClickListener {

    private TextView contentView;
    private TextView confirmButton;

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    private int mode = 0; // 0: title shown, 1: subtitle shown

    public MessageAlertDialog(Context context) {
        super(context, R.style.Dialog_FullScreen);
        setContentView(R.layout.dialog_message_alert);
        setCanceledOnTouchOutside(false);
        // The stub must be inflated before initViews runs, otherwise the icon, title and subtitle
        // lookups would not find the header views.
        ViewStub stub = findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.message_dialog_header_with_icon);
        stub.inflate();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.close_button).setOnClickListener(this);
        iconView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        contentView = findViewById(R.id.content);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    public void setButtonText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    /**
     * The icon is made visible only here, so until a resource is set it keeps whatever visibility
     * the layout gives it.
     */
    public void setIconResource(int resid) {
        iconView.setImageResource(resid);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * A value other than 0 or 1 is stored but leaves the visibility of both lines unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
        } else if (mode == 1) {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
        subtitleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.confirm_button:
                dismiss();
                break;
        }
    }
}

/*
 * Shows a message dialog built on BaseDialog, with an optional title, message, custom view and up
 * to two buttons, usually made through Builder. Builder passes its values through the dialog's
 * setters before onCreate, when the views do not exist yet, so the setters mostly just store
 * fields. initViews, run from BaseDialog.onCreate, then applies the stored values to the views.
 * Button taps call their listener and dismiss, while cancel paths such as the close button end in
 * onCancelled and the cancel listener.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private CharSequence message;
    private String positiveText;
    /**
     * Public, so callers may also swap the listener directly; onClick reads it at tap time.
     */
    public DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private String title;
    /**
     * Size in sp. A value of 0 or less leaves the layout's own size.
     */
    private int messageSize;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener cancelListener;
    private FrameLayout customPanel;
    private View customView;
    private View divider;

    public MessageDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;

        /**
         * -1 means no size was set; create applies the size only when it is above zero.
         */
        private int messageSize = -1;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener cancelListener;
        private Context context;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public MessageDialog.Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialog.Builder setMessageWithSize(String message, int textSize) {
            this.message = message;
            this.messageSize = textSize;
            return this;
        }

        public MessageDialog.Builder setNegativeButton(String negativeText,
                                                       DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public MessageDialog.Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public MessageDialog.Builder setPositiveButton(String positiveText,
                                                       DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public void show() {
            // The dialog is always built, but nothing is shown when the context is a finishing
            // Activity.
            BaseDialog dialog = create();

            if (context instanceof Activity) {
                boolean isFinishing = ((Activity) context).isFinishing();
                if (isFinishing) {
                    return;
                }
            }
            dialog.show();
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);

            // Example: setMessageWithSize(text, 16) gives a messageSize of 16 and takes the sized
            // path, while setMessage alone keeps -1 and takes the plain path.
            if (messageSize > 0) {
                dialog.setMessageWithSize(message, messageSize);
            } else {
                dialog.setMessage(message);
            }

            dialog.setPositiveButton(positiveText, positiveListener);
            dialog.setNegativeButton(negativeText, negativeListener);
            dialog.setCancelListener(cancelListener);
            // The custom view is only recorded here, since customPanel is null until initViews
            // runs.
            dialog.setCustomView(customView);
            return dialog;
        }
    }

    private void bindButtons() {
        positiveButton.setOnClickListener(this);
        // A null or empty label hides its button, so a dialog may show two, one or no buttons.
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        }

        negativeButton.setOnClickListener(this);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    private void attachCustomView() {
        if (customPanel != null) {
            // A custom view hides the divider. Its own layout params are kept; without them it
            // fills the panel.
            if (customView != null) {
                customPanel.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);

                if (customView.getLayoutParams() != null) {
                    customPanel.addView(customView);
                } else {
                    customPanel.addView(customView, new FrameLayout.LayoutParams
                            (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }

            } else {
                customPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_dialog;
    }

    @Override
    protected void onCancelled() {
        if (cancelListener != null) {
            // Reached through BaseDialog.cancel, whether from the close button or a cancel such as
            // back. The listener gets BUTTON_NEGATIVE, the same code the negative button sends.
            cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // setTitle before onCreate could not reach the title view, so the stored title is applied
        // here unless it is blank.
        if (StringUtils.isNotBlank(title)) {
            setTitleText(title);
        }
        messageView = findViewById(R.id.message);

        // TextUtils.isEmpty treats null and zero length alike; either one hides the message view.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);

        } else {
            if (messageSize > 0) {
                messageView.setTextSize(messageSize);
            }
            messageView.setText(message);
        }

        positiveButton = findViewById(R.id.positive);
        negativeButton = findViewById(R.id.negative);
        bindButtons();
        customPanel = findViewById(com.kwad.sdk.R.id.customPanel);
        divider = findViewById(R.id.divider);
        attachCustomView();

    }

    public void setTitle(String title) {
        this.title = title;
        // Before onCreate, setTitleText does nothing, leaving initViews to apply the stored title.
        setTitleText(title);
    }

    public void setMessage(CharSequence message) {
        this.message = message;

        if (messageView != null) {
            // Called after initViews, this shows the message view again even if an empty message
            // had hidden it.
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        }
    }

    public void setMessageWithSize(CharSequence message, int textSize) {
        this.message = message;
        this.messageSize = textSize;

        if (messageView != null) {
            messageView.setTextSize(textSize);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        }
    }

    public void setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
        this.negativeText = negativeText;
        this.negativeListener = listener;
        if (negativeButton != null) {
            // After initViews only the text changes; visibility stays as bindButtons left it.
            negativeButton.setText(negativeText);
        }
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveListener = listener;
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                // dismiss does not go through cancel, so button taps never reach the cancel
                // listener.
                dismiss();
                break;

            case R.id.negative:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
                break;
        }
    }

    public void setCustomView(View customView) {
        this.customView = customView;
        // Before initViews, customPanel is null and this only records the view. After initViews,
        // the view is attached at once.
        attachCustomView();
    }
}

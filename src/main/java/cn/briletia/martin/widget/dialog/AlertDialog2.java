/*
 * Builds a themed alert dialog with an optional title, message, custom view and up to two buttons,
 * set either through its own setters or through the nested Builder, which copies its stored values
 * into a new instance in create(). Each setter stores its value in a field and updates the view at
 * once when that view is already bound; initViews later reads the same fields, so values set
 * earlier still appear. A button click runs the matching listener and then dismisses the dialog.
 * The positiveClicked flag links onClick to dismiss so that the DismissCallback is skipped when
 * the positive button closed the dialog.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.kwad.sdk.R;

public class AlertDialog2 extends BaseDialog implements View.OnClickListener {

    /**
     * Notified from dismiss when the dialog closes by any route other than the positive button.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private CharSequence title;
    private TextView titleView;

    private CharSequence message;
    private TextView messageView;
    /**
     * Message alignment, kept in a field so initViews can apply it when setMessageGravity runs
     * before the message view exists.
     */
    private int gravity = Gravity.CENTER;

    private CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    private Button positiveButton;

    private CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    private Button negativeButton;

    /**
     * Only invoked from onCancelClicked, with BUTTON_NEGATIVE; that method does not call dismiss
     * itself.
     */
    public DialogInterface.OnClickListener cancelListener;

    /**
     * Set by the positive click just before dismiss, read by dismiss to suppress the
     * DismissCallback, then cleared so a later dismiss reports normally.
     */
    private boolean positiveClicked;

    public DismissCallback dismissCallback;

    private View customView;
    private FrameLayout customPanel;

    /**
     * Style resource passed to obtainStyledAttributes in initViews; stays 0 with the one-argument
     * constructor.
     */
    private int theme;

    public AlertDialog2(Context context) {
        super(context, R.style.alert_dialog2);
    }

    public AlertDialog2(Context context, int theme) {
        super(context, theme);
        this.theme = theme;
    }

    /**
     * Gives a lone visible button half the row's weight, centred horizontally, and reveals the
     * dividers on both sides. The cast requires the button's parent to be a LinearLayout.
     */
    private void setupButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
        View leftDivider = findViewById(R.id.dialog_left_button_divider);
        if (leftDivider != null) {
            leftDivider.setVisibility(View.VISIBLE);
        }
        View rightDivider = findViewById(R.id.dialog_right_button_divider);
        if (rightDivider != null) {
            rightDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Private, but the nested Builder can still call it. Stores the value for initViews and
     * applies it at once if the message view is already bound.
     */
    private void setMessageGravity(int gravity) {
        this.gravity = gravity;
        if (this.messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    /**
     * Shows each button only when its text is non-empty and records the shown ones as bits: 1 for
     * positive, 2 for negative. Example: positive only gives 1, so the positive button is centred
     * at half width; negative only gives 2; both give 3, so neither gets the single-button layout.
     * The panel is hidden when no button is shown.
     */
    private void setupButtons(ViewGroup buttonPanel) {
        boolean hasPositive;
        int buttonCount = 0;
        // Listeners are attached even to hidden buttons; onClick tells the two apart by view id.
        positiveButton.setOnClickListener(this);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
            hasPositive = false;
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            buttonCount |= 1;
            hasPositive = true;
        }
        negativeButton.setOnClickListener(this);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            buttonCount |= 2;
        }
        if (buttonCount == 1) {
            setupButton(positiveButton);
        } else if (buttonCount == 2) {
            setupButton(negativeButton);
        }
        boolean visible = hasPositive || buttonCount != 0;
        buttonPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing until customPanel is bound, and initViews calls it again after binding. A
     * custom view without layout params is added to fill the frame. While a custom view is
     * present, the message view is hidden.
     */
    private void setupCustomPanel() {
        if (customPanel != null) {
            if (customView != null) {
                FrameLayout custom = findViewById(R.id.custom);
                if (customView.getLayoutParams() != null) {
                    custom.addView(customView);
                } else {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    custom.addView(customView, layoutParams);
                }
                customPanel.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                customPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_alert2;
    }

    /**
     * super.dismiss runs first. The callback then fires unless the positive button started this
     * dismissal, and the flag is reset either way.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissCallback != null && !positiveClicked) {
            dismissCallback.onDismiss();
        }
        positiveClicked = false;
    }

    /**
     * Reads the background and the text appearances for the title, message and buttons from the
     * MAlertDialog styleable, each falling back to a built-in resource when unset. It then binds
     * the views and applies the values stored by earlier setter calls. The title and message views
     * are hidden when their text is empty. The custom panel is set up before the buttons.
     */
    @Override
    protected void initViews() {
        super.initViews();
        TypedArray ta = getContext()
                .obtainStyledAttributes(null, cn.briletia.martin.R.styleable.MAlertDialog, 0, theme);
        int titleTA = ta.getResourceId(4, R.style.alert_dialog2_title_text);
        int msgTA = ta.getResourceId(1, R.style.alert_dialog2_message_text);
        int positiveTA = ta.getResourceId(3, R.style.alert_dialog2_positive_text);
        int negativeTA = ta.getResourceId(2, R.style.alert_dialog2_negative_text);
        int background = ta.getResourceId(0, R.drawable.alert_dialog2_bg);
        // All needed values are copied into locals before the TypedArray is recycled, so no read
        // follows the recycle.
        ta.recycle();

        findViewById(R.id.contentPanel).setBackgroundResource(background);

        titleView = findViewById(R.id.title);
        titleView.setTextAppearance(getContext(), titleTA);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        messageView = findViewById(R.id.message);
        // LinkMovementMethod lets links in the message text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setTextAppearance(getContext(), msgTA);

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        messageView.setGravity(gravity);

        customPanel = findViewById(R.id.customPanel);
        setupCustomPanel();

        positiveButton = findViewById(R.id.positiveButton);
        positiveButton.setTextAppearance(getContext(), positiveTA);

        negativeButton = findViewById(R.id.negativeButton);
        negativeButton.setTextAppearance(getContext(), negativeTA);

        ViewGroup buttonPanel = findViewById(R.id.buttonPanel);
        setupButtons(buttonPanel);
    }

    /**
     * Override of the BaseDialog hook. It only reports BUTTON_NEGATIVE to cancelListener and does
     * not dismiss here.
     */
    @Override
    protected void onCancelClicked(View view) {
        if (cancelListener != null) {
            cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Unlike initViews, once the views are bound this makes the message view visible even for
     * empty text.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        }
    }

    /**
     * Before the views exist only the fields change. Afterwards the whole button row is
     * recomputed, so visibility and widths match the new text.
     */
    public void setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
        this.negativeText = negativeText;
        this.negativeListener = listener;
        if (this.negativeButton != null) {
            this.negativeButton.setText(negativeText);
            setupButtons((ViewGroup) findViewById(R.id.buttonPanel));
        }
    }

    public void setCancelButton(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Each branch runs its listener before dismiss, so the listener sees the dialog still open.
     * The positive branch sets positiveClicked first so that dismiss skips the DismissCallback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negativeButton:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
                break;
            case R.id.positiveButton:
                positiveClicked = true;
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
                break;
        }
    }

    public void setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveListener = listener;
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
            setupButtons((ViewGroup) findViewById(R.id.buttonPanel));
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
        setupCustomPanel();
    }

    /**
     * Overrides Dialog.setTitle to drive the custom title view. Any call after binding shows the
     * title view, even with empty text.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Collects settings and copies every one of them, set or not, into a fresh AlertDialog2 in
     * create(). Every setter except setDismissCallback returns the builder for chaining.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private int gravity = Gravity.CENTER;

        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        private DialogInterface.OnClickListener cancelListener;

        public DismissCallback dismissCallback;
        private boolean fullWidth;

        private View customView;
        private int theme;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog2 create() {
            AlertDialog2 alertDialog2;
            // A theme of 0 means none was chosen, so the constructor with the default
            // alert_dialog2 style is used.
            if (theme > 0) {
                alertDialog2 = new AlertDialog2(context, theme);
            } else {
                alertDialog2 = new AlertDialog2(context);
            }
            // fullWidth is set only by enableAnimation.
            if (fullWidth) {
                alertDialog2.applyFullWidth();
            }
            // Each dialog setter stores its value. If the views are already bound it also updates
            // them; otherwise initViews picks the value up later.
            alertDialog2.setTitle(title);
            alertDialog2.setMessage(message);
            alertDialog2.setMessageGravity(gravity);
            alertDialog2.setPositiveButton(positiveText, positiveListener);
            alertDialog2.setNegativeButton(negativeText, negativeListener);
            alertDialog2.setCancelButton(cancelListener);
            alertDialog2.setDismissCallback(dismissCallback);
            alertDialog2.setCustomView(customView);
            return alertDialog2;
        }

        public Builder enableAnimation() {
            fullWidth = true;
            return this;
        }

        /**
         * 对话框用默认的居中样式
         */
        public Builder applyDefaultStyle() {
            theme = R.style.CenterDialog;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle2(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Returns void, so unlike the other setters it cannot be chained.
         */
        public void setDismissCallback(DismissCallback dismissCallback) {
            this.dismissCallback = dismissCallback;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * The dialog is built before the finishing check, so create() runs even when nothing is
         * shown. Showing over a finishing Activity is skipped.
         */
        public void show() {
            AlertDialog2 alertDialog = create();
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            alertDialog.show();
        }
    }
}

package cn.briletia.account.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;

/**
 * 带图标、标题、正文的提示对话框。按钮有两种摆法：左右两个按钮（left/right，
 * negative 在左、positive 在右），或居中的一个按钮（neutral）；未设置的按钮不显示。
 * 设置方法都返回自身，便于链式调用。
 */
public class AlertMessageDialog extends Dialog {
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private TextView neutralButton;

    public AlertMessageDialog(Context context) {
        super(context, R.style.AlertMessageDialog);
        setContentView(R.layout.dialog_alert_message);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        leftButton = findViewById(R.id.confirm_button);
        rightButton = findViewById(R.id.cancel_button);
        neutralButton = findViewById(R.id.neutral_button);
    }

    public AlertMessageDialog setIconResource(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertMessageDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertMessageDialog setMessage(CharSequence message) {
        return setMessage(message, Gravity.CENTER);
    }

    public AlertMessageDialog setMessage(CharSequence message, int gravity) {
        messageView.setText(message);
        messageView.setGravity(gravity);
        return this;
    }

    public AlertMessageDialog setMessageWithGravity(CharSequence message, int gravity) {
        return setMessage(message, gravity);
    }

    /**
     * 首行缩进两格、左对齐的正文
     */
    public AlertMessageDialog setIndentedMessage(CharSequence message) {
        return setMessage("\u3000\u3000" + message, Gravity.START);
    }

    public AlertMessageDialog setContentTextColor(int color) {
        messageView.setTextColor(color);
        return this;
    }

    public AlertMessageDialog setLeftButton(CharSequence text, View.OnClickListener listener) {
        return setButton(leftButton, text, listener);
    }

    public AlertMessageDialog setRightButton(CharSequence text, View.OnClickListener listener) {
        return setButton(rightButton, text, listener);
    }

    public AlertMessageDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setButton(leftButton, text, listener);
    }

    public AlertMessageDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return setButton(rightButton, text, listener);
    }

    public AlertMessageDialog setNeutralButton(CharSequence text, View.OnClickListener listener) {
        return setButton(neutralButton, text, listener);
    }

    private AlertMessageDialog setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }
}

/*
 * Shows a consent dialog whose description text carries a tappable privacy-policy link, and ends
 * the process unless the user agrees. initViews builds the link span and wires both buttons. The
 * confirmed flag is set only by the confirm button, and dismiss checks it before calling
 * System.exit, so any dismissal other than a completed confirm ends the app. show turns off
 * back-key and outside-touch cancelling, and onAttachedToWindow applies the shared dialog styling.
 */
package cn.briletia.martin.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.RedirectUtils;

/**
 * 隐私政策弹窗，未同意就关闭时退出应用
 */
public class OptionDialog extends BaseDialog {
    private DialogInterface.OnClickListener confirmListener;
    /**
     * Set only after the confirm listener has run; dismiss reads it to decide whether to exit.
     */
    private boolean confirmed = false;


    @Override
    public void dismiss() {
        super.dismiss();
        // Checked after super.dismiss, so the window is closed before the process is ended.
        if (!confirmed) {
            System.exit(0);
        }
    }

    public OptionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_option;
    }

    @Override
    protected void initViews() {

        TextView tv_des = findViewById(R.id.tv_des);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_cancle = findViewById(R.id.tv_cancle);
        TextView tv_confirm = findViewById(R.id.tv_confirm);

        Resources resources = AppContext.getContext().getResources();
        int clickColor = AppContext.getContext().getResources().getColor(R.color.link_green);
        String tvText = resources.getString(R.string.privacy_dialog_text);
        String tvTableText = resources.getString(R.string.privacy_dialog_content);
        SpannableString text = new SpannableString(tvText);
        // Offset of the link phrase inside the description; the span below covers exactly that
        // phrase's length.
        int startIndex = tvText.indexOf("《隐私政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RedirectUtils.openUrl(getContext(), "https://links.example/privacy", "隐私政策", 1);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Paints the link in the green resource color and drops the default underline.
                ds.setColor(clickColor);
                ds.setUnderlineText(false);
            }
        };
        text.setSpan(clickableSpan, startIndex, startIndex + "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_des.setText(text);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        tv_des.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(tvTableText);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits straight away without going through dismiss.
                System.exit(0);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing and the dialog stays open.
                if (confirmListener != null) {
                    confirmListener.onClick(OptionDialog.this, BUTTON_POSITIVE);
                    // Must be true before dismiss(), or the overridden dismiss would exit the
                    // process.
                    confirmed = true;
                    dismiss();
                }
            }
        });


        super.initViews();
    }

    /**
     * 设置点击同意按钮的监听
     */
    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Dialogs.applyDialogStyle(this);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(); with both off, the dialog can only close through its two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}

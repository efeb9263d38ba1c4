/*
 * Dialog that shows the ticket payment agreement text one line per view, with enter and exit
 * animations. onCreate reads a read-only flag and the summary text from the arguments, using a
 * default string when the text is blank. onCreateView inflates the layout, initViews builds the
 * lines and wires the buttons, and then the show animation plays. Each click reports to
 * AgreementCallback and plays the hide animation, which dismisses the dialog when the exit
 * animation ends. In read-only mode the cancel button is hidden and confirm reports false.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class TicketAgreementDeclareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The owner receives either the confirm result (true only when not read-only) or a cancel.
     */
    public interface AgreementCallback {
        void onConfirmAgreement(boolean isAgree);

        void onCancelAgreement();
    }

    private String agreementText;
    private boolean readOnly;
    private View rootView;
    private ViewGroup textContainer;
    private TextView confirmText;
    private View contentView;
    private AgreementCallback callback;
    private View closeButton;
    private View cancelButton;

    /**
     * Inflates one line layout per text line, with no parent, so the caller adds it to the
     * container.
     */
    private View createLineView(String line) {
        View view = View.inflate(getActivity(), R.layout.view_ticket_delare_text_line, null);
        ((TextView)view.findViewById(R.id.text_line)).setText(line);
        return view;
    }

    private void fillAgreementLines() {
        textContainer.removeAllViews();
        // CRLF is normalized first so Windows line breaks leave no trailing "\r" on each line.
        String text = agreementText.replace("\r\n", "\n");
        String[] lines = text.split("\n");
        // Text made only of newlines splits into an empty array; one view holding the raw text is
        // added then.
        if (lines == null || lines.length == 0) {
            View view = createLineView(text);
            textContainer.addView(view);
        } else {
            for (String line : lines) {
                View view = createLineView(line);
                textContainer.addView(view);
            }
        }
    }

    private void playShowAnimation() {
        // The backdrop fade and the content enter animation start together.
        Animation fadeIn = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_in);
        rootView.startAnimation(fadeIn);
        Animation show = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.dialog_direcrt_payment_enter);
        contentView.startAnimation(show);
    }

    private void playHideAnimation() {
        Animation fadeOut = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_out);
        rootView.startAnimation(fadeOut);
        Animation hide = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.dialog_direcrt_payment_exit);
        contentView.startAnimation(hide);
        // Dismissal waits for the content exit animation to end; dismissAllowingStateLoss lets it
        // finish even if the state has already been saved.
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initViews() {
        textContainer = rootView.findViewById(R.id.text_container);
        confirmText = rootView.findViewById(R.id.text_confirm);
        contentView = rootView.findViewById(R.id.content_container);
        closeButton = rootView.findViewById(R.id.bt_close);
        cancelButton = rootView.findViewById(R.id.bt_cancel);
        // Read-only mode only acknowledges the text, so the confirm label changes and cancel is
        // hidden.
        confirmText.setText(readOnly ? "我知道了" : "已读，继续缴费");
        cancelButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        closeButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        fillAgreementLines();
    }

    public void setCallback(AgreementCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Close and cancel share one path, and the cancel callback fires while the exit animation
        // runs. On confirm, the callback fires before the animation starts. setCallback must be
        // called before any click.
        switch (v.getId()) {
            case R.id.bt_close:
            case R.id.bt_cancel:
                playHideAnimation();
                callback.onCancelAgreement();
                break;

            case R.id.text_confirm:
                callback.onConfirmAgreement(!readOnly);
                playHideAnimation();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, title-less theme lets the dialog layout draw its own backdrop over the
        // screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle bundle = getArguments();
        // Arguments must be supplied; a missing read-only flag reads as false.
        readOnly = bundle.getBoolean("extra_agreement_is_only_read");
        String summary = bundle.getString("extra_agreement_summary");
        String defaultSummary = getString(R.string.ticket_payment_summary);
        agreementText = StringUtils.isBlank(summary) ? defaultSummary : summary;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_ticket_agreement, container, false);
        initViews();
        playShowAnimation();
        return rootView;
    }
}

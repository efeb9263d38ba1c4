/*
 * Shows a full-screen dialog for picking one of three payment channels against an amount due and a
 * balance. Callers set the listener, amount, balance and preselected channel through the chaining
 * setters before the view is created, because refreshViews runs only from onCreateView. A tap on a
 * radio button or its icon is mapped to a channel, reported to the listener, and then the dialog
 * is dismissed. Every dismissal plays the exit animation, and the fragment is removed only when
 * the slide-down ends.
 */
package cn.briletia.oil.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.MartinStringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog to choose the payment channel.
 */
public class PayChannelChooserDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Ids in channel order: three radio buttons, then the three icons in the same order, then the
     * close button. onClick depends on each id's position modulo 3 matching the index into
     * channelTypes, so both groups must follow the order of channelTypes.
     */
    private static final Integer[] channelViewIds = new Integer[]{
            R.id.rb_weiche_channel, R.id.rb_weixin_channel, R.id.rb_alipay_channel,
            R.id.iv_weiche_channel, R.id.iv_weixin_channel, R.id.iv_alipay_channel,
            R.id.iv_close};

    private static final PayTransactionManager.PayChannel[] channelTypes = new PayTransactionManager.PayChannel[]{
            PayTransactionManager.PayChannel.CHANNEL_WEICHE,
            PayTransactionManager.PayChannel.CHANNEL_WEIXIN,
            PayTransactionManager.PayChannel.CHANNEL_ALIPAY};

    private static final List<Integer> channelViewIdList = Arrays.asList(channelViewIds);
    private static final List<PayTransactionManager.PayChannel> channelList = Arrays.asList(channelTypes);

    private View rootView;
    private RadioGroup channelGroup;
    private TextView payAmountText;
    private TextView balanceText;
    private View confirmButton;


    private ChannelSelectListener channelListener;
    private PayTransactionManager.PayChannel selectedChannel;
    /**
     * Both default to 0.0, so if neither is set the balance counts as enough; a negative balance
     * selects the failure message rather than the shortage message.
     */
    private double amountDue, balance;

    /**
     * Falls back to 0, the first channel, when channel is null or not listed, so refreshViews
     * always has a valid radio id.
     */
    private int indexOfChannel(PayTransactionManager.PayChannel channel) {
        int i = channelList.indexOf(channel);
        return i < 0 ? 0 : i;
    }

    /**
     * Confirm is enabled only when balance >= amountDue and balance >= 0. For example, balance
     * 50.0 with amountDue 80.0 disables it and appends the shortage note, while balance -1 shows
     * "余额: 0.0" followed by the failure note.
     */
    private void refreshViews() {
        channelGroup.check(channelViewIds[indexOfChannel(selectedChannel)]);
        boolean hasEnoughBalance = hasEnoughBalance();
        confirmButton.setEnabled(hasEnoughBalance && balance >= 0.0);

        SpannableStringBuilder text = new SpannableStringBuilder("余额: " + (balance < 0 ? 0.0 : balance));
        if (!hasEnoughBalance) {
            int color = AppContext.getContext().getResources().getColor(R.color.red);
            // A zero-length span at the end with SPAN_INCLUSIVE_INCLUSIVE grows over text appended
            // there, so only the warning added below turns red, not the balance figure.
            text.setSpan(new ForegroundColorSpan(color), text.length(), text.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (balance < 0) {
                text.append("    获取微车余额失败");
            } else {
                text.append("    余额不足");
            }
            // A negative balance stops the first channel's radio and icon from responding to
            // clicks, while a plain shortage leaves them clickable.
            setButtonsClickable(balance >= 0);
        }
        balanceText.setText(text);
        payAmountText.setText("待支付: " + MartinStringUtils.formatDecimal(amountDue, 2));

        startEnterAnimation();
    }

    private void startEnterAnimation() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_in);
        rootView.startAnimation(fadeInAnimation);

        Animation slideUpAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_up);
        channelGroup.startAnimation(slideUpAnimation);
    }

    /**
     * Fade-out and slide-down run together, and the slide-down's end callback is what actually
     * removes the fragment, using dismissAllowingStateLoss.
     */
    private void startExitAnimation() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_out);
        rootView.startAnimation(fadeOutAnimation);

        Animation slideDownAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_down);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PayChannelChooserDialog.this.dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        channelGroup.startAnimation(slideDownAnimation);
    }

    private boolean hasEnoughBalance() {
        return balance >= amountDue;
    }

    private void notifyChannelSelected(PayTransactionManager.PayChannel channel) {
        if (channelListener != null && channel != null) {
            channelListener.onChannelSelected(channel);
        }
    }

    private void setButtonsClickable(boolean clickable) {
        rootView.findViewById(R.id.rb_weiche_channel).setClickable(clickable);
        rootView.findViewById(R.id.iv_weiche_channel).setClickable(clickable);
    }

    public PayChannelChooserDialog setChannelListener(ChannelSelectListener channelListener) {
        this.channelListener = channelListener;
        return this;
    }

    public PayChannelChooserDialog setAmountDue(double amountDue) {
        this.amountDue = amountDue;
        return this;
    }

    public PayChannelChooserDialog setSelectedChannel(PayTransactionManager.PayChannel selectedChannel) {
        this.selectedChannel = selectedChannel;
        return this;
    }

    public PayChannelChooserDialog setBalance(double balance) {
        this.balance = balance;
        return this;
    }

    /**
     * The close button and onClick both end up here, so the dialog disappears only after the
     * slide-down ends.
     */
    @Override
    public void dismiss() {
        startExitAnimation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else {
            // radio buttons and icons share the same channel index
            int index = channelViewIdList.indexOf(id) % 3;
            // Java keeps the sign in %, so an id missing from the list gives -1 % 3 = -1 and is
            // ignored. For example, iv_alipay_channel at position 5 gives 5 % 3 = 2, which is
            // CHANNEL_ALIPAY.
            if (index >= 0) {
                channelGroup.check(channelViewIds[index]);
                notifyChannelSelected(channelTypes[index]);
                // Posted to the group's queue so the dismissal runs after this click handler
                // returns.
                channelGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        PayChannelChooserDialog.this.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_pay_channel_chooser, null);
        channelGroup = rootView.findViewById(R.id.group_channel);
        balanceText = rootView.findViewById(R.id.tv_balance);
        payAmountText = rootView.findViewById(R.id.tv_pay_amount);
        confirmButton = rootView.findViewById(R.id.btn_price_confirm);
        // Routes all seven ids, including the close button, through onClick.
        for (int id : channelViewIdList) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        refreshViews();
        return rootView;
    }

    /**
     * Receives the tapped channel before the dialog starts its exit animation.
     */
    public interface ChannelSelectListener {
        void onChannelSelected(PayTransactionManager.PayChannel channel);
    }
}

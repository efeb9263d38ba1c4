/*
 * Lets the user pick the weixin or alipay payment channel from two rows, each with a radio button.
 * Both the radios and the rows check availability through PaymentChannelPresenter. Selecting one
 * channel unchecks the other by hand, and the choice is stored with presenter.setSelectedChannel.
 * When the presenter reports a change, the rows are restyled for availability and a default is
 * chosen again if the selection is blank. bindPresenter must run before any click, because every
 * handler dereferences presenter. The view starts hidden.
 */
package app.ui.account.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.briletia.account.model.beans.PaymentChannelInfo;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class PaymentChannelView extends BaseView implements View.OnClickListener, PaymentChannelPresenter.ChannelChangeListener {

    private View weixinRow;
    private ImageView weixinIcon;
    private TextView weixinName;
    private TextView weixinHint;
    private RadioButton weixinRadio;

    private View alipayRow;
    private ImageView alipayIcon;
    private TextView alipayName;
    private TextView alipayHint;
    private RadioButton alipayRadio;

    private PaymentChannelPresenter presenter;

    /**
     * False before inflation, when rootView is null.
     */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        // Stays hidden until setVisible(true) is called.
        rootView.setVisibility(View.GONE);
        weixinRow = findViewById2(R.id.weixinRow);
        weixinIcon = findViewById2(R.id.weixinIconIV);
        weixinName = findViewById2(R.id.weixinNameTV);
        weixinHint = findViewById2(R.id.weixinHintTV);
        weixinRadio = findViewById2(R.id.weixinRadio);

        alipayRow = findViewById2(R.id.alipayRow);
        alipayIcon = findViewById2(R.id.alipayIconIV);
        alipayName = findViewById2(R.id.alipayNameTV);
        alipayHint = findViewById2(R.id.alipayHintTV);
        alipayRadio = findViewById2(R.id.alipayRadio);

        // When checked and available, the channel is stored and the alipay radio is unchecked.
        // When unavailable, a toast is shown and the check is undone. The undo fires this listener
        // again with isChecked false, which does nothing.
        weixinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (presenter.isWeixinAvailable()) {
                        presenter.setSelectedChannel(presenter.getWeixinChannel());
                        alipayRadio.setChecked(false);
                    } else {
                        showUnavailableToast(presenter.getWeixinChannel());
                        weixinRadio.setChecked(false);
                    }
                }
            }
        });

        // Mirrors the weixin listener: a valid check stores alipay and unchecks weixin, and an
        // invalid check is reverted.
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (presenter.isAlipayAvailable()) {
                        presenter.setSelectedChannel(presenter.getAlipayChannel());
                        weixinRadio.setChecked(false);
                    } else {
                        showUnavailableToast(presenter.getAlipayChannel());
                        alipayRadio.setChecked(false);
                    }
                }
            }
        });

        weixinRow.setOnClickListener(this);
        alipayRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checking the radio fires its listener, which does the selection. If the radio is already
        // checked, setChecked(true) fires nothing.
        switch (v.getId()) {
            case R.id.weixinRow:
                if (presenter.isWeixinAvailable())
                    weixinRadio.setChecked(true);
                else
                    showUnavailableToast(presenter.getWeixinChannel());
                break;
            case R.id.alipayRow:
                if (presenter.isAlipayAvailable())
                    alipayRadio.setChecked(true);
                else
                    showUnavailableToast(presenter.getAlipayChannel());
                break;
        }
    }

    @Override
    public void onChannelChanged() {
        refreshChannelState();
    }

    /**
     * The default channel is picked before this view registers itself as the presenter's listener.
     */
    public void bindPresenter(PaymentChannelPresenter presenter) {
        this.presenter = presenter;
        selectDefaultChannel();
        this.presenter.setListener(this);
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unavailable channels are greyed out, given the off radio drawable and unchecked. If that
     * leaves the selected channel blank, a default is picked from the channels that are still
     * available.
     */
    private void refreshChannelState() {
        if (presenter.isWeixinAvailable()) {
            weixinIcon.setImageResource(R.drawable.ic_wx_pay_2x);
            weixinName.setTextColor(rootView.getResources().getColor(R.color.text_color_secondary));
            weixinRadio.setButtonDrawable(R.drawable.radio_on);
            weixinHint.setVisibility(View.GONE);
        } else {
            weixinIcon.setImageResource(R.drawable.ic_wx_pay_grey_2x);
            weixinName.setTextColor(rootView.getResources().getColor(R.color.text_color_additional));
            weixinRadio.setButtonDrawable(R.drawable.radio_off);
            weixinRadio.setChecked(false);
            weixinHint.setVisibility(View.VISIBLE);
        }
        if (presenter.isAlipayAvailable()) {
            alipayIcon.setImageResource(R.drawable.ic_zfb_pay_2x);
            alipayName.setTextColor(rootView.getResources().getColor(R.color.text_color_secondary));
            alipayRadio.setButtonDrawable(R.drawable.radio_on);
            alipayHint.setVisibility(View.GONE);
        } else {
            alipayIcon.setImageResource(R.drawable.ic_zfb_pay_grey_2x);
            alipayName.setTextColor(rootView.getResources().getColor(R.color.text_color_additional));
            alipayRadio.setButtonDrawable(R.drawable.radio_off);
            alipayRadio.setChecked(false);
            alipayHint.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isBlank(presenter.getSelectedChannel())) {
            selectDefaultChannel();
        }
    }

    // prefer the saved channel, otherwise the first available one
    private void selectDefaultChannel() {
        String savedChannelId = presenter.getSavedChannel();
        if (savedChannelId != null) {
            if ("weixin".equals(savedChannelId) && presenter.isWeixinAvailable()) {
                weixinRadio.setChecked(true);
                presenter.setSelectedChannel(presenter.getWeixinChannel());
            } else if ("alipay".equals(savedChannelId) && presenter.isAlipayAvailable()) {
                alipayRadio.setChecked(true);
                presenter.setSelectedChannel(presenter.getAlipayChannel());
            }
        }
        if (!weixinRadio.isChecked() && !alipayRadio.isChecked()) {
            if (presenter.isWeixinAvailable()) {
                weixinRadio.setChecked(true);
                presenter.setSelectedChannel(presenter.getWeixinChannel());
            } else if (presenter.isAlipayAvailable()) {
                alipayRadio.setChecked(true);
                presenter.setSelectedChannel(presenter.getAlipayChannel());
            }
        }
    }

    /**
     * The toast shows only when the channel info is non-null and reports itself unavailable.
     */
    private void showUnavailableToast(PaymentChannelInfo info) {
        if (info != null && !info.isAvailable()) {
            ToastUtils.makeToast(getRootView().getContext(), "当前支付方式暂不可用").show();
        }
    }
}

/*
 * Runs the quick-recharge screen. It shows the logged-in user's name, phone, VIP tag and avatar,
 * and loads recharge amounts and payment channels through a RechargeAmountsTask. The user picks an
 * amount in a BalanceFeeAdapter grid and a channel in a PaymentChannelView. Paying requires the
 * agreement checkbox and an available channel, after which RechargeController.submitOrder carries
 * out the order. A confirmed order opens the success screen, unless the caller turned it off, and
 * ends the activity with RESULT_OK. The fee adapter calls back into this activity to relabel the
 * pay button with the chosen amount.
 */
package cn.briletia.account.activity.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.VipStatus;
import cn.briletia.account.model.beans.balance.RechargeAmounts;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.CompactGridView;
import cn.briletia.martin.widget.dialog.AlertDialog2;

import app.ui.account.view.PaymentChannelView;
import app.task.RechargeAmountsTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 快速充值界面
 */
public class RechargeActivity extends BaseFrameActivity implements BalanceFeeAdapter.OnFeeSelectedListener {
    /**
     * Boolean intent extra read by isShowSuccessPage; when it is absent, the success screen is
     * shown.
     */
    public static final String EXTRA_SHOW_SUCCESS = "extra_show_success";
    /**
     * Request code for the agreement web page; onActivityResult matches on it.
     */
    public static final int REQUEST_SERVICE_AGREEMENT = 20;
    private Button payButton;
    private PaymentChannelView paymentView;
    private PaymentChannelPresenter channelPresenter;
    private BalanceFeeAdapter feeAdapter;
    private CheckBox agreementCheckBox;
    /**
     * Created in onCreate and used for every order that startRecharge submits.
     */
    private RechargeController rechargeManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    // a screen setting the base screens do not read
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("快速充值");

        paymentView = new PaymentChannelView();
        paymentView.setRootView(findViewById(R.id.payment_channel_container));
        // The presenter is built for the RECHARGE business and kept in a field. loadRechargeFees
        // fills it with channels, and checkAndRecharge, updatePayButton and startRecharge query
        // it.
        final PaymentChannelPresenter channelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.RECHARGE);
        paymentView.bindPresenter(channelPresenter);
        paymentView.setVisible(true);
        this.channelPresenter = channelPresenter;

        agreementCheckBox = findViewById(R.id.cb_check);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox into the pay button's selected state. payButton is assigned
                // only at the end of initViews, which is enough because this listener runs only
                // when the checkbox changes later.
                if (isChecked) {
                    payButton.setSelected(true);
                } else {
                    payButton.setSelected(false);
                }
            }
        });
        findViewById(R.id.btn_service_agreement).setOnClickListener(this);

        // 显示用户信息
        User currentUser = AccountManager.getInstance().getUser();
        String phone = currentUser.getUser_phone();
        String nickName = currentUser.getNickname();
        TextView tvPhone = findViewById(R.id.phone_number);
        TextView tvName = findViewById(R.id.username);
        // If both values are present, the nickname goes in the name view and the phone in its own
        // view. If only one is present, it goes in the name view and the phone view is hidden. If
        // neither is present, both views keep their layout text.
        if (StringUtils.isNotBlank(phone) && StringUtils.isNotBlank(nickName)) {
            tvName.setText(nickName);
            tvPhone.setText(phone);
        } else if (StringUtils.isNotBlank(phone)) {
            tvName.setText(phone);
            tvPhone.setVisibility(View.GONE);
        } else if (StringUtils.isNotBlank(nickName)) {
            tvName.setText(nickName);
            tvPhone.setVisibility(View.GONE);
        }
        final TextView tvVipTag = findViewById(R.id.vip_tag);
        tvVipTag.setOnClickListener(this);
        // Non-VIP users lose the name view's compound drawables. VIP users keep them, and the
        // vip_tag is made invisible while still taking its space.
        if (currentUser.getVip() != VipStatus.YES) {
            tvName.setCompoundDrawables(null, null, null, null);
        } else {
            tvVipTag.setVisibility(View.INVISIBLE);
        }

        ImageView ivAvatar = findViewById(R.id.avatar);
        ImageLoader.loadUrl(this, currentUser.getHead_img_url())
                .placeholder(R.drawable.recharge_avatar_placeholder)
                .error(R.drawable.recharge_avatar_placeholder)
                .circleCrop()
                .into(ivAvatar);

        CompactGridView gridView = findViewById(R.id.grid_view);
        feeAdapter = new BalanceFeeAdapter(this);
        feeAdapter.setSelectionListener(this);
        gridView.setAdapter(feeAdapter);

        payButton = findViewById(R.id.btn_pay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rechargeManager = new RechargeController(this);
        // The load callbacks use feeAdapter, channelPresenter and payButton, so initViews must
        // have set them before the task finishes.
        loadRechargeFees();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the agreement page ticks the checkbox, whatever the result code. Through
        // the checkbox listener, this also selects the pay button.
        if (requestCode == REQUEST_SERVICE_AGREEMENT) {
            agreementCheckBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                checkAndRecharge();
                break;
            case R.id.btn_service_agreement: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("extra_title", "服务使用协议");
                intent.putExtra("extra_url", "http://links.example/CB");
                startActivityForResult(intent, REQUEST_SERVICE_AGREEMENT);
                break;
            }
            case R.id.vip_tag:
                RedirectUtils.openUrl(this, "http://links.example/KA", "会员说明");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void loadRechargeFees() {
        final RechargeAmountsTask rechargeAmountsTask = new RechargeAmountsTask(this);
        rechargeAmountsTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Reads the result from the task itself rather than from the result parameter.
                RechargeAmounts price = (RechargeAmounts) rechargeAmountsTask.getResult();
                if (price != null) {
                    List<RechargeAmounts.BalancePrepayFee> fees = price.getBalance_prepay_fees();
                    // A null or empty fee list leaves the grid unchanged, but the channels and the
                    // pay button are still updated.
                    if (fees != null && fees.size() > 0) {
                        // Sorts fees from largest to smallest, so position 0, selected next, is
                        // the largest amount. Fees are compared by value, so fractional parts
                        // are ordered too: 50.5 comes before 50.0.
                        Collections.sort(fees, new Comparator<RechargeAmounts.BalancePrepayFee>() {
                            @Override
                            public int compare(RechargeAmounts.BalancePrepayFee lhs, RechargeAmounts.BalancePrepayFee rhs) {
                                return Double.compare(rhs.getFee(), lhs.getFee());
                            }
                        });
                        feeAdapter.setFees(fees);
                        // Fires onSelectedBalancePrepayFeeChanged, which writes the largest
                        // amount's name into the pay button label.
                        feeAdapter.setSelectedPosition(0);
                    }
                    channelPresenter.updateChannels(price.getPayment_channel_infos());
                    updatePayButton();
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                // On failure the channels are not updated, so the button is styled from whatever
                // channel state the presenter already holds.
                updatePayButton();
            }
        });
        rechargeAmountsTask.execute();
    }

    private void checkAndRecharge() {
        // The checks run in order: the agreement comes first. Being offline with no channel then
        // returns silently, while being online with no channel shows an "online payment
        // unavailable" toast.
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.makeText(this, "请先阅读《易行账户充值协议》哦~").show();
            return;
        }
        if (!NetUtil.isNetworkConnected(this) && !channelPresenter.hasAvailableChannel()) {
            return;
        }
        if (!channelPresenter.hasAvailableChannel()) {
            ToastUtils.makeText(this, "线上支付暂不可用，请稍后重试").show();
            return;
        }
        startRecharge();
    }

    /**
     * Only the background changes; the button stays clickable, and checkAndRecharge repeats the
     * channel check.
     */
    private void updatePayButton() {
        if (channelPresenter.hasAvailableChannel()) {
            payButton.setBackgroundResource(R.drawable.button_enabled_bg);
        } else {
            payButton.setBackgroundResource(R.drawable.button_disabled_bg);
        }
    }

    private boolean isShowSuccessPage() {
        // Defaults to true, so a caller must pass false to skip the success screen.
        return getIntent().getBooleanExtra(EXTRA_SHOW_SUCCESS, true);
    }

    private void showCancelRechargeDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("提示")
                .setMessage("是否继续充值")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "继续" reruns the whole of checkAndRecharge, so the agreement and channel
                        // checks apply again. "取消" only shows a cancelled toast.
                        checkAndRecharge();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtils.makeText(RechargeActivity.this, "充值已取消").show();
                    }
                });
        builder.show();
    }

    private void startRecharge() {
        String selectedChannel = channelPresenter.getSelectedChannel();
        RechargeAmounts.BalancePrepayFee fee = feeAdapter.getSelectedFee();
        // When no fee is selected, an amount of 0 is submitted.
        double amount = fee == null ? 0 : fee.getFee();
        rechargeManager.submitOrder(selectedChannel, amount, new RechargeController.RechargeCallback() {
            @Override
            public void onOrderConfirmed(Order order) {
                // The selected channel is saved only once the order is confirmed, just before the
                // screen closes.
                channelPresenter.saveSelectedChannel();
                finishWithOrder(order);
            }

            // A successful payment does not close the screen by itself; only onOrderConfirmed
            // calls finishWithOrder.
            @Override
            public void onPaySuccess(PayTransactionManager.PayChannel payChannel, String resultStatus) {
                // ignore
            }

            @Override
            public void onPayError(int code) {
                // Only error code 1013 disables the selected channel and restyles the pay button;
                // other codes leave the screen unchanged.
                if (code == 1013) {
                    channelPresenter.disableChannel(channelPresenter.getSelectedChannel());
                    updatePayButton();
                }
            }

            @Override
            public void onPayCancel() {
                // A cancelled payment opens a dialog that asks whether to continue.
                showCancelRechargeDialog();
            }
        });
    }

    private void finishWithOrder(Order order) {
        if (isShowSuccessPage()) {
            Intent intent = new Intent(RechargeActivity.this, RechargeSuccessActivity.class);
            // A null order still opens the success screen, just without the upgrade extras, so the
            // upgrade dialog there stays off.
            if (order != null) {
                intent.putExtra(RechargeSuccessActivity.EXTRA_ACCOUNT_UPGRADE, order.isAccount_upgraded());
                intent.putExtra(RechargeSuccessActivity.EXTRA_UPGRADE_MESSAGE, order.getMessage());
            }
            startActivity(intent);
        }
        // RESULT_OK is set whether or not the success screen was opened.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSelectedBalancePrepayFeeChanged(RechargeAmounts.BalancePrepayFee fee) {
        // The null check covers selection callbacks that arrive before initViews assigns
        // payButton. The label becomes the fee name followed by "，确认充值".
        final Button btnRecharge = payButton;
        if (btnRecharge != null) {
            btnRecharge.setText(fee.getName() + "，确认充值");
        }
    }
}

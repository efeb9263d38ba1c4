/*
 * Shows a balance top-up dialog. When its views are set up, it loads amounts and payment channels
 * with a RechargeAmountsTask and preselects an amount based on recommendedFee. It then shows one
 * of three states: the amount grid, a failure view with a retry button, or a payment-unavailable
 * view. Selecting an amount relabels the hint, the amount text and the confirm button. Confirming
 * hands the channel presenter and the chosen amount to OnRefuelConfirmListener; the dialog itself
 * submits nothing.
 */
package cn.briletia.account.activity.recharge;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.model.beans.balance.RechargeAmounts;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.CompactGridView;
import cn.briletia.martin.widget.dialog.BaseDialog;

import app.ui.account.view.PaymentChannelView;
import app.task.RechargeAmountsTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RefuelDialog extends BaseDialog implements BalanceFeeAdapter.OnFeeSelectedListener, View.OnClickListener {
    private Context context;

    private View failureView;
    private CompactGridView feeGrid;
    private View contentView2;
    private View unavailableView;
    private Button confirmButton;
    private TextView selectedFeeText;
    private TextView hintText;

    /**
     * Read only inside the load success callback, so it applies only if set before a load
     * finishes. Left at 0, it picks the smallest fee, provided that fee is not negative.
     */
    private double recommendedFee;

    private PaymentChannelView paymentView;
    private PaymentChannelPresenter channelPresenter;

    private BalanceFeeAdapter feeAdapter;

    private OnRefuelConfirmListener confirmListener;
    private ImageView loadingView;
    private Animation loadingAnimation;

    /**
     * True until the first selection callback, which uses the recommended-amount label. It is
     * never reset, so selections made after a retry use the this-time label.
     */
    private boolean firstSelection = true;

    public interface OnRefuelConfirmListener {
        void onConfirm(PaymentChannelPresenter channelPresenter, double balance_fee);
    }

    public RefuelDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_refuel;
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        loadingView = findViewById(R.id.loading);
        selectedFeeText = findViewById(R.id.fee_text);
        feeGrid = findViewById(R.id.grid_view);
        feeAdapter = new BalanceFeeAdapter(context);
        feeAdapter.setSelectionListener(this);
        feeGrid.setAdapter(feeAdapter);
        confirmButton = findViewById(R.id.btn_pay);
        confirmButton.setOnClickListener(this);

        contentView2 = findViewById(R.id.refuer_content2);
        unavailableView = findViewById(R.id.payment_unavailable);
        findViewById(R.id.btn_retry).setOnClickListener(this);
        failureView = findViewById(R.id.failure_view);
        hintText = findViewById(R.id.hint_text);
        paymentView = new PaymentChannelView();
        paymentView.setRootView(findViewById(R.id.payment_channel_container));
        paymentView.setVisible(true);
        channelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.REFUEL);
        paymentView.bindPresenter(channelPresenter);
        setTitleText("易行余额充值");
        loadFees();
    }

    private void loadFees() {
        if (context == null) return;
        // Re-enabled at the start of every load, because onFail disables it and retry calls this
        // method again.
        confirmButton.setEnabled(true);
        final RechargeAmountsTask task = new RechargeAmountsTask(context);
        task.setShowProgress(false);
        failureView.setVisibility(View.GONE);
        feeGrid.setVisibility(View.VISIBLE);
        contentView2.setVisibility(View.VISIBLE);
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask bt, Object result) {
                RechargeAmounts amounts = (RechargeAmounts) task.getResult();
                if (amounts != null) {
                    List<RechargeAmounts.BalancePrepayFee> fees = amounts.getBalance_prepay_fees();
                    if (fees != null && fees.size() > 0) {
                        Collections.sort(fees, new Comparator<RechargeAmounts.BalancePrepayFee>() {
                            @Override
                            public int compare(RechargeAmounts.BalancePrepayFee lhs, RechargeAmounts.BalancePrepayFee rhs) {
                                return Double.compare(rhs.getFee(), lhs.getFee());
                            }
                        });
                        feeAdapter.setFees(fees);
                        // Walks from the end of the list, which holds the smallest fees after the
                        // descending sort, and selects the smallest fee at or above
                        // recommendedFee. For example, with fees 200, 100, 50 and a recommended
                        // 80: index 2 (50) fails, and index 1 (100) matches and is selected.
                        for (int i = fees.size() - 1; i >= 0; i--) {
                            if (fees.get(i).getFee() >= recommendedFee) {
                                feeAdapter.setSelectedPosition(i);
                                break;
                            }
                        }
                        // When no fee reaches recommendedFee, the loop selects nothing. This falls
                        // back to position 0 only if the stored position lies outside the new
                        // list; otherwise the stored position stays.
                        if (feeAdapter.getSelectedFee() == null) {
                            feeAdapter.setSelectedPosition(0);
                        }
                    }
                    channelPresenter.updateChannels(amounts.getPayment_channel_infos());
                    // With no usable channel, the grid and content are replaced by the unavailable
                    // view, and the button becomes "知道了", which onConfirmClicked turns into a
                    // dismiss.
                    if (!channelPresenter.hasAvailableChannel()) {
                        unavailableView.setVisibility(View.VISIBLE);
                        contentView2.setVisibility(View.GONE);
                        feeGrid.setVisibility(View.GONE);
                        confirmButton.setText("知道了");
                    }
                }
                // The loading indicator is cleared on success even when amounts is null.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(BaseTask bt, Object result) {
                // The button stays disabled until btn_retry starts a new load.
                confirmButton.setEnabled(false);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                failureView.setVisibility(View.VISIBLE);
                feeGrid.setVisibility(View.GONE);
                contentView2.setVisibility(View.GONE);
            }
        });
        // The animation starts after the listener is set and before the task runs.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                onConfirmClicked();
                break;
            case R.id.btn_retry:
                loadFees();
                break;
        }
    }

    private void onConfirmClicked() {
        // Only dismisses when no channel is available, which is the unavailable state set after
        // loading; otherwise the listener is called.
        if (channelPresenter.hasAvailableChannel()) {
            confirmRecharge();
        } else {
            dismiss();
        }
    }

    private void confirmRecharge() {
        RechargeAmounts.BalancePrepayFee fee = feeAdapter.getSelectedFee();
        // When no fee is selected, 0 is passed on.
        double balanceFee = fee == null ? 0 : fee.getFee();
        // Without a listener, confirming does nothing and the dialog stays open.
        if (confirmListener != null) {
            confirmListener.onConfirm(channelPresenter, balanceFee);
        }
    }

    @Override
    public void onSelectedBalancePrepayFeeChanged(RechargeAmounts.BalancePrepayFee fee) {
        if (firstSelection) {
            firstSelection = false;
            // The first callback, normally from the preselection after loading, is labelled
            // "推荐充值金额" (recommended amount). Later ones are labelled "本次充值金额" (this recharge's
            // amount).
            hintText.setText("推荐充值金额：");
        } else {
            hintText.setText("本次充值金额：");
        }
        final TextView feeText = selectedFeeText;
        if (feeText != null) {
            feeText.setText(fee.getName());
        }
        final Button btnConfirm = confirmButton;
        if (btnConfirm != null) {
            btnConfirm.setText(fee.getName() + ",确认充值");
        }
    }

    public void setRecommendedFee(double recommendedFee) {
        this.recommendedFee = recommendedFee;
    }

    public void setConfirmListener(OnRefuelConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}

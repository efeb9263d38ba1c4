/*
 * Confirms a refuel order and pays for it. When shown, it loads the account balance, and
 * refreshPaymentViews splits the discounted fee between that balance and an external channel,
 * writing user_balance and payment_fee onto the order. The confirm button runs pay():
 * validatePayment, then an optional password dialog, then RefuelPaymentTask. Its result either
 * opens a Weixin or Alipay payment, whose callback asks DirectPaymentOrderTask for the final
 * status, or goes straight to the success page. Errors go to handlePayError, which can lead to a
 * recharge flow that silently reloads the balance. setOrderAndStation must be called before the
 * content is built, and dismiss cancels the outstanding tasks.
 */
package cn.briletia.oil.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.account.view.PaymentChannelView;
import cn.briletia.account.activity.PasswordDialog;
import cn.briletia.account.activity.login.AlertMessageDialog;
import cn.briletia.account.activity.recharge.RechargeController;
import cn.briletia.account.activity.recharge.RefuelDialog;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.martin.model.json.PaymentStatus;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.event.PaymentSuccessEvent;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.city.model.ICity;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.refuel.OrderSuccessActivity;
import cn.briletia.martin.net.PaymentErrors;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.BaseBottomTitleDialog;
import cn.briletia.oil.activity.OilOrderFailActivity;
import cn.briletia.oil.fragment.RechargeProgressDialog;
import cn.briletia.oil.model.DirectPaymentOilOrder;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.RefuelOrder;
import cn.briletia.oil.task.DirectPaymentOrderTask;
import cn.briletia.oil.task.PaymentAccountTask;
import cn.briletia.oil.task.RefuelPaymentTask;

import org.greenrobot.eventbus.EventBus;

public class ConfirmRefuelOrderDialog extends BaseBottomTitleDialog {
    /**
     * Host activity, used for toasts, intents and its fragment manager.
     */
    private FragmentActivity activity;

    // 订单信息
    private RefuelOrder order;
    private OilStation station;
    /**
     * Stays null until RefuelPaymentTask returns a Weixin or Alipay order; queryPayResult sends it
     * to the server.
     */
    private String orderId;

    // 支付所需信息和工具
    private PaymentAccountTask balanceTask;
    private PaymentAccount account;
    private PaymentChannelPresenter channelPresenter;
    private RefuelDialog rechargeDialog;
    private RechargeController rechargeTask;
    private RechargeProgressDialog progressDialog;
    private Handler handler;
    /**
     * Set only through setProgressReady; showProgressWhenReady polls it every 50 ms.
     */
    private boolean progressReady = false;

    // 支付视图
    private TextView originFeeView;
    private TextView payFeeView;
    private TextView balanceLabelView;
    private TextView balanceView;
    private TextView balanceHintView;
    private Button retryButton;
    private View insufficientHintView;
    private PaymentChannelView paymentPanel;
    private Button confirmButton;

    // 控制逻辑
    private RefuelPaymentTask refuelPayTask;
    private PasswordDialog passwordDialog;

    private DirectPaymentOrderTask payResultTask;

    /**
     * 控制逻辑
     */
    private enum PayStatus {
        SUCCESS, CANCEL, FAILED
    }
    /**
     * Starts as CANCEL and is changed only by the RefuelPaymentTask listener; the password
     * dialog's onDismiss reads it to decide whether to show the cancellation toast.
     */
    private PayStatus payStatus = PayStatus.CANCEL;
    private WeixinPayer channelPayHelper;
    private AlipayHelper linkPayHelper;
    /**
     * One callback serves both external channels, so each of them shares the cancel, success and
     * fail handling below.
     */
    private PayTransactionManager.PayCallback payCallback = new PayTransactionManager.PayCallback() {
        @Override
        public void onCancel(PayTransactionManager.PayChannel channel, String data) {
            // 取消支付
            showConfirmCancelDialog();
        }

        @Override
        public void onSuccess(PayTransactionManager.PayChannel channel, String data) {
            // 支付成功
            channelPresenter.saveSelectedChannel();
            // The channel is remembered only after a success, and the outcome is then checked with
            // the server by orderId instead of trusting the client result.
            queryPayResult();
        }

        @Override
        public void onFail(PayTransactionManager.PayChannel channel, String data) {
            ToastUtils.makeText(activity, "抱歉，支付失败。请您稍后再试吧").show();
        }
    };

    public ConfirmRefuelOrderDialog(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Asks the server for the order's outcome. On success it opens the success page. On failure it
     * opens the fail page only when an order came back with status FAILED; a missing order or any
     * other status only gets a toast warning against paying twice.
     */
    private void queryPayResult() {
        payResultTask = new DirectPaymentOrderTask(activity, orderId);
        payResultTask.setMessage("正在确认支付结果，请稍后...");
        payResultTask.setShowProgress(false);
        payResultTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask _task, Object result) {
                DirectPaymentOrderTask task = (DirectPaymentOrderTask) _task;
                notifyOrderConfirmed(task.getOrder());
            }

            @Override
            public void onFailure(BaseTask _task, Object result) {
                DirectPaymentOrderTask task = (DirectPaymentOrderTask) _task;
                DirectPaymentOilOrder paymentOilOrder = task.getOrder();
                if (paymentOilOrder == null || paymentOilOrder.getPayment_status() != PaymentStatus.FAILED) {
                    ToastUtils.makeText(activity, "支付失败。如果您的账户已扣款，请勿重复支付哦").show();
                    return;
                }
                openFailPage(paymentOilOrder);
            }
        });
        payResultTask.execute();
    }

    private void notifyOrderConfirmed(DirectPaymentOilOrder paymentOilOrder) {
        openSuccessPage(paymentOilOrder);
    }

    /**
     * 交易校验
     */
    private boolean validatePayment() {
        // A null account counts as zero balance. Example: fee 200, balance 150 gives rest 50. If
        // direct payment is on but no channel is available, or direct payment is off, a toast is
        // shown and false is returned. When rest is 0 or less, the checks are skipped.
        double balance = account != null ? account.getBalance() : 0.0;
        double rest = order.getWeiche_fee() - balance;
        if (rest > 0) {
            if (isDirectPaymentAvailable() && !channelPresenter.hasAvailableChannel()) {
                ToastUtils.makeText(activity, "线上支付暂不可用，请现金交易").show();
                return false;
            }
            if (!isDirectPaymentAvailable()) {
                ToastUtils.makeText(activity, "您的账户余额不足，请充值后再试").show();
                return false;
            }
        }
        // payment_fee is above zero only after refreshPaymentViews found a shortfall with direct
        // payment on, so only then does the order carry a channel.
        if (order.getPayment_fee() > 0) {
            order.setPayment_channel(channelPresenter.getSelectedChannel());
        }
        return true;
    }

    /**
     * Reposts itself every 50 ms until progressReady turns true, then swaps the recharge dialog
     * for a progress dialog. If the flag is never set, the polling goes on.
     */
    private void showProgressWhenReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!progressReady) {
                    handler.postDelayed(this, 50);
                } else {
                    // Clears any copy of this runnable that is still queued, so the progress
                    // dialog is shown once.
                    handler.removeCallbacks(this);
                    if (rechargeDialog != null) {
                        rechargeDialog.dismiss();
                    }
                    progressDialog = new RechargeProgressDialog();
                    // Retry clicks from the progress dialog come back to this dialog's onClick.
                    progressDialog.setRetryListener(ConfirmRefuelOrderDialog.this);
                    progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
                }
            }
        });
    }

    private void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * The 1013 branch disables the channel the order was sent with and returns before any message
     * is looked up, so it applies even when no message is found. For the other codes, a null
     * message from both sources means nothing is shown at all.
     */
    private void handlePayError(int errorCode, ApiTask task) {
        if (errorCode == 1013) {
            ToastUtils.makeText(activity, "当前支付方式暂不可用")
                    .show();
            channelPresenter.disableChannel(order.getPayment_channel());
            updateConfirmButton();
            return;
        }

        // The text from PaymentErrors is preferred; the task's own message is used only when that
        // text is blank.
        final String message = StringUtils.isBlank(PaymentErrors.getErrorMessage(errorCode)) ? task.getErrorMessage(errorCode) : PaymentErrors.getErrorMessage(errorCode);
        if (message == null)
            return;

        // Most codes close the password dialog before showing their message. The 1005 case keeps
        // it open and resets it so the password can be typed again, and -1 only toasts. The 1045
        // case offers a recharge. Any other code shows the fail dialog, but only when a message
        // was found.
        switch (errorCode) {
            case 1014:
            case 1017:
            case 1104:
            case 1065:
            case 1107:
            case 1108:
                dismissPasswordDialog();
                ToastUtils.makeText(activity, message)
                        .show();
                break;

            case 1064:
                dismissPasswordDialog();
                ToastUtils.makeText(activity, message)
                        .show();
                break;

            case 1043:
            case 1044:
            case 1047:
                dismissPasswordDialog();
                ToastUtils.makeText(activity, message)
                        .show();
                break;

            case 1240:
                dismissPasswordDialog();
                showMessageDialog(message);
                break;

            case 1005:
                if (passwordDialog != null)
                    passwordDialog.reset();
                break;

            case 1046:
                dismissPasswordDialog();
                showMessageDialog(message);
                break;

            case -1:
                ToastUtils.makeText(activity, message)
                        .show();
                break;

            case 1045:
                dismissPasswordDialog();
                showInsufficientDialog(message);
                break;

            default:
                showPayFailDialog();
                break;
        }
    }

    private void refreshFees() {
        // The pay fee is the discounted weiche_fee; the origin fee is shown struck through next to
        // it.
        payFeeView.setText("￥" + MartinStringUtils.formatDecimal(order.getWeiche_fee(), 2));
        String priceText = "￥" + MartinStringUtils.formatDecimal(order.getOrigin_fee(), 2);
        originFeeView.setText(priceText);
        refreshPaymentViews();
    }

    /**
     * 余额 *
     */
    private void loadBalance(final boolean silent) {
        ICity currentCity = LocationManager2.getInstance().getCurrentCity();
        // City id 1 is used when no current city is known.
        int cityId = currentCity != null ? currentCity.getId() : 1;
        balanceTask = new PaymentAccountTask(activity, cityId);

        // A silent load shows no progress, as used after a recharge or on retry.
        balanceTask.setShowProgress(!silent);
        balanceTask.setSilent(silent);
        // Placeholder until refreshPaymentViews or showBalanceError replaces the label.
        balanceLabelView.setText("微车余额获取中...");

        balanceTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object data) {
                // The fees are refreshed even when the account is null (treated as zero balance);
                // the error state is then drawn on top.
                account = balanceTask.getPaymentAccount();
                refreshFees();

                if (account == null)
                    showBalanceError();
            }

            @Override
            public void onFailure(BaseTask task, Object data) {
                showBalanceError();
            }
        });
        // Added next to the listener above rather than replacing it. Cancelling a visible load
        // closes the whole dialog, because that load starts when the dialog is shown.
        balanceTask.addTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onCancelled(BaseTask task, Object result) {
                if (!silent)
                    dismiss();
            }
        });
        balanceTask.execute();
    }

    private boolean isDirectPaymentAvailable() {
        return order != null && order.isDirect_payment_available();
    }

    private void showBalanceError() {
        balanceLabelView.setText("微车余额获取失败");
        balanceLabelView.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
        balanceView.setVisibility(View.GONE);
        balanceHintView.setVisibility(View.GONE);
        retryButton.setText("重新获取");
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * 页面跳转
     */
    private void openSafePointPage() {
        Intent intent = new Intent(activity, SafePointActivity.class);
        // Together these flags bring an existing SafePointActivity to the front and drop the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        dismiss();
    }

    private void openFailPage(DirectPaymentOilOrder paymentOilOrder) {
        Intent intent = new Intent(activity, OilOrderFailActivity.class);
        intent.putExtra("extra_error_message", paymentOilOrder.getError_message());
        intent.putExtra("extra_oil_station", paymentOilOrder.getOil_station_name());
        activity.startActivity(intent);
        dismiss();
    }

    private void openSuccessPage(DirectPaymentOilOrder paymentOilOrder) {
        // The event is posted and the origin is logged as an event id before navigating; this
        // dialog then closes.
        EventBus.getDefault().post(new PaymentSuccessEvent());
        if (StringUtils.isNotBlank(order.getOrderOrigin()))
            LogManager.getInstance(AppContext.getContext()).logEvent(order.getOrderOrigin());
        Intent intent = new Intent(activity, OrderSuccessActivity.class);
        intent.putExtra("extra_oil_order", paymentOilOrder);
        // account is non-null here on both routes, since pay() does nothing without it.
        intent.putExtra("extra_has_password", account.isHas_payment_password());
        intent.putExtra("extra_oil_station_id", order.getOil_station_id());
        intent.putExtra("extra_oil_station_salesman_id", order.getSalesman_id());
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * Does nothing until the balance has loaded. With direct payment on, a password is asked only
     * when the balance covers the whole fee and a password exists; otherwise the task starts at
     * once, and the channel pays the rest. Example: fee 200, balance 250, password set gives a
     * password prompt.
     */
    private void pay() {
        if (!validatePayment()) {
            return;
        }

        if (account != null) {
            if (isDirectPaymentAvailable()) {
                if (account.getBalance() >= order.getWeiche_fee() && account.isHas_payment_password()) {
                    // Takes the whole fee from the balance, overriding any split left by
                    // refreshPaymentViews.
                    order.setUser_balance(order.getWeiche_fee());
                    showPasswordDialog();
                } else {
                    startRefuelPayTask();
                }
            } else {
                if (account.isHas_payment_password()) {
                    showPasswordDialog();
                } else {
                    startRefuelPayTask();
                }
            }
        }
    }

    /**
     * Turns gray when there is a shortfall and no channel is selected or the panel is hidden. Only
     * the background changes; the enabled state is left alone.
     */
    private void updateConfirmButton() {
        double balance = account != null ? account.getBalance() : 0.0;
        double rest = order.getWeiche_fee() - balance;
        String channel = channelPresenter.getSelectedChannel();
        confirmButton.setBackgroundResource((rest > 0 && (channel == null || !paymentPanel.isShowing())) ? R.drawable.global_button_background_light_gray : R.drawable.global_button_background_green);
    }

    /**
     * 弹框 *
     */
    private void showConfirmCancelDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(activity);
        builder.setTitle2("提示").setMessage("是否继续支付").setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continuing reruns the whole pay() path, including validation.
                pay();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.makeText(activity, "支付已取消").show();
            }
        });
        builder.show();
    }

    private void showMessageDialog(final String message) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(activity);
        // A null listener means the button only closes the dialog.
        builder.setMessage(message).setPositiveButton("关闭", null);
        builder.show();
    }

    private void showInsufficientDialog(final String message) {
        final AlertMessageDialog messageDialog = new AlertMessageDialog(activity);
        messageDialog.setTitleText("余额不足").setMessage(message, 1);
        messageDialog.setPositiveButton("立即充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The recharge dialog is opened before this one closes.
                showRechargeDialog();
                messageDialog.dismiss();
            }
        });
        messageDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        Dialogs.applyDialogStyle(messageDialog);
        messageDialog.show();
    }

    /**
     * 密码弹框 *
     */
    private void showPasswordDialog() {
        // Closes any earlier password dialog, so at most one is open at a time.
        dismissPasswordDialog();
        passwordDialog = new PasswordDialog(activity);
        passwordDialog.setAmount(order.getWeiche_fee());
        passwordDialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String pwd) {
                // The password travels on the order that RefuelPaymentTask sends.
                order.setPayment_password(pwd);
                startRefuelPayTask();
            }

            @Override
            public void onDismiss() {
                // The dialog is also dismissed after a successful payment; because payStatus is
                // SUCCESS by then, no cancel toast appears.
                if (payStatus == PayStatus.CANCEL) {
                    ToastUtils.makeText(activity, "支付操作已取消").show();
                }
            }
        });
        passwordDialog.show();
    }

    private void showPayFailDialog() {
        dismissPasswordDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示").setMessage("支付失败，如果设备没有打印凭单，建议您重新支付");
        builder.setNegativeButton("已有凭单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "已有凭单" goes to the safe point page, which also closes this dialog.
                openSafePointPage();
            }
        });
        builder.setPositiveButton("重新支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pay();
            }
        });
        builder.show();
    }

    private void showRechargeDialog() {
        // The recommended amount below needs a loaded balance.
        if (account == null) {
            return;
        }
        rechargeDialog = new RefuelDialog(activity);
        rechargeDialog.setConfirmListener(new RefuelDialog.OnRefuelConfirmListener() {
            @Override
            public void onConfirm(PaymentChannelPresenter localChannelPresenter, double fee) {
                startRecharge(localChannelPresenter, fee);
            }
        });
        // Recommends exactly the shortfall: fee 200, balance 150 gives 50.
        rechargeDialog.setRecommendedFee(order.getWeiche_fee() - account.getBalance());
        rechargeDialog.show();
    }

    /**
     * 支付 *
     */
    private void startRefuelPayTask() {
        // Sends the order with whatever split, channel and password were last written onto it.
        refuelPayTask = new RefuelPaymentTask(activity, order);
        refuelPayTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Set before the password dialog is closed, so its onDismiss sees SUCCESS.
                payStatus = PayStatus.SUCCESS;
                dismissPasswordDialog();
                // The Weixin order is checked first, then Alipay, then a direct order. If none is
                // present, nothing further happens.
                if (refuelPayTask.getWeixinOrder() != null) {
                    orderId = refuelPayTask.getWeixinOrder().getOrder_id();
                    channelPayHelper.payWithOrder(refuelPayTask.getWeixinOrder(), payCallback);
                } else if (refuelPayTask.getAlipayOrder() != null) {
                    orderId = refuelPayTask.getAlipayOrder().getOrder_id();
                    linkPayHelper.payByAlipayOrder(refuelPayTask.getAlipayOrder(), payCallback);
                } else {
                    if (refuelPayTask.getDirectPaymentOrder() != null) {
                        openSuccessPage(refuelPayTask.getDirectPaymentOrder());
                    }
                }
            }

            @Override
            public void onFailure(BaseTask task, Object data) {
                payStatus = PayStatus.FAILED;
                // For this task, the failure data is the integer error code.
                handlePayError((Integer) data, refuelPayTask);
            }
        });
        refuelPayTask.execute();
    }

    private void startRecharge(final PaymentChannelPresenter localChannelPresenter, double fee) {
        // The Order parameter in the callback below hides the order field only inside that method.
        rechargeTask.submitOrder(localChannelPresenter.getSelectedChannel(), fee, new RechargeController.RechargeCallback() {
            @Override
            public void onOrderConfirmed(Order order) {
                if (progressDialog != null) {
                    // Status 1 marks the progress dialog as confirmed, and the silent balance
                    // reload then refreshes the split.
                    progressDialog.setStatus(1);
                }
                localChannelPresenter.saveSelectedChannel();
                loadBalance(true);
            }

            @Override
            public void onPaySuccess(PayTransactionManager.PayChannel channel, String data) {
                // The progress dialog waits for the external ready signal.
                showProgressWhenReady();
            }

            @Override
            public void onPayError(int errorCode) {
                if (progressDialog != null) {
                    progressDialog.setStatus(-1);
                }
                if (errorCode == 1013) {
                    // The channel is disabled on the recharge dialog's presenter, not on this
                    // dialog's own one.
                    localChannelPresenter.disableChannel(localChannelPresenter.getSelectedChannel());
                }
            }

            @Override
            public void onPayCancel() {
                if (progressDialog != null) {
                    progressDialog.setStatus(-1);
                }
                ToastUtils.makeText(activity, "充值操作已取消").show();
            }
        });
    }

    /**
     * Three cases. Example: fee 200, balance 150 with direct payment on gives payment_fee 50,
     * user_balance 150, and the button reads "还需支付￥50.00，确认支付". With direct payment off,
     * user_balance is -1, payment_fee is 0 and the button is disabled. When the balance covers the
     * fee, all of it comes from the balance.
     */
    private void refreshPaymentViews() {
        double balance = account != null ? account.getBalance() : 0.0;
        double rest = order.getWeiche_fee() - balance;

        balanceLabelView.setText("微车账户可用余额");
        balanceView.setText("￥" + MartinStringUtils.formatDecimal(balance, 2));
        // Both views get the same text; which one is visible is decided below.
        balanceHintView.setText("￥" + MartinStringUtils.formatDecimal(balance, 2));
        confirmButton.setText("确认支付");
        confirmButton.setEnabled(true);

        if (rest > 0) {
            if (isDirectPaymentAvailable()) {
                order.setPayment_fee(rest);
                order.setUser_balance(balance);
                paymentPanel.setVisible(true);
                insufficientHintView.setVisibility(View.GONE);
                confirmButton.setText("还需支付￥" + MartinStringUtils.formatDecimal(rest, 2) + "，确认支付");
            } else {
                order.setUser_balance(-1);
                order.setPayment_fee(0);
                confirmButton.setBackgroundColor(getContext().getResources().getColor(R.color.global_button_text_disabled));
                confirmButton.setEnabled(false);
                paymentPanel.setVisible(false);
                insufficientHintView.setVisibility(View.VISIBLE);
            }
        } else {
            order.setUser_balance(order.getWeiche_fee());
            order.setPayment_fee(0);
            paymentPanel.setVisible(false);
            insufficientHintView.setVisibility(View.GONE);
        }

        // Zero balance uses the additional text color; a positive balance uses the secondary one.
        int color = activity.getResources().getColor(balance > 0 ? R.color.text_color_secondary : R.color.text_color_additional);
        balanceLabelView.setTextColor(color);

        // The hint view replaces the balance view when there is no account, or when a shortfall
        // cannot be paid directly; the retry button is left as it is here.
        if (account == null || (rest > 0 && !isDirectPaymentAvailable())) {
            balanceHintView.setVisibility(View.VISIBLE);
            balanceView.setVisibility(View.GONE);
        } else {
            balanceView.setVisibility(View.VISIBLE);
            balanceView.setTextColor(color);
            balanceHintView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }

        updateConfirmButton();
    }

    /**
     * BaseBottomTitleDialog
     **************************************************************************/

    @Override
    public void dismiss() {
        // Stops the recharge controller and every task this dialog may have started, so none can
        // call back into a closed dialog.
        super.dismiss();
        rechargeTask.cancel();
        TaskUtils.cancelTask(balanceTask);
        TaskUtils.cancelTask(refuelPayTask);
        TaskUtils.cancelTask(payResultTask);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_confirm_refuel_order;
    }

    @Override
    protected void initContent() {
        // station is read here, so setOrderAndStation must have been called first.
        getWindow().setDimAmount(0.6f);
        setCanceledOnTouchOutside(true);

        setTitle("当前油站：" + station.getName());
        originFeeView = findViewById(R.id.tv_origin_fee);
        originFeeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        payFeeView = findViewById(R.id.tv_pay_fee);

        balanceLabelView = findViewById(R.id.tv_balance_label);
        balanceView = findViewById(R.id.tv_balance);
        balanceHintView = findViewById(R.id.tv_balance_hint);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        insufficientHintView = findViewById(R.id.insufficient_balance_hint);
        paymentPanel = new PaymentChannelView();
        paymentPanel.setRootView(findViewById(R.id.panel_payment_channel));

        confirmButton = findViewById(R.id.dialog_confirm_button);
        confirmButton.setOnClickListener(this);

        // The presenter is bound to the panel before the channels from the station are loaded into
        // it.
        channelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.REFUEL);
        paymentPanel.bindPresenter(channelPresenter);
        channelPresenter.updateChannels(station.getPayment_channel_infos());

        channelPayHelper = new WeixinPayer(activity);
        linkPayHelper = new AlipayHelper(activity);
        rechargeTask = new RechargeController(activity);
        // The Handler is created on the thread running initContent and is used for the progress
        // polling.
        handler = new Handler();
    }

    public void setOrderAndStation(RefuelOrder order, OilStation station) {
        this.order = order;
        this.station = station;
    }

    /**
     * Signal from outside that lets showProgressWhenReady go on.
     */
    public void setProgressReady(boolean pilotReady) {
        this.progressReady = pilotReady;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                showRechargeDialog();
                break;

            case R.id.dialog_confirm_button:
                // Logs event id 1526 before attempting payment.
                LogManager.getInstance(AppContext.getContext()).logEvent("1526");
                pay();
                break;

            case R.id.btn_retry:
                LogManager.getInstance(AppContext.getContext()).logEvent("1636");
                // Retry reloads silently, and only when no account has loaded.
                if (account == null) {
                    loadBalance(true);
                }
                break;

            default:
                super.onClick(v);
        }
    }

    /**
     * DialogInterface.OnShowListener
     **************************************************************************/
    @Override
    public void onShow(DialogInterface dialog) {
        // The visible load runs here; cancelling it dismisses the dialog.
        loadBalance(false);
    }
}

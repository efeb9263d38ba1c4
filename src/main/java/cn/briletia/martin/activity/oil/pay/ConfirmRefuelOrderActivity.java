/*
 * Shows a refuel order for confirmation and pays it from the account balance, from an online
 * channel for any shortfall, or from both. PreOrderLoadTask loads the account and pre-order info
 * in the background, and callback classes then fill the screen through fillOrderInfo and
 * refreshPayInfo. refreshPayInfo writes user_balance and payment_fee onto refuelOrder.
 * onPayClicked and validatePayment read those values and then open the password dialog or run
 * PayTask. Pay errors are routed by code through handlePayError. Results lead to the success or
 * fail page, or to ConfirmPayTask when the outcome is unclear.
 */
package cn.briletia.martin.activity.oil.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.activity.account.BalanceDialog;
import cn.briletia.martin.activity.account.login.AlertDialogBuilder;
import cn.briletia.martin.activity.account.recharge.RechargeDialog;
import cn.briletia.martin.activity.account.recharge.RechargeOrderService;
import cn.briletia.martin.activity.oil.paysinopec.ProgressDialogFragment;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.api.PayErrorMessages;
import cn.briletia.martin.model.beans.account.PaymentAccount;
import cn.briletia.martin.model.beans.oil.pay.DirectPaymentOilOrder;
import cn.briletia.martin.model.beans.oil.pay.PreOilOrderInfoResponse;
import cn.briletia.martin.model.beans.oil.pay.RefuelOrder;
import cn.briletia.martin.model.beans.oil.station.OilStation;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.event.payment.PaymentChangedEvent;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.view.PaymentChannelChooser;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.common.AccountLoader;
import cn.briletia.martin.task.common.BaseAsyncTask;
import cn.briletia.martin.task.common.VehicleLoader;
import cn.briletia.martin.task.oil.ConfirmPayTask;
import cn.briletia.martin.task.oil.PayTask;
import cn.briletia.martin.util.AlipayPayer;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.PaymentChannelPresenter;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.util.WeixinPayer;
import cn.briletia.martin.widget.BlockDividerLinearLayout;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.List;

/**
 * 确认加油订单
 */

public class ConfirmRefuelOrderActivity extends BaseActivity3 {

    //UI
    BlockDividerLinearLayout contentContainer;
    private TextView stationNameText;
    private TextView plateNumText;
    private TextView oilNameText;
    private TextView oilGunText;
    private View oilGunContainer;
    private View receiptContainer;
    private TextView originPriceText;

    private CheckBox agreementCheckBox;
    private TextView payMoneyText;

    private Button rechargeButton;
    private Button payButton;
    View adContainer;
    ImageView adImage;
    TextView adText;

    RechargeDialog rechargeDialog;
    private BalanceDialog payDialog;
    ProgressDialogFragment progressDialog;

    private View stillNeedPayContainer;
    private TextView stillNeedPayText;
    private PaymentChannelChooser payChannelView;

    private TextView accountBalanceText;
    private TextView accountPayText;

    private View notEnoughHint;
    private View notificationContainer;
    private TextView notificationText;


    Handler handler;

    /**
     * Read from the intent in initViews. refreshPayInfo, onPayClicked and validatePayment change
     * its user_balance, payment_fee and payment_channel before PayTask sends it.
     */
    RefuelOrder refuelOrder;
    WeixinPayer transactionHelper;
    AlipayPayer refuelPayHelper;
    /**
     * Passed to ConfirmPayTask in confirmPayResult to look up the result of the pending payment.
     */
    String transactionId;
    PayTransactionManager.PayCallback payListener = new PayCallbackImpl(this);
    /**
     * Starts as CANCEL until a payment outcome replaces it.
     */
    PayStatus payStatus = PayStatus.CANCEL;

    private OilStation oilStation;
    private RechargeOrderService rechargeManager;
    PaymentAccount paymentAccount;
    PayTask payTask;
    PaymentChannelPresenter channelPresenter;

    private ConfirmPayTask confirmPayTask;

    /**
     * A single shared instance, so showNotification can remove a pending hide before posting a new
     * one.
     */
    private Runnable hideNotificationTask = new HideNotificationRunnable(this);

    /**
     * Asks whether to keep paying; ContinueListener and CancelListener decide what each button
     * does.
     */
    final void showConfirmDialog() {
        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(this);
        dialogBuilder.setTitle("提示").setMessage("是否继续支付")
                .setPositiveButton("继续", new ContinueListener(this))
                .setNegativeButton("取消", new CancelListener(this));
        dialogBuilder.show();
    }

    /**
     * True from onResumeFragments until onPause, so code elsewhere can tell whether the screen is
     * in the foreground.
     */
    boolean resumed = false;
    PreOrderLoadTask preOrderTask;
    /**
     * Volatile because PreOrderLoadTask writes it on a background thread. It is fetched only while
     * null, so later reloads reuse the first result.
     */
    volatile PreOilOrderInfoResponse preOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // payChannelView and oilStation are assigned in initViews, so both must already be set
        // when these lines run.
        channelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.REFUEL);
        payChannelView.setPresenter(channelPresenter);
        channelPresenter.updateChannels(oilStation.getPayment_channel_infos());

        handler = new Handler();
        transactionHelper = new WeixinPayer(this);
        refuelPayHelper = new AlipayPayer(this);
        rechargeManager = new RechargeOrderService(this);
        // false means the first load shows progress and error messages; later automatic reloads
        // pass true to suppress them.
        loadBalance(false);
    }

    enum PayStatus {
        SUCCESS,
        CANCEL,
        FAILED
    }

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_confirm_refuel_order;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("订单确认");
        // Both extras are cast straight to their types, so the starter must put a RefuelOrder and
        // an OilStation under these keys.
        refuelOrder = (RefuelOrder) getIntent().getSerializableExtra("extra_refuel_order");
        oilStation = (OilStation) getIntent().getSerializableExtra("extra_oilstation");
        contentContainer = (BlockDividerLinearLayout) findViewById(R.id.content_container);
        rechargeButton = (Button) findViewById(R.id.recharge);
        payButton = (Button) findViewById(R.id.pay);

        notificationContainer = findViewById(R.id.notification_container);
        notificationText = (TextView) findViewById(R.id.tv_notification);
        stationNameText = (TextView) findViewById(R.id.station_name);
        plateNumText = (TextView) findViewById(R.id.plate_num);
        oilNameText = (TextView) findViewById(R.id.gasoline_label);
        oilGunText = (TextView) findViewById(R.id.oil_gun);
        oilGunContainer = findViewById(R.id.oil_gun_container);
        receiptContainer = findViewById(R.id.receipt_container);
        originPriceText = (TextView) findViewById(R.id.origin_price);
        // Draws a line through the original price, since the amount actually paid is weiche_fee.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        payMoneyText = (TextView) findViewById(R.id.pay_money);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_refuel_agreement);
        notEnoughHint = findViewById(R.id.tv_not_enough_hint);
        accountBalanceText = (TextView) findViewById(R.id.tv_account);
        accountPayText = (TextView) findViewById(R.id.tv_account_pay);
        // The chooser is a plain object bound to the layout view. onCreate later gives it the
        // presenter that holds the channel list.
        payChannelView = new PaymentChannelChooser();
        payChannelView.bindView(findViewById(R.id.pay_channel_chooser));

        stillNeedPayContainer = findViewById(R.id.still_need_pay_container);
        stillNeedPayText = (TextView) findViewById(R.id.tv_still_need_pay);
        adContainer = findViewById(R.id.ad_container);
        adImage = (ImageView) findViewById(R.id.ad_image);
        adText = (TextView) findViewById(R.id.ad_text);
    }

    /**
     * Splits weiche_fee between balance and online payment and stores the split on refuelOrder.
     * Example: fee 100 and balance 30 give stillNeedPay 70. With direct payment, payment_fee
     * becomes 70, user_balance 30, and the button reads "还需支付￥70.00". Without direct payment,
     * user_balance becomes -1, payment_fee 0, and the not-enough hint shows. With balance 120,
     * stillNeedPay is -20, so user_balance becomes 100 and payment_fee 0.
     */
    private void refreshPayInfo() {
        // A missing account counts as zero balance, so the whole fee is treated as a shortfall.
        double balance = paymentAccount != null ? paymentAccount.getBalance() : 0;
        double stillNeedPay = (refuelOrder.getWeiche_fee() - balance);

        accountBalanceText.setText("微车余额支付（余额￥" + StringUtils2.formatNumber(balance, 2) + "）");
        // Shows the part the balance covers: min(30, 100) is 30, and min(120, 100) is 100.
        accountPayText.setText("￥" + StringUtils2.formatNumber(Math.min(balance, refuelOrder.getWeiche_fee()), 2));
        payButton.setText("立即支付");
        if (stillNeedPay > 0) {
            if (isDirectPaymentAvailable()) {
                //需要从线上支付，提交支付金额为实际需要加油的金额。
                refuelOrder.setPayment_fee(stillNeedPay);
                refuelOrder.setUser_balance(balance);

                stillNeedPayContainer.setVisibility(View.VISIBLE);
                stillNeedPayText.setText("￥" + StringUtils2.formatNumber(stillNeedPay, 2));
                payChannelView.setVisible(true);
                notEnoughHint.setVisibility(View.GONE);
                payButton.setText("还需支付￥" + StringUtils2.formatNumber(stillNeedPay, 2));
            } else {
                //不需要从线上支付，不提交金额字段
                refuelOrder.setUser_balance(-1);
                refuelOrder.setPayment_fee(0);
                stillNeedPayContainer.setVisibility(View.GONE);
                payChannelView.setVisible(false);
                notEnoughHint.setVisibility(View.VISIBLE);
            }
        } else {
            //不需要从线上支付，和微车账户支付一样
            refuelOrder.setUser_balance(refuelOrder.getWeiche_fee());
            refuelOrder.setPayment_fee(0);
            stillNeedPayContainer.setVisibility(View.GONE);
            payChannelView.setVisible(false);
            notEnoughHint.setVisibility(View.GONE);
        }

        // Zero balance uses the additional text color; a positive balance uses the secondary one.
        int balanceColorId = balance > 0 ? R.color.text_color_secondary : R.color.text_color_additional;
        accountBalanceText.setTextColor(getResources().getColor(balanceColorId));
        // The balance amount is shown, and recharge hidden, only when the account is loaded and
        // the balance either covers the fee or the shortfall can be paid online. Otherwise the
        // user is offered "快速充值".
        if (paymentAccount != null && (stillNeedPay <= 0 || isDirectPaymentAvailable())) {
            accountPayText.setVisibility(View.VISIBLE);
            accountPayText.setTextColor(getResources().getColor(balanceColorId));
            rechargeButton.setVisibility(View.GONE);
        } else {
            accountPayText.setVisibility(View.GONE);
            rechargeButton.setVisibility(View.VISIBLE);
            rechargeButton.setText("快速充值");
        }
        updatePayButton();
    }


    /**
     * Recomputes the shortfall itself instead of reading payment_fee. The hint background marks
     * that money is still owed but no channel is selected; every other case gets the green
     * background.
     */
    private void updatePayButton() {
        double balance = paymentAccount != null ? paymentAccount.getBalance() : 0;
        double stillNeedPay = (refuelOrder.getWeiche_fee() - balance);
        boolean channelChosen = channelPresenter.getSelectedChannelName() != null;
        if (stillNeedPay > 0 && !channelChosen) {
            payButton.setBackgroundResource(R.drawable.shape_corner_hint_solid);
        } else {
            payButton.setBackgroundResource(R.drawable.shape_corner_green_solid);
        }
    }

    /**
     * 获取账户余额及预下单信息
     */
    private void loadBalance(boolean isAuto) {
        ICity currentCity = CityManager.getInstance().getCurrentCity();
        int currentCityId = currentCity != null ? currentCity.getId() : 1;
        preOrderTask = new PreOrderLoadTask(this, currentCityId);
        preOrderTask.setShowErrorMessage(!isAuto);
        preOrderTask.setShowProgress(!isAuto);
        accountBalanceText.setText("微车余额获取中...");
        preOrderTask.setCallback(new PreOrderCallback(this));
        preOrderTask.setCallback(new BalanceLoadCallback(this, isAuto));
        preOrderTask.execute();
    }

    /**
     * Turns the recharge button into a retry. onClick then reloads the balance, because
     * paymentAccount is still null.
     */
    final void showBalanceError() {
        accountBalanceText.setText("微车余额获取失败");
        accountBalanceText.setTextColor(getResources().getColor(R.color.text_color_secondary));
        accountPayText.setVisibility(View.GONE);
        rechargeButton.setText("重新获取");
        rechargeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each new message restarts the 4000 ms timer so it stays visible for the full time; an empty
     * message hides the banner at once.
     */
    private void showNotification(String message) {
        if (StringUtils2.isNotEmpty(message)) {
            notificationContainer.setVisibility(View.VISIBLE);
            notificationText.setText(message);
            handler.removeCallbacks(hideNotificationTask);
            handler.postDelayed(hideNotificationTask, 4000);
        } else {
            notificationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the order fields into the views and then calls refreshPayInfo, so the payment split
     * is recalculated each time the order is shown.
     */
    final void fillOrderInfo() {
        stationNameText.setText(refuelOrder.getStation_name());
        plateNumText.setText(refuelOrder.getLicense_plate_num());
        oilNameText.setText(refuelOrder.getOil_name());
        payMoneyText.setText("￥" + StringUtils2.formatNumber(refuelOrder.getWeiche_fee(), 2));
        // A null device_num hides the pump row. Any non-null value is shown with the suffix "号".
        if (refuelOrder.getDevice_num() == null) {
            oilGunContainer.setVisibility(View.GONE);
        } else {
            oilGunContainer.setVisibility(View.VISIBLE);
            oilGunText.setText(refuelOrder.getDevice_num() + "号");
        }
        // The receipt row is only ever shown here and never hidden again, so it keeps the state
        // set by the layout until a receipt appears.
        if (StringUtils2.isNotEmpty(refuelOrder.getReceipt())) {
            receiptContainer.setVisibility(View.VISIBLE);
            ((TextView) receiptContainer.findViewById(R.id.receipt_title)).setText(refuelOrder.getReceipt());
        }
        String simpleOilPrice = "￥" + StringUtils2.formatNumber(refuelOrder.getOrigin_fee(), 2);
        originPriceText.setText(simpleOilPrice);
        refreshPayInfo();
    }

    private boolean isDirectPaymentAvailable() {
        return refuelOrder != null ? refuelOrder.isDirect_payment_available() : false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refuel_agreement:
                Intent agreementIntent = new Intent(this, WebViewActivity.class);
                agreementIntent.putExtra("extra_url", "http://links.example/Nm");
                // Request code 3 matches onActivityResult, which ticks the agreement box when the
                // page returns RESULT_OK.
                startActivityForResult(agreementIntent, 3);
                break;
            case R.id.pay:
                // Logs the pay tap before validation, so every tap is recorded even if it goes no
                // further.
                ServiceLogger.getInstance(cn.briletia.martin.Application.getAppContext()).log("1526");
                onPayClicked();
                break;
            case R.id.recharge:
                // With no loaded account, the button acts as "重新获取" and reloads without progress
                // or error messages.
                if (paymentAccount == null) {
                    loadBalance(true);
                } else {
                    showRecharge();
                }
                break;
            case R.id.retry:
                showRecharge();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Offers to top up exactly the shortfall, for example 100 - 30 = 70. Does nothing until the
     * account has loaded.
     */
    final void showRecharge() {
        if (paymentAccount != null) {
            rechargeDialog = new RechargeDialog(this);
            rechargeDialog.setCallback(new RechargeDialogCallback(this));
            rechargeDialog.setAmount(refuelOrder.getWeiche_fee() - paymentAccount.getBalance());
            rechargeDialog.show();
        }
    }

    /**
     * Recharges through the channel currently selected in the given presenter; RechargeCallback
     * gets the same presenter to act on the result.
     */
    private void rechargeWithChannel(PaymentChannelPresenter channelPresenter, double amount) {
        rechargeManager.recharge(channelPresenter.getSelectedChannelName(), amount, new RechargeCallback(this, channelPresenter));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    final void refreshBalance() {
        // Posted through the handler so the refresh runs on the handler's thread after the current
        // callback returns.
        handler.post(new RefreshBalanceRunnable(this));
    }

    final void showProgressDialog() {
        progressDialog = new ProgressDialogFragment();
        progressDialog.setActivity(this);
        progressDialog.show(getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3, the agreement page, is handled. Any other result is ignored.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            agreementCheckBox.setChecked(true);
        }
    }

    /**
     * Does nothing when validatePayment fails or the account has not loaded. With direct payment,
     * the password dialog opens only when the balance covers the whole fee and a password exists;
     * user_balance is then set to the full fee. Otherwise PayTask runs with the split from
     * refreshPayInfo. Without direct payment, validatePayment has already blocked any shortfall,
     * so only whether a password exists decides the path.
     */
    final void onPayClicked() {
        if (!validatePayment()) {
            return;
        }
        if (paymentAccount != null) {
            if (isDirectPaymentAvailable()) {
                if (paymentAccount.getBalance() >= refuelOrder.getWeiche_fee() && paymentAccount.isHas_payment_password()) {
                    refuelOrder.setUser_balance(refuelOrder.getWeiche_fee());
                    showPasswordDialog();
                } else {
                    payInCash();
                }
            } else {
                if (paymentAccount.isHas_payment_password()) {
                    showPasswordDialog();
                } else {
                    payInCash();
                }
            }
        }
    }


    /**
     * Progress is shown but error messages are not; ConfirmPayCallback decides what to show based
     * on the confirmed state.
     */
    final void confirmPayResult() {
        confirmPayTask = new ConfirmPayTask(this, transactionId);
        confirmPayTask.setProgressMessage("正在确认支付结果，请稍后...");
        confirmPayTask.setShowErrorMessage(false);
        confirmPayTask.setCallback(new ConfirmPayCallback(this));
        confirmPayTask.execute();
    }

    /**
     * Sets RESULT_OK even on failure, so the caller only learns that this screen finished with an
     * order attempt.
     */
    private void showFailPage(DirectPaymentOilOrder oilOrder) {
        Intent intent = new Intent(this, OilOrderFailActivity.class);
        intent.putExtra("extra_error_message", oilOrder.getError_message());
        intent.putExtra("extra_oil_station", oilOrder.getOil_station_name());
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Sends refuelOrder exactly as refreshPayInfo and validatePayment left it, with no password
     * step.
     */
    final void payInCash() {
        payTask = new PayTask(this, refuelOrder);
        payTask.setCallback(new PayTaskCallback(this));
        payTask.execute();
    }

    /**
     * Logs the order origin when present, then opens the success page and finishes with RESULT_OK.
     * paymentAccount must be loaded here, because its password flag is read.
     */
    private void showSuccessPage(DirectPaymentOilOrder oilOrder) {
        EventBus.getDefault().d(new PaymentChangedEvent());
        if (StringUtils2.isNotEmpty(refuelOrder.getOrderOrigin())) {
            ServiceLogger.getInstance(cn.briletia.martin.Application.getAppContext()).log(refuelOrder.getOrderOrigin());
        }
        Intent intent = new Intent(this, OilOrderSuccessActivity.class);
        intent.putExtra("extra_oil_order", oilOrder);
        intent.putExtra("extra_has_password", paymentAccount.isHas_payment_password());
        intent.putExtra("extra_oil_station_id", refuelOrder.getOil_station_id());
        intent.putExtra("extra_oil_station_salesman_id", refuelOrder.getSalesman_id());
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    final void dismissPasswordDialog() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    /**
     * Dismisses any earlier dialog first, so only one password dialog is ever open. Its amount is
     * the full weiche_fee.
     */
    private void showPasswordDialog() {
        dismissPasswordDialog();
        payDialog = new BalanceDialog(this);
        payDialog.setAmount(refuelOrder.getWeiche_fee());
        payDialog.setCallback(new BalanceDialogCallback(this));
        payDialog.show();
    }

    private void showErrorDialog(String message) {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("关闭", null);
        builder.show();
    }

    /**
     * Code 1013 disables the selected channel and greys the pay button, skipping all messages.
     * Other codes prefer the text from PayErrorMessages and fall back to the task's own text. When
     * both are null, nothing happens.
     */
    private void handlePayError(int errorType, BaseAsyncTask task) {
        if (errorType == 1013) {
            ToastUtils.makeText(this, "当前支付方式暂不可用").show();
            channelPresenter.disableChannel(channelPresenter.getSelectedChannelName());
            updatePayButton();
            return;
        }

        String msg;
        if (StringUtils2.isEmpty(PayErrorMessages.getMessage(errorType))) {
            msg = task.getErrorMessage(errorType);
        } else {
            msg = PayErrorMessages.getMessage(errorType);
        }
        if (msg == null) {
            return;
        }
        switch (errorType) {
            case -1:
                ToastUtils.makeText(this, msg).show();
                break;
            // Resets the password dialog instead of dismissing it, so the user can try again in
            // the same dialog.
            case 1005:
                if (payDialog != null) {
                    payDialog.reset();
                }
                ToastUtils.makeText(this, msg).show();
                break;
            case 1014:
            case 1017:
            case 1043:
            case 1044:
            case 1047:
            case 1065:
            case 1104:
            case 1107:
            case 1108:
                // These codes close the password dialog and show the message in the auto-hiding
                // banner.
                dismissPasswordDialog();
                showNotification(msg);
                break;
            case 1045:
                dismissPasswordDialog();
                showInsufficientDialog(msg);
                break;
            case 1046:
                dismissPasswordDialog();
                showErrorDialog(msg);
                break;
            case 1064:
                dismissPasswordDialog();
                ToastUtils.makeText(this, msg).show();
                break;
            // Unknown codes ignore msg and open the receipt question, since the payment may have
            // gone through.
            default:
                showPayFailDialog();
                break;
        }
    }

    /**
     * 支付失败的原因未知，弹框询问是否是打印出了凭单
     */

    private void showPayFailDialog() {
        dismissPasswordDialog();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("提示").setMessage("支付确认失败，如果设备没有打印凭单，建议您重新支付");
        alertDialogBuilder.setNegativeButton("已有凭单", new ReceiptExistsListener(this));
        alertDialogBuilder.setPositiveButton("重新支付", new RetryPayListener(this));
        alertDialogBuilder.show();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing SafePointActivity instance and closes the
     * screens above it, and this screen finishes as well.
     */
    final void gotoSafePoint() {
        Intent intent = new Intent(this, SafePointActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The builder is passed to both listeners so each can close the dialog it belongs to.
     * adjustDialog runs before show.
     */
    private void showInsufficientDialog(String hint) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle("余额不足").setMessage(hint, 1);
        builder.setPositiveButton("快速充值", new QuickRechargeListener(this, builder));
        builder.setNegativeButton("取消", new CancelPayListener(this, builder));
        DialogUtils.adjustDialog(builder);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the recharge service and cancels the load, pay and confirm tasks, whichever of
        // them were created.
        super.onDestroy();
        rechargeManager.release();
        TaskUtil.cancelTask(preOrderTask);
        TaskUtil.cancelTask(payTask);
        TaskUtil.cancelTask(confirmPayTask);
    }

    /**
     * Checks run in this order: shortfall rules, then the agreement box, then channel selection.
     * Example: fee 100 and balance 30 with direct payment but no channel available is rejected
     * with the cash hint. The same shortfall without direct payment is rejected as insufficient
     * balance. A fee of 100 with balance 120 skips straight to the agreement check.
     */
    private boolean validatePayment() {
        double accountAmount = paymentAccount != null ? paymentAccount.getBalance() : 0;
        if ((refuelOrder.getWeiche_fee() - accountAmount) > 0) {
            // 需要线上支付
            if (isDirectPaymentAvailable() && !channelPresenter.isAnyChannelAvailable()) {
                ToastUtils.makeText(this, "线上支付暂不可用，请现金交易").show();
                return false;
            } else if (!isDirectPaymentAvailable()) {
                ToastUtils.makeText(this, "余额不足，请充值后支付！").show();
                return false;
            }
        }
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.makeText(this, "请先阅读《加油协议》哦~").show();
            return false;
        }
        // payment_fee was set by refreshPayInfo. It is positive only on the online shortfall path,
        // and only then is a channel attached. A channel must be chosen on that path.
        if (refuelOrder.getPayment_fee() > 0) {
            if (channelPresenter.getSelectedChannelName() == null) {
                ToastUtils.makeText(this, "请选择支付方式").show();
                return false;
            }
            //选择线上支付，配置具体组合支付方式
            refuelOrder.setPayment_channel(channelPresenter.getSelectedChannelName());
        }
        return true;
    }

    /**
     * An inner class, so it reads the activity's refuelOrder and writes its preOrderInfo. Its own
     * paymentAccount field hides the activity's field and is handed over through
     * getPaymentAccount.
     */
    class PreOrderLoadTask extends BaseAsyncTask {
        private PaymentAccount paymentAccount;
        private VehicleLoader vehicleLoader;
        private AccountLoader accountLoader;

        public PreOrderLoadTask(Context context, int currentCityId) {
            super(context);
            vehicleLoader = new VehicleLoader(context);
            accountLoader = new AccountLoader(context, currentCityId);
            setShowErrorMessage(true);
            setShowProgress(true);
        }

        @Override
        protected Object loadInBackground() throws CustomException {
            // Vehicles are fetched only when the repository has none, which avoids a reload on
            // every balance refresh.
            List<Vehicle> list = VehicleRepository.getInstance().getVehicles();
            if (list == null || list.isEmpty()) {
                vehicleLoader.load();
            }
            // The account is loaded on every run, so a retry or a refresh after recharge picks up
            // the new balance.
            accountLoader.load();
            paymentAccount = (PaymentAccount) accountLoader.getResult();
            if (preOrderInfo == null) {
                preOrderInfo = (PreOilOrderInfoResponse) ApiRequests.getPreOilOrderInfo(refuelOrder).execute();
            }
            // The result value is a constant; the actual data is read from the task's getter and
            // from preOrderInfo.
            return 1;
        }

        public PaymentAccount getPaymentAccount() {
            return paymentAccount;
        }
    }

}

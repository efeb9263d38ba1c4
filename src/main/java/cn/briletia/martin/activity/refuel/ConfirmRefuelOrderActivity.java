/*
 * Shows a refuel order for the user to confirm and pay. It fills the screen from the RefuelOrder
 * in the starting intent and restores the last plate number and invoice title saved for the
 * current user. Whether the order allows direct payment picks one of two modes. In direct mode the
 * fee is split between wallet balance and an external payment channel. In the other mode the whole
 * fee must come from balance, and coupon and saving rows are shown. Paying runs validateInput,
 * then a password dialog or submitOrder. Error codes go through handlePayError, and the outcome
 * pages finish this activity.
 */
package cn.briletia.martin.activity.refuel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.ChooseProvinceAlias;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.profile.ConfirmDialogBuilder;
import cn.briletia.martin.activity.wallet.RechargeDialog;
import cn.briletia.martin.activity.wallet.WalletManager;
import cn.briletia.martin.model.ConfigStore;
import cn.briletia.martin.model.RefuelOrder;
import cn.briletia.martin.model.StoreManager;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.City;
import cn.briletia.martin.model.json.oil.DirectPaymentOilOrder;
import cn.briletia.martin.model.json.wallet.PaymentAccount;
import cn.briletia.martin.model.json.wallet.VipStatus;
import cn.briletia.martin.task.oil.ConfirmPayTask;
import cn.briletia.martin.task.oil.CreateOrderTask;
import cn.briletia.martin.util.CityDataManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateHelper;
import cn.briletia.martin.util.PayCallback;
import cn.briletia.martin.util.PrefsHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.WeixinPayHandler;
import cn.briletia.martin.widget.CompactGridView;

public class ConfirmRefuelOrderActivity extends BaseActivity3 {
    /**
     * Extra key under which the currently shown province alias is handed to the province chooser.
     */
    private static final java.lang.String CHOOSED_ALIAS = "extra_choosed_alias";
    RefuelOrder refuelOrder;
    /**
     * Starts as CANCEL until a payment outcome replaces it.
     */
    PayStatus payStatus = PayStatus.CANCEL;
    private ToggleButton receiptToggle;
    TextView receiptText;
    LicensePlateHelper plateInputHelper;
    private CheckBox agreementCheck;
    private TextView invoiceToggleText;
    private EditText plateNumberEdit;
    private TextView stationNameText;
    private TextView deviceNumText;
    private TextView oilNameText;
    private TextView weicheFeeText;
    private TextView orderFeeText;
    private TextView originFeeText;
    AmountAdapter amountAdapter;
    private RadioGroup plateProvinceGroup;
    private TextView regionText;
    private View invoicePanel;
    ViewGroup gridContainer;
    View separatorView;
    private View errorLayout;
    private TextView errorText;
    private View deviceNumRow;
    private TextView balanceText;
    private TextView savingHintText;
    private TextView balanceHintText;
    TextView discountHintText;
    private Button payButton;
    private Button walletPayButton;
    private ToggleButton balanceToggle;
    private View insufficientHint;
    PaymentAccount paymentAccount;
    private ConfigStore configStore;
    /**
     * Trade number that confirmPayment passes to ConfirmPayTask; it must be set before that call.
     */
    java.lang.String tradeNo;
    private SubmitPasswordDialog passwordDialog;
    RechargeDialog rechargeDialog;
    private WalletManager walletManager;
    LoadingDialog progressDialog;
    Handler handler;
    WeixinPayHandler statsReporter;
    private View.OnFocusChangeListener focusListener = new PlateFocusListener(this);
    PayCallback payCallback = new OrderPayCallback(this);
    private Runnable hideDiscountTask = new HideDiscountTask(this);
    private Runnable hideErrorTask = new HideErrorTask(this);
    /**
     * Set true in onResumed and false in onPause, so other code can tell whether the screen is in
     * the foreground.
     */
    boolean resumed = false;

    enum PayStatus {
        SUCCESS,
        CANCEL,
        FAILED
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refuel_order_confirm;
    }

    /**
     * Returns the plate saved for the current user, which may be a single province character or a
     * full plate number.
     */
    final java.lang.String getLastPlateNum() {
        return PrefsHelper.getString(this, lastSelectNumKey());
    }

    /**
     * Takes the first character of the current city's licence prefix. If there is no current city,
     * no city data or an empty prefix, it falls back to a fixed default province character.
     */
    private java.lang.String getCityLicencePrefix() {
        ICity currentCity = CityManager.getInstance(this).getCurrentCity();
        City city = currentCity != null
                ? CityDataManager.getInstance(this).getCity(currentCity.getCityId()) : null;
        if (city != null && StringUtils2.isNotEmpty(city.getCityLicencePrefix())) {
            return city.getCityLicencePrefix().substring(0, 1);
        }
        return "京";// 默认情况下采用京牌
    }

    /**
     * Removing the pending task first restarts the 3000 ms timer, so repeated calls hide the
     * discount hint 3 seconds after the last call rather than the first.
     */
    private void scheduleHideDiscount() {
        handler.removeCallbacks(hideDiscountTask);
        handler.postDelayed(hideDiscountTask, 3000);
    }

    final void showInvoiceArea() {
        invoiceToggleText.setVisibility(View.VISIBLE);
        setInvoiceVisible(true);
    }

    final boolean isInvoiceVisible() {
        return invoicePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the dialog in progressDialog so that other code can dismiss it later.
     */
    final void showInProgress() {
        progressDialog = new LoadingDialog();
        progressDialog.setHost(this);
        progressDialog.show(getSupportFragmentManager(), "progress_dialog");
    }

    /**
     * The key includes the user id, so each account on the device keeps its own last plate.
     */
    private java.lang.String lastSelectNumKey() {
        return "key_last_select_num_" + UserManager.getInstance().getUserId();
    }

    /**
     * Per-user key, like lastSelectNumKey, so the invoice title is not shared between accounts.
     */
    private java.lang.String lastInvoiceKey() {
        return "key_last_invoice_info_" + UserManager.getInstance().getUserId();
    }

    /**
     * Requires both refuelOrder and paymentAccount to be set, because it reads the balance without
     * a null check. When no plate was ever saved, it presets the province from the current city.
     */
    final void refreshPriceViews() {
        java.lang.String plateNum = getLastPlateNum();
        if (StringUtils2.isEmpty(plateNum)) {
            plateInputHelper.setProvince(getCityLicencePrefix());
        }
        stationNameText.setText(refuelOrder.getStation_name());
        oilNameText.setText(refuelOrder.getOil_name());
        orderFeeText.setText(StringUtils2.formatPrice(
                "￥" + StringUtils2.formatDecimal(refuelOrder.getWeiche_fee(), 2)));

        // Hides the pump row when the order has no device number instead of showing an empty
        // label.
        if (refuelOrder.getDevice_num() == null) {
            deviceNumRow.setVisibility(View.GONE);
        } else {
            deviceNumRow.setVisibility(View.VISIBLE);
            deviceNumText.setText(refuelOrder.getDevice_num() + "号");
        }

        double balance = paymentAccount.getBalance();
        SpannableString spannableString = SpannableString.valueOf(
                "￥" + StringUtils2.formatDecimal(refuelOrder.getOrigin_fee(), 2));
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originFeeText.setText(spannableString);

        // Starts an asynchronous config fetch; ConfigCallback handles the result after this method
        // returns.
        configStore.fetchConfig(new ConfigCallback(this));

        // In direct mode the balance toggle starts on and enabled only when balance is above zero.
        // updateBalanceUi then recomputes the amount left for the external channel.
        if (isDirectPayAvailable()) {
            balanceToggle.setChecked(balance > 0);
            balanceToggle.setEnabled(balance > 0);
            balanceHintText.setText("使用微车账户余额：￥" + StringUtils2.formatDecimal(balance, 2));
            balanceToggle.setChecked(balance > 0);
            updateBalanceUi(balance > 0);
            savingHintText.setVisibility(View.GONE);
        } else {
            balanceText.setText(StringUtils2.formatDecimal(balance, 2) + "元");
            // In wallet-only mode the balance must cover the whole fee. For example, a fee of 50
            // with a balance of 30 shows the insufficient hint and turns the recharge button
            // orange.
            boolean enough = paymentAccount.getBalance() >= refuelOrder.getWeiche_fee();
            payButton.setBackgroundResource(
                    enough ? R.drawable.button_high_solid1 : R.drawable.button_gray);
            insufficientHint.setVisibility(enough ? View.INVISIBLE : View.VISIBLE);

            if (!enough) {
                walletPayButton.setBackgroundResource(R.drawable.button_orange4);
                walletPayButton.setTextColor(Color.WHITE);
                walletPayButton.setCompoundDrawables(null, null, null, null);
            } else {
                walletPayButton.setBackgroundResource(0);
                walletPayButton.setTextColor(Color.BLACK);
                walletPayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.red_bag_arrow, 0);
            }

            weicheFeeText.setText(StringUtils2.formatPrice(
                    "￥" + StringUtils2.formatDecimal(refuelOrder.getWeiche_fee(), 2)));
            double weicheValue = refuelOrder.getWeiche_fee();
            double originValue = refuelOrder.getOrigin_fee();
            // The VIP saving counts only when the order has a VIP coupon and a positive coupon
            // discount; otherwise it is 0.
            double vipValue = (refuelOrder.getVipCoupon() != null && refuelOrder.getVip_coupon_discount() > 0) ? refuelOrder.getVip_coupon_discount() : 0;
            // Platform saving is whatever of the original price is left after the paid fee and the
            // VIP part. For example, origin 300, fee 285 and VIP 5 give 10, so the hint shows both
            // amounts joined by a plus sign.
            double wcarValue = originValue - weicheValue - vipValue;
            savingHintText.setVisibility(View.VISIBLE);
            java.lang.String wcarString = "￥" + StringUtils2.formatDecimal(wcarValue, 2), vipString = "￥" + StringUtils2.formatDecimal(vipValue, 2) + "金卡专享";
            java.lang.String text = "微车为您节省：";
            if (wcarValue > 0 && vipValue > 0) {
                text += wcarString + "+" + vipString;
            } else if (wcarValue > 0) {
                text += wcarString;
            } else if (vipValue > 0) {
                text += vipString;
            } else {
                // With no positive saving the hint is hidden, although its text is still set
                // below.
                savingHintText.setVisibility(View.GONE);
            }
            savingHintText.setText(text);
        }
    }

    private boolean isDirectPayAvailable() {
        return refuelOrder != null && refuelOrder.isDirect_payment_available();
    }

    /**
     * Does nothing until the payment account has loaded. The suggested amount is the shortfall,
     * for example fee 50 minus balance 30 gives 20.
     */
    final void showRechargeDialog() {
        if (paymentAccount == null) {
            return;
        }
        rechargeDialog = new RechargeDialog();
        rechargeDialog.setRechargeListener(new RechargeCallback(this));
        rechargeDialog.setAmount(refuelOrder.getWeiche_fee() - paymentAccount.getBalance());
        rechargeDialog.show(getSupportFragmentManager(), "recharge_dialog");
    }

    /**
     * Posts to the handler so the refresh runs on the main thread after the current callback
     * returns.
     */
    final void postRefreshPay() {
        handler.post(new RefreshPayRunnable(this));
    }

    /**
     * When useCache is true, the task runs without a progress dialog and cannot be cancelled; a
     * fresh load shows progress and can be cancelled. City id 1 is used when no current city is
     * known.
     */
    private void loadCoupons(boolean useCache) {
        ICity currentCity = CityManager.getInstance(this).getCurrentCity();
        int cityId = currentCity != null ? currentCity.getCityId() : 1;
        CouponTask couponTask = new CouponTask(this, this, cityId);
        couponTask.setCancelable(!useCache);
        couponTask.setShowProgress(!useCache);
        couponTask.setCallback(new CouponCallback(this, couponTask));
        couponTask.execute();
    }

    /**
     * The order sent is the shared refuelOrder, so fields set earlier by validateInput and
     * updateBalanceUi must already be filled in.
     */
    final void submitOrder() {
        CreateOrderTask createOrderTask = new CreateOrderTask(this, refuelOrder);
        createOrderTask.setCallback(new SubmitCallback(this, createOrderTask));
        createOrderTask.execute();
    }

    private void chooseProvince() {
        Intent intent = new Intent(this, ChooseProvinceAlias.class);
        intent.putExtra(CHOOSED_ALIAS, regionText.getText().toString());
        // Request code 2 is matched in onActivityResult to apply the chosen alias.
        startActivityForResult(intent, 2);
    }

    /**
     * An empty plate is never saved, so the previous saved value is kept.
     */
    private void saveLicensePlate() {
        //保存车牌
        if (StringUtils2.isNotEmpty(refuelOrder.getLicense_plate_num())) {
            PrefsHelper.putString(this, lastSelectNumKey(), refuelOrder.getLicense_plate_num());
        }
    }

    /**
     * Skips empty titles, so turning the invoice off does not erase the remembered title.
     */
    private void saveReceipt() {
        //保存发票
        if (StringUtils2.isNotEmpty(refuelOrder.getReceipt())) {
            PrefsHelper.putString(this, lastInvoiceKey(), refuelOrder.getReceipt());
        }
    }

    /**
     * Nothing happens unless input is valid and the account has loaded. Direct mode: fee 50 with
     * the toggle on and balance 60 leaves 0 to pay externally. It then records the full fee as
     * balance use and asks for the password if one exists; with balance 30 (20 left) it submits
     * straight away.
     */
    final void onPayClicked() {
        if (validateInput() && paymentAccount != null) {
            if (isDirectPayAvailable()) {
                double balance =
                        balanceToggle.isChecked() ? paymentAccount.getBalance() : 0;
                double weichePayment = Math.max(0, refuelOrder.getWeiche_fee() - balance);
                if (weichePayment <= 0 && paymentAccount.isHas_payment_password()) {
                    refuelOrder.setUser_balance(refuelOrder.getWeiche_fee());
                    showPasswordDialog();
                } else {
                    submitOrder();
                }
            } else {
                // Wallet-only mode needs the whole fee in balance. The password is asked only when
                // the account has one.
                if (paymentAccount.getBalance()
                        >= refuelOrder.getWeiche_fee()) {
                    if (paymentAccount.isHas_payment_password()) {
                        //有密码，输入支付密码
                        showPasswordDialog();
                    } else {
                        //无密码，直接支付
                        submitOrder();
                    }
                } else {
                    ToastUtils.makeText(this, "您的账户余额不足，请点击“快速充值”").show();
                }
            }
        }
    }

    final void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * Any open password dialog is dismissed first, so only one is ever held in passwordDialog.
     */
    private void showPasswordDialog() {
        dismissPasswordDialog();
        passwordDialog = new SubmitPasswordDialog(this);
        passwordDialog.setAmount(refuelOrder.getWeiche_fee());
        passwordDialog.setPasswordListener(new PasswordCallback(this));
        passwordDialog.show();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void showAccountFrozenDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.withMessage("抱歉，您已多次输入错误交易密码\n此账户将被冻结，10分钟后恢复").withButton("关闭", null);
        dialogBuilder.show();
    }

    /**
     * Checks run in order: plate, region, invoice title, pay button enabled, agreement. The first
     * failure shows its message and stops. The plate and receipt are written into refuelOrder as
     * checks pass, so a later failure can leave them updated.
     */
    private boolean validateInput() {
        if (!plateInputHelper.isValid()) {
            showError("请输入正确的车牌号");
            return false;
        }
        if (StringUtils2.isEmpty(regionText.getText().toString())) {
            showError("请选择车辆归属地");
            return false;
        }

        refuelOrder.setLicense_plate_num(plateInputHelper.getPlateNumber());

        // Concatenating with an empty string turns the CharSequence into a String and avoids a
        // null text.
        java.lang.String receipt = "" + receiptText.getText();
        if (receiptToggle.isChecked()) {
            if (StringUtils2.isEmpty(receipt)) {
                //错误提示
                showError("请输入发票抬头");
                return false;
            } else {
                refuelOrder.setReceipt(receipt);
            }
        } else {
            // With the invoice toggle off, the receipt is cleared so an earlier title is not sent
            // with this order.
            refuelOrder.setReceipt(null);
        }

        if (!payButton.isEnabled()) {
            ToastUtils.makeText(this, "您的账户余额不足，请点击‘快速充值").show();
            return false;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtils.makeText(this, "请先阅读《加油协议》哦~").show();
            return false;
        }

        return true;
    }

    private void setReceiptText(java.lang.String receipt) {
        receiptToggle.setChecked(true);
        receiptText.setText(receipt);
    }

    /**
     * Request code 3 for the agreement page lets onActivityResult tick the agreement box when the
     * page returns OK. Both wallet buttons open the same recharge dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_region:
                chooseProvince();
                break;
            case R.id.button_submit:
                onPayClicked();
                break;
            case R.id.button_refuel_agreement:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("extra_url", "http://agreement.example/Nm");
                startActivityForResult(intent, 3);
                break;
            case R.id.button_wallet_pay:
            case R.id.button_wallet:
                showRechargeDialog();
                break;
            case R.id.button_select_invoice:
                setInvoiceVisible(!isInvoiceVisible());
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * The result goes to CheckPasswordCallback through walletManager, which onDestroy releases.
     */
    private void checkPassword(java.lang.String password, double othersAccount) {
        walletManager.checkPassword(password, othersAccount, new CheckPasswordCallback(this));
    }

    /**
     * Cannot be cancelled, so the user waits for the payment status check to finish; the result
     * goes to PayResultCallback.
     */
    final void confirmPayment() {
        ConfirmPayTask confirmPayTask = new ConfirmPayTask(this, tradeNo);
        confirmPayTask.setProgressMessage("正在确认支付结果，请稍后...");// check pay status
        confirmPayTask.setCancelable(false);
        confirmPayTask.setCallback(new PayResultCallback(this, confirmPayTask));
        confirmPayTask.execute();
    }

    /**
     * Offers two choices after an unconfirmed payment: keeping an existing receipt, or paying
     * again, each handled by its own listener.
     */
    private void showPayFailDialog() {
        dismissPasswordDialog();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("支付确认失败，如果设备没有打印凭单，建议您重新支付");

        builder.setNegativeButton("已有凭单", new ExistingReceiptListener(this));
        builder.setPositiveButton("重新支付", new RepayListener(this));
        builder.show();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing SafePointActivity instance and removes the
     * activities above it; this screen also finishes itself.
     */
    final void goToSafePoint() {
        Intent intent =
                new Intent(this, SafePointActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * RESULT_OK is returned even on failure, so the caller learns only that the flow ended, not
     * how.
     */
    private void showFailPage(DirectPaymentOilOrder result) {
        Intent intent = new Intent(this, OrderFailActivity.class);
        intent.putExtra("extra_error_message", result.getError_message());
        intent.putExtra("extra_oil_station", result.getOil_station_name());
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Broadcasts an account change so other screens reload the balance. Plate and invoice title
     * are saved only after success, so a failed order never overwrites the remembered values.
     */
    private void showSuccessPage(DirectPaymentOilOrder result) {
        //更新账户
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("action.briletia.account_change"));

        //保存车牌
        saveLicensePlate();

        //保存发票
        saveReceipt();

        Intent intent = new Intent(this, OrderSuccessActivity.class);
        intent.putExtra("extra_oil_order", result);
        intent.putExtra("extra_has_password",
                paymentAccount.isHas_payment_password());
        intent.putExtra("extra_oil_station_id", refuelOrder.getOil_station_id());

        intent.putExtra("extra_oil_station_salesman_id", refuelOrder.getSalesman_id());

        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Code 1005 keeps the password dialog open and clears its input for a retry. Most of the other
     * listed codes close it and show an error, a recharge prompt, the frozen-account dialog or a
     * daily-limit toast. Any unlisted code opens the pay-failure dialog.
     */
    private void handlePayError(int code) {
        switch (code) {
            case 1005:
                //提示密码错误，重新输入
                if (passwordDialog != null) {
                    passwordDialog.clearPassword();
                }
                ToastUtils.makeText(this, "交易密码错误，请重新输入").show();
                break;
            case 1014:
            case 1017:
            case 1044:
            case 1047:
                dismissPasswordDialog();
                showError("订单创建失败，请重新扫描二维码");
                break;
            case 1043:
                dismissPasswordDialog();
                showError("加油站信息有误，请重新扫描二维码");
                break;
            case 1045:
                //金额不足
                dismissPasswordDialog();
                showRechargeRequired();
                break;
            case 1046:
                dismissPasswordDialog();
                showAccountFrozenDialog();
                break;
            case 1064:
                dismissPasswordDialog();
                ToastUtils.makeText(this, "您已达到单日加油上限，请明天再使用哦~").show();
                break;
            default:
                showPayFailDialog();
                break;
        }
    }

    /**
     * A positive button opens the quick recharge path and a negative button cancels; both
     * listeners get the builder so they can close it.
     */
    private void showRechargeRequired() {
        final ConfirmDialogBuilder d = new ConfirmDialogBuilder(this);
        d.withTitle("余额不足").withMessage("抱歉，您的账户余额不足，请先充值", 1);
        d.withPositiveButton("快速充值", new QuickRechargeListener(this, d));
        d.withNegativeButton("取消", new CancelRechargeListener(this, d));
        DialogUtils.prepare(d);
        d.show();
    }

    /**
     * Keeps the arrow icon in step with the panel: an up arrow when shown, a down arrow when
     * hidden.
     */
    private void setInvoiceVisible(boolean selectInvoice) {
        invoicePanel.setVisibility(selectInvoice ? View.VISIBLE : View.GONE);
        invoiceToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                selectInvoice ? R.drawable.up_arrow_red : R.drawable.down_arrow_red, 0);
    }

    /**
     * A non-empty message shows the error bar and restarts a 4000 ms auto-hide timer. An empty
     * message hides the bar at once.
     */
    private void showError(java.lang.String errorMsg) {
        if (StringUtils2.isNotEmpty(errorMsg)) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(errorMsg);
            handler.removeCallbacks(hideErrorTask);
            handler.postDelayed(hideErrorTask, 4000);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the fee between balance and the external channel. Fee 50 with balance 30 gives 20 to
     * pay, the channel set, 30 as balance use and payment_fee 20. Balance 80 gives 0 to pay, an
     * empty channel, and the full 50 as balance use.
     */
    private void updateBalanceUi(boolean useBalance) {

        double balance = 0;
        if (useBalance && paymentAccount != null) {
            balance = paymentAccount.getBalance();
        }
        double weichePayment = Math.max(0, refuelOrder.getWeiche_fee() - balance);
        if (weichePayment > 0) {
            payButton.setText("微信支付");
        } else {
            payButton.setText("立即支付");
        }
        weicheFeeText.setText(StringUtils2.formatPrice(
                "￥" + StringUtils2.formatDecimal(weichePayment, 2)));
        refuelOrder.setPayment_channel(weichePayment > 0 ? "weixin" : "");
        refuelOrder.setUser_balance(weichePayment > 0 ? balance : refuelOrder.getWeiche_fee());
        refuelOrder.setPayment_fee(weichePayment);

        // Shows the hint, then schedules it to hide after 3 seconds.
        java.lang.String hint = (useBalance ? "使用微车账户支付订单" : "可以使用微车账户支付订单~");
        discountHintText.setText(hint);
        discountHintText.setVisibility(View.VISIBLE);
        scheduleHideDiscount();
    }

    /**
     * Binds the views and restores saved state from the intent order and preferences. The price
     * fields are left for refreshPriceViews, which needs the payment account.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setTitle("订单确认");

        refuelOrder =
                (RefuelOrder) getIntent().getSerializableExtra("extra_refuel_order");

        walletPayButton = (Button) findViewById(R.id.button_wallet_pay);
        payButton = (Button) findViewById(R.id.button_submit);

        errorLayout = findViewById(R.id.error_layout);
        errorText = (TextView) findViewById(R.id.text_error);
        invoiceToggleText = (TextView) findViewById(R.id.button_select_invoice);

        regionText = (TextView) findViewById(R.id.button_region);
        regionText.setOnClickListener(this);
        invoiceToggleText.setOnClickListener(this);
        stationNameText = (TextView) findViewById(R.id.text_station_name);
        plateNumberEdit = (EditText) findViewById(R.id.edit_plate_number);
        plateNumberEdit.setOnFocusChangeListener(focusListener);
        plateProvinceGroup = (RadioGroup) findViewById(R.id.plate_group);

        plateInputHelper = new LicensePlateHelper();
        plateInputHelper.bindViews(regionText, plateNumberEdit, plateProvinceGroup);

        oilNameText = (TextView) findViewById(R.id.text_oil_name);

        deviceNumText = (TextView) findViewById(R.id.text_pump_num);
        deviceNumRow = findViewById(R.id.pump_num_row);
        insufficientHint = findViewById(R.id.hint_insufficient);
        invoicePanel = findViewById(R.id.invoice_panel);
        CompactGridView amountGrid =
                (CompactGridView) findViewById(R.id.grid_amount);
        amountAdapter = new AmountAdapter(this);
        amountGrid.setAdapter(amountAdapter);

        weicheFeeText = (TextView) findViewById(R.id.text_weiche_fee);
        originFeeText = (TextView) findViewById(R.id.text_origin_fee);
        originFeeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        orderFeeText = (TextView) findViewById(R.id.text_order_fee);
        balanceText = (TextView) findViewById(R.id.text_balance);

        receiptText = (TextView) findViewById(R.id.button_input_receipt);
        receiptToggle = (ToggleButton) findViewById(R.id.button_select_receipt);
        receiptToggle.setOnCheckedChangeListener(new ReceiptToggleListener(this));

        // A saved value one character long holds only a province; anything longer is a full plate.
        // With nothing saved, a fixed default province is preset.
        java.lang.String lastPlate = getLastPlateNum();
        if (StringUtils2.isNotEmpty(lastPlate)) {
            if (lastPlate.length() == 1) {
                plateInputHelper.setProvince(lastPlate);
            } else {
                plateInputHelper.setPlateNumber(lastPlate);
            }
        } else {// 第一次默认北京
            plateInputHelper.setProvince("京");
        }

        String lastReceipt = PrefsHelper.getStringOrDefault(this, lastInvoiceKey(), null);

        if (StringUtils2.isNotEmpty(lastReceipt)) {
            setReceiptText(lastReceipt);
        }

        TextView vipHelpIcon = (TextView) findViewById(R.id.button_vip_help);

        // Direct mode hides the coupon row and VIP help and shows the balance toggle row; the
        // other mode does the reverse.
        if (isDirectPayAvailable()) {
            // skip coupon and vip stuff
            findViewById(R.id.row_coupon).setVisibility(View.GONE);
            vipHelpIcon.setVisibility(View.GONE);
            findViewById(R.id.row_weiche_account).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.row_coupon).setVisibility(View.VISIBLE);
            vipHelpIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.row_weiche_account).setVisibility(View.GONE);
            // Removes the VIP icon's drawables unless the user is a VIP and the order allows VIP
            // privileges.
            if (UserManager.getInstance().getUser().getVip() != VipStatus.YES || !refuelOrder.isVip_privilege_available()) {
                vipHelpIcon.setCompoundDrawables(null, null, null, null);
            }
        }

        balanceToggle = (ToggleButton) findViewById(R.id.button_direct_account);
        balanceToggle.setOnCheckedChangeListener(
                new BalanceToggleListener(this));
        balanceHintText = (TextView) findViewById(R.id.text_direct_account);
        discountHintText = (TextView) findViewById(R.id.text_discount);
        savingHintText = (TextView) findViewById(R.id.text_savings);

        gridContainer = (ViewGroup) findViewById(R.id.grid_container);
        separatorView = findViewById(R.id.separator);

        agreementCheck =
                (CheckBox) findViewById(R.id.check_refuel_agreement);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Request code 2 returns the chosen province alias, and request code 3 returns from the
        // agreement page. Other codes, or results that are not OK, are ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ChooseProvinceAlias.ProAlias choosedAlias =
                    (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
            regionText.setText(choosedAlias.getAlias());

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            agreementCheck.setChecked(true);
        }
    }

    /**
     * The handler, config store and wallet manager are created here because later callbacks and
     * refreshPriceViews use them. Coupons load last, with progress shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        configStore = StoreManager.getConfigStore();
        statsReporter = new WeixinPayHandler(this);
        walletManager = new WalletManager(this);
        loadCoupons(false);
    }

    /**
     * Releases the wallet manager created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        walletManager.release();
    }

    @Override
    protected boolean useDefaultTitleBar() {
        return false;
    }

}

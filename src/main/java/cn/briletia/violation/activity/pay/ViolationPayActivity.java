/*
 * Shows a violation payment order with its fines, service fees, discount and total, and pays for
 * it. Payment is split between the account balance and one external channel from
 * PaymentChannelPresenter. Tapping pay first checks the order status on the server. If the balance
 * covers the fee and a payment password is set, a password is asked for; then OrderPayTask submits
 * the payment. When money is still owed, the weixin or alipay payer takes over, and
 * payResultListener confirms the result through OrderStatusTask. The shared fields orderId,
 * payPassword, orderStatus and payOrderTask carry state between these asynchronous steps.
 */
package cn.briletia.violation.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.briletia.account.activity.PasswordDialog;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderStatus;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.model.event.PaySuccessEvent;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.account.mvp.presenter.order.ViolationOrderDetailActivity;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.PaymentErrors;
import cn.briletia.martin.task.base.OrderPayTask;
import cn.briletia.martin.task.base.StringQueryTask;
import cn.briletia.martin.task.base.ViolationPaymentShareTask;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentOrder;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.violation.model.event.violation.ViolationAlertEvent;
import cn.briletia.violation.model.event.violation.ViolationDismissEvent;
import cn.briletia.violation.mvp.dialog.HintDialog;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;

import app.task.OrderStatusTask;
import app.ui.account.view.PaymentChannelView;
import app.vehicle.manager.VehicleManager;
import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;

public class ViolationPayActivity extends BaseFrameActivity {
    /**
     * Intent keys for the activity's input. The order, coupon and account are read as Serializable
     * extras in onCreate; the plate number is read as a plain string in initContent.
     */
    public static final String EXTRA_PAY_ORDER = "extra_pay_order";
    public static final String EXTRA_SELECTED_COUPON = "extra_selected_coupon";
    public static final String EXTRA_PLATE_NUM = "extra_plate_num";
    public static final String EXTRA_PAYMENT_ACCOUNT = "extra_payment_account";

    /**
     * Request code for the agreement page. A RESULT_OK coming back with this code ticks the
     * agreement checkbox.
     */
    private static final int CHOOSE_SERVICE_REQUEST_CODE = 20;

    private TextView balanceLabel;
    private TextView balanceText;
    private TextView remainingAmountText;
    private View balanceLayout;
    private TextView totalFeeText;
    private TextView fineText;
    private TextView serviceFeeText;
    private TextView discountText;

    private TextView userInfoText;
    private TextView plateNumText;

    private PaymentChannelPresenter paymentChannelPresenter;
    private PaymentChannelView paymentChannelView;

    private Button payButton;
    private CheckBox agreementCheckBox;

    private PasswordDialog passwordDialog;

    /**
     * Both are taken from the intent once in onCreate. The balance and total fee in them drive
     * every amount shown and the balance/external split.
     */
    private PaymentAccount paymentAccount;
    private ViolationPaymentOrder paymentOrder;

    private WeixinPayer weixinPayer;
    private AlipayHelper alipayPayer;
    private Coupon coupon;

    /**
     * Order id of the external payment, set only when handing off to the weixin or alipay payer.
     * confirmPaymentResult and refreshPayResult query with it afterwards.
     */
    private String orderId;
    /**
     * Set from the password dialog before startPayOrderTask runs. When no dialog is shown, it
     * keeps its previous value, which is null until a password has been entered.
     */
    private String payPassword;
    /**
     * Latest result of the status check in submitOrder. showRegenerateDialog reads it later to
     * decide whether to send its analytics event.
     */
    private OrderStatus orderStatus;

    /**
     * Kept so that startPayOrderTask can refuse to start a second task while one is still running,
     * and so the callbacks can read its orders and errors.
     */
    private OrderPayTask payOrderTask;

    private DialogHelper toastManager;
    /**
     * True until the 24-hour cancel hint has been shown once. After that, back goes straight to
     * the order detail page.
     */
    private boolean showCancelHint = true;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_violation_pay_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.setTitle("支付订单");
        addTextButton(R.id.find_out_what_activity_ac_topbar_text_bt, "常见问题");

        balanceLabel = findViewById(R.id.balance_label);
        balanceText = findViewById(R.id.balance);
        remainingAmountText = findViewById(R.id.remaining_amount);
        balanceLayout = findViewById(R.id.balance_layout);

        // price info section
        totalFeeText = findViewById(R.id.total_fee);
        fineText = findViewById(R.id.fine_amount);
        serviceFeeText = findViewById(R.id.service_fee_amount);
        discountText = findViewById(R.id.discount_amount);

        // order info section
        userInfoText = findViewById(R.id.user_info);
        plateNumText = findViewById(R.id.plate_num);

        // The view and presenter are bound once here. From then on the presenter answers
        // hasAvailableChannel, getSelectedChannel and disableChannel for the rest of the activity.
        paymentChannelView = new PaymentChannelView();
        paymentChannelView.setRootView(findViewById(R.id.payment_channel_block));
        paymentChannelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.VIOLATION);
        paymentChannelView.bindPresenter(paymentChannelPresenter);

        payButton = findViewById(R.id.pay_button);
        agreementCheckBox = findViewById(R.id.agreement_checkbox);
        // Only restyles the pay button. The click handler checks the checkbox again on its own.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePayButtonState();
            }
        });

        // Only this link is wired here. The pay button and the top-bar button ids are still routed
        // through onClick.
        findViewById(R.id.view_service_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Before submitting, the agreement must be ticked, and either the balance must cover the
        // fee or at least one external channel must be usable. For example, with balance 30, fee
        // 50 and no channel, only the toast is shown.
        if (id == R.id.pay_button) {
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.makeText(ViolationPayActivity.this, "请先阅读《服务使用协议》哦~").show();
            } else {
                if (paymentAccount.getBalance() >= paymentOrder.getTotal_fee() || paymentChannelPresenter.hasAvailableChannel()) {
                    submitOrder();
                } else {
                    ToastUtils.makeText(ViolationPayActivity.this, "线上支付暂不可用，请稍后重试").show();
                }
            }
        } else if (id == R.id.view_service_agreement) {
            // Opened for a result so that returning with RESULT_OK can tick the agreement
            // checkbox.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_title", "服务使用协议");
            intent.putExtra("extra_url", "http://help.example/payment-agreement.html");
            startActivityForResult(intent, CHOOSE_SERVICE_REQUEST_CODE);
        } else if (id == R.id.find_out_what_activity_ac_topbar_text_bt) {
            RedirectUtils.openUrl(this, "http://help.example/violation-payment-help.html", "常见问题", 1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results are ignored, so backing out of the agreement page leaves
        // the checkbox unchanged.
        if (requestCode == CHOOSE_SERVICE_REQUEST_CODE && resultCode == RESULT_OK) {
            agreementCheckBox.setChecked(true);
        }
    }

    /**
     * Greys the button when the agreement is unticked, or when the balance is short and no channel
     * can pay the rest. This is the same rule onClick uses to block payment.
     */
    private void updatePayButtonState() {
        if (!agreementCheckBox.isChecked() || (isBalanceInsufficient() && !paymentChannelPresenter.hasAvailableChannel())) {
            payButton.setBackgroundResource(R.drawable.violation_pay_button_gray);
        } else {
            payButton.setBackgroundResource(R.drawable.violation_pay_button_bg);
        }
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weixinPayer = new WeixinPayer(this);
        alipayPayer = new AlipayHelper(this);
        paymentOrder = (ViolationPaymentOrder) getIntent().getSerializableExtra(EXTRA_PAY_ORDER);
        coupon = (Coupon) getIntent().getSerializableExtra(EXTRA_SELECTED_COUPON);
        paymentAccount = (PaymentAccount) getIntent().getSerializableExtra(EXTRA_PAYMENT_ACCOUNT);
        toastManager = new DialogHelper(this);
        // Runs last because it needs the order, coupon and account read above, and the view fields
        // assigned in initViews.
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道")
                .putString(AnalyticsEventKeys.Common.pageName, "支付订单页")
                .send();
    }

    private void initContent() {
        // Without an order nothing can be shown or paid, so the screen closes at once.
        if (paymentOrder == null) {
            finish();
            return;
        }
        userInfoText.setText(paymentOrder.getUser_name() + "    " + paymentOrder.getPhone());
        plateNumText.setText(getIntent().getStringExtra(EXTRA_PLATE_NUM));
        // calculate fine info and service fee info
        double fineAmount = 0;
        double serviceFeeAmount = 0;
        // Sums the fine and the service fee of every ticket. The total fee on the order is kept
        // separately, and the difference is treated as the discount.
        for (ViolationTicket violationTicket : paymentOrder.getViolation_tickets()) {
            fineAmount += violationTicket.getViolation_fine();
            serviceFeeAmount += violationTicket.getService_fee();
        }
        serviceFeeText.setText("￥" + MartinStringUtils.formatDecimal(serviceFeeAmount, 2));
        fineText.setText("￥" + MartinStringUtils.formatDecimal(fineAmount, 2));

        // calculate discount amount
        double discountAmount = fineAmount + serviceFeeAmount - paymentOrder.getTotal_fee();
        // For example, fines 200+100 and service fees 20+10 give 300 and 30. A total fee of 310
        // then gives a discount of 20, shown as "-￥20.00". A discount of zero or less is shown
        // without the minus prefix.
        discountText.setText((discountAmount > 0 ? "-￥" : "￥") + MartinStringUtils.formatDecimal(discountAmount, 2));

        totalFeeText.setText("￥" + MartinStringUtils.formatDecimal(paymentOrder.getTotal_fee(), 2));

        balanceLabel.setText("示例余额支付（余额￥" + MartinStringUtils.formatDecimal(paymentAccount.getBalance(), 2) + "）");
        // Balance below the fee: shows the balance, reveals the channel picker filled from the
        // order's channel infos, and puts the amount still owed on the button.
        if (isBalanceInsufficient()) {
            balanceText.setText("￥" + MartinStringUtils.formatDecimal(paymentAccount.getBalance(), 2));
            balanceLayout.setVisibility(View.VISIBLE);
            // A balance of zero or less uses the additional text colour; a positive but short
            // balance uses the secondary colour.
            if (paymentAccount.getBalance() <= 0) {
                balanceLabel.setTextColor(getResources().getColor(R.color.text_color_additional));
                balanceText.setTextColor(getResources().getColor(R.color.text_color_additional));
            } else {
                balanceLabel.setTextColor(getResources().getColor(R.color.text_color_secondary));
                balanceText.setTextColor(getResources().getColor(R.color.text_color_secondary));
            }
            // For example, fee 50 and balance 30 give 20, which is shown here and on the button as
            // the amount still to pay.
            double remaining = paymentOrder.getTotal_fee() - paymentAccount.getBalance();
            remainingAmountText.setText("￥" + MartinStringUtils.formatDecimal(remaining, 2));
            paymentChannelPresenter.updateChannels(paymentOrder.getPayment_channel_infos());
            paymentChannelView.setVisible(true);
            payButton.setText("还需支付￥" + MartinStringUtils.formatDecimal(remaining, 2));
        } else {
            // The balance covers everything, so the whole fee is listed against the balance, the
            // channel picker is hidden and the button keeps its plain label.
            balanceText.setText("￥" + MartinStringUtils.formatDecimal(paymentOrder.getTotal_fee(), 2));
            balanceLabel.setTextColor(getResources().getColor(R.color.text_color_secondary));
            balanceText.setTextColor(getResources().getColor(R.color.text_color_secondary));
            balanceLayout.setVisibility(View.GONE);
            paymentChannelView.setVisible(false);
            payButton.setText("立即支付");
        }
        // Run after the channels are loaded, because the button's style depends on whether any
        // channel is available.
        updatePayButtonState();
    }

    private boolean canPayWithBalance() {
        // Uses an inclusive comparison, so a balance exactly equal to the fee also asks for the
        // password, matching the split in startPayOrderTask that sends the whole fee as balance
        // money.
        return paymentAccount.isHas_payment_password()
                && paymentAccount.getBalance() >= paymentOrder.getTotal_fee();
    }

    /**
     * True only when the fee is strictly greater than the balance. A balance equal to the fee
     * counts as enough, which matches canPayWithBalance and the split in startPayOrderTask.
     */
    private boolean isBalanceInsufficient() {
        return paymentOrder.getTotal_fee() - paymentAccount.getBalance() > 0;
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows the hint. The hint's cancel button calls onBackPressed
        // again; by then the flag is false, so the user is taken to the order detail page and this
        // screen closes.
        if (showCancelHint) {
            showCancelHint();
        } else {
            ViolationOrderDetailActivity.start(this, paymentOrder.getOrder_id());
            finish();
        }
    }

    private void showCancelHint() {
        // Cleared before the dialog is shown, so any later back press, including the one from the
        // cancel button, leaves the screen directly.
        showCancelHint = false;
        final HintDialog hintDialog = HintDialog.newInstance();
        hintDialog.setImage(false, -1)
                .setMessage("订单超过<font color=\"#ff5f5f\">24小时</font>将被自动取消请尽快在有效期内完成缴费")
                .setCancelButton(true, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsTracker.create("appElementClick")
                                .putString(AnalyticsEventKeys.Common.pageName, "支付订单页")
                                .putString(AnalyticsEventKeys.Common.elementName, "支付订单页弹窗是否继续支付-取消按钮")
                                .send();
                        hintDialog.dismiss();
                        // Routes back through onBackPressed, which now takes the branch to the
                        // order detail page.
                        onBackPressed();
                    }
                })
                .setConfirmButton(true, "继续支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintDialog.dismiss();
                    }
                });
        hintDialog.show(getSupportFragmentManager(), "hintDialog");
    }

    private void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    private void showPasswordDialog() {
        // Closes any earlier dialog first, so that passwordDialog always refers to the one on
        // screen.
        dismissPasswordDialog();

        passwordDialog = new PasswordDialog(this);
        passwordDialog.setAmount(paymentOrder.getTotal_fee());
        passwordDialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onPasswordEntered(String password) {
                // Stores the password in a field, because startPayOrderTask takes no arguments and
                // reads it from there.
                payPassword = password;
                startPayOrderTask();
            }
        });
        passwordDialog.show();
    }

    private void showRegenerateDialog(String errorMessage) {
        // Posted before the dialog is built, so other listeners learn of the problem even if the
        // dialog is closed with its close button.
        EventBus.getDefault().post(new ViolationAlertEvent());

        final HintDialog hintDialog = HintDialog.newInstance();
        hintDialog.setImage(false, -1)
                .setMessage(errorMessage)
                .setCancelButton(false, "", null)
                .setConfirmButton(true, "重新生成订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event fires only when the last status check returned
                        // status 1. Either way the activity then finishes, leaving the user to
                        // create the order again elsewhere.
                        if (orderStatus != null && orderStatus.getStatus() == 1) {
                            SensorsTracker.create("appElementClick")
                                    .putString(AnalyticsEventKeys.Common.pageName, "支付订单页")
                                    .putString(AnalyticsEventKeys.Common.elementName, "优惠券被使用-重新生成订单按钮")
                                    .send();
                        }
                        finish();
                    }
                })
                .setCloseButton(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintDialog.dismiss();
                    }
                });
        hintDialog.show(getSupportFragmentManager(), "hintDialog");
    }

    /**
     * The common end of every successful payment. It broadcasts success and dismissal events,
     * closes the password dialog and opens the success screen with the order URL. It then returns
     * RESULT_OK to the caller and finishes.
     */
    private void navigateToSuccess(String orderUrl) {
        SensorsTracker.create("payOrderSource")
                .putString(AnalyticsEventKeys.Common.pageName, "支付订单页面")
                .send();
        EventBus.getDefault().post(new PaySuccessEvent());
        EventBus.getDefault().post(new ViolationDismissEvent());

        dismissPasswordDialog();
        Intent intent = new Intent(this, ViolationPaySuccessActivity.class);
        intent.putExtra("extra_order_url", orderUrl);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    private void payWithAlipay(AlipayOrder alipayOrder) {
        // Stored before the hand-off so that the callbacks in payResultListener can query this
        // order.
        orderId = alipayOrder.getOrder_id();
        alipayPayer.payByAlipayOrder(alipayOrder, payResultListener);
    }

    private void payWithWeixin(WeixinOrder weixinOrder) {
        // A missing weixin order ends the flow silently, leaving the screen as it was after the
        // pay task succeeded.
        if (weixinOrder == null) {
            return;
        }
        orderId = weixinOrder.getOrder_id();
        weixinPayer.payWithOrder(weixinOrder, payResultListener);
    }

    /**
     * Shared by both external payers. Cancel shows the 24-hour hint. Success remembers the chosen
     * channel and confirms with the server before showing success. Failure starts a query on the
     * order and shows a toast.
     */
    private PayTransactionManager.PayCallback payResultListener = new PayTransactionManager.PayCallback() {

        @Override
        public void onCancel(PayTransactionManager.PayChannel payChannel, String message) {
            showCancelHint();
        }

        @Override
        public void onSuccess(PayTransactionManager.PayChannel payChannel, String message) {
            // Saved only after a successful payment, so a channel that failed or was cancelled is
            // not remembered.
            paymentChannelPresenter.saveSelectedChannel();
            confirmPaymentResult();
        }

        @Override
        public void onFail(PayTransactionManager.PayChannel payChannel, String message) {
            // The query runs in the background and its result is not read here. The user only sees
            // the toast.
            refreshPayResult();
            ToastUtils.makeText(ViolationPayActivity.this, "支付失败，请您稍后再试").show();
        }
    };

    private void confirmPaymentResult() {
        // The payer can report back after the screen has started closing; in that case no status
        // task is started.
        if (isFinishing()) {
            return;
        }
        final OrderStatusTask statusTask = new OrderStatusTask(this, orderId);
        statusTask.setMessage("正在确认支付结果，请稍后...");
        statusTask.setCancelable(false);
        statusTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                Order order = statusTask.getOrder();
                // An empty URL is passed on when the task returns no order, so the success screen
                // still opens.
                String orderUrl = (order == null ? "" : order.getOrder_url());
                navigateToSuccess(orderUrl);
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                ToastUtils.makeText(ViolationPayActivity.this, "确认支付结果失败。如果您的账户已扣款，请勿重复支付哦")
                        .show();
            }
        });
        statusTask.execute();
    }

    private void refreshPayResult() {
        StringQueryTask queryTask = new StringQueryTask(this, orderId);
        queryTask.execute();
    }

    private void startPayOrderTask() {
        if (paymentOrder == null) {
            return;
        }
        // Ignores taps while a previous pay task is still running, so the same order is not
        // submitted twice.
        if (!TaskUtils.isTaskDone(payOrderTask)) {
            return;
        }
        double moneyFromBalance;
        double moneyFromOuter;
        // For example, balance 80 and fee 50 take 50 from the balance and 0 from outside. Balance
        // 30 and fee 50 take 30 from the balance and 20 from the selected channel.
        if (paymentAccount.getBalance() >= paymentOrder.getTotal_fee()) {
            moneyFromBalance = paymentOrder.getTotal_fee();
            moneyFromOuter = 0;
        } else {
            moneyFromBalance = paymentAccount.getBalance();
            moneyFromOuter = paymentOrder.getTotal_fee() - paymentAccount.getBalance();
        }

        // Captured as final for the callback below. It can be empty when the balance covers
        // everything and no channel was picked.
        final String payMethod = paymentChannelPresenter.getSelectedChannel();
        payOrderTask = new OrderPayTask(this, payMethod, paymentOrder.getOrder_id(),
                coupon, moneyFromBalance, moneyFromOuter, payPassword);
        payOrderTask.setMessage("订单提交中");
        payOrderTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // A zero fee, or no channel selected, means the task itself completed the payment,
                // so success is shown without going through an external payer. Channel names other
                // than weixin and alipay do nothing.
                if (paymentOrder.getTotal_fee() == 0 || StringUtils.isEmpty(payMethod)) {
                    navigateToSuccess(payOrderTask.getViolationOrder().getOrder_url());
                } else if (payMethod.equals("weixin")) {
                    payWithWeixin(payOrderTask.getWeixinOrder());
                } else if (payMethod.equals("alipay")) {
                    payWithAlipay(payOrderTask.getAlipayOrder());
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                // Failures without an error object are dropped, and nothing is shown to the user.
                if (payOrderTask != null && payOrderTask.getError() != null) {
                    handlePayError(payOrderTask.getErrorCode(), payOrderTask.getError().getDetail());
                }
            }
        });
        payOrderTask.execute();
    }

    private void handlePayError(int errorCode, String detail) {
        // the selected payment channel is unavailable, so it is disabled
        if (errorCode == 1013) {
            toastManager.showMessage("当前支付方式暂不可用", false);
            paymentChannelPresenter.disableChannel(paymentChannelPresenter.getSelectedChannel());
            updatePayButtonState();
            return;
        }
        // The message comes from PaymentErrors first, and from the task's own lookup for the same
        // code when that is empty.
        String message = PaymentErrors.getErrorMessage(errorCode);
        if (StringUtils.isEmpty(message)) {
            message = payOrderTask.getErrorMessage(errorCode);
        }
        switch (errorCode) {
            case 1565:
                // Uses the server's detail text when present, otherwise a fixed message, then
                // moves to the orders list and closes this screen.
                String msg = TextUtils.isEmpty(detail) ? "该笔订单已支付成功" : detail;
                toastManager.showMessage(msg, false);
                openMyOrders();
                break;
            case 1014:
            case 1017:
            case 1107:
            case 1045:
                // These codes share the regenerate dialog, which finishes this screen when
                // confirmed.
                showRegenerateDialog(message);
                break;
            case 1005:
                // The password dialog is left open and only reset. Nothing else happens for this
                // code.
                if (passwordDialog != null) {
                    passwordDialog.reset();
                }
                break;
            case 1046:
                // The password dialog is closed before the alert appears, so the alert is not
                // hidden behind it. showErrorDialog shows nothing when the message is null.
                dismissPasswordDialog();
                showErrorDialog(message);
                break;
            default:
                // Last fallback: the generic message the task returns for -1.
                if (TextUtils.isEmpty(message)) {
                    message = payOrderTask.getErrorMessage(-1);
                }
                toastManager.showMessage(message, false);
                break;
        }
    }

    /**
     * Runs the share task with the plate prefix of the order's vehicle. It stops quietly when
     * there is no order, the vehicle is not known to VehicleManager, or the vehicle has no plate
     * number.
     */
    private void updateVehiclePlate() {
        if (paymentOrder == null) {
            return;
        }
        int vehicleId = paymentOrder.getVehicle_id();
        Vehicle vehicle = VehicleManager.getInstance().findVehicle(vehicleId);
        if (vehicle == null) {
            return;
        }
        String fullPlateNum = vehicle.getLicense_plate_num();
        if (fullPlateNum == null) {
            return;
        }
        String shortPlateNum = VehicleUtils.getPlatePrefix(fullPlateNum);
        ViolationPaymentShareTask task = new ViolationPaymentShareTask(this,
                paymentOrder.getOrder_id(), shortPlateNum);
        task.execute();
    }

    private void submitOrder() {
        if (paymentOrder == null) {
            return;
        }

        // Checks the order's status together with the chosen coupon before any money moves. The
        // status then decides between paying, opening the orders list and offering to regenerate.
        final ApiRequest request = ApiRequests.checkOrderStatus(paymentOrder.order_id, coupon);
        ApiJob<OrderStatus> job = new ApiJob<>(request);
        final LoadingDialog loadingDialog = new LoadingDialog(ViolationPayActivity.this);
        loadingDialog.setWaveText("正在校验订单状态");
        job.getStatusConfig().setShowLoading(true).setLoadingDialog(loadingDialog);
        // Binding the job to toastManager connects the job to this screen's message helper. Errors
        // are still reported explicitly in setOnError below.
        toastManager.bindJob(job);

        job.onSuccess(new Action1<OrderStatus>() {
            @Override
            public void call(OrderStatus orderStatus) {
                ViolationPayActivity.this.orderStatus = orderStatus;
                if (ViolationPayActivity.this.orderStatus != null) {
                    // Status 0 goes on to payment. A password is asked for only when the balance
                    // alone covers the fee and a payment password is set; otherwise the pay task
                    // starts straight away.
                    if (ViolationPayActivity.this.orderStatus.getStatus() == 0) {
                        updateVehiclePlate();
                        if (canPayWithBalance()) {
                            showPasswordDialog();
                        } else {
                            startPayOrderTask();
                        }
                    } else if (ViolationPayActivity.this.orderStatus.getStatus() == 4) {
                        // Status 4 shows the server's message, or a fixed text when it is empty,
                        // then moves to the orders list.
                        String message = TextUtils.isEmpty(orderStatus.getError_msg()) ? "订单已支付" : ViolationPayActivity.this.orderStatus.getError_msg();
                        toastManager.showMessage(message, false);
                        openMyOrders();
                    } else {
                        // Any other status offers to regenerate the order, using the server's
                        // message. A null orderStatus does nothing.
                        showRegenerateDialog(ViolationPayActivity.this.orderStatus.getError_msg());
                    }
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                toastManager.showMessage("网络错误", false);
            }
        });
        job.execute();
    }

    private void showErrorDialog(String errorMessage) {
        // A null message means there is nothing to show, so no dialog is created.
        if (errorMessage == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(ViolationPayActivity.this);
        builder.setMessage(errorMessage)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void openMyOrders() {
        // Dismisses the violation screens through the event bus, then opens the order list on its
        // violation-payment tab, tagged as coming from this flow, and closes this screen.
        EventBus.getDefault().post(new ViolationDismissEvent());
        Intent intent = new Intent(this, MyOrderActivity.class);
        intent.putExtra("index_to_jump_to_specified_tab_if_need",
                OrderGroup.VIOLATION_PAYMENT.getValue());
        intent.putExtra("extra_from", FromType.fromViolationOrderPaySuccess);
        startActivity(intent);
        finish();
    }
}

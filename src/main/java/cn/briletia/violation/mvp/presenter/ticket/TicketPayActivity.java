/*
 * Runs the payment screen for a ticket-payment order, paying from the wallet balance and, when the
 * balance falls short, also from a selected external channel. _onCreate reads the account,
 * channels and ticket from the intent, splits the total into balance and extra amounts, and sets
 * up the pay button. A pay click either asks for the wallet password or submits directly.
 * submitOrder then asks the server for an order whose type picks the next step: go straight to the
 * success screen, or hand off to a channel payer. A successful channel payment triggers polling
 * before the success screen. The fee split, password and order id are kept in fields so later
 * steps can reuse them.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.briletia.account.activity.PasswordDialog;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.PaymentChannelInfo;
import cn.briletia.martin.model.json.PaymentStatus;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.PaymentErrors;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.ticket.TicketModel;
import cn.briletia.violation.model.beans.ticket.TicketPaymentOrder;

import app.ui.account.view.PaymentChannelView;
import app.violation.ticket.ui.TicketDetailView;

import rx.functions.Action1;

import java.util.List;

/**
 * 代缴支付
 */
public class TicketPayActivity extends RewriteLifecycleActivity<TicketDetailView> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Intent keys read by readIntentExtras; the summary key is also passed on to the success
     * screen.
     */
    public final static String EXTRA_PAY_TICKET_MODEL = "extra_pay_ticket_model";
    public final static String EXTRA_PAY_CHANNELS = "extra_pay_channels";
    public final static String EXTRA_PAYMENT_ACCOUNT = "extra_payment_account";
    public final static String EXTRA_TICKET_PAYMENT_SUMMARY = "extra_ticket_payment_summary";

    /**
     * Filled once from the intent; later code dereferences paymentAccount and ticketModel without
     * null checks, so callers must supply all of them.
     */
    private PaymentAccount paymentAccount;
    private List<PaymentChannelInfo> payChannels;
    private TicketModel ticketModel;
    private String paymentSummary;

    private WeixinPayer weixinPayHelper;
    private AlipayHelper alipayPayHelper;
    private cn.briletia.common.widget.DialogHelper loadingHelper;
    private PaymentChannelPresenter paymentChannelPresenter;
    private PaymentChannelView paymentAdapter;

    /**
     * Payment state shared across the asynchronous steps: orderId is set before a channel payment
     * and read by queryPaymentResult, and the password and fees are copied into the ticket by
     * makeTicketModel.
     */
    private PasswordDialog passwordDialog;
    private TicketPaymentOrder paymentOrder;
    private DirectPaymentTicketOrder directPaymentOrder;
    private String orderId;
    private String paymentPassword;
    /**
     * Split of the total fee computed in initPaymentInfo; paymentFee is the external-channel part
     * and balanceFee the wallet part.
     */
    private double paymentFee;
    private double balanceFee;

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before bindTicket and initPaymentInfo, because both read
        // ticketModel and paymentAccount.
        super._onCreate(savedInstanceState);

        weixinPayHelper = new WeixinPayer(this);
        alipayPayHelper = new AlipayHelper(this);

        // 支付渠道选择
        paymentAdapter = new PaymentChannelView();
        // The channel selector is bound into this screen's root view, and the presenter holds the
        // channel list and the current selection.
        paymentAdapter.bindRootViewById(R.id.view_payment_channel_selector, mViewIns.getRootView());
        paymentChannelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.DEFAULT);
        paymentAdapter.bindPresenter(paymentChannelPresenter);
        // 注册相应的点击回调
        mViewIns.setClickListeners(this, R.id.pay, R.id.tv_read_agreement, R.id.tv_contact_service);
        mViewIns.setCheckedListeners(this, R.id.agreement);

        readIntentExtras();
        mViewIns.bindTicket(ticketModel);
        initPaymentInfo();
        loadingHelper = new cn.briletia.common.widget.DialogHelper(this);
    }

    @Override
    protected TicketDetailView getViewIns() {
        return new TicketDetailView(this);
    }

    @Override
    public void _onResume() {
        super._onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "罚单代缴")
                .putString(AnalyticsEventKeys.Common.pageName, "罚单代缴支付页面")
                .send();
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                // Blocks payment until the agreement box is ticked, even if the button was somehow
                // enabled.
                if (!mViewIns.isAgreed()) {
                    ToastUtils.makeToast(this, "请先阅读《示例服务使用协议》哦~").show();
                    return;
                }
                startPayment();
                break;
            case R.id.tv_read_agreement:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("extra_url", "https://links.example/1l0");
                // Request code 100 pairs with onActivityResult, which ticks the agreement when the
                // page returns RESULT_OK.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_contact_service:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("extra_url", "https://links.example/1kf");
                intent.putExtra("extra_title", "常见问题");
                startActivity(intent);
                break;
            default:
                super._onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            mViewIns.setAgreed(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change to the agreement checkbox re-evaluates whether paying is allowed.
        updatePayButton();
    }

    /**
     * Enables paying only when the agreement is ticked and, if the balance is short, at least one
     * channel is still available.
     */
    private void updatePayButton() {
        boolean enabled = mViewIns.isAgreed();
        if (needsExtraPayment() && !paymentChannelPresenter.hasAvailableChannel()) {
            enabled = false;
        }

        mViewIns.setPayButtonEnabled(enabled);
    }

    private void showPaymentUnavailableDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        // The message depends on whether a channel is still usable; in both cases confirming
        // closes the screen, so the order has to be started again.
        boolean hasAvailableChannel = paymentChannelPresenter.hasAvailableChannel();
        String message = hasAvailableChannel ? "您的账户余额发生变化，请重新提交订单" : "支付服务目前暂不可用，请稍后再试";
        builder.setMessage(message)
                .setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.show();
    }

    private void showErrorDialog(String message) {
        // A null message shows nothing, which happens when neither PaymentErrors nor the status
        // config has text for the code.
        if (message == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void showCancelPaymentDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("提示")
                .setMessage("是否继续支付")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing submits a fresh order with the same ticket data, rather than
                        // resuming the cancelled channel payment.
                        submitOrder();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.makeToast(TicketPayActivity.this, "支付已取消").show();
            }
        });
        builder.show();
    }

    private void showAlertDialog(String message) {
        if (message == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("知道啦", null);
        builder.show();
    }

    /**
     * Dismisses any earlier password dialog first, so only one is open at a time.
     */
    private void showPasswordDialog() {
        dismissPasswordDialog();

        passwordDialog = new PasswordDialog(this);
        passwordDialog.setAmount(ticketModel.getTotalFee());
        passwordDialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                // The password is stored so makeTicketModel can attach it to the ticket, and the
                // order is submitted right away.
                paymentPassword = password;
                submitOrder();
            }

            @Override
            public void onDismiss() {

            }
        });

        passwordDialog.show();
    }

    /**
     * Shared by both channel payers; only a success leads to a server-side check of the order,
     * while cancel offers a retry and failure just shows a toast.
     */
    private PayTransactionManager.PayCallback paymentCallback = new PayTransactionManager.PayCallback() {
        @Override
        public void onCancel(PayTransactionManager.PayChannel channel, String errorMessage) {
            showCancelPaymentDialog();
        }

        @Override
        public void onSuccess(PayTransactionManager.PayChannel channel, String errorMessage) {
            // The chosen channel is saved only after a successful payment, and the result is then
            // confirmed by polling the server.
            paymentChannelPresenter.saveSelectedChannel();
            queryPaymentResult();
        }

        @Override
        public void onFail(PayTransactionManager.PayChannel channel, String errorMessage) {
            ToastUtils.makeToast(TicketPayActivity.this, "支付失败，请您稍后再试").show();
        }
    };

    private void payByAlipay(AlipayOrder order) {
        // orderId must be stored before paying, because queryPaymentResult uses it to poll this
        // order.
        orderId = order.getOrder_id();
        alipayPayHelper.payByAlipayOrder(order, paymentCallback);
    }

    private void payByWeixin(WeixinOrder order) {
        orderId = order.getOrder_id();
        weixinPayHelper.payWithOrder(order, paymentCallback);
    }

    /**
     * The password route needs enough balance and a password on the account. Otherwise the order
     * is submitted without one, and the response type decides how it is paid.
     */
    private void startPayment() {
        if (hasEnoughBalance()) {
            showPasswordDialog();
        } else {
            // 余额不足时（可能使用微信或者支付宝支付）也走提交流程，
            // 根据后台返回的订单类型再进行相应的支付
            submitOrder();
        }
    }

    /**
     * Picks the response class the server should return. With no extra payment the whole fee comes
     * from balance, giving a TicketPaymentOrder. With a shortfall the selected channel picks a
     * weixin or alipay order, and any other selection falls back to TicketPaymentOrder.
     */
    private void submitOrder() {
        TicketModel ticket = makeTicketModel();
        Class clazz = TicketPaymentOrder.class;
        if (!needsExtraPayment()) {
            clazz = TicketPaymentOrder.class;
        } else if ("weixin".equals(paymentChannelPresenter.getSelectedChannel())) {
            clazz = WeixinOrder.class;
        } else if ("alipay".equals(paymentChannelPresenter.getSelectedChannel())) {
            clazz = AlipayOrder.class;
        }

        ApiJob job = new ApiJob<>(ApiRequests.createTicketPaymentOrder(ticket, clazz));
        // The same status config is later passed to handleOrderError, so these code-to-message
        // entries act as its fallback texts.
        DialogOptions options = job.getStatusConfig();
        options.putMessage(1230, "优惠券不可用");
        options.putMessage(1231, "服务费错误");
        options.putMessage(1232, "罚单编号与城市不符");
        options.putMessage(1234, "此罚单正在办理中，不要重复提交哦");
        options.putMessage(1235, "罚单日期不能为未来时间");

        options.setDialog(new LoadingDialog(this));
        options.setShowing(true);

        // The loading dialog is attached to the job here, so it follows the job's progress.
        loadingHelper.attach(job);

        job.setOnNext(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The response type drives the next step: a ticket order means payment is already
                // done, and a channel order starts that channel's payer.
                if (o instanceof TicketPaymentOrder) {
                    paymentOrder = (TicketPaymentOrder) o;
                    navigateToSuccess();
                } else if (o instanceof WeixinOrder) {
                    payByWeixin((WeixinOrder) o);
                } else if (o instanceof AlipayOrder) {
                    payByAlipay((AlipayOrder) o);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error code comes from the job itself; the throwable is not inspected.
                handleOrderError(job.getErrorCode(), job.getStatusConfig());
            }
        });
        job.execute();
    }

    private TicketModel makeTicketModel() {
        // Mutates and returns the shared ticketModel, so the channel is only added when an
        // external payment is needed and otherwise keeps whatever it held before.
        ticketModel.setPaymentPassword(paymentPassword);
        ticketModel.setBalanceFee(balanceFee);
        ticketModel.setPaymentFee(paymentFee);
        if (needsExtraPayment()) {
            ticketModel.setPaymentChannel(paymentChannelPresenter.getSelectedChannel());
        }

        return ticketModel;
    }

    private void queryPaymentResult() {
        // compute is overridden to repeat the base request in a loop, with up to one minute of
        // one-second polls, instead of a single fetch.
        ApiJob<DirectPaymentTicketOrder> job = new ApiJob<DirectPaymentTicketOrder>(ApiRequests.getTicketOrder(orderId)) {
            // 轮询订单状态，直到支付成功、失败或超过一分钟
            @Override
            protected DirectPaymentTicketOrder compute() throws Throwable {
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 60000L) {
                    directPaymentOrder = super.compute();
                    // Stops early only on a final status, PAID or FAILED; a null or pending result
                    // keeps polling until the 60000 ms limit is reached.
                    if (directPaymentOrder != null && (directPaymentOrder.getPayment_status() == PaymentStatus.FAILED || directPaymentOrder.getPayment_status() == PaymentStatus.PAID)) {
                        break;
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Returns the last fetched order, which may still be null or pending after a
                // timeout; directPaymentOrder also keeps it for navigateToSuccess.
                return directPaymentOrder;
            }
        };

        DialogOptions options = job.getStatusConfig();
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setWaveText("正在确认支付结果，请稍后...");
        options.setDialog(loadingDialog);
        loadingHelper.attach(job);
        job.setOnNext(new Action1<DirectPaymentTicketOrder>() {
            @Override
            public void call(DirectPaymentTicketOrder order) {
                // Only a confirmed PAID status counts as success; a FAILED, pending or null result
                // shows the unconfirmed notice, as do request errors.
                if (order == null || order.getPayment_status() != PaymentStatus.PAID) {
                    showPaymentUnconfirmed();
                } else {
                    navigateToSuccess();
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showPaymentUnconfirmed();
            }
        });
        job.execute();
    }

    private void dismissPasswordDialog() {
        // Guarded so it can be called when no dialog was ever created or it is already closed.
        Dialog dialog = passwordDialog;
        if (dialog != null && dialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * The channel list cast is unchecked; a wrong extra type would surface as a ClassCastException
     * later.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        //noinspection ConstantConditions
        paymentAccount = (PaymentAccount) intent.getSerializableExtra(EXTRA_PAYMENT_ACCOUNT);
        payChannels = (List<PaymentChannelInfo>) intent.getSerializableExtra(EXTRA_PAY_CHANNELS);
        ticketModel = (TicketModel) intent.getSerializableExtra(EXTRA_PAY_TICKET_MODEL);
        paymentSummary = intent.getStringExtra(EXTRA_TICKET_PAYMENT_SUMMARY);
    }

    /**
     * Computes the balance/channel split once. For example, with a fee of 150 and a balance of
     * 100, paymentFee is 50 and balanceFee 100, and the button shows the 50 still owed. With a
     * balance of 200, paymentFee is 0 and balanceFee 150.
     */
    private void initPaymentInfo() {
        double balance = paymentAccount.getBalance();
        double ticketFee = ticketModel.getTotalFee();
        boolean extraPayment = needsExtraPayment();
        if (extraPayment) {
            paymentFee = ticketFee - balance;
            balanceFee = balance;
        } else {
            paymentFee = 0;
            balanceFee = ticketFee;
        }
        mViewIns.setWalletPayment(balance, paymentFee, balanceFee);
        // The channel selector is only shown when part of the fee must be paid outside the wallet.
        paymentChannelPresenter.updateChannels(payChannels);
        paymentAdapter.setVisible(extraPayment);
        // 按钮
        mViewIns.setPayButtonText(extraPayment ? "还需支付￥" + StringUtils.formatDouble(paymentFee, 2) : "立即支付");
        updatePayButton();
    }

    private boolean hasEnoughBalance() {
        // A balance exactly equal to the fee counts as enough.
        return paymentAccount.isHas_payment_password() && paymentAccount.getBalance() >= ticketModel.getTotalFee();
    }

    private boolean needsExtraPayment() {
        // True only when the fee is strictly greater than the balance, so an equal balance needs
        // no channel.
        return ticketModel.getTotalFee() - paymentAccount.getBalance() > 0;
    }

    private void handleOrderError(int errorCode, DialogOptions options) {
        // Code 1013 disables the selected channel and re-checks the button, which stays disabled
        // if no channel is left for a short balance.
        if (errorCode == 1013) {
            ToastUtils.makeToast(this, "当前支付方式暂不可用").show();
            paymentChannelPresenter.disableChannel(paymentChannelPresenter.getSelectedChannel());
            updatePayButton();
            return;
        }

        String message;
        // PaymentErrors text takes priority; a blank result falls back to the messages registered
        // on the status config in submitOrder.
        if (StringUtils.isBlank(PaymentErrors.getErrorMessage(errorCode))) {
            message = options.getMessage(errorCode);
        } else {
            message = PaymentErrors.getErrorMessage(errorCode);
        }
        // Only the listed codes get a reaction here, and any other code shows nothing from this
        // method.
        switch (errorCode) {
            case 1045:
                showPaymentUnavailableDialog();
                break;
            case 1005:
                // Code 1005 resets the open password dialog so the password can be entered again,
                // and no message is shown.
                if (passwordDialog != null) {
                    passwordDialog.reset();
                }
                break;
            case 1046:
                dismissPasswordDialog();
                showErrorDialog(message);
                break;
            case 1014:
            case 1017:
            case 1107:
                showAlertDialog(message);
                break;
        }
    }

    private void showPaymentUnconfirmed() {
        // Warns against paying twice, since the charge may have gone through even though it could
        // not be confirmed.
        ToastUtils.makeToast(this, "确认支付结果失败。如果您的账户已扣款，请勿重复支付哦").show();
    }

    private void navigateToSuccess() {
        dismissPasswordDialog();
        Intent intent = new Intent(this, TickPaySuccessActivity.class);
        // paymentOrder is set only on the balance path; otherwise the order last fetched by
        // polling is passed on.
        if (paymentOrder != null) {
            intent.putExtra("extra_pay_order", paymentOrder);
        } else {
            intent.putExtra("extra_pay_order", directPaymentOrder);
        }
        intent.putExtra(EXTRA_TICKET_PAYMENT_SUMMARY, paymentSummary);
        startActivity(intent);
        // RESULT_OK tells the calling screen the payment finished, before this screen closes.
        setResult(Activity.RESULT_OK);
        finish();
    }
}

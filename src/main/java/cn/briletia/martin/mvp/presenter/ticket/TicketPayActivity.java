/*
 * Runs the ticket payment screen. It splits the ticket total between the account balance and an
 * external channel, requires the agreement box, then submits the order and routes the reply to the
 * weixin or alipay payer or straight to the success screen. onInit must create the payers, channel
 * chooser and presenter before loadIntentExtras and refreshPaymentInfo, because those read the
 * intent fields and update the chooser. A balance-only order first collects the payment password
 * through BalanceDialog, and server error statuses drive toasts, dialogs and channel disabling.
 * queryPaymentResult fetches the final order by orderId.
 */
package cn.briletia.martin.mvp.presenter.ticket;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.options.RequestOptions;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.BalanceDialog;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.api.PayErrorMessages;
import cn.briletia.martin.model.json.AlipayOrder;
import cn.briletia.martin.model.beans.PaymentChannelInfo;
import cn.briletia.martin.model.json.WeixinOrder;
import cn.briletia.martin.model.beans.account.PaymentAccount;
import cn.briletia.martin.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.martin.model.beans.ticket.TicketModel;
import cn.briletia.martin.model.beans.ticket.TicketPaymentOrder;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.PaymentChannelChooser;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.ticket.TicketPayView;
import cn.briletia.martin.util.AlipayPayer;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.PaymentChannelPresenter;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.WeixinPayer;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.List;

public class TicketPayActivity extends BasePresenterActivity implements CompoundButton.OnCheckedChangeListener {

	PaymentChannelPresenter channelPresenter;
	TicketPaymentOrder paymentOrder;
	DirectPaymentTicketOrder directPaymentOrder;
	String paymentPassword;
	private PaymentAccount paymentAccount;
	private TicketModel ticketModel;
	private double paymentFee;
	private double balanceFee;
	private List<PaymentChannelInfo> payChannels;
	private WeixinPayer weixinPayHelper;
	private AlipayPayer alipayPayHelper;
	private BalanceDialog balanceDialog;
	private LoadingDialog progressDialog;
	/**
	 * One callback instance is shared by the weixin and alipay payers.
	 */
	private PayTransactionManager.PayCallback payCallback = new PayCallbackImpl(this);
	/**
	 * Set only when an external-channel order starts; queryPaymentResult uses it to look the
	 * payment up.
	 */
	private String orderId;
	private PaymentChannelChooser paymentChannelView;
	private String paymentSummary;

	@Override
	protected BaseView createViewWrapper() {
		return createView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		weixinPayHelper = new WeixinPayer(this);
		alipayPayHelper = new AlipayPayer(this);
		paymentChannelView = new PaymentChannelChooser();
		paymentChannelView.bind(R.id.pay_channel_chooser, ((TicketPayView) contentView).getContentRoot());
		channelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.DEFAULT);
		paymentChannelView.setPresenter(channelPresenter);
		((TicketPayView) contentView).setOnClickListener(this, R.id.tv_agreement, R.id.tv_service_declare);
		((TicketPayView) contentView).setOnCheckedChangeListener(this, R.id.cb_agreement);
		loadIntentExtras();
		((TicketPayView) contentView).setTicketModel(ticketModel);
		refreshPaymentInfo();
		progressDialog = new LoadingDialog(this);
	}

	/**
	 * Splits the total between balance and channel. With a total of 150 and a balance of 100,
	 * paymentFee is 50 and balanceFee 100, the chooser is shown, and the button shows the
	 * remaining 50.00. With a balance of 200, paymentFee is 0, balanceFee is 150 and the chooser
	 * is hidden.
	 */
	private void refreshPaymentInfo() {
		double balanceAmount = paymentAccount.getBalance();
		double total = ticketModel.getTotalFee();
		boolean needsExtraPayment = needsExtraPayment();

		if (needsExtraPayment) {
			paymentFee = total - balanceAmount;
			balanceFee = balanceAmount;
		} else {
			paymentFee = 0;
			balanceFee = total;
		}

		((TicketPayView) contentView).setFees(balanceAmount, paymentFee, balanceFee);

		// payment channels
		channelPresenter.setChannels(payChannels);
		paymentChannelView.setShown(needsExtraPayment);

		// submit button
		((TicketPayView) contentView)
				.setPayButtonText(needsExtraPayment ? "还需支付￥" + StringUtils2.formatFixed(paymentFee, 2) : "立即支付");
		updateSubmitButton();
	}

	/**
	 * Strictly greater: a balance exactly equal to the total counts as balance-only.
	 */
	private boolean needsExtraPayment() {
		return ticketModel.getTotalFee() - paymentAccount.getBalance() > 0;
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		// refreshPaymentInfo and needsExtraPayment dereference these extras without null checks,
		// so callers must supply the account and the ticket model.
		paymentAccount = (PaymentAccount) intent.getSerializableExtra("extra_payment_account");
		payChannels = (List<PaymentChannelInfo>) intent.getSerializableExtra("extra_pay_channels");
		ticketModel = (TicketModel) intent.getSerializableExtra("extra_pay_ticket_model");
		paymentSummary = intent.getStringExtra("extra_ticket_payment_summary");
	}

	@Override
	protected void onViewClicked(View v) {
		switch (v.getId()) {
			case R.id.tv_service_declare:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", "https://short.example/1kf");
				intent.putExtra("extra_title", "服务介绍");
				startActivity(intent);
				break;
			case R.id.tv_agreement:
				Intent intent2 = new Intent(this, WebViewActivity.class);
				intent2.putExtra("extra_url", "https://short.example/1l0");
				// Request code 100 lets onActivityResult tick the agreement box when the page
				// returns RESULT_OK.
				startActivityForResult(intent2, 100);
				break;
			case R.id.pay:
				if (!((TicketPayView) contentView).isAgreementChecked()) {
					ToastUtils.makeText(this, "请先阅读《安途服务使用协议》哦~").show();
					return;
				}
				pay();
				break;
			default:
				super.onViewClicked(v);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				if (resultCode == RESULT_OK) {
					((TicketPayView) contentView).setAgreementChecked(true);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean canPayWithBalance() {
		// Requires both a payment password and a balance that covers the total. Otherwise pay()
		// submits directly, so a balance-covered order without a password is sent with
		// paymentPassword still null.
		return paymentAccount.isHas_payment_password() && paymentAccount.getBalance() >= ticketModel.getTotalFee();
	}

	private void dismissBalanceDialog() {
		if (balanceDialog != null && balanceDialog.isShowing()) {
			balanceDialog.dismiss();
		}
	}

	private void showBalanceDialog() {
		// Any previous dialog is dismissed first, so only one password dialog is open. A correct
		// password is stored and the order is submitted.
		dismissBalanceDialog();
		balanceDialog = new BalanceDialog(this);
		balanceDialog.setAmount(ticketModel.getTotalFee());
		balanceDialog.setOnPasswordCorrectListener(new BalanceDialog.OnPasswordCorrectListener() {

			@Override
			public void onPasswordCorrect(Dialog dialog, String password) {
				paymentPassword = password;
				submitOrder();
			}
		});
		balanceDialog.show();
	}

	/**
	 * Looks up the order by the orderId saved when an external payment started. On success the
	 * order is stored as directPaymentOrder for the success screen; any error only shows a toast.
	 */
	final void queryPaymentResult() {
		ApiJob<DirectPaymentTicketOrder> request = new ApiJob<DirectPaymentTicketOrder>(
				ApiRequests.getTicketPaymentResult(orderId)) {
		};
		RequestOptions options = request.getOptions();
		cn.briletia.martin.widget.dialog.LoadingDialog dialog = new cn.briletia.martin.widget.dialog.LoadingDialog(this);
		dialog.setMessage("正在确认支付结果，请稍后...");
		options.setLoadingDialog(dialog);
		progressDialog.addJob(request);

		request.onSuccess(new ApiJob.SuccessListener<DirectPaymentTicketOrder>() {
			@Override
			public void onResponse(DirectPaymentTicketOrder response) {
				directPaymentOrder = response;
				goToSuccess();
			}
		}).onError(new ApiJob.ErrorListener() {

			@Override
			public void onErrorResponse(int status) {
				showPayUnconfirmed();
			}
		});
		request.execute();
	}

	/**
	 * Mutates and returns the shared ticketModel. The channel name is set only when part of the
	 * total goes to an external channel.
	 */
	private TicketModel buildTicketModel() {
		ticketModel.setPaymentPassword(paymentPassword);
		ticketModel.setBalanceFee(balanceFee);
		ticketModel.setPaymentFee(paymentFee);

		if (needsExtraPayment()) {
			ticketModel.setPaymentChannel(channelPresenter.getSelectedChannelName());
		}
		return ticketModel;
	}


	final void submitOrder() {
		TicketModel ticket = buildTicketModel();
		// The response class decides how the server reply is parsed. Balance-only orders, and any
		// channel other than weixin or alipay, expect a TicketPaymentOrder.
		Class messageClass = TicketPaymentOrder.class;
		if (!needsExtraPayment()) {
			messageClass = TicketPaymentOrder.class;
		} else if ("weixin".equals(channelPresenter.getSelectedChannelName())) {
			messageClass = WeixinOrder.class;
		} else if ("alipay".equals(channelPresenter.getSelectedChannelName())) {
			messageClass = AlipayOrder.class;
		}
		final ApiJob request = new ApiJob(ApiRequests.payTicket(ticket, messageClass));
		RequestOptions options = request.getOptions();
		// handlePayError uses these messages when PayErrorMessages has none for the status.
		options.addErrorMessage(1230, "优惠券不可用");
		options.addErrorMessage(1231, "服务费错误");
		options.addErrorMessage(1232, "罚单编号与城市不符");
		options.addErrorMessage(1234, "此罚单正在办理中，不要重复提交哦");
		options.addErrorMessage(1235, "罚单日期不能为未来时间");
		options.setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
		options.setCancelable(true);
		progressDialog.addJob(request);

		request.onSuccess(new ApiJob.SuccessListener<Object>() {

			@Override
			public void onResponse(Object response) {
				// Dispatches on the parsed type. External orders launch the matching payer; a
				// TicketPaymentOrder means the payment is complete and leads to the success
				// screen.
				if (response instanceof WeixinOrder) {
					startWeixin((WeixinOrder) response);
				} else if (response instanceof AlipayOrder) {
					startAlipay((AlipayOrder) response);
				} else if (response instanceof TicketPaymentOrder) {
					paymentOrder = (TicketPaymentOrder) response;
					goToSuccess();
				}
			}
		}).onError(new ApiJob.ErrorListener() {

			@Override
			public void onErrorResponse(int status) {
				handlePayError(status, request.getOptions());
			}
		});
		request.execute();
	}

	private void handlePayError(int status, RequestOptions options) {
		// Status 1013 disables the selected channel and re-evaluates the button, which stays
		// enabled only if another channel remains. No message dialog is shown.
		if (status == 1013) {
			ToastUtils.makeText(this, "当前支付方式暂不可用").show();
			channelPresenter.disableChannel(channelPresenter.getSelectedChannelName());
			updateSubmitButton();
			return;
		}

		// Messages from PayErrorMessages take precedence over the request's own error messages.
		String msg = PayErrorMessages.getMessage(status);
		if (StringUtils2.isEmpty(msg)) {
			msg = options.getErrorMessage(status);
		} else {
			msg = PayErrorMessages.getMessage(status);
		}

		// The remaining statuses only choose a dialog. 1045 prompts after a balance change, 1005
		// clears the typed password, 1014, 1017 and 1107 show msg, and 1046 closes the password
		// dialog before showing an error dialog. Any other status shows nothing here.
		switch (status) {
			case 1045:
				showBalanceChangedDialog();
				break;
			case 1005:
				if (balanceDialog != null) {
					balanceDialog.clearPassword();
				}
				break;
			case 1014:
			case 1017:
			case 1107:
				showInfoDialog(msg);
				break;
			case 1046:
				dismissBalanceDialog();
				showErrorDialog(msg);
				break;
			default:
				break;
		}
	}

	private void showBalanceChangedDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		// The text depends on whether any channel is still enabled. Confirming re-runs the button
		// state and the fee split.
		builder.setMessage(channelPresenter.hasAvailableChannel() ? "您的账户余额发生变化，请重新提交订单" : "支付服务目前暂不可用，请稍后再试");
		builder.setPositiveButton("知道啦", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateSubmitButton();
				refreshPaymentInfo();
			}
		});
		builder.show();
	}

	private void showErrorDialog(String msg) {
		// A null msg, for a status with no message from either source, shows no dialog.
		if (msg != null) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	private void showInfoDialog(String msg) {
		if (msg != null) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton("知道啦", null);
			builder.show();
		}
	}

	private void startAlipay(AlipayOrder order) {
		orderId = order.getOrder_id();
		alipayPayHelper.pay(order, payCallback);
	}

	private void startWeixin(WeixinOrder order) {
		orderId = order.getOrder_id();
		weixinPayHelper.pay(order, payCallback);
	}

	final void showPayUnconfirmed() {
		ToastUtils.makeText(this, "确认支付结果失败。如果您的账户已扣款，请勿重复支付哦").show();
	}

	/**
	 * Passes the received order, preferring paymentOrder, and the summary to
	 * TickPaySuccessActivity. It then reports RESULT_OK to this screen's caller and finishes.
	 */
	final void goToSuccess() {
		dismissBalanceDialog();

		Intent intent = new Intent(this, TickPaySuccessActivity.class);
		if (paymentOrder != null) {
			intent.putExtra("extra_pay_order", paymentOrder);
		} else {
			intent.putExtra("extra_pay_order", directPaymentOrder);
		}
		intent.putExtra("extra_ticket_payment_summary", paymentSummary);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * A balance-only payment with a password goes through the password dialog, which submits on
	 * success. Every other case submits immediately.
	 */
	private void pay() {
		if (canPayWithBalance()) {
			showBalanceDialog();
		} else {
			submitOrder();
		}
	}

	final void showConfirmDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		builder.setTitle("提示").setMessage("是否继续支付").setPositiveButton("继续", new ContinuePayListener(this))
				.setNegativeButton("取消", new CancelPayListener(this));
		builder.show();
	}

	protected TicketPayView createView() {
		return new TicketPayView(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateSubmitButton();
	}

	/**
	 * The button is enabled only when the agreement is checked and either the balance covers the
	 * total or at least one channel is still available.
	 */
	private void updateSubmitButton() {
		if (((TicketPayView) contentView).isAgreementChecked()
				&& (!needsExtraPayment() || channelPresenter.hasAvailableChannel())) {
			((TicketPayView) contentView).setPayEnabled(true);
		} else {
			((TicketPayView) contentView).setPayEnabled(false);
		}
	}

}

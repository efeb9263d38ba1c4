/*
 * Shows a violation payment order and pays it with account balance, a WeChat or Alipay channel, or
 * both. The order, coupon and payment account arrive as intent extras in onCreate. bindOrderInfo
 * splits the total into fines and a service fee and sets up the balance toggle. The pay button
 * needs the agreement box ticked. It then sends a violation query and either asks for the payment
 * password, when the balance covers everything, or calls submitOrder. startAlipay and startWeixin
 * record orderId, which queryPayResult and checkOrderStatus later send to the server.
 */
package cn.briletia.martin.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.refuel.PasswordDialog;
import cn.briletia.martin.data.VehicleDao;
import cn.briletia.martin.model.json.AlipayOrder;
import cn.briletia.martin.model.json.Coupon;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.model.json.ViolationPaymentOrder;
import cn.briletia.martin.model.json.ViolationTicket;
import cn.briletia.martin.model.json.WeixinOrder;
import cn.briletia.martin.model.json.wallet.PaymentAccount;
import cn.briletia.martin.task.restful.CheckOrderStatusTask;
import cn.briletia.martin.task.restful.QueryPayResultTask;
import cn.briletia.martin.task.restful.SubmitOrderTask;
import cn.briletia.martin.task.restful.SubmitViolationQueryTask;
import cn.briletia.martin.util.AlipayPayHandler;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.PayCallback;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.WeixinPayHandler;

public class PayActivity extends BaseActivity3 {

	private CheckBox agreeCheckBox;
	private ToggleButton balanceToggle;
	private TextView userNameText;
	private TextView phoneText;
	private TextView fineText;
	private TextView payAmountText;
	private TextView totalText;
	private TextView balanceDeductText;
	private TextView balanceText;
	private TextView tipText;
	private TextView expandText;
	private View weixinLayout;
	private View alipayLayout;
	Button payButton;
	RadioButton weixinRadio;
	RadioButton alipayRadio;

	private ViolationPaymentOrder payOrder;
	private PaymentAccount paymentAccount;
	private Coupon coupon;

	private WeixinPayHandler weixinPayer;
	private AlipayPayHandler alipayPayer;

	String payToken;
    private String orderId;
	private VehicleDao vehicleManager;
	private PasswordDialog passwordDialog;
	private final int requestCode = 20;
	private PayCallback payCallback = new PayResultCallback(this);
	SubmitOrderTask submitTask;

	/**
	 * True when the toggle is off or the balance falls short. Example: total 50, balance 30,
	 * toggle on gives 20 > 0, so true; with balance 80 it gives -30, so false.
	 */
	final boolean needsOtherPayment() {
		if (payOrder.getTotal_fee() - paymentAccount.getBalance() > 0.0
				|| !balanceToggle.isChecked()) {
			return true;
		}
		return false;
	}

	/**
	 * All three conditions must hold for the password path; any other case goes straight to
	 * submitOrder from the pay button.
	 */
	private boolean canPayWithBalance() {
		return balanceToggle.isChecked() && paymentAccount.isHas_payment_password()
				&& paymentAccount.getBalance() >= payOrder.getTotal_fee();
	}

	/**
	 * Null-safe, so it can be called before any dialog has been created.
	 */
	private void dismissPasswordDialog() {
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
	}

	/**
	 * Any earlier dialog is closed first, so only one password dialog is ever open; the entered
	 * password goes to PasswordInputListener.
	 */
	private void showPasswordDialog() {
		dismissPasswordDialog();
		passwordDialog = new PasswordDialog(PayActivity.this);
		passwordDialog.setAmount(payOrder.getTotal_fee());
		passwordDialog.setPasswordInputListener(new PasswordInputListener(this));
		passwordDialog.show();
	}


	/**
	 * 密码多次输入错误，账户被冻结提醒
	 */
	private void showPasswordLockedDialog() {
		DialogBuilder builder = new DialogBuilder(PayActivity.this);
		builder.setMessage("抱歉，您已多次输入错误交易密码\n此账户将被冻结，10分钟后恢复")
                .setPositiveButton("关闭", new PasswordLockedDialogListener(this));
		builder.show();
	}

	/**
	 * Does nothing if the order, the stored vehicle or its plate number is missing; otherwise the
	 * filtered plate and order id are sent with no callback.
	 */
	private void submitViolationQuery() {
		if (payOrder != null) {
			int vehicleId = payOrder.getVehicle_id();
			Vehicle vehicle = vehicleManager.getVehicle(vehicleId);
			if (vehicle != null) {
				String licensePlateNum = vehicle.getLicense_plate_num();
				if (licensePlateNum != null) {
					licensePlateNum = LicensePlateFilter
							.filter(licensePlateNum);
					SubmitViolationQueryTask task = new SubmitViolationQueryTask(
							PayActivity.this, payOrder.getOrder_id(), licensePlateNum);
					task.execute();
				}
			}
		}
	}

	/**
	 * Without an order the screen closes at once, since every later step reads payOrder;
	 * paymentAccount is read without a check, so that extra must be present.
	 */
	private void bindOrderInfo() {
		if (payOrder == null) {
			finish();
			return;
		}
		userNameText.setText(payOrder.getUser_name());
		phoneText.setText(payOrder.getPhone());

		double totalFine = 0;
        for (ViolationTicket ticket : payOrder.getViolation_tickets()) {
            totalFine += ticket.getViolation_fine();
        }

		// The service fee is whatever the total exceeds the fines by, clamped at zero. Example:
		// fines 100 and 100 with total 215 give fee 15; with total 180 the fee is 0 and the shown
		// total is 200.
		double serviceFee = Math.max(0, payOrder.getTotal_fee() - totalFine);

		payAmountText.setText("￥" + StringUtils2.formatDecimal(serviceFee, 2));
		fineText.setText("￥" + StringUtils2.formatDecimal(totalFine, 2));
		totalText.setText("￥" + StringUtils2.formatDecimal(totalFine + serviceFee, 2));
		balanceText.setText("使用微车账户余额：￥"
				+ StringUtils2.formatDecimal(paymentAccount.getBalance(), 2));
		// A zero or negative balance forces the toggle off and locks it.
		if (paymentAccount.getBalance() <= 0) {
			balanceToggle.setChecked(false);
			balanceToggle.setClickable(false);
			updatePaymentOptions(false);
		} else {
			updatePaymentOptions(true);
		}
	}

	final void submitOrder() {
		// A missing order or a still-running submit task ends the call, so repeated taps cannot
		// submit twice.
		if (payOrder == null
				|| !TaskUtils.isNotRunning(submitTask)) {
			return;
		}
		double balanceDeduct = 0;
		double payAmount = payOrder.getTotal_fee();

		// With the toggle off the channel pays the whole total. Otherwise the balance covers as
		// much as it can.
		// Example: total 120, balance 100 gives deduct 100 and pay 20.
		if (balanceToggle.isChecked()) {
			if (paymentAccount.getBalance() >= payOrder
					.getTotal_fee()) {
				balanceDeduct = payOrder.getTotal_fee();
				payAmount = 0;
			} else {
				balanceDeduct = paymentAccount.getBalance();
				payAmount = payOrder.getTotal_fee()
						- paymentAccount.getBalance();
			}
		}

		// Stays empty when neither channel is checked, which updatePaymentOptions causes when the
		// balance covers the whole total.
		String payMethod = "";
		if (alipayRadio.isChecked()) {
			payMethod = "alipay";
		} else if (weixinRadio.isChecked()) {
			payMethod = "weixin";
		}
		submitTask = new SubmitOrderTask(PayActivity.this,
                payMethod, payOrder.getOrder_id(),
                coupon, balanceDeduct, payAmount, payToken);
		submitTask.setLoadingMessage("订单提交中");
		submitTask.setCallback(new SubmitOrderCallback(this, payMethod));
		submitTask.execute();
	}

	/**
	 * Skipped once the screen is finishing; the loading dialog cannot be cancelled, and the check
	 * uses the orderId saved when the channel payment started.
	 */
	final void queryPayResult() {
		if (isFinishing()) {
			return;
		}
		QueryPayResultTask task = new QueryPayResultTask(PayActivity.this, orderId);
		task.setLoadingMessage("正在确认支付结果，请稍后...");
		task.setCancelable(false);
		task.setCallback(new QueryPayResultCallback(this, task));
		task.execute();
	}

	final void checkOrderStatus() {
		new CheckOrderStatusTask(PayActivity.this, orderId).execute();
	}

	/**
	 * Continue and cancel are handled by ContinuePaymentListener and CancelPaymentListener.
	 */
	final void showContinuePaymentDialog() {
		DialogBuilder builder = new DialogBuilder(PayActivity.this);
		builder.setTitle("提示").setMessage("是否继续支付")
				.setPositiveButton("继续", new ContinuePaymentListener(this))
				.setNegativeButton("否", new CancelPaymentListener(this));
		builder.show();
	}

	/**
	 * orderId is saved before handing off, so result queries refer to this order; both channels
	 * report through the same payCallback.
	 */
	private void startAlipay(AlipayOrder order) {
		orderId = order.getOrder_id();
        alipayPayer.pay(order, payCallback);
	}

	private void startWeixin(WeixinOrder order) {
		if (order == null) {
            return;
        }
        orderId = order.getOrder_id();
		weixinPayer.pay(order, payCallback);
	}

    /**
     * An already visible tip just gets new text; otherwise the tip is shown for 3000 ms.
     */
    private void showTip(String tip) {
		if (tipText.isShown()) {
			tipText.setText(tip);
		} else {
			DialogUtils.showTemporarily(this, tipText, tip, 3000L);
		}
	}

	/**
	 * The account-change broadcast lets other screens reload the balance. The success screen
	 * receives the order URL, and this screen finishes with RESULT_OK.
	 */
	private void onPaySuccess(String url) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.briletia.account_change"));
		dismissPasswordDialog();
		this.setResult(RESULT_OK);
		Intent intent = new Intent(PayActivity.this,
				ViolationPaySuccessActivity.class);
		intent.putExtra("extra_order_url",
				url);
		startActivity(intent);
		this.setResult(RESULT_OK);
		PayActivity.this.finish();
	}

	/**
	 * balanceDeductText shows what the external channel still has to pay. With the balance on,
	 * that is max(0, total − balance). Example: total 120 and balance 150 show 0.00, lock both
	 * channels and uncheck them. With the balance off, it shows the full total, and WeChat is
	 * chosen if no channel is selected.
	 */
	private void updatePaymentOptions(boolean balanceChecked) {
		if (balanceChecked) {
			showTip("使用微车余额支付～");
			double d = payOrder.getTotal_fee()
					- paymentAccount.getBalance();
			balanceDeductText.setText(StringUtils2.formatDecimal(Math.max(0, d), 2));
			setChannelsClickable(d > 0);
			if (!(d > 0)) {
				weixinRadio.setChecked(false);
				alipayRadio.setChecked(false);
			}
		} else {
			balanceDeductText.setText(StringUtils2.formatDecimal(payOrder.getTotal_fee(), 2));
			setChannelsClickable(true);
			if (!alipayRadio.isChecked() && !weixinRadio.isChecked()) {
				weixinRadio.setChecked(true);
			}
		}
	}

	private void setChannelsClickable(boolean clickable) {
		weixinRadio.setClickable(clickable);
		alipayRadio.setClickable(clickable);
	}

	/**
	 * Code 1005 only clears the typed password and 1046 swaps the password dialog for the lock
	 * notice. 1014 and 1017 show coupon messages, and any other code is ignored.
	 */
	final void handlePayError(int code) {
		switch (code) {
		case 1005:
			if (passwordDialog != null) {
				passwordDialog.clearInput();
			}
			break;
		case 1046:
			dismissPasswordDialog();
			showPasswordLockedDialog();
			break;
		// 优惠券已过期或已被使用
		case 1014:
		case 1017:
			showCouponError(code);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes other than 1014 and 1017 leave message null, so no dialog appears.
	 */
	private void showCouponError(int code) {
		String message = null;
		if (code == 1014) {
			message = "您选择的优惠券已过期，请重新选择";
		} else if (code == 1017) {
			message = "您选择的优惠券已被使用，请重新选择";
		}
		if (message != null) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage(message).setPositiveButton("知道啦", null);
			builder.show();
		}
	}

    @Override
	protected void initViews() {
		super.initViews();
		setTitle("支付订单");
		addTitleButton(R.id.pay_help_button, "服务说明");
		balanceText = (TextView) findViewById(R.id.balance_text);
		tipText = (TextView) findViewById(R.id.tip_text);
		balanceDeductText = (TextView) findViewById(R.id.balance_pay_text);
		expandText = (TextView) findViewById(R.id.expand_text);
		expandText.setOnClickListener(this);
		totalText = (TextView) findViewById(R.id.total_text);
		fineText = (TextView) findViewById(R.id.fine_text);
		payAmountText = (TextView) findViewById(R.id.pay_amount_text);
		userNameText = (TextView) findViewById(R.id.user_name_text);
		phoneText = (TextView) findViewById(R.id.phone_text);
		weixinRadio = (RadioButton) findViewById(R.id.weixin_radio);
		alipayRadio = (RadioButton) findViewById(R.id.alipay_radio);
		weixinLayout = findViewById(R.id.weixin_layout);
		alipayLayout = findViewById(R.id.alipay_layout);
		weixinRadio.setOnCheckedChangeListener(new WeixinCheckedListener(this));
		alipayRadio.setOnCheckedChangeListener(new AlipayCheckedListener(this));
		payButton = (Button) findViewById(R.id.pay_button);
		weixinLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckedListener(this));
		findViewById(R.id.service_agreement_text).setOnClickListener(this);
		balanceToggle = (ToggleButton) findViewById(R.id.balance_toggle);
		balanceToggle.setOnCheckedChangeListener(new BalanceToggleListener(this));
	}

	@Override
	protected boolean isTitleBarHidden() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pay;
	}

	@Override
	protected void onActivityResult(int request, int resultCode, Intent data) {
		switch (request) {
		case requestCode:
			if (resultCode == RESULT_OK) {
				agreeCheckBox.setChecked(true);
			}
			break;
		default:
			break;
		}
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_help_button:
			RedirectUtils.openUrl(this,
					"http://help.example/payment/violation-payment-help.html",
					"服务说明", 1);
			break;
		case R.id.pay_button:
			if (!agreeCheckBox.isChecked()) {
				ToastUtils.makeText(PayActivity.this, "请先阅读《服务使用协议》哦~").show();
				return;
			}
			// The violation query is sent on every accepted tap, before either payment path
			// starts.
			submitViolationQuery();
			if (canPayWithBalance()) {
				showPasswordDialog();
			} else {
				submitOrder();
			}
			break;
		case R.id.service_agreement_text:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_title", "服务使用协议");
			intent.putExtra("extra_url",
					"http://help.example/payment/payment-agreement.html");
			startActivityForResult(intent, requestCode);
			break;
		case R.id.expand_text:
			// The Alipay row is revealed, and the expand link hidden, only when an external
			// channel is needed.
			if (needsOtherPayment()) {
				expandText.setVisibility(View.GONE);
				alipayLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.weixin_layout:
			// Channel rows select their radio only when the balance does not cover the payment;
			// otherwise they just show a tip.
			if (needsOtherPayment()) {
				weixinRadio.setChecked(true);
			} else {
				showTip("关闭，才可使用微信支付");
			}
			break;
		case R.id.alipay_layout:
			if (needsOtherPayment()) {
				alipayRadio.setChecked(true);
			} else {
				showTip("关闭，才可使用微信支付");
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pay handlers and DAO are created before bindOrderInfo, and the three extras are read
		// from the launching intent.
		vehicleManager= new VehicleDao(PayActivity.this);
		weixinPayer = new WeixinPayHandler(PayActivity.this);
		alipayPayer = new AlipayPayHandler(PayActivity.this);
		payOrder = (ViolationPaymentOrder) getIntent()
				.getSerializableExtra("extra_pay_order");
		coupon = (Coupon) getIntent().getSerializableExtra("extra_selected_coupon");
		paymentAccount = (PaymentAccount) getIntent().getSerializableExtra(
						"extra_payment_account");
		bindOrderInfo();
	}

}

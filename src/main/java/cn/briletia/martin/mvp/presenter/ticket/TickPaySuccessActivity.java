/*
 * Shows the result screen after a ticket payment. It reads the paid order from the launch intent,
 * passes it to TicketPaySuccessView along with a payment summary, and keeps the order's URL for
 * the detail button. The back key and the more button both leave this screen by starting another
 * activity and finishing this one.
 */
package cn.briletia.martin.mvp.presenter.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.martin.model.beans.ticket.TicketPaymentOrder;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.ticket.TicketPaySuccessView;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;

public class TickPaySuccessActivity extends BasePresenterActivity {
	/**
	 * Taken from whichever order type arrives. It stays null when the extra is missing or of
	 * another type, and then the detail button does nothing.
	 */
	private String orderUrl;
	private TicketPaymentOrder paymentOrder;
	private DirectPaymentTicketOrder directPaymentOrder;
	private String paymentSummary;

	@Override
	protected BaseView createViewWrapper() {
		return createView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		((TicketPaySuccessView) contentView).setOnClickListener(this, R.id.tv_order_detail, R.id.tv_more);

		// Must run before the setters below; otherwise they receive null orders and a null
		// summary.
		loadPayOrder();
		((TicketPaySuccessView) contentView).setPaymentOrder(paymentOrder);
		((TicketPaySuccessView) contentView).setDirectPaymentOrder(directPaymentOrder);
		((TicketPaySuccessView) contentView).setPaymentSummary(paymentSummary);
	}

	private void loadPayOrder() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable serializable = getIntent().getSerializableExtra("extra_pay_order");
			// Only one of paymentOrder and directPaymentOrder is set per launch. The view receives
			// both, and the other one stays null.
			if (serializable instanceof TicketPaymentOrder) {
				paymentOrder = (TicketPaymentOrder) serializable;
				orderUrl = paymentOrder.getOrder_url();
			} else if (serializable instanceof DirectPaymentTicketOrder) {
				directPaymentOrder = (DirectPaymentTicketOrder) serializable;
				orderUrl = directPaymentOrder.getOrder_url();
			}
			paymentSummary = intent.getStringExtra("extra_ticket_payment_summary");

			// An absent or empty summary extra falls back to the agreement_of_ticket string
			// resource.
			if (StringUtils2.isEmpty(paymentSummary)) {
				paymentSummary = getString(R.string.agreement_of_ticket);
			}
		}
	}

	/**
	 * Back goes to SafePointActivity instead of returning to the paying screen. CLEAR_TOP with
	 * SINGLE_TOP reuses an existing instance and removes the activities above it.
	 */
	@Override
	public void onBackPressed() {
		goToSafePoint();
	}

	@Override
	protected void onViewClicked(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tv_more:
				goToTicketEdit();
				break;
			case R.id.tv_order_detail:
				openOrderDetail();
				break;
			default:
				super.onViewClicked(v);
				break;
		}
	}

	private void goToSafePoint() {
		Intent main = new Intent(this, SafePointActivity.class);
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main);
		finish();
	}

	private void goToTicketEdit() {
		Intent intent = new Intent(this, TicketEditActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void openOrderDetail() {
		if (!StringUtils2.isEmpty(orderUrl)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_url", orderUrl);
			intent.putExtra("extra_title", "订单详情");
			startActivity(intent);
		}
	}

	protected TicketPaySuccessView createView() {
		return new TicketPaySuccessView(this);
	}
}

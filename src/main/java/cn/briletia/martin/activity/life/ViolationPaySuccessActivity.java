/*
 * Shows the payment-success screen. On create a PaySuccessDialog pops up, and initViews fills in
 * the order number and plate number from UserInfoStore. The buttons open the order-detail URL
 * taken from the intent, open the order list, or go home, and the two order buttons also log
 * analytics events.
 */
package cn.briletia.martin.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.Analytics;

public class ViolationPaySuccessActivity extends BaseActivity3 {

	private void sendPaymentSuccessBroadcast() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.briletia.martin.action_violation_payment_success"));
	}

	@Override
	protected int getLayoutResId() {
		return 2130903141;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle("违章缴费");
		addRightButton(R.id.right_item_order, "我的订单", 2131427392);
		TextView txtOrderNum = (TextView) findViewById(R.id.num_order);
		String orderNum = UserInfoStore.getInstance().getOrderNumber();
		// A null value from the store leaves the layout's text in place.
		if (orderNum != null) {
			txtOrderNum.setText(orderNum);
		}

		TextView txtPlateNum = (TextView) findViewById(R.id.plate_number);
		String plateNum = UserInfoStore.getInstance().getPlateNumber();
		if (plateNum != null) {
			txtPlateNum.setText(plateNum);
		}

		findViewById(R.id.check_order_detail).setOnClickListener(this);
		findViewById(R.id.go_home).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_order_detail:
				Analytics.onEvent(this, "PAYMENT_CHECK_ORDER");
				String url = getIntent().getStringExtra("extra_order_url");
				// Without a non-empty "extra_order_url" extra, the tap only logs the event.
				if (StringUtils.isNotEmpty(url)) {
					RedirectUtils.redirect(this, url, "订单详情", 1);
				}
				break;
			case R.id.go_home:
				// The broadcast goes out before leaving the screen so in-app receivers learn of
				// the payment. LocalBroadcastManager delivers it only inside the app process.
				sendPaymentSuccessBroadcast();
				onBackPressed();
				break;
			case R.id.right_item_order:
				Analytics.onEvent(this, "PAYMENT_MY_ORDER");
				startActivity(new Intent(this, MyOrderActivity.class));
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	protected boolean usesDefaultTitle() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaySuccessDialog paySuccessDialog = new PaySuccessDialog(this);
		paySuccessDialog.show();
	}

}

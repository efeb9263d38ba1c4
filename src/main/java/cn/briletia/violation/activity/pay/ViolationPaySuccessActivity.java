/*
 * Shows the page after a violation payment. It displays the payment notice and processing-time
 * text held by ViolationRepo, an ad banner, and buttons for the order list, the order detail URL
 * and finishing. The init job set runs the repository load job, and once that finishes,
 * _onCreateAndInitialized opens the share dialog. The finish button and the back key both leave
 * through onBackPressed, which always opens the order list on the violation-payment tab and closes
 * this page.
 */
package cn.briletia.violation.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity2;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.violation.util.FromType;

import app.ad.banner.AdBannerView;
import cn.briletia.common.net.client.session.SessionManager;
import app.base.api.AdApi;
import app.vehicle.manager.ViolationRepo;
import rx.functions.Action1;

import java.util.List;

public class ViolationPaySuccessActivity extends BaseFrameActivity2 {
	/**
	 * URL opened by the check-order button; if it is blank or absent, that button does nothing.
	 */
	public static final String EXTRA_ORDER_URL = "extra_order_url";
	public static final String EXTRA_FROM = "extra_from";
	private FromType mFromType;
	private AdBannerView bidsAdapter;

	/**
	 * Requests ad groups for the current session and passes their bids to the banner. A null
	 * response is ignored. bidsAdapter must already exist, which setupViews ensures by creating it
	 * before calling this method.
	 */
	private void loadBids() {
		new ApiJob<SatelLinkGroupResponse>(AdApi.INSTANCE.getSatelLinkGroups(SessionManager.getSessionId())).setSuccessHandler(new Action1<SatelLinkGroupResponse>() {
			@Override
			public void call(SatelLinkGroupResponse bidsResponse) {
				if (bidsResponse == null) return;
				bidsAdapter.bindAdGroup(bidsResponse.getBids());
			}
		}).execute();
	}

	/**
	 * Each repository string replaces the layout text only when it is non-null, so the layout's
	 * default text stays otherwise.
	 */
	private void setupViews() {
		setTitle("违章缴费");
		addColoredTextButton(R.id.btn_right, "我的订单", R.color.white);
		TextView tvEstimateTime = findViewById(R.id.tv_estimated_level);
		String estimateTimeStr = ViolationRepo.getInstance().getPaymentNotice();
		if (estimateTimeStr != null) {
			tvEstimateTime.setText(estimateTimeStr);
		}

		TextView tvTimeTime = findViewById(R.id.tv_venues);
		String processingTimeStr = ViolationRepo.getInstance().getProcessingTime();
		if (processingTimeStr != null) {
			tvTimeTime.setText(processingTimeStr);
		}

		findViewById(R.id.btn_look_queue_state).setOnClickListener(this);
		findViewById(R.id.btn_back_main).setOnClickListener(this);

		// The banner is bound to its container inside contentArea before the request starts, so
		// the success callback has a view to fill.
		bidsAdapter = new AdBannerView(this, 0, false);
		bidsAdapter.bindRootViewById(R.id.layout_bids_container, contentArea);
		loadBids();
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_violation_pay_success;
	}
	/**
	 * The repository load job runs here; the share dialog later reads its share config from the
	 * same repository.
	 */
	@Override public JobSet _onBuildInitJobSet() {
		return JobSet.create().add(ViolationRepo.getInstance().getLoadJob());
	}

	protected boolean needsTitleBar() {
		return false;
	}

	@Override public void _onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				AnalyticsHelper.addEvent(this, "PAYMENT_MY_ORDER");
				startActivity(new Intent(this, MyOrderActivity.class));
				break;
			case R.id.btn_look_queue_state:
				AnalyticsHelper.addEvent(this, "PAYMENT_CHECK_ORDER");
				String orderUrl = getIntent().getStringExtra(EXTRA_ORDER_URL);
				if (StringUtils.isNotBlank(orderUrl)) {
					RedirectUtils.openUrl(this, orderUrl, "订单详情", 1);
				}
				break;
			case R.id.btn_back_main:
				SensorsTracker.create("appElementClick")
						.putString(AnalyticsEventKeys.Common.pageName, "违章支付成功页")
						.putString(AnalyticsEventKeys.Common.elementName, "违章支付成功页-完成按钮")
						.send();
				// The finish button takes the same route as the back key, not a plain finish.
				onBackPressed();
				break;
			default:
				super._onClick(v);
		}
	}

	@Override public void _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);
		if (getIntent().hasExtra(EXTRA_FROM)) {
			mFromType = (FromType) getIntent().getSerializableExtra(EXTRA_FROM);
		}
		setupViews();
	}

	/**
	 * Runs after the init job set, so the repository load has completed before the share dialog
	 * reads its config.
	 */
	@Override public void _onCreateAndInitialized(List<Result> results) {
		super._onCreateAndInitialized(results);
		// 显示分享窗口
		ViolationPaymentShareDialog dialog = new ViolationPaymentShareDialog(this);
		dialog.show();
	}

	@Override public void _onResume() {
		super._onResume();
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道")
				.putString(AnalyticsEventKeys.Common.pageName, "违章支付成功页面")
				.send();
	}

	/**
	 * The back key does not return to the previous screen. It opens the order list with the
	 * violation-payment tab index and a from-type marking this page, then finishes so this page
	 * drops out of the back stack.
	 */
	@Override public void onBackPressed() {
		Intent intent = new Intent(this, MyOrderActivity.class);
		intent.putExtra("index_to_jump_to_specified_tab_if_need", OrderGroup.VIOLATION_PAYMENT.getValue());
		intent.putExtra("extra_from", FromType.fromViolationOrderPaySuccess);
		startActivity(intent);
		finish();
	}
}

/*
 * Shows the outcome of an AI fault scan and lets the user give feedback, find nearby service,
 * share, retake the photo or browse other help. The AIScanResult arrives as an intent extra and is
 * handed to mViewIns; without it the screen closes. The view calls back with a chosen fault. For
 * nearby support that fault is kept in selectedFault and saved across recreation. A vehicle is
 * then taken from CurrentVehicleManager, the user's vehicle list or the brand and series picker,
 * and all routes end in openNearBySupport. Retaking returns RESULT_CODE_RETAKE to the caller, and
 * feedback calls carry the scan's recognition id.
 */
package cn.briletia.kizuna.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.kizuna.model.beans.AIScanResult;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.kizuna.model.beans.SimpleVehicle;
import cn.briletia.kizuna.model.beans.SimpleVehicleList;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.mvp.presenter.AllServiceActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.newcar.mvp.presenter.CarBrandSeriesSelectActivity;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.mvp.presenter.recall.SimpleVehicleDialog;

import com.gyf.immersionbar.ImmersionBar;

import app.fault.net.ScanApi;
import app.fault.ui.CarFaultScanResultPresenter;

import app.fault.scan.data.vehicle.CurrentVehicleManager;

import rx.functions.Action1;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class CarFaultScanResultActivity extends RewriteLifecycleActivity<CarFaultScanResultPresenter> implements CarFaultScanResultPresenter.CarFaultScanResultView, SimpleVehicleDialog.OnSimpleVehicleSelectListener {
	/**
	 * Has the same value as CarFaultDetailActivity.EXTRA_FAULT, which is why onSimilarFaultClick
	 * can use this key to pass a CarFault to that screen.
	 */
	public static final String EXTRA_SCAN_RESULT = "EXTRA_SCAN_RESULT";
	public static final int REQUEST_FOR_CAR_MODEL = 121;
	/**
	 * Result code 101, returned to the launching screen when the user asks to take the photo
	 * again.
	 */
	public static final int RESULT_CODE_RETAKE = 101;
	private static final String STATE_SELECTED_FAULT = "STATE_SELECTED_FAULT";
	private AIScanResult scanResult;
	private LoadingDialog loadingDialog;
	
	/**
	 * The fault whose nearby support was last requested. It must outlive the vehicle dialog and
	 * picker, because openNearBySupport reads it only once a vehicle is known.
	 */
	private CarFault selectedFault;
	
	
	@Override
	protected CarFaultScanResultPresenter getViewIns() {
		return new CarFaultScanResultPresenter(this, this);
	}
	
	// a screen setting the base screens do not read
	protected boolean useTransitionAnim() {
		return false;
	}
	
	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.see_more_help:
				onMoreHelpClick();
				addSensorsClickEvent("AI故障识别成功页-查看更多出行帮助");
				break;
			case R.id.driving_helper_share:
				onShareClick();
				addSensorsClickEvent("AI故障识别成功页—分享按钮");
				break;
			case R.id.driving_helper_back:
				onBackPressed();
				break;
			case R.id.take_photo:
				onRetakePhoto();
				addSensorsClickEvent("AI故障识别成功页—重新拍照");
				break;
			default:
				super._onClick(v);
				break;
		}
	}
	
	@Override
	public void _onCreateAndInitialized(List<Result> bundle) {
		super._onCreateAndInitialized(bundle);
		loadingDialog = new LoadingDialog(this);
		mViewIns.setClickListeners(this, R.id.driving_helper_back, R.id.driving_helper_share, R.id.see_more_help, R.id.take_photo);
		// Only an AIScanResult is accepted; anything else, including a missing extra, finishes the
		// screen. The feedback methods rely on scanResult being set here.
		Serializable data = getIntent().getSerializableExtra(EXTRA_SCAN_RESULT);
		if (data instanceof AIScanResult) {
			scanResult = (AIScanResult) data;
			mViewIns.setScanResult(scanResult);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean needImmersionBar() {
		return true;
	}
	
	@Override
	public void initImmersionBar() {
		ImmersionBar.with(this)
				.statusBarDarkFont(false)
				.init();
		
		int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
		mViewIns.setStatusBarHeight(statusBarHeight);
	}
	
	@Override
	public void _onResume() {
		super._onResume();
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "AI故障识别")
				.putString(AnalyticsEventKeys.Common.pageName, "AI故障识别成功页")
				.send();
	}
	
	public void addSensorsClickEvent(String eventName) {
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, "AI故障识别成功页")
				.putString(AnalyticsEventKeys.Common.elementName, eventName)
				.send();
	}
	
	@Override
	public void onNearbySupportClicked(final CarFault carFault) {
		SimpleVehicle simpleVehicle = CurrentVehicleManager.getInstance().getVehicle();
		// Stored before branching because the vehicle may only arrive later, from the dialog or
		// from the picker result.
		selectedFault = carFault;
		if (simpleVehicle != null) {
			openNearBySupport(simpleVehicle);
		} else {
			requestVehicleList();
		}
		addSensorsClickEvent("AI故障识别成功页—查看附近门店");
	}
	
	@Override
	public void onSimilarFaultClick(CarFault carFault) {
		Intent intent = new Intent(this, CarFaultDetailActivity.class);
		intent.putExtra(EXTRA_SCAN_RESULT, carFault);
		startActivity(intent);
	}
	
	
	/**
	 * Same flow as on the detail screen. Saved vehicles load behind a loading dialog; a chooser
	 * opens when any exist and the brand and series picker when none do.
	 */
	private void requestVehicleList() {
		ApiJob request = new ApiJob<>(ScanApi.getUserVehicles());
		request.bindLoadingDialog(loadingDialog);
		request.setLoadingEnabled(true);
		request.getStatusConfig().setStatusDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
		request.onSuccess(new Action1<SimpleVehicleList>() {
					@Override
					public void call(SimpleVehicleList simpleVehicles) {
						if (!simpleVehicles.isEmpty()) {
							CarFaultScanResultActivity.this.showVehicleSelectDialog(simpleVehicles);
						} else {
							onSelectOther();
						}
					}
				})
				.execute();
	}
	
	private void showVehicleSelectDialog(SimpleVehicleList vehicleList) {
		SimpleVehicleDialog dialog = new SimpleVehicleDialog(this, vehicleList);
		dialog.setListener(this);
		dialog.show();
	}
	
	@Override
	public void onSelectOther() {
		Intent intent = new Intent(this, CarBrandSeriesSelectActivity.class);
		startActivityForResult(intent, REQUEST_FOR_CAR_MODEL);
	}
	
	@Override
	public void onSelectVehicle(SimpleVehicle vehicle) {
		CurrentVehicleManager.getInstance().setVehicle(vehicle);
		openNearBySupport(vehicle);
	}
	
	private void openNearBySupport(SimpleVehicle vehicle) {
		Intent intent = new Intent(this, NearBySupportActivity.class);
		intent.putExtra("extra_vehicle_brand_info", vehicle);
		// selectedFault must already be set, either by onNearbySupportClicked or by state restore;
		// its guides become the service types to look for.
		intent.putExtra("extra_service_types", selectedFault.getGuides());
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so that a picker result arriving after the activity is recreated can still reach
		// openNearBySupport with the right fault. The cast assumes CarFault is Serializable, as
		// the intent extras already require.
		outState.putSerializable(STATE_SELECTED_FAULT, (Serializable) selectedFault);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedFault = (CarFault) savedInstanceState.getSerializable(STATE_SELECTED_FAULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
			case REQUEST_FOR_CAR_MODEL:
				// A non-null intent is taken as a choice whatever resultCode is. The vehicle is
				// also made current, so later taps skip the vehicle request.
				if (data != null) {
					SimpleVehicle vehicle = SimpleVehicle.getVehicleFromIntent(data);
					CurrentVehicleManager.getInstance().setVehicle(vehicle);
					openNearBySupport(vehicle);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// the view may consume the back press itself
		if (mViewIns.interceptBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	public void onGreat(CarFault carFault) {
		mViewIns.showGreatFeedback();
		// Sends positive feedback for this fault within the scan identified by its recognition id.
		// The job has no callbacks, so the shown feedback does not wait on the server.
		ApiJob apiJob = new ApiJob<>(ScanApi.submitFeedback(scanResult.getRecg_id(), carFault.getId(), true));
		apiJob.execute();
		addSensorsClickEvent("AI故障识别成功页—识别准确反馈");
	}
	
	@Override
	public void onDisappoint(CarFault carFault) {
		mViewIns.showDisappointFeedback();
		// Same request, with false, for a wrong recognition.
		ApiJob apiJob = new ApiJob<>(ScanApi.submitFeedback(scanResult.getRecg_id(), carFault.getId(), false));
		apiJob.execute();
		addSensorsClickEvent("AI故障识别成功页—识别不准确反馈");
	}
	
	public void onShareClick() {
		ShareContent shareContent = new ShareContent(SharePage.SHARE_WEICHE, 0L);
		int iconId = R.drawable.icon_share_ai_fault;
		File shareImageFile = ShareUtils.createTempShareImage(iconId);
		shareContent.setTitle("AI故障识别")
				.setSummary("AI故障识别")
				.setUrl("http://www.sharepage.example")
				.setType(ShareEntity.Type.IMAGE)
				.setImageByLocalRes(shareImageFile.getAbsolutePath());
		ShareUtils.showShareDialogAt(this, shareContent, false, null, iconId);
	}
	
	public void onRetakePhoto() {
		// No data intent comes with the result; the caller only sees the code 101.
		setResult(RESULT_CODE_RETAKE);
		finish();
	}
	
	public void onMoreHelpClick() {
		startActivity(new Intent(this, AllServiceActivity.class));
	}
	
}

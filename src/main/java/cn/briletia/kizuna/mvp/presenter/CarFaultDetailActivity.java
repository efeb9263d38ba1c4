/*
 * Shows one fault in full and helps the user find nearby service for it. The fault comes as an
 * intent extra. FaultDetailView is attached to the fault_root_view layout and first filled by
 * refreshFaultData, which reloads the fault by id and falls back to the passed copy on error.
 * Finding nearby support needs a vehicle. The one held by CurrentVehicleManager is used if
 * present; otherwise the user's vehicles are fetched and picked from a dialog, or, if there are
 * none, chosen in CarBrandSeriesSelectActivity, whose answer comes back through onActivityResult.
 * Every path ends in openNearBySupport, which passes the vehicle and the fault's guides.
 */
package cn.briletia.kizuna.mvp.presenter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.kizuna.model.beans.SimpleVehicle;
import cn.briletia.kizuna.model.beans.SimpleVehicleList;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.newcar.mvp.presenter.CarBrandSeriesSelectActivity;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.mvp.presenter.recall.SimpleVehicleDialog;

import com.gyf.immersionbar.ImmersionBar;

import app.fault.net.ScanApi;
import app.fault.ui.CarFaultDetailPresenter;
import app.fault.ui.FaultDetailView;

import app.fault.scan.data.vehicle.CurrentVehicleManager;

import rx.functions.Action1;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class CarFaultDetailActivity extends RewriteLifecycleActivity<CarFaultDetailPresenter> implements FaultDetailView.FaultActionListener, SimpleVehicleDialog.OnSimpleVehicleSelectListener {
	/**
	 * Its value equals CarFaultScanResultActivity.EXTRA_SCAN_RESULT, so that screen can start this
	 * one under its own key.
	 */
	public static final String EXTRA_FAULT = "EXTRA_SCAN_RESULT";
	public static final int REQUEST_FOR_CAR_MODEL = 121;
	
	private FaultDetailView detailPresenter;
	/**
	 * Set from the intent at creation and replaced by the server copy when refreshFaultData
	 * succeeds with a non-null result; openNearBySupport reads it.
	 */
	private CarFault carFault;
	private LoadingDialog loadingDialog;
	
	@Override
	protected CarFaultDetailPresenter getViewIns() {
		return new CarFaultDetailPresenter(this);
	}
	
	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.driving_helper_share:
				onShareClick();
				addSensorsClickEvent("指示灯分析页—分享按钮");
				break;
			case R.id.driving_helper_back:
				onBackPressed();
				break;
			default:
				super._onClick(v);
				break;
		}
	}
	
	@Override
	public void _onCreateAndInitialized(List<Result> results) {
		super._onCreateAndInitialized(results);
		
		loadingDialog = new LoadingDialog(this);
		
		mViewIns.setClickListeners(this, R.id.driving_helper_back, R.id.driving_helper_share);
		
		// FaultDetailView reports its taps back to this activity through the FaultActionListener
		// methods.
		detailPresenter = new FaultDetailView(this, this);
		detailPresenter.setRootView(findViewById(R.id.fault_root_view));
		detailPresenter.setMoreVisible(false);
		
		Serializable data = getIntent().getSerializableExtra(EXTRA_FAULT);
		// A null or differently typed extra closes the screen before any request is made, so
		// refreshFaultData never runs with a null carFault.
		if (data instanceof CarFault) {
			carFault = (CarFault) data;
			refreshFaultData();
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
				.putString(AnalyticsEventKeys.Common.pageName, "指示灯分析页")
				.send();
	}
	
	public void addSensorsClickEvent(String eventName) {
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, "指示灯分析页")
				.putString(AnalyticsEventKeys.Common.elementName, eventName)
				.send();
	}
	
	@Override
	public void onNearbySupportClicked(final CarFault carFault) {
		SimpleVehicle simpleVehicle = CurrentVehicleManager.getInstance().getVehicle();
		if (simpleVehicle != null) {
			openNearBySupport(simpleVehicle);
		} else {
			requestVehicleList();
		}
		addSensorsClickEvent("指示灯分析页—查看附近门店");
	}
	
	
	/**
	 * Loads the user's saved vehicles behind a loading dialog. A non-empty list opens the chooser;
	 * an empty one goes straight to the brand and series picker.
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
							CarFaultDetailActivity.this.showVehicleSelectDialog(simpleVehicles);
						} else {
							onSelectOther();
						}
					}
				})
				.execute();
	}
	
	private void showVehicleSelectDialog(List<SimpleVehicle> vehicleList) {
		SimpleVehicleDialog dialog = new SimpleVehicleDialog(this, vehicleList);
		dialog.setListener(this);
		dialog.show();
	}
	
	@Override
	public void onSelectOther() {
		Intent intent = new Intent(this, CarBrandSeriesSelectActivity.class);
		// The picker's answer returns to onActivityResult under request code 121.
		startActivityForResult(intent, REQUEST_FOR_CAR_MODEL);
	}
	
	@Override
	public void onSelectVehicle(SimpleVehicle vehicle) {
		// The choice is stored in CurrentVehicleManager, so a later nearby-support tap finds a
		// current vehicle and skips the vehicle request.
		CurrentVehicleManager.getInstance().setVehicle(vehicle);
		openNearBySupport(vehicle);
	}
	
	private void openNearBySupport(SimpleVehicle vehicle) {
		Intent intent = new Intent(this, NearBySupportActivity.class);
		intent.putExtra("extra_vehicle_brand_info", vehicle);
		// Sends the guides of the current fault field as the service types to look for.
		intent.putExtra("extra_service_types", carFault.getGuides());
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
			case REQUEST_FOR_CAR_MODEL:
				// Any non-null result intent is taken as a chosen vehicle, whatever the
				// resultCode; a result with no data does nothing.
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
	public void onSimilarFaultClick(CarFault carFault) {
		// Stacks another detail screen for the similar fault, with this one staying below it.
		Intent intent = new Intent(this, CarFaultDetailActivity.class);
		intent.putExtra(EXTRA_FAULT, carFault);
		startActivity(intent);
	}
	
	
	public void onShareClick() {
		ShareContent shareContent = new ShareContent(SharePage.SHARE_WEICHE, 0L);
		int iconId = R.drawable.icon_share;
		File shareImageFile = ShareUtils.createTempShareImage(iconId);
		shareContent.setTitle("AI故障识别")
				.setSummary("AI故障识别")
				.setUrl("http://www.sharepage.example")
				.setType(ShareEntity.Type.IMAGE)
				.setImageByLocalRes(shareImageFile.getAbsolutePath());
		ShareUtils.showShareDialogAt(this, shareContent, false, null, iconId);
	}
	
	public void refreshFaultData() {
		ApiJob request = new ApiJob<>(ScanApi.getFaultDetail(carFault.getId()));
		request.bindLoadingDialog(loadingDialog);
		request.setLoadingEnabled(true);
		request.getStatusConfig().setStatusDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
		request.onSuccess(new Action1<CarFault>() {
					@Override
					public void call(CarFault currentCarFault) {
						if (currentCarFault != null) {
							carFault = currentCarFault;
						}
						detailPresenter.bindFault(carFault);
					}
				})
				.onError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// fall back to the fault passed in by the caller
						detailPresenter.bindFault(carFault);
					}
				})
				.execute();
	}
	
	// a screen setting the base screens do not read
	protected boolean useTransitionAnim() {
		return false;
	}
	
	@Override
	public void onGreat(CarFault carFault) {
	}
	
	@Override
	public void onDisappoint(CarFault carFault) {
		//do nothing
	}
	
	
}

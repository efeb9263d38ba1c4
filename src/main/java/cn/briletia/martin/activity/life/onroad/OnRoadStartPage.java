/*
 * Serves as the entry screen for on-road mode. initViews launches the guide if it has not been
 * used yet. If the mode is already enabled, it forwards to TimeLineActivity and finishes without
 * building views. Otherwise it shows a start button whose tap begins a location-permission check
 * through OnRoadStartPagePermissions, which is paired with the rationale, denied and never-ask
 * handlers here. startOnRoadMode starts ModeService, writes and syncs the remote on-road status,
 * opens the timeline with a GPS check and starts location collection.
 */
package cn.briletia.martin.activity.life.onroad;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.OldBaseFrameActivity;
import cn.briletia.martin.activity.life.recorder.DrvRecorder;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.service.onroad.ModeService;
import cn.briletia.martin.service.onroad.location.LocationCollector;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.analytics.AnalyticsHelper;

import permissions.dispatcher.PermissionRequest;

public class OnRoadStartPage extends OldBaseFrameActivity {

	private TextView startText;
	private View startButton;
	private PowerSettings appConfig;

	/**
	 * Incoming extras are copied after the GPS flag is set, so an incoming EXTRA_CHECK_GPS_NEEDED
	 * replaces it. EXTRA_FIRST_ACCESS defaults to true when the preference was never written.
	 */
	private void startTimeLine(boolean checkGPS) {
		Intent intent = new Intent(this, TimeLineActivity.class);
		intent.putExtra("EXTRA_CHECK_GPS_NEEDED", checkGPS);
		Bundle bd = this.getIntent().getExtras();
		if (bd != null)
			intent.putExtras(bd);
		intent.putExtra(
				"EXTRA_FIRST_ACCESS",
				PreferenceUtils.getBoolean(
						TimeLineActivity.PREF_TIMELINE_FIRST_ACCESS, true));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	void startOnRoadMode() {
		// The service starts before the status is synced. The timeline opens before the collector
		// starts, and the collector call still runs because finish only schedules teardown.
		startService(new Intent(this, ModeService.class));
		GlobalConfig gconfig = RemoteConfig.getInstance().getConfig();
		// Writes 1 into the global config and pushes it with applyAndSync.
		gconfig.setOnroad_status(1);
		RemoteConfig.getInstance().applyAndSync(gconfig);
		startTimeLine(true);
		LocationCollector.getInstance(this).start();
	}

	void onPermissionDenied() {
		// Only a toast is shown, and the start button stays available for another try.
		ToastUtils.makeToast(AppContext.getContext(), "在路上功能需要您授予定位权限").show();
	}

	void onNeverAskAgain() {
		PermissionDialog.showPermissionDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the app settings screen with request code 101 so location can be
						// granted by hand. Cancelling the dialog takes the denied path instead.
						FileUtils.openAppSettingsForResult(OnRoadStartPage.this, 101);
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onPermissionDenied();
					}
				}, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	void onShowRationale(final PermissionRequest request) {
		PermissionDialog.showPermissionDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// proceed continues the pending permission request, and cancel abandons
						// it.
						request.proceed();
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						request.cancel();
					}
				}, Manifest.permission.ACCESS_FINE_LOCATION);

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			@NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// The base class runs first, then the result is passed on for request-code matching.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// delegate the permission handling to generated method
		OnRoadStartPagePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_on_road_start_page;
	}

	@Override
	protected int getActionBarStyle() {
		return 1;
	}

	@Override
	protected void initViews() {
		// The guide is launched on top, but this method keeps going, so an enabled mode can still
		// forward to the timeline underneath.
		if (!PreferenceUtils
				.getFlag(OnRoadGuideActivity.ONROAD_GUIDE_USED))
			startActivity(new Intent(this, OnRoadGuideActivity.class));
		appConfig = PowerSettings.getInstance(this);
		if (appConfig.isOnroadEnabled()) {
			// Returns before super.initViews, so no title, buttons or listeners are set up.
			openTimeLineDirectly();
			return;
		}
		super.initViews();
		setTitle("在路上");
		addRightIconButton(R.id.help_button, R.drawable.onroad_help_icon);
		addRightTextButton(R.id.drv_recorder_button, R.drawable.onroad_recorder_icon);
		startText = (TextView) findViewById(R.id.text_tips);
		startButton = findViewById(R.id.start_button);
		startText.setText("点击开始");
		startButton.setOnClickListener(this);
	}

	/**
	 * Unlike startTimeLine, this adds neither the GPS-check extra nor the first-access extra.
	 */
	private void openTimeLineDirectly() {
		Intent intent = new Intent(this, TimeLineActivity.class);
		Bundle bd = this.getIntent().getExtras();
		if (bd != null)
			intent.putExtras(bd);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected Class getBackPage() {
		return MainActivity.class;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_button:
			// Start is reached only through the permission check, never directly.
			OnRoadStartPagePermissions.requestLocationWithCheck(this);
			break;
		case R.id.help_button:
			RedirectUtils.openUrl(this,
					"http://link.example/7i", "help_title",
					1);
			break;
		case R.id.onroad_guide_button:
			startActivity(new Intent(this, OnRoadGuideActivity.class));
			overridePendingTransition(cn.briletia.martin.R.anim.slide_in_bottom, cn.briletia.core.R.anim.slide_out_to_top);
			break;
		case R.id.drv_recorder_button:
			// The analytics event is recorded before the recorder screen opens.
			AnalyticsHelper.addEvent(OnRoadStartPage.this, "ONROAD_RECORDER_FROM_START_PAGE");
			startActivity(new Intent(OnRoadStartPage.this, DrvRecorder.class));
			break;
		default:
			super.onClick(v);
			break;
		}
	}

}

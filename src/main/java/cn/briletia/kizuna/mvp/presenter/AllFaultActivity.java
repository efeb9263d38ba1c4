/*
 * Shows every fault group passed in by the launching screen and lets the user open a fault's
 * detail page or share the feature. The group list arrives as a serializable intent extra.
 * _onCreateAndInitialized checks it and hands it to mViewIns for display; without a usable list
 * the screen closes at once. Taps on a fault come back through onFaultClick, which opens
 * CarFaultDetailActivity with that fault. Page views, share taps and fault taps are each reported
 * to SensorsTracker.
 */
package cn.briletia.kizuna.mvp.presenter;

import android.content.Intent;
import android.view.View;

import cn.briletia.common.rx.Result;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.kizuna.model.beans.FaultGroup;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.share.ShareEntity;

import com.gyf.immersionbar.ImmersionBar;

import app.fault.ui.AllFaultPresenter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllFaultActivity extends RewriteLifecycleActivity<AllFaultPresenter> implements AllFaultPresenter.AllFaultView {
	/**
	 * Key of the intent extra that must hold an ArrayList of FaultGroup; callers put it and
	 * _onCreateAndInitialized reads it.
	 */
	public static final String EXTRA_FAULT_GROUPS = "extra_fault_groups";
	private List<FaultGroup> faultGroups;
	
	@Override
	protected AllFaultPresenter getViewIns() {
		return new AllFaultPresenter(this, this);
	}
	
	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.driving_helper_share:
				onShareClick();
				SensorsTracker.create("appElementClick")
						.putString(AnalyticsEventKeys.Common.pageName, "全部指示灯页")
						.putString(AnalyticsEventKeys.Common.elementName, "全部指示灯页-分享按钮")
						.send();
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
		
		mViewIns.setClickListeners(this, R.id.driving_helper_back, R.id.driving_helper_share);
		
		// Only an ArrayList passes, and an empty one is still shown. A null extra or another List
		// type such as LinkedList ends the screen. The elements are cast without being checked.
		Serializable data = getIntent().getSerializableExtra(EXTRA_FAULT_GROUPS);
		if (data instanceof ArrayList) {
			faultGroups = (List<FaultGroup>) data;
			mViewIns.setFaultGroups(faultGroups);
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
		
		// The height is read after init and handed to mViewIns for its layout.
		int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
		mViewIns.setStatusBarHeight(statusBarHeight);
	}
	
	@Override
	public void _onResume() {
		super._onResume();
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "AI故障识别")
				.putString(AnalyticsEventKeys.Common.pageName, "全部指示灯页")
				.send();
	}
	
	// 故障点击
	@Override
	public void onFaultClick(CarFault carFault) {
		// The fault goes under CarFaultDetailActivity.EXTRA_FAULT; that screen reloads it by id
		// before showing it.
		Intent intent = new Intent(this, CarFaultDetailActivity.class);
		intent.putExtra(CarFaultDetailActivity.EXTRA_FAULT, carFault);
		startActivity(intent);
		SensorsTracker.create("indicatorLightClick")
				.putString(AnalyticsEventKeys.Common.pageName, "全部指示灯页")
				.putString(AnalyticsEventKeys.AIFaultScan.indicatorLightName, carFault.getName())
				.putString(AnalyticsEventKeys.AIFaultScan.indicatorLightClassification, carFault.getLevelTag())
				.send();
	}
	
	public void onShareClick() {
		ShareContent shareContent = new ShareContent(SharePage.SHARE_WEICHE, 0L);
		int iconId = R.drawable.icon_share;
		// The share image is a temporary file made from the drawable, and its absolute path
		// becomes the shared image. The same drawable id is passed again to the dialog.
		File shareImageFile = ShareUtils.createTempShareImage(iconId);
		shareContent.setTitle("AI故障识别")
				.setSummary("AI故障识别")
				.setUrl("http://www.sharepage.example")
				.setType(ShareEntity.Type.IMAGE)
				.setImageByLocalRes(shareImageFile.getAbsolutePath());
		ShareUtils.showShareDialogAt(this, shareContent, false, null, iconId);
	}
}

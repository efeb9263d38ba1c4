/*
 * Entry screen for on-road mode. It first launches the guide if GUIDE_USED_KEY was never stored.
 * If ModelStore reports it is running, it skips straight to TimeLineActivity; otherwise it builds
 * the page with a start button. Tapping start launches ModeService, saves an on-road status of 1
 * in the global config, opens the timeline with a GPS check and starts LocationCollector. Both
 * timeline paths forward this activity's extras and finish it.
 */
package cn.briletia.martin.activity.onroad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.activity.recorder.DrvRecorder;
import cn.briletia.martin.location.LocationCollector;
import cn.briletia.martin.model.ModelStore;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.service.onroad.ModeService;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.Analytics;

public class OnRoadStartPage extends BaseActivity {
	private TextView startText;
	private View startView;
	private ModelStore modelStore;

	@Override
	protected int getLayoutResId() {
		return R.layout.onroad_start_page_activity;
	}

	@Override
	protected void initContent() {
		// Only the presence of the key is checked, so any stored value suppresses the guide.
		if (!PreferenceUtils.contains(OnRoadGuideActivity.GUIDE_USED_KEY)) {
			startActivity(new Intent(this, OnRoadGuideActivity.class));
		}

		modelStore = ModelStore.getInstance(this);
		// When running, super.initContent is skipped and the activity finishes without building
		// its own views.
		if (modelStore.isRunning()) {
			openTimeLine();
		} else {
			super.initContent();

			setTitle("在路上");
			addTitleButton(R.id.menu_onroad_help, 2130837639);
			addExtraTitleButton(R.id.icon_edit, 2130837655);

			startText = (TextView) findViewById(R.id.start_btn_txt);
			startView = findViewById(R.id.start_align);
			startText.setText("点击开始");
			startView.setOnClickListener(this);
		}
	}

	@Override
	protected int getThemeType() {
		return 1;
	}

	@Override
	protected int getExitAnimRes() {
		return 2130968597;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon_edit:
				Analytics.onEvent(this, "ONROAD_RECORDER_FROM_START_PAGE");
				Intent i = new Intent(this, DrvRecorder.class);
				startActivity(i);
				break;

			case R.id.start_align:
				startService(new Intent(this, ModeService.class));

				GlobalConfig config = ConfigManager.getInstance(this).getConfig();
				// The status is set only when a config exists, but saveConfig is called in either
				// case.
				if (config != null) {
					config.setOnroad_status(1);
				}
				ConfigManager.getInstance(this).saveConfig(config);

				openTimeLineWithGpsCheck(true);
				LocationCollector.getInstance(this).start();
				break;

			case R.id.menu_onroad_help:
				RedirectUtils.openUrl(this, "http://short.example/7i",
							"help_title",
							1);
				break;

			case R.id.onroad_repeat_guide_btn:
				startActivity(new Intent(this, OnRoadGuideActivity.class));
				overridePendingTransition(R.anim.slide_in_up, 2130968614);
				break;

			default:
				super.onClick(v);
				break;
		}
	}

	private void openTimeLine() {
		Intent intent = new Intent(this, TimeLineActivity.class);
		Bundle bundle = getIntent().getExtras();
		// Incoming extras are forwarded so the timeline receives whatever this page was launched
		// with.
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		// CLEAR_TOP with SINGLE_TOP reuses a timeline already in the task instead of creating a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void openTimeLineWithGpsCheck(boolean checkNeeded) {
		Intent intent = new Intent(this, TimeLineActivity.class);
		// This flag is put before the incoming bundle is copied, so a same-named key in those
		// extras overrides it. EXTRA_FIRST_ACCESS is put afterwards, so it always wins.
		intent.putExtra("EXTRA_CHECK_GPS_NEEDED", checkNeeded);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Reads as true while the preference has never been stored.
		intent.putExtra("EXTRA_FIRST_ACCESS",
				PreferenceUtils.getBoolean(TimeLineActivity.FIRST_ACCESS_PREF_KEY, true));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected int getEnterAnimRes() {
		return R.anim.keep;
	}

	@Override
	protected Class getParentActivityClass() {
		return MainActivity.class;
	}
}

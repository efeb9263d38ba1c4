/*
 * A settings-style screen whose buttons open the about and feedback screens, run an update check,
 * or show the terms page in the shared web view screen with a slide transition. onClick first
 * passes every click to the base class and then acts on the four known ids. Each action except
 * about also logs a tracking event.
 */
package cn.briletia.martin.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.task.common.CheckUpdateTask;
import cn.briletia.martin.util.EventTracker;

public class OtherActivity extends BaseActivity2 {
	Context context;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_other;
	}

	@Override
	protected Class getParentActivityClass() {
		return MoreActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setTitleAndIcon("其他", R.drawable.ic_account);
	}

	private void openActivity(Class cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * The callback gets both the activity and the task itself, and it is attached before execute()
	 * so it is in place when the task reports back.
	 */
	private void checkForUpdate() {
		CheckUpdateTask task = new CheckUpdateTask(this);
		task.setCallback(new UpdateCheckCallback(this, task));
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// The base handler runs for every click, including the four ids handled below; ids not
		// listed get no further action here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.about:
			openActivity(AboutUsActivity.class);
			break;
		case R.id.upgrade:
			// 统计
			EventTracker.trackEvent(this, "SETTING_CHECK_UPDATE");
			checkForUpdate();
			break;
		case R.id.feedback:
			// 统计
			EventTracker.trackEvent(this, "SETTING_FEEDBACK");
			openActivity(FeedbackActivity.class);
			break;
		case R.id.disclaimer:
			// 统计
			EventTracker.trackEvent(this, "SETTING_DECLAIM");
			Intent disclaimerWebviewIntent = new Intent();
			disclaimerWebviewIntent.setClass(this, WebViewActivity.class);
			disclaimerWebviewIntent.putExtra("extra_url",
					"http://mobile.example/terms.html");
			disclaimerWebviewIntent.putExtra("extra_title",
					"disclaimer_title");
			// 滑动转场动画
			disclaimerWebviewIntent.putExtra("extra_use_slide_animation",
					true);
			startActivity(disclaimerWebviewIntent);
			break;
		}
	}

	@Override
	protected int getEnterAnimRes() {
		return R.anim.slide_in_from_right;
	}

	@Override
	protected int getExitAnimRes() {
		return R.anim.slide_out_to_right;
	}

}

/*
 * Hosts the violation share screen. It reads the vehicle, the per-violation share configs and the
 * entrance config from the intent, then shows one of two fragments chosen by the entrance
 * position. share() captures the view given by a ScreenshotSource to a timestamped JPEG and passes
 * that file to ShareUtils for the chosen channel, showing a toast for each outcome. Only the
 * latest screenshot task is kept: a new share, or destroying the activity, cancels the previous
 * one. Success and failure are also forwarded to a source that implements ShareResultListener.
 */
package cn.briletia.violation.activity.vio;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.SingleViolationListShareConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareEntranceConfig;

import java.io.Serializable;
import java.util.List;

public class ViolationShareActivity extends BaseFrameActivity {
	public static final String EXTRA_VIOLATION_VEHICLE = "extra_violation_vehicle";
	public static final String EXTRA_SINGLE_VIOLATION_SHARE_CONFIGS = "extra_single_violation_share_configs";
	public static final String EXTRA_VIOLATION_SHARE_ENTRANCE_CONFIG = "extra_violation_share_entrance_config";

	private FragmentManager fragmentManager;
	private Vehicle vehicle;
	private List<SingleViolationListShareConfig> shareConfigs;
	private ViolationShareEntranceConfig entranceConfig;

	/**
	 * The most recent capture; it is cancelled before being replaced and again in onDestroy.
	 */
	private ScreenShotTask screenShotTask;

	@Override
	protected void initViews() {
		super.initViews();
		setTitle("分享");

		fragmentManager = getSupportFragmentManager();
		// The extras are read without null checks. entranceConfig is dereferenced in
		// showShareFragment, and vehicle on the good-driver path, so callers must supply them.
		vehicle = (Vehicle)getIntent().getSerializableExtra(EXTRA_VIOLATION_VEHICLE);
		shareConfigs = (List<SingleViolationListShareConfig>) getIntent()
				.getSerializableExtra(EXTRA_SINGLE_VIOLATION_SHARE_CONFIGS);
		entranceConfig = (ViolationShareEntranceConfig)getIntent()
				.getSerializableExtra(EXTRA_VIOLATION_SHARE_ENTRANCE_CONFIG);
		showShareFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_violation_share;
	}

	protected boolean enableDefaultBehavior() {
		return false;
	}

	private void showShareFragment() {
		// Position 1 selects the good-driver fragment; any other value selects the mood fragment.
		if (entranceConfig.getPosition() == 1) {
			addGoodDriverFragment();
		} else {
			addChooseMoodFragment();
		}
	}

	private void addChooseMoodFragment() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("arg_violation_vehicle", vehicle);
		bundle.putSerializable("arg_violation_entrance_config", entranceConfig);
		bundle.putSerializable("arg_violation_share_infos", (Serializable) shareConfigs);

		fragmentManager.beginTransaction().replace(R.id.fl_share_fragment_container, ChooseMoodFragment.newInstance(bundle)).commit();
	}

	private void addGoodDriverFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("extra_driver_number", vehicle.getGood_driver_no());
		bundle.putInt("extra_driver_number_color", vehicle.getGood_driver_no_color());
		bundle.putSerializable("arg_violation_entrance_config", entranceConfig);

		// The fragment is added under the tag "none_violation", so the fragment manager can look
		// it up by that tag.
		fragmentManager.beginTransaction().add(R.id.fl_share_fragment_container, GoodDriverFragment.newInstance(bundle), "none_violation").commit();
	}

	public void share(ShareChannel channel, ScreenshotSource source) {

		// Names the file after the current time, in the format TimeUtils3.formatFileTimestamp
		// gives.
		String tag = TimeUtils3.formatFileTimestamp(System.currentTimeMillis());
		ScreenShotConfig config = new ScreenShotConfig(source.getShareView(), ScreenShotter.getScreenshotPath("violation_share_" + tag + ".jpg"));
		// A zero or negative delay leaves the config's own default in place.
		if (source.getDelay() > 0) {
			config.setDelay(source.getDelay());
		}

		// Cancels a capture that may still be running, so only one task delivers a callback.
		TaskUtils.cancelTask(screenShotTask);
		screenShotTask = new ScreenShotTask(this, config);
		screenShotTask.setCallback(new ScreenShotTask.ScreenShotCallback() {
			@Override
			public void onError(ScreenShotTask.SnapError error) {
				ToastUtils.makeText(ViolationShareActivity.this, "分享失败").show();
			}

			@Override
			public void onSuccess(ScreenShotConfig[] configArray) {
				// configArray is ignored; the config captured here supplies the save path.
				shareImage(config, channel, source);
			}
		});
		screenShotTask.setShowProgress(true);
		screenShotTask.execute();
	}

	private void shareImage(ScreenShotConfig config, ShareChannel channel, final ScreenshotSource source) {
		final ShareContent content = new ShareContent();
		// A null save path ends the share silently, with no toast.
		if (config.savePath == null) {
			return;
		}
		content.setImageByLocalRes(config.savePath);
		ShareUtils.shareWithLocalImage(this, content, channel, new ShareCallback() {
			@Override
			public void onStart(ShareChannel shareChannel) {
			}

			@Override
			public void onSuccess(ShareChannel shareChannel, String extra) {
				ToastUtils.makeText(ViolationShareActivity.this, "分享成功").show();
				// Only success and failure reach the source; cancel, overtime and prepared do not.
				if (source instanceof ShareResultListener) {
					((ShareResultListener)source).onShareSuccess(shareChannel);
				}
			}

			@Override
			public void onCanceled(ShareChannel shareChannel, String extra) {
				ToastUtils.makeText(ViolationShareActivity.this, "分享取消").show();
			}

			@Override
			public void onFailed(ShareChannel shareChannel, String extra) {
				ToastUtils.makeText(ViolationShareActivity.this, "分享失败").show();
				if (source instanceof ShareResultListener) {
					((ShareResultListener)source).onShareFailure(shareChannel);
				}
			}

			@Override
			public void onOvertime(ShareChannel shareChannel, String extra) {

			}

			@Override
			public void onPrepared(ShareChannel shareChannel, String extra) {
				// This message is shown for any channel that reports onPrepared.
				ToastUtils.makeText(ViolationShareActivity.this, "未安装微信或版本太低，请下载最新版微信").show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending capture so its callback does not run after the activity is gone.
		TaskUtils.cancelTask(screenShotTask);
		super.onDestroy();
	}

}

/*
 * Video ad view: each bind sets the title and tracker, then setupPlayer builds a fresh controller
 * with an AdControlView, swaps in a new state listener, sets the ad's video URL and starts
 * playback at once. The control view's click, progress and volume callbacks report numeric event
 * codes through AdReportHelper against whatever ad the satelLinkAd field holds when they fire.
 * onResume, onPause, onShareClick and onDestroy resume, pause or release the same VideoView.
 */
package cn.briletia.news.mvp.holder.ad;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.imageloader.AdReportHelper;
import app.imageloader.AdTracker;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.core.R;
import cn.briletia.martin.widget.ad.AdControlView;
import cn.briletia.news.beans.FeedAd;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

public class VideoAdHolder extends AdBaseHolder {
	private StandardVideoController videoController;
	private VideoView videoView;
	private AdControlView controlView;

	private TextView titleView;
	private TextView iconView;
	private TextView sourceView;

	private SatelLinkAd satelLinkAd;
	/**
	 * Assigned only after the base constructor has already run initViews, so this field is still
	 * null during initViews; the inherited context is set earlier.
	 */
	private Context context;
	/**
	 * Kept so the next setupPlayer call can detach it before adding a new one; without that,
	 * listeners would pile up on the reused VideoView.
	 */
	private BaseVideoView.SimpleOnStateChangeListener stateListener;

	public VideoAdHolder(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void initViews() {
		super.initViews();
		videoView = findView(R.id.player);
		iconView = findView(R.id.tv_ad_icon);
		sourceView = findView(R.id.tv_ad_text);
		titleView = findView(R.id.tv_ad_title);
		findView(R.id.ad_bar_container).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_holder_video;
	}

	@Override
	public void onResume() {
		if (videoView != null) {
			int cps = videoView.getCurrentPlayState();
			// 5: playback completed, 0: idle
			if (cps != 5 && cps != 0) {
				videoView.resume();
			}
		}
	}

	@Override
	public void bindAd(int position, FeedAd item) {
		super.bindAd(position, item);
		// A null item returns before the player is touched; an item without a SatelLinkAd nulls
		// the field and also skips player setup.
		if (item == null) {
			return;
		}
		this.satelLinkAd = item.getSatelLinkAd();
		if (satelLinkAd == null) {
			return;
		}
		AdTracker.bindView(videoView, satelLinkAd);
		titleView.setText(satelLinkAd.getTitle());

		setupPlayer();
	}

	private void setupPlayer() {
		// A new controller and control view are built on each bind, and the previous state listener
		// is replaced on the same video view.
		controlView = new AdControlView(context);
		videoController = new StandardVideoController(context);

		controlView.setTipState(View.GONE);

		if (satelLinkAd.is_show_icon() == 1) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		sourceView.setText(satelLinkAd.getAd_source_mark());
		controlView.setSkipState(View.GONE);
		controlView.setListener(new AdControlView.AdControlListener() {
			@Override
			public void onAdClick() {
				// Acts only while playing: the video pauses, the click goes to AdTracker and event
				// code 8 is reported, so a tap on a paused ad reports nothing here.
				controlView.handleClick();
				if (videoView.isPlaying()) {
					videoView.pause();
					AdTracker.handleClick(videoView);
					AdReportHelper.reportVideoProgress(satelLinkAd, 8);
				}
			}

			@Override
			public void onSkipAd(int milliseconds) {

			}
		});
		controlView.setProgressListener((duration, position) -> onProgressChanged(duration, position));
		controlView.setVolumeListener(mute -> onVolumeChanged(mute));

		if (stateListener != null) {
			videoView.removeOnStateChangeListener(stateListener);
		}
		stateListener = new BaseVideoView.SimpleOnStateChangeListener() {
			@Override
			public void onPlayStateChanged(int playState) {
				super.onPlayStateChanged(playState);
				// playback completed
				if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
					videoController.setPlayState(videoView.getCurrentPlayState());
					videoController.setPlayerState(videoView.getCurrentPlayerState());
				}
			}
		};
		videoView.addOnStateChangeListener(stateListener);

		videoController.addControlComponent(controlView);
		videoController.addDefaultControlComponent("标题", false);

		videoView.setUrl(satelLinkAd.getVideo_url());
		videoView.setVideoController(videoController);
		videoView.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.release();
	}

	@Override
	public void onPause() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}

		// onResume skips the completed state, so a finished video would otherwise stay loaded; it
		// is released here instead.
		if (videoView != null && videoView.getCurrentPlayState() == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
			videoView.release();
		}
	}

	// Reports start, quarter, half, three-quarter and end of the ad video playback.
	private void onProgressChanged(int duration, int position) {
		// Milestones use integer division and exact equality, so each fires only if a callback
		// lands on that exact position: for duration 20000 they are 5000, 10000 and 15000, and for
		// duration 10 the three-quarter mark is 6.
		if (position == 0) {
			// is_replay is set at the end mark below, so a restart from 0 after a full play
			// reports code 10 before the usual start code 0.
			if (satelLinkAd.is_replay() && videoView.getCurrentPlayState() != BaseVideoView.STATE_PLAYBACK_COMPLETED) {
				AdReportHelper.reportVideoProgress(satelLinkAd, 10);
			}

			AdReportHelper.reportVideoProgress(satelLinkAd, 0);
		} else if (position == duration / 4) {
			AdReportHelper.reportVideoProgress(satelLinkAd, 1);
		} else if (position == duration / 2) {
			AdReportHelper.reportVideoProgress(satelLinkAd, 2);
		} else if (position == duration / 4 * 3) {
			AdReportHelper.reportVideoProgress(satelLinkAd, 3);
		} else if (position != 0 && duration - position == 0) {
			satelLinkAd.set_replay(true);
			AdReportHelper.reportVideoProgress(satelLinkAd, 4);
		}
	}

	private void onVolumeChanged(boolean mute) {
		if (mute) {
			AdReportHelper.reportVideoProgress(satelLinkAd, 5);
		} else {
			AdReportHelper.reportVideoProgress(satelLinkAd, 6);
		}
	}

	@Override
	public void onShareClick() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}

		if (videoView != null && videoView.getCurrentPlayState() == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
			videoView.release();
		}
	}
}

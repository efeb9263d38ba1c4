/*
 * Article item with an inline video: initView wires a CustomVideoPlayer to a VideoPlayerHelper and
 * a fallback cover, and bind either sets up the article's video URL and duration or hides the
 * player and shows the fallback. Tapping start or entering fullscreen raises the article's view
 * count, records it with ArticleNewsManager, notifies the listener and sends a content-click
 * event. Scrolling the item out of the visible range saves its play position and releases the
 * player, while onAttach and onDetach register and unregister the helper's volume receiver.
 */
package cn.briletia.news.mvp.holder.article;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.core.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.mvp.input.PlayerEventListener;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.VideoPlayerHelper;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.video.CustomVideoPlayer;
import cn.briletia.martin.video.ShareIconListener;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsVideo;
import cn.briletia.share.ShareEntity;

import app.news.article.ArticleNewsManager;

import java.util.List;

public class ArticleVideoHolder extends ExpandTextHolder implements ShareIconListener {
	private VideoPlayerHelper videoHelper;
	private CustomVideoPlayer videoPlayer;
	private View fallbackView;
	private ArticleViewListener listener;

	ArticleVideoHolder(Context context) {
		super(context);
	}

	void setListener(ArticleViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands the adapter position and the stored play progress to the helper's startPlay, so a
	 * position saved by onScrollChanged can be played from again; does nothing without a video.
	 */
	public void saveProgress() {
		if (article != null && article.getVideo() != null) {
			videoHelper.startPlay(position, article.getPlayPositionProgress());
		}
	}

	@Override
	public void onShareClick() {
		ShareContent content = new ShareContent();
		content.setTitle(article.getShare_title())
				.setSummary(article.getShare_summary())
				.setUrl(article.getShare_url())
				.setShareImageUrl(article.getShare_image_url())
				.setType(ShareEntity.Type.WEBVIEW);
		ShareUtils.showDirectShareDialog((FragmentActivity) context, content, false, null);
		// The share dialog opens regardless, but the share event is sent only when the article has
		// a primary theme.
		if (article != null) {
			ArticleNewsTheme theme = article.getPrimary_theme();
			if (theme != null) {
				SensorsTracker.create("oldDriveShare")
						.putString(AnalyticsEventKeys.OldDriver.articleID, article.getArticle_id() + "")
						.putString(AnalyticsEventKeys.OldDriver.articleName, article.getSummary())
						.putString(AnalyticsEventKeys.OldDriver.themeID, theme.getTheme_id() + "")
						.putString(AnalyticsEventKeys.OldDriver.themeName, theme.getTheme())
						.putString(AnalyticsEventKeys.OldDriver.operationPage, getTag())
						.send();
			}
		}
	}


	@Override
	public void onStartClick() {
		incrementViewCount();
		trackContentClick();
	}

	@Override
	protected void initView() {
		super.initView();
		fallbackView = findView(R.id.iv_cover_image_fallback);
		// Clicks on the fallback cover go to this holder's onClick.
		fallbackView.setOnClickListener(this);
		videoPlayer = findView(R.id.video_player);
		videoHelper = new VideoPlayerHelper(context, videoPlayer);
		videoHelper.setupPlayer();
		videoHelper.setPlayerListener(new PlayerEventListener() {
			@Override
			public void onClickStartThumb(String url, Object... objects) {
				incrementViewCount();
				trackContentClick();
			}

			@Override
			public void onPlayError(String url, Object... objects) {
				// Reports the article id and the player's current URL as an invalid video, only
				// when the article has a video.
				if (article != null && article.getVideo() != null) {
					new ApiJob<>(ApiRequests.reportInvalidVideo(article.getArticle_id(), videoPlayer.getUrl())).execute();
				}
			}

			@Override
			public void onEnterFullscreen(String url, Object... objects) {
				// addView is called here and again inside incrementViewCount, so entering
				// fullscreen records the view with ArticleNewsManager twice.
				ArticleNewsManager.getInstance().addView(article);
				incrementViewCount();
				trackContentClick();
			}

			@Override
			public void onQuitFullscreen(String url, Object... objects) {

			}

			@Override
			public void onPrepared(String url, Object... objects) {

			}
		});
	}


	@Override
	public void onAttach() {
		super.onAttach();
		if (videoHelper != null) {
			videoHelper.registerVolumeReceiver();
		}
	}

	@Override
	public void bind(int position, ArticleNews item) {
		super.bind(position, item);

		if (item == null) {
			return;
		}

		videoPlayer.setOnClickShareIconListener(this);

		ArticleNewsVideo video = article.getVideo();
		// A missing video or URL hides every player widget and shows the fallback cover, which
		// takes the clicks instead.
		if (video != null && video.isVideoUrlExist()) {
			fallbackView.setVisibility(View.GONE);
			String videoUrl = video.getWeiche_video_url();
			videoPlayer.setUp(videoUrl, true, null, "");
			videoPlayer.setVideoTotalTime((int) item.getVideo().getVideo_duration());
		} else {
			videoPlayer.hideAllWidget();
			fallbackView.setVisibility(View.VISIBLE);
		}

		videoPlayer.setPlayPosition(position);
		videoPlayer.setMuteSmallVisibility(View.GONE);
		preloadCoverImage();
	}

	@Override
	public void onDetach() {
		if (videoHelper != null) {
			videoHelper.unregisterVolumeReceiver();
		}
	}

	/**
	 * Resuming releases the player and drops the volume receiver rather than restarting playback;
	 * onAttach registers the receiver again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (videoHelper != null) {
			videoHelper.releasePlayer();
			videoHelper.unregisterVolumeReceiver();
		}
	}

	@Override
	public void onPause() {
		videoHelper.releaseIfPlaying();
	}


	@Override
	public int getLayoutId() {
		return R.layout.article_item_video;
	}

	@Override
	public void onScrollChanged(int startRange, int endRange) {
		super.onScrollChanged(startRange, endRange);

		// getLayoutType is added as a header offset: with position 3 and an offset of 1, p is 4,
		// so a visible range of 5 to 9 counts this item as off screen.
		int headerIndex = getLayoutType();
		int p = position + headerIndex;
		// Out of the visible range: remember the progress and release the player.
		if (p < startRange || p > endRange) {
			int currentPositionWhenPlaying = (int) videoPlayer.getCurrentPositionWhenPlaying();
			// Only a video that has actually played, with a position above 0, is saved and
			// released; the cover is reloaded so the item shows a thumbnail again.
			if (article != null && currentPositionWhenPlaying > 0) {
				article.setPlayPositionProgress(currentPositionWhenPlaying);
				preloadCoverImage();
				videoHelper.releasePlayer();
			}
		}
	}

	/**
	 * Without a primary theme no event is sent; the reported content position is one-based,
	 * position + 1.
	 */
	private void trackContentClick() {
		if (article.getPrimary_theme() == null) {
			return;
		}
		SensorsTracker.create("oldDriverContentClick")
				.putString(AnalyticsEventKeys.OldDriver.articleID, article.getArticle_id() + "")
				.putString(AnalyticsEventKeys.OldDriver.articleName, article.getSummary())
				.putString(AnalyticsEventKeys.OldDriver.themeID, article.getPrimary_theme().getTheme_id() + "")
				.putString(AnalyticsEventKeys.OldDriver.themeName, article.getPrimary_theme().getTheme())
				.putString(AnalyticsEventKeys.OldDriver.contentType, article.getArticleTypeDescription())
				.putBoolean(AnalyticsEventKeys.OldDriver.isItGood, article.isGood())
				.putString(AnalyticsEventKeys.OldDriver.contentPage, getTag())
				.putNumber(AnalyticsEventKeys.Common.contentPosition, position + 1)
				.send();
	}

	/**
	 * The local count is raised before ArticleNewsManager and the listener see the article, so
	 * both get the updated value.
	 */
	private void incrementViewCount() {
		article.setView_count(article.getView_count() + 1);
		ArticleNewsManager.getInstance().addView(article);
		if (listener != null) {
			listener.onArticleViewed(article);
		}
	}


	private void preloadCoverImage() {
		// Uses the first image's small URL as the player thumbnail; a null or empty list leaves
		// the thumbnail unchanged.
		List<ArticleNewsImage> images = article.getImages();
		if (images != null && images.size() > 0) {
			videoHelper.loadThumbnail(images.get(0).getSmall_image_url());
		}
	}


	public interface ArticleViewListener {
		void onArticleViewed(ArticleNews article);
	}
}

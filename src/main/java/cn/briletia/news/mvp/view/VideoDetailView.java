/*
 * Shows one article as a video detail page. onViewInflated hides the text info, builds a
 * VideoPlayerHelper around the player and registers player callbacks. showNews then binds an
 * ArticleNews: it sets up the video URL, duration, cover and stored progress, or shows a
 * placeholder when no video URL exists. Starting playback and entering fullscreen count the
 * article as viewed and send analytics. The share icon opens a share dialog and sends a share
 * event. The article field is set only by showNews and is read by the callbacks and the share
 * handler, so anything that fires before showNews sees null.
 */
package cn.briletia.news.mvp.view;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.news.article.ArticleNewsManager;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.mvp.input.PlayerEventListener;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.VideoPlayerHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.video.CustomVideoPlayer;
import cn.briletia.martin.video.ShareIconListener;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsVideo;
import cn.briletia.share.ShareEntity;

import java.util.List;

import org.android.agoo.huawei.R;

public class VideoDetailView extends NewsDetailView implements ShareIconListener {
    /**
     * Created in onViewInflated, so showNews, onHeaderHidden and onDestroyView rely on inflation
     * having run first.
     */
    private VideoPlayerHelper playerHelper;
    private CustomVideoPlayer videoPlayer;
    /**
     * Container whose top padding setHeaderOffset grows to clear the header.
     */
    private View contentView3;
    /**
     * Shown in place of the player when the bound article has no usable video URL.
     */
    private View placeholderView;

    /**
     * Null until showNews binds an article.
     */
    private ArticleNews article;

    public VideoDetailView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_article_video_detail;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        findViewById(R.id.text_article_info).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        contentView3 = this.findViewById(R.id.layout_video_content_3);
        videoPlayer = findViewById(R.id.video_player);
        placeholderView = findViewById(R.id.view_video_detail_no_video_placeholder);
        // Stays hidden until showNews decides whether a video exists.
        placeholderView.setVisibility(View.GONE);
        // The helper wraps the player view looked up just above, so it must be built after that
        // lookup.
        playerHelper = new VideoPlayerHelper(context, videoPlayer);
        playerHelper.init();
        playerHelper.setVideoCallback(new PlayerEventListener() {
            @Override
            public void onClickStartThumb(String url, Object... objects) {
                recordArticleRead();
                trackContentClick();
                trackPlayClick();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // Reports only when a bound article has a video; the URL sent is the one the
                // player currently holds.
                if (article != null && article.getVideo() != null) {
                    new ApiJob<>(ApiRequests.reportVideoError(article.getArticle_id(), videoPlayer.getUrl())).execute();
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                // Entering fullscreen counts as a read and a content click, but sends no
                // play-click event.
                ArticleNewsManager.getInstance().addView(article);
                recordArticleRead();
                trackContentClick();
            }

            @Override
            public void onPrepared(String url, Object... objects) {

            }
        });
    }

    @Override
    public void setHeaderOffset(int headerOffset) {
        // Adds headerOffset to the existing top padding rather than replacing it, so repeated
        // calls accumulate. For example, top padding 10 with offset 56 becomes 66, and a second
        // call with 56 gives 122.
        contentView3.setPadding(contentView3.getPaddingLeft(),
                contentView3.getPaddingTop() + headerOffset,
                contentView3.getPaddingRight(),
                contentView3.getPaddingBottom());
    }

    @Override
    public void onHeaderHidden() {
        super.onHeaderHidden();
        // Playback stops once the header is hidden.
        playerHelper.releasePlayer();
    }

    @Override
    public void onShareClick() {
        // The payload is built from the article's share_* fields and sent as a WEBVIEW share.
        ShareContent content = new ShareContent();
        content.setTitle(article.getShare_title()).setSummary(article.getShare_summary())
                .setUrl(article.getShare_url()).setShareImageUrl(article.getShare_image_url())
                .setType(ShareEntity.Type.WEBVIEW);
        ShareUtils.showDirectShareDialog((FragmentActivity) context, content, false, null);
        // The share event needs both an article and a primary theme; without a theme the dialog
        // still shows but nothing is tracked.
        if (article != null) {
            ArticleNewsTheme theme = article.getPrimary_theme();
            if (theme != null) {
                SensorsTracker.create("oldDriveShare")
                        .putString(AnalyticsEventKeys.OldDriver.articleID, article.getArticle_id() + "")
                        .putString(AnalyticsEventKeys.OldDriver.articleName, article.getSummary())
                        .putString(AnalyticsEventKeys.OldDriver.themeID, theme.getTheme_id() + "")
                        .putString(AnalyticsEventKeys.OldDriver.themeName, theme.getTheme())
                        .putString(AnalyticsEventKeys.OldDriver.operationPage, "视频详情页").send();
            }
        }
    }

    private void recordArticleRead() {
        // The view is recorded through the ArticleNewsManager singleton, which is shared across
        // the app.
        ArticleNewsManager.getInstance().addView(article);
    }

    @Override
    public void showNews(ArticleNews articleNews) {
        super.showNews(articleNews);
        // Stored before the player is set up so callbacks fired from here on see this article.
        article = articleNews;
        // The helper is reset before the new article's URL is applied.
        playerHelper.reset();
        videoPlayer.setOnClickShareIconListener(this);
        ArticleNewsVideo video = articleNews.getVideo();
        // The player is set up only when the video object exists and reports an existing URL;
        // otherwise its widgets are hidden and the placeholder covers it.
        if (video != null && video.isVideoUrlExist()) {
            placeholderView.setVisibility(View.GONE);
            String videoUrl = video.getWeiche_video_url();
            videoPlayer.setUp(videoUrl, true, null, "");
            // The duration is narrowed to int for the player.
            videoPlayer.setVideoTotalTime((int) articleNews.getVideo().getVideo_duration());
        } else {
            videoPlayer.hideAllWidget();
            placeholderView.setVisibility(View.VISIBLE);
        }
        videoPlayer.setMuteSmallVisibility(View.GONE);
        loadCoverImage(articleNews);
        // Applied whether or not a video URL exists.
        playerHelper.setPlayProgress(0, articleNews.getPlayPositionProgress());
    }

    @Override
    public void onStartClick() {
        recordArticleRead();
        trackContentClick();
        trackPlayClick();
    }

    private void loadCoverImage(ArticleNews articleNews) {
        List<ArticleNewsImage> images = articleNews.getImages();
        // Uses the first image's small URL as the cover; with a null or empty image list no cover
        // is set.
        if (images != null && images.size() > 0) {
            playerHelper.setCoverImage(images.get(0).getSmall_image_url());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is destroyed after the base view has been torn down.
        playerHelper.destroy();
    }

    private void trackContentClick() {
        // Assumes a non-null article; like onShareClick, nothing is sent without a primary theme.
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
                .putString(AnalyticsEventKeys.Common.pageName, "视频详情页")
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1).send();
    }

    private void trackPlayClick() {
        // Sent on every play start regardless of primary theme, unlike trackContentClick.
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "视频详情页")
                .putString(AnalyticsEventKeys.OldDriver.clickButton, "播放和再次播放按钮").send();
    }

    @Override
    protected String getSourceTitle() {
        // Same label the analytics events above use as the page name.
        return "视频详情页";
    }
}

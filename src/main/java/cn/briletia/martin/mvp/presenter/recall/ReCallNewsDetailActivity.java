/*
 * Shows one recall news item in a web-view screen with video support. Its extras can be re-read
 * when a new intent arrives. initView binds the query and retry buttons, then loadFromIntent sets
 * the news item, the navigation flags and the share title button. A completed share sends the
 * share count plus one to the server. The query button either returns to the recall index or opens
 * the query screen.
 */
package cn.briletia.martin.mvp.presenter.recall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.request.RequestOptions;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.beans.recall.RecallNews;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

import java.io.Serializable;

/**
 * 召回新闻详情页
 */

public class ReCallNewsDetailActivity extends VideoSupportWebViewActivity {

    public static final String EXTRA_RECALL_NEWS = "extra_key_recall_news";
    public static final String EXTRA_IS_FROM_RECALL_INDEX = "extra_key_is_from_recall_index";
    public static final String EXTRA_SHOW_QUERY_BUTTON = "extra_key_show_query_button";
    private View recallButton;
    TextView shareButton;
    private View retryButton;

    RecallNews news;
    private boolean isFromRecallIndex = false;
    /**
     * The default true matches the default used for the extra in loadFromIntent.
     */
    private boolean showQueryButton = true;
    private String shareImageUrl;


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Both buttons must be found before loadFromIntent, which sets the query button's
        // visibility.
        recallButton = findViewById(R.id.tv_recall);
        recallButton.setOnClickListener(this);
        retryButton = findViewById(R.id.tv_retry);
        retryButton.setOnClickListener(this);

        loadFromIntent(getIntent());

        logEvent("1804");
    }

    private void logEvent(String logEventId) {
        ServiceLogger.getInstance(this).log(logEventId);
    }

    private void initShareButton() {
        //传入的内容有效才进行分享按钮的展示
        if (news != null && !StringUtils2.isEmpty(news.getSummary())) {
            if (shareButton == null) {
                // The share title view is inflated and added only once, under R.id.share, which
                // _onClick matches. Later calls just refresh the image URL, the count text and the
                // listener.
                View view = View.inflate(this, R.layout.view_share_title, null);
                shareButton = (TextView) addTitleView(R.id.share, view);
            }
            shareImageUrl = news.getShare_image_url();
            ShareHelper.preloadImage(this, shareImageUrl);
            // The button text is the current share count, for example "12".
            shareButton.setText(Integer.toString(news.getShare_count()));
            shareButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because of this line, a reused instance re-reads its extras; the existing share title
        // view is reused.
        loadFromIntent(intent);
    }

    private void loadFromIntent(Intent intent) {
        if (intent != null) {
            // news keeps its previous value when the extra is missing or of another type. The two
            // flags return to their defaults whenever their extras are absent.
            Serializable serializable = intent.getSerializableExtra(EXTRA_RECALL_NEWS);
            if (serializable instanceof RecallNews) {
                RecallNews recallNews = (RecallNews) serializable;
                news = recallNews;
            }
            isFromRecallIndex = intent.getBooleanExtra(EXTRA_IS_FROM_RECALL_INDEX, false);
            showQueryButton = intent.getBooleanExtra(EXTRA_SHOW_QUERY_BUTTON, true);
            recallButton.setVisibility(showQueryButton ? View.VISIBLE : View.GONE);
            initShareButton();
        }

    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                share();
                break;
            case R.id.tv_retry:
                // The inherited unsupportedText flag is cleared before the page reloads.
                unsupportedText = false;
                loadPage();
                break;
            case R.id.tv_recall:
                logEvent("1769");
                onRecallClick();
                break;
            default:
                super._onClick(v);
        }
    }

    private void onRecallClick() {
        // When opened from the recall index, finishing returns to that screen. Otherwise the query
        // screen is opened with CLEAR_TOP, which removes screens above an existing instance, and
        // asked to reset its page.
        if (isFromRecallIndex) {
            finish();
        } else {
            Intent intent = new Intent(this, VehicleReCallQueryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_key_reset_page", true);
            startActivity(intent);
        }
    }


    @Override
    protected void share() {
        // The content is built only when canShare allows it, and it uses the image URL stored by
        // initShareButton.
        if (canShare()) {
            ShareContent shareContent = new ShareContent();
            shareContent.setTitle(news.getTitle())
                    .setSummary(news.getSummary())
                    .setUrl(news.getUrl())
                    .setType(ShareEntity.Type.WEBVIEW)
                    .setShareImageUrl(shareImageUrl);
            // No share page, tag 0 and showHintAndDismiss false are passed to the base options.
            ShareHelper.share(this, shareContent, true, new ShareCallback(this, null, 0L, false));
        }
    }

    private class ShareCallback extends ShareHelper.ShareOptions {
        public ShareCallback(Context context, SharePage sharePage, long tag, boolean showHintAndDismiss) {
            super(context, sharePage, tag, showHintAndDismiss);
        }

        @Override
        public void onShareComplete(ShareChannel channel, String result) {
            super.onShareComplete(channel, result);
            // The count report is sent after the base handling completes.
            reportShare();
        }
    }

    private void reportShare() {
        // The new count is computed on the client. With a share count of 4, the request sends 5
        // and ShareCountCallback receives 5.
        int newShareCount = news.getShare_count() + 1;
        ApiJob request = new ApiJob<>(ApiRequests.updateShareCount(newShareCount, news.getNews_id()));
        RequestOptions options = request.getOptions();
        options.setDialog(new LoadingDialog(this));
        options.setShowDialog(true);
        request.setOptions(options);

        // Registered with the inherited shareResultReceiver before execution.
        shareResultReceiver.add(request);
        request.onSuccess(new ShareCountCallback(this, newShareCount)).execute();
    }


    @Override
    protected boolean isShareEnabled() {
        return false;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recall_news_detail;
    }
}

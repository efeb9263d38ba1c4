/*
 * Web page showing one recall news item, with a query button and, when the item has a summary, a
 * share button showing its share count. The intent extras, read on create and again on each new
 * intent, supply the news item, whether the page came from the recall index, and whether to show
 * the query button. A successful share posts the count plus one to the server. Only when that
 * request succeeds do the button label and the stored item take the new count. The query button
 * either finishes back to the recall index or opens VehicleReCallQueryActivity cleared to the top
 * with a page reset.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.license.view.WebContentView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.activity.web.WebPageView;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.model.beans.recall.RecallNews;

import rx.functions.Action1;

import java.io.Serializable;

public class ReCallNewsDetailActivity extends VideoSupportWebViewActivity {

    public static final String EXTRA_KEY_RECALL_NEWS = "extra_key_recall_news";
    public static final String EXTRA_KEY_IS_FROM_RECALL_INDEX = "extra_key_is_from_recall_index";
    public static final String EXTRA_KEY_SHOW_QUERY_BUTTON = "extra_key_show_query_button";

    private View mReCallQuery;
    private View mReTry;
    private TextView mShareButton;
    private RecallNews mRecallNews;
    private String mShareImgUrl;
    /**
     * Defaults to false when the intent omits the extra. mIsShowQueryButton defaults to true.
     */
    private boolean mIsFromReCallIndex = false;
    private boolean mIsShowQueryButton = true;

    @Override
    protected WebPageView getViewIns() {
        return new WebContentView(this);
    }

    @Override
    protected BaseWebPresenter getPresenter() {
        return new ReCallNewsPresenter(this);
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recall_detail_share:
                onShare();
                break;
            case R.id.error_try_again:
                // Retry pauses the web presenter first, then reloads the current page.
                mWebPresenter.onPause();
                mWebView.reload();
                break;
            case R.id.queryBtn:
                addEvent("1769");
                toReCallQueryActivity();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        // Both views must be found before initExtraData, which sets the query button's visibility.
        mReCallQuery = findViewById(R.id.queryBtn);
        mReCallQuery.setOnClickListener(this);

        mReTry = findViewById(R.id.error_try_again);
        mReTry.setOnClickListener(this);

        initExtraData(getIntent());

        addEvent("1804");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without a news extra keeps the previous mRecallNews. Missing booleans fall
        // back to their defaults.
        initExtraData(intent);
    }

    private void initExtraData(Intent intent) {
        if (intent == null) {
            return;
        }

        Serializable serializable = intent.getSerializableExtra(EXTRA_KEY_RECALL_NEWS);
        if (serializable instanceof RecallNews) {
            mRecallNews = (RecallNews) serializable;
        }

        mIsFromReCallIndex = intent.getBooleanExtra(EXTRA_KEY_IS_FROM_RECALL_INDEX, false);
        mIsShowQueryButton = intent.getBooleanExtra(EXTRA_KEY_SHOW_QUERY_BUTTON, true);

        mReCallQuery.setVisibility(mIsShowQueryButton ? View.VISIBLE : View.GONE);

        initShare();
    }

    private void initShare() {
        // Without a news item or a non-blank summary, no share button is added and mShareButton
        // stays null.
        if (mRecallNews == null || StringUtils.isBlank(mRecallNews.getSummary())) {
            return;
        }

        // Inflates the bottom bar layout, wraps it into the page and returns the share button from
        // inside it.
        mShareButton = (TextView) mViewIns.wrapViewWithId(R.id.btn_recall_detail_share,
                View.inflate(this, R.layout.view_recall_news_detail_bottom, null));
        mShareImgUrl = mRecallNews.getShare_image_url();
        // The image URL is kept in mShareImgUrl because onShare passes it on again.
        ShareUtils.prefetchShareImage(this, mShareImgUrl);

        mShareButton.setText(Integer.toString(mRecallNews.getShare_count()));
        mShareButton.setOnClickListener(this);
    }

    private void onShareSuccess() {
        // Example: a count of 12 sends 13 with the news id. On success both the label and
        // mRecallNews become 13, and on failure both stay at 12.
        final int shareCount = mRecallNews.getShare_count() + 1;
        ApiJob controller = new ApiJob<>(ApiRequests.shareRecallNews(shareCount, mRecallNews.getNews_id()));
        DialogOptions statusConfig = controller.getStatusConfig();
        statusConfig.setDialog(new LoadingDialog(this));
        statusConfig.setShowing(true);
        controller.setStatusConfig(statusConfig);

        // Uses the presenter's dialog helper, so the LoadingDialog set above is shown during the
        // request.
        mWebPresenter.getLoadingDialog().bindJob(controller);
        controller.setOnNext(new Action1<Object>() {
            @Override
            public void call(Object object) {
                mShareButton.setText(Integer.toString(shareCount));
                mRecallNews.setShare_count(shareCount);
            }
        }).execute();
    }

    protected void onShare() {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(mRecallNews.getTitle())
                .setSummary(mRecallNews.getSummary())
                .setUrl(mRecallNews.getUrl())
                .setType(ShareEntity.Type.WEBVIEW)
                .setShareImageUrl(mShareImgUrl);
        // The listener is given no page, id 0 and false for adding to the database. Its success
        // callback triggers the count update.
        ShareUtils.showDirectShareDialog(this, shareContent, true, new ShareSuccessListener(this, null, 0L, false));
    }

    private void toReCallQueryActivity() {
        // Coming from the recall index, finishing returns there instead of stacking a new query
        // page.
        if (mIsFromReCallIndex) {
            finish();
        } else {
            Intent intent = new Intent(this, VehicleReCallQueryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_key_reset_page", true);
            startActivity(intent);
        }
    }

    /**
     * Runs the base share-success handling first, then posts the new count.
     */
    private class ShareSuccessListener extends ShareUtils.ShareCallbackImpl {

        public ShareSuccessListener(Context context, SharePage page, long pageId, boolean shouldAddToDatabase) {
            super(context, page, pageId, shouldAddToDatabase);
        }

        @Override
        public void onSuccess(ShareChannel shareChannel, String detail) {
            super.onSuccess(shareChannel, detail);
            onShareSuccess();
        }
    }

    private void addEvent(String eventName) {
        LogManager.getInstance(this).logEvent(eventName);
    }
}

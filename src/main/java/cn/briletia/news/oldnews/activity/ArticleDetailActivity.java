/*
 * Shows an article in a web view, with a bottom bar for comments, favorites and sharing. The
 * article arrives in the intent in one of three forms: a full Article is shown directly, an
 * ArticleLite is reloaded by id, and an id extra is reloaded and its URL loaded into the web view.
 * A favorite toggle updates the checkbox and the page through JS at once, then sends a
 * FlaggedTask; if the task fails, both are reverted. Comments go through the CommentDialog
 * activity and an ArticleDetailTask, while the read cache's user key holds the draft until this
 * screen is destroyed. Shares from the native dialog and from the page both increase the stored
 * share count.
 */
package cn.briletia.news.oldnews.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import app.news.article.ArticleReadCache;
import app.article.cache.ArticleCache;
import app.article.holder.ArticleHolder;
import app.article.detail.ArticleDetailTask;
import app.article.web.ArticleWebActivity;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.activity.web.WebPageView;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.FlaggedTask;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.CustomDialogFragment;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.json.ArticleLite;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

import rx.functions.Action1;

public class ArticleDetailActivity extends VideoSupportWebViewActivity implements CustomDialogFragment.CustomDialogClickListener {
    private Article mArticle;
    /**
     * Holds the latest favorite request. Its flag is the state that was asked for, which lets a
     * repeated request be skipped and an opposite one be cancelled.
     */
    private FlaggedTask mFavoriteTask;
    /**
     * Holds the pending reload. While it is not done, reloadArticleByID returns without starting
     * another one.
     */
    private ApiJob<Article> mQueryArticleJob;
    /**
     * Set from the ArticleLite extra or the id extra. Reloads are skipped while it is zero or
     * below.
     */
    private long mArticleId;
    /**
     * True from the start of a reload until it succeeds or fails. During that time markAsFavorite
     * refuses to act and puts the checkbox back.
     */
    private boolean mIsRefreshingData = false;
    private TextView mComment;
    private TextView mCommentCount;
    private TextView mShareButton;
    private CheckBox mFavouriteCb;
    private View mFavouriteCbMirror; //just for favourite animation
    private View mCommentContainer;
    private View mReTry;
    // article channel, sent along with the article detail request
    private String mChannel;
    private String mShareImgUrl; //url of image which is using when share article

    private ArticleCache mArticleRepo; //article repo for caching

    /**
     * Holds the last anonymity choice returned by the comment dialog, which is passed back in the
     * next time the dialog opens.
     */
    private boolean mIsAnonymity; //匿名

    private static final int OIL_COMMENT_REQUEST_CODE = 10;
    private static final int ARTICLE_COMMENT_LIST_REQUEST_CODE = 11;

    /**
     * Request code for the login screen, which opens when a logged-out user taps favorite.
     */
    private static int REQUEST_LOGIN = 100;

    public static final String EXTRA_ARTICLE = "extra_article";
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_CHANNEL = "extra_channel";


    /**
     * Adds the load jobs of both caches to the parent's initial job set, creating a new set when
     * the parent returns null.
     */
    @Override
    public JobSet _onBuildInitJobSet() {
        JobSet jobSet = super._onBuildInitJobSet();
        return (jobSet == null ? JobSet.create() : jobSet).add(ArticleCache.getInstance().getLoadJob())
                .add(ArticleReadCache.getInstance().getLoadJob());
    }

    /**
     * The base activity works with this page view and with the presenter below. The presenter
     * casts its activity back to this class.
     */
    @Override
    protected WebPageView getViewIns() {
        return new ArticleWebActivity(this);
    }

    @Override
    protected BaseWebPresenter getPresenter() {
        return new ArticleDetailPresenter(this);
    }

    /**
     * Binds the bottom-bar views and their click handlers. The share button is not created here;
     * initShare creates it lazily.
     */
    @Override
    public void _onCreate(Bundle bundle) {
        super._onCreate(bundle);
        registerScreenShotObserver();

        LogManager.getInstance(this).logEvent("1265");

        mComment = findViewById(R.id.comment);
        mComment.setOnClickListener(this);

        mFavouriteCb = findViewById(R.id.favour);
        mFavouriteCb.setOnClickListener(this);
        mFavouriteCbMirror = findViewById(R.id.favour_mirror);

        mCommentCount = findViewById(R.id.comment_count);
        mCommentCount.setOnClickListener(this);

        mCommentContainer = findViewById(R.id.article_bottom_bar);

        mArticleRepo = ArticleCache.getInstance();

        mReTry = findViewById(R.id.base_web_retry_view);
        mReTry.setOnClickListener(this);
    }

    /**
     * A full Article is shown as it is. An ArticleLite yields a partial article whose details are
     * reloaded without reloading the page. If an id extra above zero is also present, its reload
     * returns early while the ArticleLite job is not done.
     */
    @Override
    public void _onCreateAndInitialized(List<Result> lastJobsResult) {
        super._onCreateAndInitialized(lastJobsResult);
        Serializable serializable = getIntent().getSerializableExtra(EXTRA_ARTICLE);
        mChannel = getIntent().getStringExtra(EXTRA_CHANNEL);

        if (serializable instanceof Article) {
            mArticle = (Article) serializable;
        } else if (serializable instanceof ArticleLite) {
            ArticleLite articleLite = (ArticleLite) serializable;
            mArticle = articleLite.getArticle();
            // incomplete article: keep its id and reload the details
            mArticleId = mArticle.getArticle_id();
            reloadArticleByID(false);
        }

        long articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, -1);
        if (articleId > 0) {
            mArticleId = articleId;
            reloadArticleByID(true);
        }
        // With only an id known, mArticle is still null, so this returns at once and the reload's
        // success draws the bar later.
        initContent();
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.favour:
                // The checkbox has already toggled by the time this runs, so its checked state is
                // the state the user asked for.
                boolean isFavorite = mFavouriteCb.isChecked();
                if (isFavorite) {
                    LogManager.getInstance(this).logEvent("1252");
                    AnalyticsHelper.addEvent(this , "ARTICLE_DETAIL_FAVORITE");
                }
                markAsFavorite(isFavorite);
                break;
            case R.id.article_click_blocker:
                // clicks on this view are ignored
                break;
            case R.id.comment_count:
                if (mArticle != null) {
                    LogManager.getInstance(this).logEvent("1254");
                    AnalyticsHelper.addEvent(this , "ARTICLE_DETAIL_COMMENT_LIST");
                    Intent intent = new Intent();
                    intent.setClass(this, ArticleCommentActivity.class);
                    intent.putExtra(EXTRA_ARTICLE_ID, mArticle.getArticle_id());
                    startActivityForResult(intent, ARTICLE_COMMENT_LIST_REQUEST_CODE);
                }
                break;
            case R.id.share_btn:
                LogManager.getInstance(this).logEvent("1249");
                AnalyticsHelper.addEvent(this , "LIFE_ARTICLE_SHARE");
                mWebPresenter.share();
                break;
            case R.id.comment:
                LogManager.getInstance(this).logEvent("1253");
                AnalyticsHelper.addEvent(this ,"ARTICLE_DETAIL_MAKE_COMMENT");
                showCommentDialog();
                break;
            case R.id.base_web_retry_view:
                mWebPresenter.onPause();
                handleErrorPageClick();
                break;
            default:
                super._onClick(v);

        }
    }

    /**
     * Opens the comment dialog with the saved draft and the last anonymity choice. Its result is
     * handled in onActivityResult under OIL_COMMENT_REQUEST_CODE.
     */
    private void showCommentDialog() {
        if (mArticle == null) {
            return;
        }

        String articleComment = ArticleReadCache.getInstance().getUserKey();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", articleComment);
        intent.putExtra("extra_comment_anonymity", mIsAnonymity);

        startActivityForResult(intent, OIL_COMMENT_REQUEST_CODE);
    }

    private void initContent() {
        if (mArticle == null) {
            return;
        }
        initComment();
        initShare();
        initFavourite();
        // The whole bottom bar hides only when comments and favorites are both forbidden.
        if (mArticle.isForbid_comment() && mArticle.isForbid_favorite()) {
            mCommentContainer.setVisibility(View.GONE);
        } else {
            mCommentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initComment() {
        if (mArticle == null) {
            return;
        }
        mComment.setVisibility(mArticle.isForbid_comment() ? View.GONE : View.VISIBLE);
        mCommentCount.setVisibility(mArticle.isForbid_comment() ? View.GONE : View.VISIBLE);
        if (mArticle.isForbid_comment()) {
            return;
        }
        int comment_count = mArticle.getComment_count();
        // Counts above 99 are capped, for example 150 shows "99+" and 42 shows "42".
        String commentCountText = comment_count > 99 ? "99+" : "" + comment_count;
        mCommentCount.setText(commentCountText);

        // A saved draft is shown in the entry field with a draft prefix; otherwise the placeholder
        // text is shown.
        String articleComment = ArticleReadCache.getInstance().getUserKey();
        if (!StringUtils.isEmpty(articleComment)) {
            mComment.setText("[草稿]" + articleComment);
        } else {
            mComment.setText("想说点什么");
        }
    }


    private void initFavourite() {
        if (mArticle == null) {
            return;
        }
        mFavouriteCb.setVisibility(mArticle.isForbid_favorite() ? View.GONE : View.VISIBLE);
        // The mirror used for the favorite animation stays in the layout but invisible, unless
        // favoriting is forbidden.
        mFavouriteCbMirror.setVisibility(mArticle.isForbid_favorite() ? View.GONE : View.INVISIBLE);
        mFavouriteCb.setChecked(mArticle.isFavorite());
    }

    private void initShare() {
        if (mArticle == null) {
            return;
        }
        // The button is created once, under the share_btn id and with this activity as its
        // listener, so its clicks reach the share_btn case of _onClick. Later calls only refresh
        // its text and visibility.
        if (mShareButton == null) {
            mShareButton = (TextView) mViewIns.wrapViewWithId(R.id.share_btn, View.inflate(this, R.layout.widget_share_button, null));
            mShareButton.setVisibility(View.GONE);
        }
        String shareUrl = mArticle.getShare_url();

        // The share image prefers the article's first image and falls back to image_url when that
        // is empty. It is prefetched ahead of sharing.
        mShareImgUrl = StringUtils.isEmpty(mArticle.getFirstImageUrl()) ? mArticle.getImage_url() : mArticle.getFirstImageUrl();
        ShareUtils.prefetchShareImage(this, mShareImgUrl);
        mShareButton.setText(Integer.toString(mArticle.getShare_count()));
        // The button is hidden when the article has no share URL.
        mShareButton.setVisibility(StringUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
        mShareButton.setOnClickListener(this);
    }

    /**
     * Reached through the presenter's share(). Builds the share content from the article, with its
     * id as the token, and ShareListener counts a successful share.
     */
    protected void onShare() {
        ShareContent shareContent = new ShareContent(SharePage.SHARE_ARTICLE_DETAIL, 0L);
        shareContent.setTitle(mArticle.getTitle())
                .setSummary(mArticle.getSummary())
                .setUrl(mArticle.getShare_url())
                .setType(ShareEntity.Type.WEBVIEW)
                .setShareImageUrl(mShareImgUrl);
        shareContent.setToken(mArticle.getArticle_id() + "");
        SharePage p = shareContent.getPage();
        long pageId = shareContent.getPageId();
        ShareUtils.showDirectShareDialog(this, shareContent, true, new ShareListener(this, p, pageId));
    }

    /**
     * Logs an event on each screenshot while the callback is registered; _onDestroy unregisters
     * it.
     */
    private void registerScreenShotObserver() {
        ScreenshotObserver.registerCallback(ArticleDetailActivity.class.getName(),
                new ScreenshotObserver.ScreenshotListener() {

                    @Override
                    public void onScreenshot() {
                        LogManager.getInstance(AppContext.getContext()).logEvent("1189");
                    }
                });
    }

    /**
     * Applies the change to the checkbox and page first, then sends it to the server; if the
     * request fails, both are reverted.
     */
    public void markAsFavorite(boolean favorite) {
        // During a reload, or before any article has arrived, the click is undone by setting the
        // checkbox back to its state before the click.
        if (mIsRefreshingData || mArticle == null) {
            ToastUtils.makeText(this, "界面正在刷新中，请稍后重试").show();
            mFavouriteCb.setChecked(!favorite);
            return;
        }
        // For a logged-out user the box stays unchecked, but the wish is stored on the article.
        // After login, onActivityResult replays it through markAsFavorite(mArticle.isFavorite()).
        if (!AccountManager.getInstance().isLoggedIn()) {
            mFavouriteCb.setChecked(false);
            mArticle.setFavorite(favorite);
            toLogin();
            return;
        }

        handleFavoriteState(favorite);
        onJsFavorite(favorite);
        // the previous task is still running
        if (!TaskUtils.isTaskDone(mFavoriteTask)) {
            // the running task already requests the same state
            if (mFavoriteTask.getFlag() == favorite) {
                return;
            }
            // An opposite pending request is cancelled so only the latest choice is sent. For
            // example, checking then quickly unchecking finds a running task with flag true,
            // cancels it, and starts one with false.
            TaskUtils.cancelTask(mFavoriteTask);
        }
        mFavoriteTask = new FlaggedTask(this, mArticle.getArticle_id(), favorite);
        mFavoriteTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object data) {
                // On success the cache's favorite list follows the new state, the history entry is
                // updated, and an ArticleHolder event is posted.
                if (favorite) {
                    ToastUtils.makeText(ArticleDetailActivity.this, "收藏成功").show();
                    mArticleRepo.addFavorite(mArticle);
                } else {
                    ToastUtils.makeText(ArticleDetailActivity.this, "取消收藏").show();
                    mArticleRepo.removeFavorite(mArticle);
                }
                ArticleCache.getInstance().addHistory(mArticle);
                updateArticlePrePage(mArticle);
            }

            @Override
            public void onFailure(BaseTask task, Object data) {
                // On failure the page and checkbox return to the previous state, and the opposite
                // animation plays.
                onJsFavorite(!favorite);
                handleFavoriteState(!favorite);
            }
        });
        mFavoriteTask.execute();
    }

    private void handleFavoriteState(boolean isFavorite) {
        mArticle.setFavorite(isFavorite);
        mFavouriteCb.setChecked(isFavorite);
        startFavoriteAnimation(isFavorite);
    }

    private void startFavoriteAnimation(boolean favorite) {
        int animRes = favorite ? R.anim.article_favour : R.anim.article_unfavour;
        Animation delFavAnim = AnimationUtils.loadAnimation(this, animRes);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFavouriteCbMirror.getLayoutParams();
        // The mirror's bottom margin is computed only while it is not yet positive, as the bar
        // height minus the checkbox bottom. For example, a 120 px bar with the checkbox bottom at
        // 100 px gives 20 px.
        if (params.bottomMargin <= 0) {
            params.bottomMargin = mCommentContainer.getHeight() - mFavouriteCb.getBottom();
            mFavouriteCbMirror.requestLayout();
        }
        mFavouriteCbMirror.startAnimation(delFavAnim);
    }

    /**
     * Used for both native and page shares. Records the share in the cache and raises the shown
     * and stored count by one (7 becomes 8), then posts the updated article.
     */
    private void onArticleShareSuccess() {
        ArticleCache.getInstance().recordShare(mArticle.getArticle_id());
        int shareCount = mArticle.getShare_count() + 1;
        mShareButton.setText(Integer.toString(shareCount));
        mArticle.setShare_count(shareCount);
        updateArticlePrePage(mArticle);
    }

    /**
     * Posts the article on the default EventBus inside an ArticleHolder, so subscribers can pick
     * up its new counts and favorite state.
     */
    private void updateArticlePrePage(Article article) {
        EventBus.getDefault().post(new ArticleHolder(article));
    }

    private void toLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        overridePendingTransition(R.anim.activity_slide_in_from_bottom, 0);
    }

    private class ShareListener extends ShareUtils.ShareCallbackImpl {

        public ShareListener(Context activity, SharePage page, long pageId) {
            super(activity, page, pageId, false);
        }

        @Override

        public void onSuccess(ShareChannel channel, String token) {
            super.onSuccess(channel, token);
            if (channel == ShareChannel.WEIXIN) {
                LogManager.getInstance(ArticleDetailActivity.this).logEvent("1266");
            } else if (channel == ShareChannel.FRIEND_CIRCLE) {
                LogManager.getInstance(ArticleDetailActivity.this).logEvent("1268");
            }
            onArticleShareSuccess();
            // Sets this screen's result to OK, as a posted comment also does.
            setResult(RESULT_OK);
        }
    }

    /**
     * Fetches the article by mArticleId and mChannel. On success it replaces mArticle and redraws
     * the bar, and loads the article URL only when needLoadWebView is set. A null article leaves
     * everything unchanged except the refresh flag.
     */
    private void reloadArticleByID(final boolean needLoadWebView) {
        if (!TaskUtils.isJobDone(mQueryArticleJob) || mArticleId <= 0) {
            return;
        }
        mIsRefreshingData = true;
        mQueryArticleJob = new ApiJob<Article>(ApiRequests.getArticle(mArticleId, mChannel))
                .setOnSuccess(new Action1<Article>() {
                    @Override
                    public void call(Article article) {
                        mIsRefreshingData = false;
                        if (article == null) {
                            return;
                        }
                        mArticle = article;
                        if (needLoadWebView) {
                            mWebPresenter.loadUrl(article.getUrl());
                        }
                        initContent();
                    }
                }).setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mIsRefreshingData = false;
                        // If the fetch fails while no article is known yet, the presenter shows
                        // its content view.
                        if (mArticle == null) {
                            mWebPresenter.showContent();
                        }
                    }
                });
        // Only a reload that loads the page turns on status display on the presenter's dialog.
        // Every reload attaches the loading dialog.
        if (needLoadWebView) {
            mQueryArticleJob.getStatusConfig().setShowing(true).setDialog(mWebPresenter.getShareDialog());
        }
        mWebPresenter.getLoadingDialog().attach(mQueryArticleJob);
        mQueryArticleJob.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login, the deferred favorite wish stored on the article is replayed. If the user
        // is still logged out, the page and checkbox are reset to not favorited.
        if (requestCode == REQUEST_LOGIN) {
            if (AccountManager.getInstance().isLoggedIn()) {
                markAsFavorite(mArticle.isFavorite());
            } else {
                onJsFavorite(false);
                handleFavoriteState(false);
            }
        }
        // The dialog returns its text and anonymity flag. OK posts the comment; cancel keeps the
        // text as the draft and redraws the entry field.
        if (requestCode == OIL_COMMENT_REQUEST_CODE) {
            String articleComment = data.getStringExtra("extra_comment_content");
            mIsAnonymity = data.getBooleanExtra("extra_comment_anonymity", false);
            if (resultCode == RESULT_OK) {
                addArticleComment(articleComment, mIsAnonymity);
            } else if (resultCode == RESULT_CANCELED) {
                ArticleReadCache.getInstance().setUserKey(articleComment);
                initComment();
            }
        }

        // The comment list reports how many comments were added, and the count grows by that
        // amount (12 plus 3 gives 15). The page is told to refresh its comments even when no data
        // came back.
        if (requestCode == ARTICLE_COMMENT_LIST_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                int count = data.getIntExtra("extra_new_comment_count", 0);
                mArticle.setComment_count(mArticle.getComment_count() + count);
                initComment();
                updateArticlePrePage(mArticle);
            }
            onJsCommentsCommitSuccess();
        }
    }

    /**
     * Posts the comment. The base callback shows the toast and handles the draft and caches; this
     * subclass then refreshes the screen.
     */
    private void addArticleComment(String articleComment, boolean anonymity) {
        final ArticleDetailTask commentTask = new ArticleDetailTask(this, anonymity, articleComment, mArticle.getArticle_id());
        commentTask.setListener(new ArticleCommentCallback(this, articleComment) {

            @Override
            public void onSuccess(BaseTask task, Object data) {
                super.onSuccess(task, data);
                // Takes the article returned by the task, if there is one, then opens the comment
                // list with its id.
                if (commentTask.getArticle() != null) {
                    mArticle = commentTask.getArticle();
                }
                initComment();
                Intent intent = new Intent();
                intent.setClass(ArticleDetailActivity.this, ArticleCommentActivity.class);
                intent.putExtra(EXTRA_ARTICLE_ID, mArticle.getArticle_id());
                startActivityForResult(intent, ARTICLE_COMMENT_LIST_REQUEST_CODE);
                onJsCommentsCommitSuccess();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(BaseTask task, Object data) {
                // The base failure handler has just stored the text as the draft, so initComment
                // shows it with the draft prefix.
                super.onFailure(task, data);
                initComment();
            }
        });
        commentTask.execute();
    }

    /**
     * With no article loaded, a retry fetches it and loads its page; otherwise the base retry
     * runs.
     */
    @Override
    protected void handleErrorPageClick() {
        if (mArticle == null) {
            reloadArticleByID(true);
        } else {
            super.handleErrorPageClick();
        }
    }

    /**
     * The page receives "1" when the article is favorited, and an empty argument otherwise.
     */
    protected void onJsFavorite(boolean isFavorite) {
        invokeJs("__invokeWebFavorite", isFavorite ? "1" : "");
    }

    protected void onJsCommentsCommitSuccess() {
        // 评论发出后通知页面刷新评论
        invokeJs("__invokeCommentsCommitSuccess");
    }

    /**
     * Called by the presenter's web client after a share started from the page, and counted like a
     * native share.
     */
    @Override
    protected void onJsShareSuccess(String callBack, ShareChannel shareChannel, String result) {
        super.onJsShareSuccess(callBack, shareChannel, result);
        //TODO：要根据结果判断是否分享成功了
        onArticleShareSuccess();
    }

    /**
     * Drops the draft when the screen closes, unregisters the screenshot callback, and asks the
     * cache to upload its pending changes.
     */
    @Override
    public void _onDestroy() {
        super._onDestroy();
        ArticleReadCache.getInstance().clearUserKey();
        ScreenshotObserver.unregisterCallback(getComponentName().getClassName());
        ArticleCache.getInstance().uploadUpdates(this);
    }

    /**
     * Redraws the comment entry on each return, so it reflects the current draft and count.
     */
    @Override
    public void _onResume() {
        super._onResume();
        initComment();
    }
}

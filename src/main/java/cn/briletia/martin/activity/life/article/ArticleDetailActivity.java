/*
 * Shows one article in a web view, with a share button in the title and a bottom bar for comments
 * and favorites. The article comes from the intent as a full Article or an ArticleLite, and a
 * positive id makes requestArticle fetch it from the server. Each successful fetch replaces the
 * shared `article` field, refreshes the views, posts an ArticleChangedEvent and loads the
 * formatted HTML. Favorite taps update the screen at once, then run an ArticleFavoriteTask that
 * rolls the screen back and offers a retry on failure. Logged-out users go to LoginActivity first,
 * and onActivityResult resumes the favorite choice or the comment returned by CommentDialog.
 */
package cn.briletia.martin.activity.life.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.request.SimpleRequestCallback;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.login.LoginActivity;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.beans.life.article.ArticleLite;
import cn.briletia.martin.model.event.article.ArticleChangedEvent;
import cn.briletia.martin.model.repo.ArticleRepository;
import cn.briletia.martin.model.repo.CommentRepository;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.core.ArticleCommentTask;
import cn.briletia.martin.task.core.ArticleFavoriteTask;
import cn.briletia.martin.task.core.AsyncCallback;
import cn.briletia.martin.util.AbstractCallbackRunnable;
import cn.briletia.martin.util.ArticleUtils;
import cn.briletia.martin.util.CallbackRegistry;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.dialog.DialogListener;
import cn.briletia.martin.widget.dialog.DialogUtils;
import cn.briletia.martin.widget.listener.PageListener;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 文章详情页
 */
public class ArticleDetailActivity extends VideoSupportWebViewActivity implements PageListener {

    /**
     * Intent extra keys. EXTRA_ARTICLE may hold an Article or an ArticleLite, and only a positive
     * EXTRA_ARTICLE_ID starts a fetch that shows progress.
     */
    public static final String EXTRA_ARTICLE_ID = "extra_article_id",
            EXTRA_CHANNEL = "extra_channel",
            EXTRA_ARTICLE = "extra_article";
    /**
     * Request codes that pick the branch taken in onActivityResult; REQUEST_LOGIN uses a separate
     * value, 100.
     */
    private static final int REQUEST_COMMENT = 10, REQUEST_COMMENT_LIST = 11;
    private static int REQUEST_LOGIN = 100;

    /**
     * The article on screen. It is null until the intent or a fetch supplies one, and most update
     * methods do nothing while it is null.
     */
    Article article;
    private View bottomBar;
    private TextView commentView;
    private CheckBox favoriteCheckBox;
    private TextView commentCountView;
    private View favoriteMirrorView;
    private TextView shareView;
    ArticleRepository articleRepository;
    private ArticleFavoriteTask favoriteTask;
    /**
     * Id sent to the server by requestArticle; a fetch starts only when it is above zero.
     */
    private long articleId;
    /**
     * Last anonymity choice returned by the comment dialog, passed back in when the dialog is
     * opened again.
     */
    private boolean commentAnonymity;
    /**
     * The fetch in flight. requestArticle starts a new one only when TaskUtil.isIdle says this one
     * is idle, so fetches do not overlap.
     */
    private ApiJob<Article> articleRequest;
    private String shareImageUrl;
    private String channel;
    private View retryView;
    /**
     * True from the start of a fetch until its onFinish; setFavorite refuses toggles while it is
     * set.
     */
    boolean refreshing = false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Registers the page-tag callback under this class name; onPageDestroy unregisters it.
        registerPageTracker();
        ServiceLogger.getInstance(acceptableText).log("1265");
        commentView = (TextView) findViewById(R.id.tv_comment);
        commentView.setOnClickListener(this);
        favoriteCheckBox = (CheckBox) findViewById(R.id.btn_favorite);
        favoriteCheckBox.setOnClickListener(this);
        favoriteMirrorView = findViewById(R.id.btn_favorite_mirror);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        commentCountView.setOnClickListener(this);
        bottomBar = findViewById(R.id.ll_bottom);
        articleRepository = ArticleRepository.getInstance();
        retryView = findViewById(R.id.tv_retry);
        retryView.setOnClickListener(this);
    }

    @Override
    public cn.briletia.common.rx.Observable bindRx() {
        // The parent's observable is extended when there is one; otherwise a new one is created,
        // so the article and comment loaders are always added.
        cn.briletia.common.rx.Observable observable = super.bindRx();
        if (observable == null) {
            observable = cn.briletia.common.rx.Observable.create();
        }
        return observable
                .with(ArticleRepository.getInstance().getLoader())
                .with(CommentRepository.getInstance().getLoader());
    }

    /**
     * Resolves the article in order: a full Article is shown as is, while an ArticleLite gives a
     * partial article plus a silent fetch. A positive id extra then starts a fetch with progress.
     * For example, an ArticleLite with id 42 plus EXTRA_ARTICLE_ID 42 starts the silent fetch
     * first, and the second requestArticle call is skipped while that request is not idle.
     */
    @Override
    public void onDataLoaded(List<Result> unreadLoginResult) {
        super.onDataLoaded(unreadLoginResult);
        Serializable articleObj = getIntent().getSerializableExtra(EXTRA_ARTICLE);
        channel = getIntent().getStringExtra(EXTRA_CHANNEL);
        if (articleObj instanceof Article) {
            article = (Article) articleObj;
        } else if (articleObj instanceof ArticleLite) {
            article = ((ArticleLite) articleObj).getArticle();
            articleId = article.getArticle_id();
            requestArticle(false);
        }
        // -1 marks a missing extra; only ids above zero override articleId.
        long idFromIntent = getIntent().getLongExtra(EXTRA_ARTICLE_ID, -1);
        if (idFromIntent > 0) {
            articleId = idFromIntent;
            requestArticle(true);
        }
        // If only an id was given, `article` is still null here, so the views stay untouched until
        // onSuccess calls refreshViews again.
        refreshViews();
    }

    final void refreshViews() {
        if (article != null) {
            updateCommentViews();
            updateShareButton();
            updateFavoriteState();
            // The bottom bar is hidden only when both commenting and favoriting are forbidden; if
            // either is allowed, it stays visible.
            if (article.isForbid_comment() && article.isForbid_favorite()) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();
        // The cache is turned off and the cache mode is LOAD_NO_CACHE, so each load of the page
        // goes to the network instead of a stored copy.
        handler.getSettings().setAppCacheEnabled(false);
        handler.getSettings().setAllowFileAccess(true);
        handler.getSettings().setDomStorageEnabled(true);
        handler.getSettings().setDatabaseEnabled(true);
        handler.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void reload() {
        // With no article yet, a reload means fetching the data again with progress; once an
        // article exists, the parent reloads the web view.
        if (article == null) {
            requestArticle(true);
        } else {
            super.reload();
        }
    }

    /**
     * `notify` decides whether the fetch shows a cancelable progress view. The initial load from
     * an ArticleLite passes false, so it runs without one.
     */
    private void requestArticle(boolean notify) {
        // Skips the call when an earlier request is not idle or the id is not positive.
        if (TaskUtil.isIdle(articleRequest) && articleId > 0) {
            refreshing = true;
            articleRequest = new ApiJob<Article>(ApiRequests.articleDetail(articleId, channel))
                    .setCallback(new SimpleRequestCallback<Article>() {
                        @Override
                        public void onStart() {
                            if (notify) showProgress("");
                        }

                        @Override
                        public void onFinish() {
                            refreshing = false;
                            if (notify) closeProgress();
                        }

                        @Override
                        public void onSuccess(Article data) {
                            hideError();
                            article = data;
                            // A successful response with a null body is handled like a failure,
                            // with an empty message.
                            if (data != null) {
                                refreshViews();
                                postArticleEvent(article);
                                // The article body is formatted by ArticleUtils and loaded as an
                                // HTML string with a null base URL.
                                webView.loadDataWithBaseURL(null, ArticleUtils.formatContent(article), "text/html", "UTF-8", null);
                            } else {
                                dealError("");
                            }
                        }
                    })
                    .setFailCallback(new SimpleRequestCallback<Article>() {
                        @Override
                        public void onFail(String msg) {
                            dealError(msg);
                        }

                        @Override
                        public void onFailWithToastIgnored(String msg) {
                            dealError(msg);
                        }
                    });
            if (notify) {
                // Only visible fetches attach a progress view, and the user can cancel it.
                articleRequest.progress().setCancelable(true).attach(progressContainer);
            }
            shareResultReceiver.add(articleRequest);
            articleRequest.execute();
        }
    }

    private void updateFavoriteState() {
        if (article != null) {
            // The mirror view is INVISIBLE rather than GONE when favorites are allowed, so it
            // keeps its layout space for playFavoriteAnimation; both views are GONE when favorites
            // are forbidden.
            favoriteCheckBox.setVisibility(article.isForbid_favorite() ? View.GONE : View.VISIBLE);
            favoriteMirrorView.setVisibility(article.isForbid_favorite() ? View.GONE : View.INVISIBLE);
            favoriteCheckBox.setChecked(article.isFavorite());
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Refreshes the count and the draft text each time the page resumes.
        updateCommentViews();
    }

    private void updateShareButton() {
        if (article != null) {
            // The share view is added to the title once, hidden until a share URL is known.
            if (shareView == null) {
                shareView = (TextView) addTitleView(R.id.share, View.inflate(this, R.layout.view_share_title, null));
                shareView.setVisibility(View.GONE);
            }
            // Prefers the first image URL and falls back to image_url when that is empty; the
            // image is preloaded for later sharing.
            shareImageUrl = StringUtils.isEmpty(article.getFirstImageUrl()) ? article.getImage_url() : article.getFirstImageUrl();
            ShareHelper.preloadShareImage(this, shareImageUrl);
            shareView.setText(Integer.toString(article.getShare_count()));
            String url = article.getShare_url();
            // The share button shows only when the article has a non-empty share URL.
            shareView.setVisibility(StringUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
            shareView.setOnClickListener(this);
        }
    }

    final void updateCommentViews() {
        if (article != null) {
            commentView.setVisibility(article.isForbid_comment() ? View.GONE : View.VISIBLE);
            commentCountView.setVisibility(article.isForbid_comment() ? View.GONE : View.VISIBLE);
            if (!article.isForbid_comment()) {
                int count = article.getComment_count();
                // Counts above 99 are capped for display: 150 shows "99+", 42 shows "42".
                String text = count > 99 ? "99+" : count + "";
                commentCountView.setText(text);
                String draft = CommentRepository.getInstance().getDraft();
                if (!StringUtils.isEmpty(draft)) {
                    // A saved draft is shown with a "[草稿]" prefix; otherwise the placeholder
                    // prompt is shown.
                    commentView.setText("[草稿]" + draft);
                } else {
                    commentView.setText("想说点什么");
                }
            }
        }
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                ServiceLogger.getInstance(this).log("1249");
                EventTracker.track(this, "LIFE_ARTICLE_SHARE");
                shareArticle();
                break;
            case R.id.tv_comment:
                ServiceLogger.getInstance(this).log("1253");
                EventTracker.track(this, "ARTICLE_DETAIL_MAKE_COMMENT");
                openCommentDialog();
                break;
            case R.id.tv_comment_count:
                if (article != null) {
                    ServiceLogger.getInstance(this).log("1254");
                    EventTracker.track(this, "ARTICLE_DETAIL_COMMENT_LIST");
                    Intent intent = new Intent();
                    intent.setClass(this, ArticleCommentActivity.class);
                    intent.putExtra(EXTRA_ARTICLE_ID, article.getArticle_id());
                    startActivityForResult(intent, REQUEST_COMMENT_LIST);
                }
                break;
            case R.id.error_page:
                break;
            case R.id.tv_retry:
                // Clears unsupportedText before reloading, then follows the same path as reload().
                unsupportedText = false;
                reload();
                break;
            case R.id.btn_favorite:
                // The checkbox has already toggled itself when the click arrives, so isChecked is
                // the state the user is asking for.
                boolean isChecked = favoriteCheckBox.isChecked();
                if (isChecked) {
                    ServiceLogger.getInstance(acceptableText).log("1252");
                    EventTracker.track(acceptableText, "ARTICLE_DETAIL_FAVORITE");
                }
                setFavorite(isChecked);
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    protected void shareArticle() {
        // Shares only when isReady() returns true; the image URL is the one chosen in
        // updateShareButton.
        if (isReady()) {
            ShareContent shareContent = new ShareContent(SharePage.SHARE_ARTICLE_DETAIL, 0);
            shareContent.setTitle(article.getTitle())
                    .setSummary(article.getSummary())
                    .setUrl(article.getShare_url())
                    .setType(ShareEntity.Type.WEBVIEW)
                    .setShareImageUrl(shareImageUrl);
            // The token is the article id written as a string.
            shareContent.setToken(article.getArticle_id() + "");
            SharePage page = shareContent.getPage();
            long pageId = shareContent.getPageId();
            ShareHelper.share(this, shareContent, true, new ShareCallback(this, page, pageId));
        }
    }

    @Override
    protected void onShareComplete(String shareId, ShareChannel channel, String result) {
        super.onShareComplete(shareId, channel, result);
        updateShareCount();
    }

    /**
     * Counts one share in the repository and on screen, e.g. a count of 7 becomes 8, then posts
     * the changed article.
     */
    private void updateShareCount() {
        ArticleRepository.getInstance().addShareCount(article.getArticle_id());
        int newCount = article.getShare_count() + 1;
        shareView.setText(Integer.toString(newCount));
        article.setShare_count(newCount);
        postArticleEvent(article);
    }

    /**
     * Updates the screen first, then sends the change to the server. Logged-out users are sent to
     * login with the wanted state kept in the article.
     */
    public void setFavorite(boolean favorite) {
        if (refreshing || article == null) {
            ToastUtils.make(this, "界面正在刷新中，请稍后重试").show();
            // The click already toggled the checkbox, so setting it to !favorite puts it back as
            // it was.
            favoriteCheckBox.setChecked(!favorite);
            return;
        }
        if (!UserRepository.getInstance().isLoggedIn()) {
            favoriteCheckBox.setChecked(false);
            // The requested state is stored in the article while the checkbox shows unchecked;
            // onActivityResult reads it back after login.
            article.setFavorite(favorite);
            gotoLogin();
        } else {
            applyFavorite(favorite);
            showBubble(favorite);
            // If a task is still running for the same state, the screen update is enough and no
            // new task starts. If it runs for the opposite state, it is cancelled. For example,
            // tapping favorite then unfavorite quickly cancels the true task and starts a false
            // one.
            if (!TaskUtil.isIdle(favoriteTask)) {
                if (favoriteTask.isFavorite() == favorite) {
                    return;
                }
                TaskUtil.cancel(favoriteTask);
            }
            favoriteTask = new ArticleFavoriteTask(this, article.getArticle_id(), favorite);
            favoriteTask.setCallback(new AsyncCallback<Void>() {
                @Override
                public void onFinish(boolean success, Void result, String msg, Exception e) {
                    if (success) {
                        if (favorite) {
                            ToastUtils.make(ArticleDetailActivity.this, "已收藏").show();
                        }
                        return;
                    }
                    // On failure the screen is rolled back to the opposite state, and the dialog
                    // lets the user try the same request again.
                    applyFavorite(!favorite);
                    DialogUtils.create(ArticleDetailActivity.this, 2, "提示",
                            "收藏失败，是否重试？", new DialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // favorite here is the original request state,
                                    // so retrying asks for the same state the user first chose.
                                    setFavorite(favorite);
                                }
                            }).show();
                }
            });
            favoriteTask.execute();
        }
    }

    /**
     * Keeps the article, the checkbox and the animation in the same state.
     */
    final void applyFavorite(boolean favorite) {
        article.setFavorite(favorite);
        favoriteCheckBox.setChecked(favorite);
        playFavoriteAnimation(favorite);
    }

    private void playFavoriteAnimation(boolean favorite) {
        // Favoriting plays favorate_reverse; unfavoriting plays favorate.
        Animation animation = AnimationUtils.loadAnimation(this, favorite ? R.anim.favorate_reverse : R.anim.favorate);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) favoriteMirrorView.getLayoutParams();
        // The mirror's bottom margin is set only while it is not yet positive, so it lines up with
        // the checkbox bottom. Example: a 120 px bar with the checkbox bottom at 100 gives a
        // margin of 20.
        if (lp.bottomMargin <= 0) {
            lp.bottomMargin = bottomBar.getHeight() - favoriteCheckBox.getBottom();
            favoriteMirrorView.requestLayout();
        }
        favoriteMirrorView.startAnimation(animation);
    }

    /**
     * Login slides in from the bottom with no exit animation for this page.
     */
    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    private void postArticleEvent(Article a) {
        EventBus.getDefault().d(new ArticleChangedEvent(a));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login, a logged-in user gets the favorite state kept in the article applied;
        // otherwise favoriting is cleared.
        if (requestCode == REQUEST_LOGIN) {
            if (UserRepository.getInstance().isLoggedIn()) {
                setFavorite(article.isFavorite());
            } else {
                showBubble(false);
                applyFavorite(false);
            }
        }
        if (requestCode == REQUEST_COMMENT) {
            // The dialog returns the text and the anonymity flag. OK submits the comment, while
            // cancel keeps the text as a draft and shows it in the comment view.
            String commentContent = data.getStringExtra("extra_comment_content");
            commentAnonymity = data.getBooleanExtra("extra_comment_anonymity", false);
            if (resultCode == RESULT_OK) {
                submitComment(commentContent, commentAnonymity);
            } else if (resultCode == RESULT_CANCELED) {
                CommentRepository.getInstance().saveDraft(commentContent);
                updateCommentViews();
            }
        }
        // The comment list returns how many comments were added, e.g. a count of 10 plus 3 gives
        // 13. refreshPage runs whether or not data came back.
        if (requestCode == REQUEST_COMMENT_LIST && resultCode == RESULT_OK) {
            if (data != null) {
                int newCommentCount = data.getIntExtra("extra_new_comment_count", 0);
                article.setComment_count(article.getComment_count() + newCommentCount);
                updateCommentViews();
                postArticleEvent(article);
            }
            refreshPage();
        }
    }

    private void openCommentDialog() {
        if (article != null) {
            // The dialog is prefilled with the saved draft and the last anonymity choice.
            String content = CommentRepository.getInstance().getDraft();
            Intent intent = new Intent(this, CommentDialog.class);
            intent.putExtra("extra_comment_content", content);
            intent.putExtra("extra_comment_anonymity", commentAnonymity);
            startActivityForResult(intent, REQUEST_COMMENT);
        }
    }

    /**
     * On success the draft is cleared, the local count goes up by one and a change event is
     * posted. On failure the retry dialog sends the same content and anonymity again.
     */
    private void submitComment(final String content, final boolean anonymity) {
        final ArticleCommentTask commentTask = new ArticleCommentTask(acceptableText, anonymity, content, article.getArticle_id());
        commentTask.setCallback(new AsyncCallback<Void>() {
            @Override
            public void onFinish(boolean success, Void result, String msg, Exception e) {
                if (success) {
                    // The bubble is shown after a successful comment only when the user is not
                    // logged in.
                    if (!UserRepository.getInstance().isLoggedIn()) {
                        showBubble(true);
                    }
                    CommentRepository.getInstance().saveDraft(null);
                    article.setComment_count(article.getComment_count() + 1);
                    updateCommentViews();
                    postArticleEvent(article);
                    ToastUtils.make(acceptableText, "评论成功").show();
                } else {
                    DialogUtils.create(acceptableText, 2, "提示", "评论失败，是否重试？",
                            new DialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    submitComment(content, anonymity);
                                }
                            }).show();
                }
            }
        });
        commentTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isCustomTitle() {
        return false;
    }

    /**
     * Share options that log WEIXIN and FRIEND_CIRCLE shares separately, count the share and set
     * RESULT_OK for the caller.
     */
    private class ShareCallback extends ShareHelper.ShareOptions {
        public ShareCallback(Context context, SharePage page, long pageId) {
            super(context, page, pageId, false);
        }

        @Override
        public void onShare(ShareChannel channel, String result) {
            super.onShare(channel, result);
            if (channel == ShareChannel.WEIXIN) {
                ServiceLogger.getInstance(ArticleDetailActivity.this).log("1266");
            } else if (channel == ShareChannel.FRIEND_CIRCLE) {
                ServiceLogger.getInstance(ArticleDetailActivity.this).log("1268");
            }
            updateShareCount();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // Releases the comment repository and unregisters the tracker under the component class
        // name, which matches this class's name used in registerPageTracker.
        CommentRepository.getInstance().release();
        CallbackRegistry.unregister(getComponentName().getClassName());
        ArticleRepository.getInstance().unregister(this);
    }

    /**
     * Picks the page tag from the action URL in a fixed order: weather, then automobile, then a
     * positive id, then normal. A URL with PTAG_WEATHER_DETAIL gets PAGE_WEATHER_DETAIL even when
     * the id is positive.
     */
    private void registerPageTracker() {
        CallbackRegistry.register(ArticleDetailActivity.class.getName(), new AbstractCallbackRunnable() {
            @Override
            public void run() {
                if (article != null) {
                    String page;
                    String str = article.getAction_url();
                    if (str != null && str.contains(PTAG_WEATHER_DETAIL)) {
                        page = PAGE_WEATHER_DETAIL;
                    } else if (str != null && str.contains(PTAG_AUTOMOBILE_DETAIL)) {
                        page = PAGE_INFO_DETAIL;
                    } else if (article.getArticle_id() > 0) {
                        page = PAGE_INTERCEPTED_ARTICLE_DETAIL;
                    } else {
                        page = PAGE_NORMAL_ARTICLE_DETAIL;
                    }
                    setPTag(page);
                    setPC(getPTag());
                    setPT(Long.toString(article.getArticle_id()));
                }
            }
        });
    }
}

/*
 * Shows one article in the video-capable web view, with a bottom bar for writing a comment,
 * toggling the favourite and opening the comment list, plus a share count in the title bar. The
 * article comes from an intent extra as either a full Article or an ArticleLite. An ArticleLite is
 * shown at once from its embedded article while the full one is fetched, and favourite toggles are
 * refused while isRefreshing is set. The update methods copy article fields into the views, and
 * onResume reruns the comment-bar update. Comments reuse the CommentDialog round trip and the
 * shared draft store, while favouriting requires a login and retries after a successful one.
 */
package cn.briletia.martin.activity.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.cache.ImageCache;
import cn.briletia.common.net.NetworkUtils;
import cn.briletia.common.net.request.ArticleRequest;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.CommentDialog;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.activity.profile.LoginActivity;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.controller.ArticleFavoriteController;
import cn.briletia.martin.controller.ArticleShareController;
import cn.briletia.martin.model.DraftManager;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.json.ArticleLite;
import cn.briletia.martin.model.json.SharePage;
import cn.briletia.martin.task.restful.CommentPostTask;
import cn.briletia.martin.task.restful.FavoriteTask;
import cn.briletia.martin.util.ActivityTracker;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.ShareSheetListener;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

import java.io.File;
import java.io.Serializable;

public class ArticleDetailActivity extends VideoSupportWebViewActivity implements ShareSheetListener {
    Context context;

    /**
     * Request codes for the comment dialog and the login screen; onActivityResult tells the two
     * round trips apart by them.
     */
    private static final int REQUEST_CODE_COMMENT = 10;
    private static int REQUEST_CODE_LOGIN = 100;

    @Override
    protected void configureWebSettings() {
        super.configureWebSettings();
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAppCacheEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!NetworkUtils.isNetworkAvailable(this))
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * isFavorite mirrors the article's flag and decides the direction of the next toggle. The icon
     * only becomes invisible, so its space is kept, while a forbidden favourite removes the whole
     * bar.
     */
    final void updateFavoriteState() {
        if (article == null)
            return;

        isFavorite = article.isFavorite();
        favoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.INVISIBLE);
        favoriteBar.setVisibility(article.isForbid_favorite() ? View.GONE : View.VISIBLE);
    }

    private TextView shareCountView;

    final void updateShareView() {
        if (article == null)
            return;

        // The title view is created once and starts hidden; later calls only refresh the count and
        // show it when the article has a share URL.
        if (shareCountView == null) {
            shareCountView = (TextView) addTitleView(R.id.share_state,
                    View.inflate(this, R.layout.view_news_share_state, null));
            shareCountView.setVisibility(View.GONE);
        }
        shareCountView.setText(article.getShare_count() + " 分享");
        String shareUrl = article.getShare_url();
        shareCountView.setVisibility(StringUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
        shareCountView.setOnClickListener(this);
    }

    private TextView commentCountView;

    /**
     * Keeps the bottom bar, count, draft preview and layout in step with the article; onResume and
     * a cancelled comment dialog call it. A forbidden comment makes the bar INVISIBLE, which still
     * takes space; updateLayoutParams collapses it when favourites are forbidden too.
     */
    final void updateCommentView() {
        if (article == null)
            return;

        bottomBarView.setVisibility(article.isForbid_comment() ? View.INVISIBLE :
                View.VISIBLE);
        int commentCount = article.getComment_count();
        // The count is capped for display: 150 becomes "99+", while 99 stays "99".
        String commentCountText = commentCount > 99 ? "99+" : "" + commentCount;
        commentCountView.setText(commentCountText);

        String content = draftManager.getDraft();
        if (!StringUtils.isEmpty(content)) {
            draftPreview.setText("[草稿]" + content);
        } else {
            draftPreview.setText("想说点什么");
        }

        // 根据当前的状态，配置当前的布局属性
        updateLayoutParams();
    }

    /**
     * Picks the bar layout from the two forbid flags; when neither is set, the layout stays as
     * inflated.
     */
    private void updateLayoutParams() {
        // 如果禁止评论且没有禁止收藏
        if (article.isForbid_comment() && !article.isForbid_favorite()) {
            // Comments are off but favourites are on: the bar shrinks to its content, centred at
            // the bottom, and the favourite icons are centred in it.
            RelativeLayout.LayoutParams paramsWrapContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsWrapContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsWrapContent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsWrapContent.setMargins(0, 0, 0, 10);
            commentBar.setLayoutParams(paramsWrapContent);

            paramsWrapContent.setMargins(0, 0, 0, 19);
            favoriteIcon.setScaleType(ImageView.ScaleType.CENTER);
            favoriteIconAlt.setScaleType(ImageView.ScaleType.CENTER);
            favoriteIcon.setLayoutParams(paramsWrapContent);
            favoriteIconAlt.setLayoutParams(paramsWrapContent);
        }
        // 如果禁止评论且又禁止收藏, 则直接隐藏整个栏
        else if ((article.isForbid_comment() && article.isForbid_favorite())) {
            // Both are off: a height of 0 takes the space back, which INVISIBLE alone would not.
            RelativeLayout.LayoutParams paramsMatchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            paramsMatchParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBarView.setLayoutParams(paramsMatchParent);
        }
        // 如果没有禁止评论且禁止收藏
        else if (!article.isForbid_comment() && article.isForbid_favorite()) {
            // Only favourites are off: the bar spans the full width at the bottom with no margins.
            RelativeLayout.LayoutParams paramsMatchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsMatchParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsMatchParent.setMargins(0, 0, 0, 0);
            bottomBarView.setLayoutParams(paramsMatchParent);
        }
    }

    private DraftManager draftManager;

    public static final String EXTRA_ARTICLE = "extra_article";
    Article article;
    private TextView draftPreview;
    ImageView favoriteIcon;
    private ImageView favoriteIconAlt;
    boolean isFavorite = false;
    private View favoriteBar;
    /**
     * True from the start of the full-article fetch in loadArticle; toggleFavorite refuses to act
     * while it is set.
     */
    boolean isRefreshing = false;

    private boolean isAnonymous;
    private View bottomBarView;
    private View commentBar;

    ArticleShareController shareController;
    ArticleFavoriteController favoriteController;

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
        // The login screen slides in from the top; its result comes back under REQUEST_CODE_LOGIN.
        overridePendingTransition(R.anim.push_down_in, 0);
    }

    private void openCommentDialog() {
        // No dialog is opened until an article is present.
        if (article == null)
            return;
        String comment = draftManager.getDraft();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", comment);
        intent.putExtra("extra_comment_anonymity", isAnonymous);
        this.startActivityForResult(intent, REQUEST_CODE_COMMENT);
    }

    private void registerShareReceiver() {
        // The callback is keyed by this activity's class name, and onDestroy unregisters it with
        // the same key.
        String key = getComponentName().getClassName();
        ActivityTracker.register(key, new ArticleLoginCallback(this));
    }

    private void onShareSuccess(ShareChannel channel, String title) {
        // Records the article as shared and bumps the count locally without refetching, so 7
        // shares become "8 分享"; the count is also written back to the article, so a later
        // updateShareView shows the same number.
        UserInfoStore.getInstance().addSharedArticle(article.getArticle_id());
        int shareCount = article.getShare_count() + 1;
        shareCountView.setText(shareCount + " 分享");
        article.setShare_count(shareCount);
    }

    private void loadArticle(Serializable serializable) {
        // Only an ArticleLite starts a fetch: its embedded article is shown at once, and the full
        // version is requested by id, with ArticleFetchCallback handling the reply. A full
        // Article, or any other value, is left as initViews set it.
        if (serializable instanceof ArticleLite) {
            isRefreshing = true;
            ArticleLite part = (ArticleLite) serializable;
            article = part.getArticle();
            new ArticleRequest<>(ApiUrls.getArticle(article
                    .getArticle_id()))
                    .enqueue(new ArticleFetchCallback(this));
        }
    }

    private void postComment(String comment, boolean isAnonymous) {
        CommentPostTask task = new CommentPostTask(context, isAnonymous,
                comment, article.getArticle_id());
        task.setCallback(new ArticleCommentCallback(this, context, comment));
        task.execute();
    }

    private FavoriteTask favoriteTask;

    /**
     * The checks run in order: a screen refresh blocks the toggle with a toast, a missing login
     * opens the login screen, and at most one favourite task runs, so taps while one is in flight
     * are ignored. The favorite argument is the wanted state, not the current one.
     */
    private void toggleFavorite(boolean favorite) {
        if (isRefreshing) {
            ToastUtils.makeText(this, "界面正在刷新中，请稍后重试")
                    .show();
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            openLogin();
        } else {
            if (TaskUtils.isIdle(favoriteTask)) {
                favoriteTask = new FavoriteTask(this, article.getArticle_id(),
                        favorite);
                favoriteTask.setCallback(new ArticleFavoriteCallback(this, favorite));
                favoriteTask.execute();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        draftPreview = (TextView) findViewById(R.id.news_comment_text);
        favoriteIcon = (ImageView) findViewById(R.id.news_favorite_text);
        commentBar = findViewById(R.id.news_comment_bar);
        favoriteBar = findViewById(R.id.news_favorite_bar);
        favoriteIconAlt = (ImageView) findViewById(R.id.favorite_icon_alt);
        commentCountView = (TextView) findViewById(R.id.news_comment_count);
        bottomBarView = findViewById(R.id.comment_and_favorite_layout);

        View commentList = findViewById(R.id.news_comment_list);

        draftManager = UserInfoStore.getInstance();
        // A full Article is used directly; loadArticle then handles the ArticleLite case.
        Serializable serializable = getIntent().getSerializableExtra(EXTRA_ARTICLE);
        if (serializable instanceof Article) {
            article = (Article) serializable;
        }
        loadArticle(serializable);
        // finish() does not stop the rest of this method, which is why the update calls below
        // return early when article is null.
        if (article == null) {
            finish();
        }

        updateShareView();
        updateFavoriteState();

        commentList.setOnClickListener(this);
        draftPreview.setOnClickListener(this);
        commentBar.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            // After a successful login the toggle the user wanted is retried, using the flipped
            // current state.
            if (resultCode == Activity.RESULT_OK && UserManager.getInstance().isLoggedIn()) {
                toggleFavorite(!isFavorite);
            }
        }
        if (requestCode == REQUEST_CODE_COMMENT) {
            // Same handling as in the comment list: RESULT_OK posts the text, while
            // RESULT_CANCELED keeps it as a draft and refreshes the bar.
            String content = data
                    .getStringExtra("extra_comment_content");
            isAnonymous = data.getBooleanExtra(
                    "extra_comment_anonymity", false);
            if (resultCode == Activity.RESULT_OK) {
                postComment(content, isAnonymous);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                draftManager.saveDraft(content);
                updateCommentView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_comment_text:
                Analytics.onEvent(this, "ARTICLE_DETAIL_MAKE_COMMENT");
                openCommentDialog();
                break;
            case R.id.share_state:
                Analytics.onEvent(this, "LIFE_ARTICLE_SHARE");
                shareArticle();
                break;
            case R.id.news_comment_bar:
                Analytics.onEvent(this,
                        "ARTICLE_DETAIL_FAVORITE");
                toggleFavorite(!isFavorite);
                break;
            case R.id.news_comment_list:
                Analytics.onEvent(this,
                        "ARTICLE_DETAIL_COMMENT_LIST");
                Intent intent = new Intent();
                intent.setClass(this, ArticleCommentActivity.class);
                // Passes the id under the key that ArticleCommentActivity reads.
                intent.putExtra("extra_article_id", article.getArticle_id());
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker callback and both controllers are created before super.onCreate runs the
        // base setup.
        registerShareReceiver();

        shareController = new ArticleShareController(this);
        favoriteController = new ArticleFavoriteController(this);

        super.onCreate(savedInstanceState);

        // The title is the trimmed article type name, set only when an article is present and the
        // name is not empty.
        if (article != null) {
            String title = article.getArticle_type_name();
            if (!StringUtils.isEmpty(title)) {
                setTitle(title.trim());
            }
        }

        context = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the shared draft and marks the store inactive when the page closes, then removes
        // the tracker entry registered in onCreate.
        draftManager.reset();
        draftManager.setActive(false);
        ActivityTracker.unregister(getComponentName().getClassName());
        super.onDestroy();
    }

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected void shareArticle() {
        if (canShare()) {
            // The article image is passed by local path only when its cached file exists;
            // otherwise the path stays empty.
            File cacheFile = ImageCache.getInstance().getCacheFile(article.getImage_url());
            String localPath = "";
            if (cacheFile != null && cacheFile.exists()) {
                localPath = cacheFile.getAbsolutePath();
            }

            ShareContent content = new ShareContent(null, 0L);
            content.setTitle(article.getTitle())
                    .setSummary(article.getSummary()).setUrl(article.getShare_url())
                    .setType(ShareEntity.Type.WEBVIEW)
                    .setImageByLocalRes(localPath);

            // The article id, as a string, is the share token; ArticleShareCallback also gets the
            // content's page and page id.
            content.setToken("" + article.getArticle_id());
            SharePage sharePage = content.page;
            long pageId = content.pageId;
            ArticleDetailActivity activity = this;
            DialogUtils.showShareDialog(activity, content, true,
                    new ArticleShareCallback(this, activity, sharePage,
                            pageId));
        }
    }

    @Override
    protected void onShareComplete(String token, ShareChannel channel, String title) {
        super.onShareComplete(token, channel, title);
        // The base handling runs first, then the local share count goes up.
        onShareSuccess(channel, title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the comment bar every time the page returns, so a draft or comment count changed
        // elsewhere shows.
        updateCommentView();
    }
}

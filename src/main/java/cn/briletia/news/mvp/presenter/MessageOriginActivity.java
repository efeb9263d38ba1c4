/*
 * Shows an article's source page in the inherited web view and keeps a native bar (subscribe,
 * comment, text size) in step with the page's script. _onCreate reads the intent extras and holds
 * back the first load. Once the init jobs finish, _onCreateAndInitialized fetches either the theme
 * (when an article was passed) or the whole article (when only an id was passed), each after any
 * pending sync tasks. Either success handler calls initContent, which loads the URL. Native
 * actions reach the page through invokeJs, and the page calls back through JsBridge. Like and
 * subscription changes are written to ArticleNewsManager and posted on EventBus, and theme changes
 * made elsewhere come back through onArticleNewsThemeChanged.
 */
package cn.briletia.news.mvp.presenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.news.article.ArticleNewsManager;
import app.news.article.ArticleReadCache;
import app.news.model.ArticleNewsThemeWrapper;
import app.news.model.ArticleNewsWrapper;
import app.news.textsize.TextSizeDialog;
import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsSource;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.OptionalType;
import cn.briletia.news.mvp.holder.article.InformationViewHolder;
import cn.briletia.news.mvp.view.NewsDetailView;
import cn.briletia.news.widget.StageSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import rx.functions.Action1;

/**
 * 原链界面
 */
public class MessageOriginActivity extends WebViewActivity implements InformationViewHolder.ArticleActionListener {
    /**
     * EXTRA_ARTICLE_NEWS carries a serialized ArticleNews. When it is absent, the article is
     * fetched using the long under EXTRA_ARTICLE_NEWS_ID.
     */
    public static final String EXTRA_ARTICLE_NEWS = "extra_article_news";
    public static final String EXTRA_ARTICLE_NEWS_ID = "extra_article_news_id";
    public static final String EXTRA_PATH_TYPE = "extra_path_type";
    /**
     * When true, back opens the home tab of MainActivity and finishes this screen instead of doing
     * the normal back.
     */
    public static final String EXTRA_BACK_BY_PATH = "extra_back_by_path";


    // 描述订阅次数的字段
    private static final String KEY_SUBSCRIBE_COUNT = PrefKeys.buildKey("key_subscribe_count");

    private boolean mIsBackByPath;

    // 是否由推送进入
    private boolean mIsFromPush;
    /**
     * Null until it comes from the intent or from getQueryArticleJob. initContent, the like and
     * comment paths and pageBrowsingEvent all assume it is set.
     */
    protected ArticleNews mArticleNews;
    /**
     * The article's primary theme, later replaced by the fetched theme.
     * updateThemeSubscribingStatus changes it in place and shares it through ArticleNewsManager
     * and EventBus.
     */
    protected ArticleNewsTheme mTheme;
    protected NewsDetailView mMessageOriginView;

    /**
     * Starts as the id extra, defaulting to 0, and is overwritten with the passed article's own
     * id. It is used to fetch the article and to post comments.
     */
    private long mArticleId;
    /**
     * Stays null when initTopRightBtn returns early, which is why hideChangeTextSizeBtn checks for
     * null.
     */
    private View mChangeTextSizeView;
    /**
     * Created on first use by showChangeTextSizeDialog and reused afterwards, so the listener is
     * attached once.
     */
    private TextSizeDialog mChangeTextSizeDialog;
    /**
     * Carries the loading dialog for comment posting. It is released in _onDestroy.
     */
    private DialogHelper mIndepentUI;

    private StageSeekBar.SimpleSeekBarListener mSeekBarChangeListener = new StageSeekBar.SimpleSeekBarListener() {

        // Acts only when the thumb is released. The nearest stage is 0-based, so adding 1 gives a
        // TextSize value: stage 2 gives 3, which is BIG, and the page receives changeFontSize(19).
        // The value is also stored so the next page load reapplies it.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar instanceof StageSeekBar) {
                int value = ((StageSeekBar) seekBar).getNearestPoint() + 1;
                PreferenceUtils.putInt(KEY_WEB_TEXT_SIZE, value);
                refreshTextSize(TextSize.valueOf(value));
            }
        }
    };
    /**
     * Must match the check in onActivityResult so that only the comment dialog's result is handled
     * there.
     */
    private static final int COMMENT_REQUEST_CODE = 100;

    @Override
    public void _onClick(View view) {

        switch (view.getId()) {
            // The page is told first, then the native view, theme, manager and analytics are
            // updated. This path shows no guide dialog; only JsBridge.subscribe does.
            case R.id.subscribe:
                invokeJs("subscribeSuccess(true)");
                updateThemeSubscribingStatus(true);
                break;
            case R.id.change_text_size:
                showChangeTextSizeDialog();
                break;
            case R.id.write_your_comment:
                showCommentDialog();
                break;
            default:
                super._onClick(view);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        // getPresenter hands mMessageOriginView to the presenter, so the field is assigned before
        // super._onCreate runs.
        mMessageOriginView = (NewsDetailView) mViewIns;

        super._onCreate(savedInstanceState);

        mMessageOriginView.setClickListener(this);
        mIndepentUI = new DialogHelper(this);

        initIntentExtras();

        // The URL is not known yet. initContent loads it once the article or theme job succeeds.
        mWebPresenter.setLoadOnCreate(false);

        // The page's script reaches JsBridge under this name.
        mWebView.addJavascriptInterface(new JsBridge(), "weicheNews");
    }

    @Override
    protected BaseWebPresenter getPresenter() {
        return new NewsWebPresenter(this, mMessageOriginView) {
            @Override
            public void onPageLoadFinished() {
                super.onPageLoadFinished();
                // The stored size is sent once the article's page has loaded; sent earlier it
                // reaches no page.
                refreshTextSize(TextSize.valueOf(PreferenceUtils.getInt(KEY_WEB_TEXT_SIZE, TextSize.MIDDLE.getValue())));
            }
        };
    }

    private static final int FEED = 0;

    protected void pageBrowsingEvent() {
        SensorsTracker.create("oldDriverVisit")
                .putString(AnalyticsEventKeys.OldDriver.visitMode, "原链页浏览")
                .putNumber(AnalyticsEventKeys.OldDriver.articleID, mArticleNews.getArticle_id())
                .putString(AnalyticsEventKeys.OldDriver.articleName, mArticleNews.getSummary())
                .putString(AnalyticsEventKeys.OldDriver.accessoryPath, mIsFromPush ? "推送" : "APP中内容点击")
                .send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The draft is saved whatever the result, so a cancelled dialog reopens with the same
        // text. On success, addArticleComment clears the draft.
        if (requestCode == COMMENT_REQUEST_CODE) {
            String content = data.getStringExtra("extra_comment_content");
            boolean anonymity = data.getBooleanExtra("extra_comment_anonymity", false);
            ArticleReadCache.getInstance().saveCommentDraft(content);
            if (resultCode == RESULT_OK) {
                addArticleComment(content, anonymity);
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling only resets the input bar. Other result codes save the draft and do
                // nothing else.
                mMessageOriginView.resetCommentInput();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected NewsDetailView getViewIns() {
        return new NewsDetailView(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onComment(View v) {

        // Asks the page to scroll to its comment area. Returning true marks the tap as handled.
        invokeJs("jumpPlace()");
        return true;
    }

    @Override
    public void onFavorite(boolean like, ArticleNews articleNews, int position) {
        // 本界面不处理收藏操作
    }

    @Override
    public void _onResume() {
        super._onResume();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        if (mIndepentUI != null) {
            mIndepentUI.release();
        }
    }

    @Subscribe
    public void onArticleNewsThemeChanged(ArticleNewsThemeWrapper themeWrapper) {
        // Events are ignored when they are incomplete, when selected is set, when this screen has
        // no theme, or when they are for another theme, so only outside changes to this article's
        // theme get through.
        if (themeWrapper == null || themeWrapper.theme == null || themeWrapper.selected || mTheme == null
                || themeWrapper.theme.getTheme_id() != mTheme.getTheme_id()) {
            return;
        }

        if (themeWrapper.theme.isSubscribing()) {
            // Replays the native subscribe click, so the page, view, theme, manager, EventBus and
            // analytics all go through _onClick's subscribe case.
            findViewById(R.id.subscribe).performClick();
        } else {
            // Unsubscribing only updates the view and the page. mTheme and ArticleNewsManager are
            // left as they are.
            mMessageOriginView.showUnsubscribed();
            invokeJs("subscribeSuccess(false)");
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsBackByPath) {
            // Opens MainActivity on the home tab and finishes this screen.
            toMainActivityInfomationTab(OptionalType.RECOMMENDED.getValue());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 隐藏改变字体控件，如果字体控件已经初始化过
     */
    private void hideChangeTextSizeBtn() {
        if (mChangeTextSizeView != null) {
            mChangeTextSizeView.setVisibility(View.GONE);
        }
    }

    private void initTopRightBtn() {
        // Articles whose create_time is below this threshold keep the placeholder and get no
        // text-size button.
        if (mArticleNews.getCreate_time() < 1547049600) {
            return;
        }
        // replaceView puts the inflated button in place of the placeholder. Clicks reach _onClick
        // through this activity.
        mChangeTextSizeView = mViewIns.replaceView(R.id.change_text_size,
                View.inflate(this, R.layout.btn_change_text_size, null));
        mChangeTextSizeView.setOnClickListener(this);
    }

    private void initContent() {
        // The button is created before the source check so the Weibo case can hide it right away.
        // initContent runs once per successful theme or article job.
        initTopRightBtn();
        pageBrowsingEvent();
        mWebPresenter.loadUrl(mArticleNews.getUrl());
        mMessageOriginView.bindArticle(mArticleNews);
        mMessageOriginView.setArticleActionListener(this);

        // Weibo articles keep no text-size control even when the create_time check let it be
        // created.
        if (mArticleNews.getSource() == ArticleNewsSource.WEIBO) {
            hideChangeTextSizeBtn();
        }
    }

    private void initIntentExtras() {
        // The article is optional. When present, its primary theme becomes mTheme until the theme
        // job replaces it.
        mArticleNews = (ArticleNews) getIntent().getSerializableExtra(EXTRA_ARTICLE_NEWS);
        if (mArticleNews != null) {
            mTheme = mArticleNews.getPrimary_theme();
        }
        mArticleId = getIntent().getLongExtra(EXTRA_ARTICLE_NEWS_ID, 0);
        // This push flag is read with a literal key rather than one of the class constants.
        mIsFromPush = getIntent().getBooleanExtra("extra_enter_from_push", false);
        mIsBackByPath = getIntent().getBooleanExtra(EXTRA_BACK_BY_PATH, false);
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // The manager's load job runs before _onCreateAndInitialized is called.
        return JobSet.create().add(ArticleNewsManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> initResults) {
        super._onCreateAndInitialized(initResults);
        // With a passed article, only the theme is fetched. Without one, the whole article is
        // fetched by mArticleId.
        if (mArticleNews != null) {
            uploadLocalChanges();
            mArticleId = mArticleNews.getArticle_id();
        } else {
            reloadArticleByID();
        }
    }

    private ApiJob getQueryArticleJob() {
        // A null response returns early, so initContent never runs and no URL is loaded.
        ApiJob job = new ApiJob<ArticleNews>(ApiRequests.getFeedArticle(mArticleId)).setOnSuccess(new Action1<ArticleNews>() {
            @Override
            public void call(ArticleNews articleNews) {
                if (articleNews == null) {
                    return;
                }
                mArticleNews = articleNews;
                mTheme = articleNews.getPrimary_theme();
                initContent();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        // The loading dialog can be cancelled. It is attached through the web presenter's
        // loading-dialog helper.
        job.getStatusConfig().setCancelable(true).setLoadingDialog(new LoadingDialog(this));
        mWebPresenter.getLoadingDialog().attachJob(job);
        return job;
    }

    private void reloadArticleByID() {
        // The order expression depends on how many sync tasks are pending: one gives "A>B", two
        // give "(A|B)>C", and none or more than two give an empty expression. The query job is
        // always added last.
        List<ApiJob> pendingSyncTasks = ArticleNewsManager.getInstance().buildPendingSyncTasks();
        String exp = "";
        if (pendingSyncTasks != null && pendingSyncTasks.size() == 1) {
            exp = "A>B";
        } else if (pendingSyncTasks != null && pendingSyncTasks.size() == 2) {
            exp = "(A|B)>C";
        }
        JobSet jobSet = JobSet.create();
        // The null check sits inside the loop condition, so a null list adds no sync jobs.
        for (int i = 0; pendingSyncTasks != null && i < pendingSyncTasks.size(); i++) {
            jobSet.add(pendingSyncTasks.get(i));
        }
        jobSet.add(getQueryArticleJob()).setOrderExpression(exp).execute();
    }

    /**
     * Finishes the screen and returns null when the article has no primary theme.
     */
    private ApiJob getThemeInfoJob() {
        if (mArticleNews.getPrimary_theme() == null) {
            finish();
            return null;
        }

        ApiJob job = new ApiJob<>(ApiRequests.getArticleTheme(mArticleNews.getPrimary_theme()
                .getTheme_id()));
        // On success the fetched theme replaces both mTheme and the article's primary theme before
        // initContent runs. A null theme leaves the page unloaded.
        job.setOnSuccess(new Action1<ArticleNewsTheme>() {
            @Override
            public void call(ArticleNewsTheme theme) {
                if (theme != null) {
                    mTheme = theme;
                    mArticleNews.setPrimary_theme(theme);
                    initContent();
                }
            }
        });
        return job;
    }

    private void uploadLocalChanges() {
        // Without a primary theme the screen finishes and the local changes stay for the next one.
        ApiJob themeInfoJob = getThemeInfoJob();
        if (themeInfoJob == null) {
            return;
        }
        // Same ordering rules as reloadArticleByID, with the theme job added last in place of the
        // query job.
        List<ApiJob> pendingSyncTasks = ArticleNewsManager.getInstance().buildPendingSyncTasks();

        String exp = "";
        if (pendingSyncTasks != null && pendingSyncTasks.size() == 1) {
            exp = "A>B";
        } else if (pendingSyncTasks != null && pendingSyncTasks.size() == 2) {
            exp = "(A|B)>C";
        }
        JobSet jobSet = JobSet.create();
        for (int i = 0; pendingSyncTasks != null && i < pendingSyncTasks.size(); i++) {
            jobSet.add(pendingSyncTasks.get(i));
        }
        jobSet.add(themeInfoJob).setOrderExpression(exp).execute();
    }

    private void updateArticleLike(boolean liked) {
        // The count is clamped at zero. For example, an unlike at 0 gives -1, which is stored as
        // 0. The local article, the manager and EventBus subscribers all get the same count.
        int count = mArticleNews.getLike_count() + (liked ? 1 : -1);
        if (count < 0) {
            count = 0;
        }
        mArticleNews.setLike_count(count);
        mArticleNews.setLiked(liked);

        ArticleNewsManager.getInstance().setLike(mArticleNews, liked, count);
        EventBus.getDefault().post(new ArticleNewsWrapper(mArticleNews));
    }

    private void updateThemeSubscribingStatus(boolean subscribing) {
        if (subscribing) {
            mMessageOriginView.showSubscribed();
        } else {
            mMessageOriginView.showUnsubscribed();
        }

        // allow_push is set to true for both subscribe and unsubscribe.
        mTheme.setSubscribing(subscribing);
        mTheme.setAllow_push(true);
        // The count moves by one and never goes below zero: 5 becomes 6 on subscribe, and 0 stays
        // 0 on unsubscribe.
        mTheme.setSubscriber_count(mTheme.isSubscribing() ? (mTheme.getSubscriber_count() + 1) : Math.max
                (mTheme.getSubscriber_count() - 1, 0));
        ArticleNewsManager.getInstance().setThemeSubscription(mTheme);
        // The posted wrapper marks this page as the sender. onArticleNewsThemeChanged ignores
        // events with selected set, which stops this page from reacting to its own post.
        EventBus.getDefault().post(new ArticleNewsThemeWrapper(mTheme, false, true));
        // Records the subscribe or unsubscribe with the theme, always counting one theme.
        SensorsTracker.create("oldDriveSubscribe")
                .putString(AnalyticsEventKeys.OldDriver.operationMode, mTheme.isSubscribing() ? "订阅" : "取消订阅")
                .putNumber(AnalyticsEventKeys.OldDriver.themeNumber, 1)
                .putString(AnalyticsEventKeys.OldDriver.themeID, String.valueOf(mTheme.getTheme_id()))
                .putString(AnalyticsEventKeys.OldDriver.themeName, mTheme.getTheme())
                .putString(AnalyticsEventKeys.OldDriver.operationPage, "原链页")
                .send();

    }

    /**
     * The page's script calls these on the web view's bridge thread; the views, the dialog and the
     * EventBus posts they lead to belong to the main thread, so each call is handed over to it.
     */
    public class JsBridge {
        /**
         * Unlike the native button, a subscribe from the page also runs
         * checkWhetherShowGuideDialog.
         */
        @JavascriptInterface
        public void subscribe() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateThemeSubscribingStatus(true);
                    checkWhetherShowGuideDialog();
                }
            });
        }

        @JavascriptInterface
        public void unSubscribe() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateThemeSubscribingStatus(false);
                }
            });
        }

        @JavascriptInterface
        public void like() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateArticleLike(true);
                }
            });
        }

        @JavascriptInterface
        public void unlike() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateArticleLike(false);
                }
            });
        }
    }

    private void refreshTextSize(final TextSize textSize) {
        // Sends the size in the unit the page expects, not the stored value: MIDDLE (value 2)
        // sends changeFontSize(17).
        invokeJs("changeFontSize(" + textSize.getSize() + ")");
    }

    private void invokeJs(String functionBody) {
        // The body is sent with a "javascript:" prefix in both branches. Below API 18 it goes
        // through loadUrl; from API 18 on it goes through evaluateJavascript, and the returned
        // value is ignored.
        final String formatString = "javascript:" + functionBody;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.loadUrl(formatString);
        } else {
            mWebView.evaluateJavascript(formatString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }


    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 2).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.append('"').toString();
    }

    private void addArticleComment(final String content, boolean showNickname) {
        // showNickname receives the anonymity flag from the comment dialog's result and is passed
        // to the request as is.
        ApiJob job = new ApiJob<>(ApiRequests.addFeedComment(mArticleId, content, showNickname));
        // The loading dialog shows while the comment is posted. It is tied to mIndepentUI, which is
        // released in _onDestroy.
        job.getStatusConfig().setShowing(true).setLoadingDialog(new LoadingDialog(this));
        // Attached to mIndepentUI rather than to the web presenter's loading helper.
        mIndepentUI.attachJob(job);
        job.setOnSuccess(new Action1<Object>() {
            // On success the draft is cleared, the input is reset, and the count is raised by one
            // and posted. The page then gets the user's nickname as an escaped literal, and both
            // the page and the count view are updated before scrolling to the comments.
            @Override
            public void call(Object o) {
                ToastUtils.makeText(MessageOriginActivity.this, "评论成功").show();
                ArticleReadCache.getInstance().clearCommentDraft();
                mMessageOriginView.resetCommentInput();
                mArticleNews.setComment_count(mArticleNews.getComment_count() + 1);

                EventBus.getDefault().post(new ArticleNewsWrapper(mArticleNews));
                //上传埋点
                addCommentEvent();
                invokeJs("addComment(" + toJsStringLiteral(AccountManager.getInstance().getUser().getNickname()) + ")");
                mMessageOriginView.setCommentCount(mArticleNews.getComment_count());
                invokeJs("jumpPlace()");
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Error code 1015 shows a content-rule toast, and every error resets the input.
                // The draft saved in onActivityResult stays for the next try.
                if (job.getErrorCode() == 1015) {
                    ToastUtils.makeText(MessageOriginActivity.this, "内容违反相关规定").show();
                }
                mMessageOriginView.resetCommentInput();
            }
        }).execute();
    }

    private void addCommentEvent() {
        // Sent only when the article and its primary theme are both present. Ids are sent as
        // strings here, unlike the number used in pageBrowsingEvent.
        if (mArticleNews != null) {
            if (mArticleNews.getPrimary_theme() != null) {
                long articleID = mArticleNews.getArticle_id();
                String articleName = mArticleNews.getSummary();
                int themeID = mArticleNews.getPrimary_theme().getTheme_id();
                String themeName = mArticleNews.getPrimary_theme().getTheme();
                SensorsTracker.create("oldDriveCommentSubmit")
                        .putString(AnalyticsEventKeys.OldDriver.articleID, articleID + "")
                        .putString(AnalyticsEventKeys.OldDriver.articleName, articleName)
                        .putString(AnalyticsEventKeys.OldDriver.themeID, themeID + "")
                        .putString(AnalyticsEventKeys.OldDriver.themeName, themeName)
                        .send();
            }
        }

    }

    private void addChangeTextSizeEvent() {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "内容原链页（除状态类视频和微博内容）")
                .putString(AnalyticsEventKeys.OldDriver.clickButton, "调整字体大小")
                .send();
    }

    private void showCommentDialog() {
        // The dialog opens with the last saved draft. The anonymity option is offered only to a
        // logged-in user.
        String comment = ArticleReadCache.getInstance().getCommentDraft();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", comment);
        intent.putExtra("extra_show_anonymity_view", AccountManager.getInstance().isLoggedIn());
        startActivityForResult(intent, COMMENT_REQUEST_CODE);
    }

    private void showChangeTextSizeDialog() {
        if (mChangeTextSizeDialog == null) {
            mChangeTextSizeDialog = new TextSizeDialog(this);
            mChangeTextSizeDialog.setSeekBarListener(mSeekBarChangeListener);
        }
        mChangeTextSizeDialog.show();
        // Recorded on every open, not only the first.
        addChangeTextSizeEvent();
    }

    /**
     * 跳转到首页
     */
    private void toMainActivityInfomationTab(String type) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and
        // delivers the intent to it, instead of stacking a new copy above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
        startActivity(intent);
        finish();
    }

    /**
     * value is what the preference and the seek-bar stage (plus 1) hold, size is the number sent
     * to the page, and tag is the label.
     */
    public enum TextSize {
        SMALL(1, "小", 15),
        MIDDLE(2, "中", 17),
        BIG(3, "大", 19),
        SUPER_BIG(4, "超大", 23);

        private final int value;
        private final String tag;
        private final int size;

        TextSize(int mValue, String mTag, int mSize) {
            this.value = mValue;
            this.tag = mTag;
            this.size = mSize;
        }

        public int getValue() {
            return value;
        }

        public String getTag() {
            return tag;
        }

        public int getSize() {
            return size;
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by value. Any unknown value, such
         * as 0 or 5, falls back to MIDDLE, so stored values outside 1 to 4 never throw.
         */
        public static TextSize valueOf(int value) {
            TextSize[] values = TextSize.values();
            for (TextSize v : values) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return MIDDLE;
        }
    }

    /**
     * Holds a TextSize value from 1 to 4. When it is missing, MIDDLE is used.
     */
    private static final String KEY_WEB_TEXT_SIZE = PrefKeys.buildKey("key_web_text_size");

    /**
     * 检查是否需要显示引导弹框如果需要则显示引导弹框
     */
    private void checkWhetherShowGuideDialog() {
        // The stored counter limits the guides: 0 shows the first dialog and stores 1, 1 shows the
        // second and stores 2, and from 2 on nothing is shown.
        int subscribeCount = PreferenceUtils.getInt(KEY_SUBSCRIBE_COUNT, 0);
        if (subscribeCount > 1) {
            return;
        }

        //显示第一个订阅的弹框
        if (subscribeCount == 0) {
            // The text carries font markup that fillGuideView renders with Html.fromHtml.
            View contentView = fillGuideView("您可以在<font color=#00b36e>\"我的－我的服务－订阅收藏\"</font>中查看已订阅的主题哦！",
                    R.drawable.img_subscribetip);

            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle("主题订阅成功")
                    .setCustomView(contentView)
                    .setPositiveButton("知道了", null);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // The first dialog is shown through a new DialogHelper, while the second is shown
            // directly.
            new DialogHelper(this).showDialog(dialog, true);
            PreferenceUtils.putInt(KEY_SUBSCRIBE_COUNT, 1);
        } else if (subscribeCount == 1) {//显示订阅第二次的弹框
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle("温馨提示")
                    .setMessage(Html.fromHtml("您订阅的主题将会默认推送<br />可以在<font color=#00b36e>\"订阅收藏\"</font>中进行推送开关管理哦！"))
                    .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToSubscriptionAndFavoriteActivity();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            PreferenceUtils.putInt(KEY_SUBSCRIBE_COUNT, 2);
        }
    }

    /**
     * 跳转到订阅与收藏页
     */
    private void jumpToSubscriptionAndFavoriteActivity() {
        Intent intent = new Intent();
        // A logged-in user goes straight to the subscription page. Otherwise the intent opens
        // LoginActivity and passes SubscriptionAndFavoriteActivity as the target class.
        if (AccountManager.getInstance().isLoggedIn()) {
            intent.setClass(this, SubscriptionAndFavoriteActivity.class);
            intent.putExtra("to_page_extra", "to_subscription_fragment");
        } else {
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("extra_target_class", SubscriptionAndFavoriteActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 填充引导View
     *
     * @param content 引导内容
     * @param imgRes  引导箭头
     */
    private View fillGuideView(String content, int imgRes) {
        // Inflates a new guide layout on each call, so every dialog gets its own view.
        View view = View.inflate(this, R.layout.dialog_content_guide, null);
        TextView contentView = view.findViewById(R.id.tv_content);
        ImageView arrowView = view.findViewById(R.id.iv_arrow);
        contentView.setText(Html.fromHtml(content));
        arrowView.setImageResource(imgRes);
        return view;
    }

}

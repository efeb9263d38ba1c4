/*
 * Builds the action bar shown under a news article and handles its like, favorite, comment and
 * share taps. The constructor flags pick one of three layouts, and only that layout's views are
 * looked up. bind must run before any click handler, because they all read and change the bound
 * article. Taps go through debounceClicker and reach onDebounceClick. Each action updates the
 * views and the article, saves the change through ArticleNewsManager, posts an ArticleNewsWrapper
 * on the default EventBus and sends an analytics event. If favoriting needs a login, it is resumed
 * later through resumeFavorite.
 */
package cn.briletia.news.mvp.holder;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.fragment.app.FragmentActivity;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.mvp.holder.article.InformationViewHolder;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.mvp.presenter.VideoMessageOriginActivity;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

import org.greenrobot.eventbus.EventBus;

import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsWrapper;
import app.news.model.BooleanPair;

public class ArticleActionBar implements View.OnClickListener, DebounceClicker.OnDebounceClickListener {
    /**
     * Preference flag that reads as true until the first time a favorite is selected;
     * toggleFavorite then stores false.
     */
    private static final String KEY_FIRST_FAVORITE = PrefKeys.buildKey("key_is_first_favorite");

    private View rootView;
    private ImageView likeButton;
    private View shareButton;
    private ImageView favoriteButton;
    private ImageView commentButton;
    private TextView commentCountView;
    private TextView likeCountView;
    private TextView shareCountView;
    private TextView favoriteCountView;
    private TextView commentEntryView;
    private View commentContainer;
    private InformationViewHolder.ArticleActionListener commentListener;

    // Set when favoriting was interrupted by the login screen
    private boolean pendingLogin;
    private ArticleNews article;
    private Context context;
    private int position;
    /**
     * Chooses between the favorite layouts and the common like layout; compact only changes the
     * layout when favoriteMode is true.
     */
    private boolean favoriteMode;
    private boolean compact;

    private InformationListAdapter.InformationTab tab;
    private String operationPage;

    private DebounceClicker debounceClicker;

    /**
     * With no tab, toggleFavorite never posts the first-favorite BooleanPair and always posts the
     * plain ArticleNewsWrapper.
     */
    public ArticleActionBar(Context context, boolean favoriteMode, boolean compact) {
        this(context, null, favoriteMode, compact);
    }

    public ArticleActionBar(Context context, InformationListAdapter.InformationTab tab, boolean favoriteMode, boolean compact) {
        this.context = context;
        this.tab = tab;
        this.compact = compact;
        this.favoriteMode = favoriteMode;
        debounceClicker = new DebounceClicker(this);
        initViews(context, favoriteMode, compact);
    }

    /**
     * Views that are missing from the chosen layout stay null: like views in favorite mode,
     * favorite and share-count views in the common mode, and comment views in compact favorite
     * mode.
     */
    private void initViews(Context context, boolean favoriteMode, boolean compact) {
        if (favoriteMode) {
            if (compact) {
                rootView = View.inflate(context, R.layout.article_action_bar_simple, null);
            } else {
                rootView = View.inflate(context, R.layout.article_action_bar, null);
                commentEntryView = rootView.findViewById(R.id.comment_entry);
                commentEntryView.setOnClickListener(this);
                commentCountView = rootView.findViewById(R.id.comment_count);
                commentButton = rootView.findViewById(R.id.comment_button);
                commentCountView.setOnClickListener(this);
                commentButton.setOnClickListener(this);
            }
            shareCountView = rootView.findViewById(R.id.share_count);
            favoriteCountView = rootView.findViewById(R.id.favorite_count);
            favoriteButton = rootView.findViewById(R.id.favorite_button);
            favoriteCountView.setOnClickListener(this);
            shareCountView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
        } else {
            rootView = View.inflate(context, R.layout.article_common_action_bar, null);
            commentContainer = rootView.findViewById(R.id.comment_container);
            commentContainer.setOnClickListener(this);
            likeCountView = rootView.findViewById(R.id.like_count);
            likeCountView.setOnClickListener(this);
            likeButton = rootView.findViewById(R.id.like_button);
            likeButton.setOnClickListener(this);

            commentCountView = rootView.findViewById(R.id.comment_count);
            commentButton = rootView.findViewById(R.id.comment_button);
            commentCountView.setOnClickListener(this);
            commentButton.setOnClickListener(this);
        }

        // The share button is looked up after the branch because all three layouts include it.
        shareButton = rootView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
    }

    /**
     * Shows a toast and returns false when there is no network, so the callers stop before doing
     * their action.
     */
    private boolean checkNetwork() {
        if (!NetUtil.isNetworkAvailable(context)) {
            ToastUtils.makeText(context, "主人，没网伦家什么都做不了哇").show();
            return false;
        }
        return true;
    }

    /**
     * In favorite mode this always opens the message screen. Otherwise it opens the video screen
     * only when the article has a non-blank video detail URL, and does nothing when it does not.
     */
    private void openOrigin() {
        if (favoriteMode) {
            Intent intent = new Intent(context, MessageOriginActivity.class);
            intent.putExtra("extra_article_news", article);
            context.startActivity(intent);
        } else {
            if (article != null && !StringUtils.isBlank(article.getVideo_detail_url())) {
                Intent intent = new Intent(context, VideoMessageOriginActivity.class);
                intent.putExtra("extra_article_news", article);
                intent.putExtra("extra_url", article.getVideo_detail_url());
                context.startActivity(intent);
            }
        }
    }

    // Abbreviates large counts as thousands (K) or ten-thousands (W)
    private String formatCount(int count) {
        if (count <= 0) {
            return "";
        } else if (count < 1000) {
            return count + "";
        } else if (count < 10000) {
            // For example, 1234 gives 1234/1000 = 1 and (234)/100 = 2, so "1.2K". The remainder is
            // truncated, not rounded.
            return (count / 1000) + "." + (count % 1000) / 100 + "K";
        } else {
            // For example, 12345 gives 1 and 2345/1000 = 2, so "1.2W"; 150000 gives "15.0W".
            return (count / 10000) + "." + (count % 10000) / 1000 + "W";
        }
    }

    /**
     * Without a login, this only sets pendingLogin and opens the login screen. The favorite is
     * applied when resumeFavorite calls this method again.
     */
    private void toggleFavorite() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            pendingLogin = true;
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }

        pendingLogin = false;

        // The new state is the opposite of the button's current state, and the count is derived
        // from the article's stored count. For example, a stored 5 becomes 6 on select and 4 on
        // deselect. A result of zero or below shows the placeholder label.
        boolean selected = !favoriteButton.isSelected();
        favoriteButton.setSelected(selected);
        int count = article.getFavorite_count() + (selected ? 1 : -1);
        favoriteCountView.setText(count > 0 ? formatCount(count) : "收藏");
        article.setFavorite_count(count);
        article.setFavorite(selected);

        // The listener hears of the change before the manager stores it, and it gets the position
        // last given to setPosition.
        if (commentListener != null) {
            commentListener.onFavorite(selected, article, position);
        }
        ArticleNewsManager.getInstance().setFavorite(article, selected, count);

        final String key = KEY_FIRST_FAVORITE;
        // The preference defaults to true, so the first favorite that is selected flips it to
        // false for good. The BooleanPair is posted only if that favorite came from the recommend
        // or subscription tab.
        boolean firstFavorite = PreferenceUtils.getBoolean(key, true);
        boolean fromRecommendList = tab == InformationListAdapter.InformationTab.RECOMMEND ||
                tab == InformationListAdapter.InformationTab.SUBSCRIPTION;
        if (firstFavorite && selected) {
            if (fromRecommendList) {
                EventBus.getDefault().post(new BooleanPair(true, false));
            }
            PreferenceUtils.putBoolean(key, false);
        }

        // The wrapper carries an extra true flag only when the bar belongs to the favorite tab.
        if (tab != null && tab == InformationListAdapter.InformationTab.FAVORITE) {
            EventBus.getDefault().post(new ArticleNewsWrapper(article, true));
        } else {
            EventBus.getDefault().post(new ArticleNewsWrapper(article));
        }
        // The article's favorite field is already updated here, so the tracked operation mode
        // matches the new state.
        trackAction("oldDriveCollection", article.isFavorite());
    }

    /**
     * Unlike favoriting, this needs no login or network check. The new count is clamped at zero: a
     * stored 0 stays 0 on unlike, and formatCount then shows an empty label.
     */
    private void toggleLike() {
        boolean selected = likeButton.isSelected();
        likeButton.setSelected(!selected);
        int count = Math.max(0, article.getLike_count() + (selected ? -1 : 1));
        likeCountView.setText(formatCount(count));
        article.setLike_count(count);
        article.setLiked(!selected);
        ArticleNewsManager.getInstance().setLike(article, !selected, count);

        EventBus.getDefault().post(new ArticleNewsWrapper(article));
        trackAction("oldDriverGiveThumb", article.isLiked());
    }

    public View getView() {
        return rootView;
    }

    /**
     * Needs a bound article. The context must be a FragmentActivity because of the cast below.
     */
    public void share() {
        final ShareContent content = new ShareContent();
        content.setTitle(article.getShare_title())
                .setSummary(article.getShare_summary())
                .setUrl(article.getShare_url())
                .setShareImageUrl(article.getShare_image_url())
                .setType(ShareEntity.Type.WEBVIEW);
        ShareUtils.showDirectShareDialog((FragmentActivity) context, content, false,
                new ShareUtils.ShareCallbackImpl(context, null, 0L, false) {
                    @Override
                    public void onSuccess(ShareChannel channel, String platform) {
                        // After a successful share, this records it, broadcasts the article and
                        // then reads back the manager's total. Only favorite-mode layouts have
                        // shareCountView, hence the null check.
                        ArticleNewsManager.getInstance().addShare(article);
                        EventBus.getDefault().post(new ArticleNewsWrapper(article));
                        int totalCount = ArticleNewsManager.getInstance().getTotalShareCount(article);
                        if (shareCountView != null) {
                            shareCountView.setText("" + totalCount);
                        }
                    }
                });
        // This is sent as soon as the dialog is requested, whether or not the share later
        // succeeds.
        trackAction("oldDriveShare", false);
    }

    public void resetLoginPending() {
        pendingLogin = false;
    }

    /**
     * Meant to be called after returning from the login screen. If the user is still not logged
     * in, toggleFavorite opens the login screen again.
     */
    public void resumeFavorite() {
        if (pendingLogin) {
            toggleFavorite();
        }
    }

    /**
     * Needs a layout where commentCountView was looked up, which rules out compact favorite mode.
     */
    public void setCommentCount(int count) {
        commentCountView.setText(formatCount(count));
    }

    @Override
    public void onClick(View v) {
        // debounceClicker was built with this instance as its listener, so the actual handling
        // happens in onDebounceClick.
        debounceClicker.dispatchClick(v);
    }

    @Override
    public void onDebounceClick(View v, Object... params) {
        switch (v.getId()) {
            // These taps are tracked before the network check, so the event is sent even when
            // offline.
            case R.id.comment_button:
            case R.id.comment_count:
                trackAction("oldDriveCommentClick", false);
                if (!checkNetwork()) {
                    return;
                }
                // A listener that returns true has handled the tap itself, and the origin screen
                // is not opened.
                if (commentListener != null && commentListener.onComment(v)) {
                    return;
                }
                openOrigin();
                break;
            // Same flow as the comment button but without the analytics event.
            case R.id.comment_entry:
                if (!checkNetwork()) {
                    return;
                }
                if (commentListener != null && commentListener.onComment(v)) {
                    return;
                }
                openOrigin();
                break;
            case R.id.like_button:
            case R.id.like_count:
                toggleLike();
                break;
            case R.id.share_count:
            case R.id.share_button:
                share();
                break;
            case R.id.favorite_button:
            case R.id.favorite_count:
                // Favoriting needs the network; liking and sharing are dispatched without this
                // check.
                if (!checkNetwork()) {
                    return;
                }
                toggleFavorite();
                break;
        }
    }

    /**
     * Must run before any click handler, since they all use the stored article. The view is hidden
     * only when both comments and favorites are forbidden for the article.
     */
    public void bind(ArticleNews article) {
        this.article = article;
        if (article.isForbid_comment() && article.isForbid_favorite()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // Compact bars skip the comment label. In compact favorite mode the comment views were
        // never looked up.
        if (!compact) {
            if (article.getComment_count() > 0) {
                commentCountView.setText(formatCount(article.getComment_count()));
            } else {
                commentCountView.setText("评论");
            }
        }
        if (favoriteMode) {
            if (article.getFavorite_count() > 0) {
                favoriteCountView.setText(formatCount(article.getFavorite_count()));
            } else {
                favoriteCountView.setText("收藏");
            }
            favoriteButton.setSelected(article.isFavorite());
            // The share count comes from the manager's total rather than from the article, and a
            // total of zero shows the placeholder label.
            int totalCount = ArticleNewsManager.getInstance().getTotalShareCount(this.article);
            shareCountView.setText(totalCount > 0 ? totalCount + "" : "分享");
        } else {
            if (article.getLike_count() > 0) {
                likeCountView.setText(formatCount(article.getLike_count()));
            } else {
                likeCountView.setText("赞");
            }
            likeButton.setSelected(article.isLiked());
        }
    }

    public void setCommentListener(InformationViewHolder.ArticleActionListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setBarColor(@ColorRes int color) {
        rootView.setBackgroundColor(context.getResources().getColor(color));
    }

    public void setOperationPage(String operationPage) {
        this.operationPage = operationPage;
    }

    /**
     * Sends nothing when no article is bound or the article has no primary theme. Each event
     * carries the article and theme identifiers plus the page set by setOperationPage.
     */
    private void trackAction(String eventName, boolean isCheck) {
        if (StringUtils.isBlank(eventName)) {
            return;
        }
        if (article == null || article.getPrimary_theme() == null) {
            return;
        }
        final long articleId = article.getArticle_id();
        String articleName = article.getSummary();
        final int themeId = article.getPrimary_theme().getTheme_id();
        String themeName = article.getPrimary_theme().getTheme();

        final SensorsTracker tracker = SensorsTracker.create(eventName)
                .putString(AnalyticsEventKeys.OldDriver.articleID, articleId + "")
                .putString(AnalyticsEventKeys.OldDriver.articleName, articleName)
                .putString(AnalyticsEventKeys.OldDriver.themeID, themeId + "")
                .putString(AnalyticsEventKeys.OldDriver.themeName, themeName)
                .putString(AnalyticsEventKeys.OldDriver.operationPage, operationPage);

        // Like and favorite events add the operation mode taken from isCheck, and the like event
        // also adds the content type. Names not listed here are built but never sent.
        switch (eventName) {
            case "oldDriveCommentClick": {
                tracker.send();
                break;
            }
            case "oldDriverGiveThumb": {
                tracker.putString(AnalyticsEventKeys.OldDriver.operationMode, isCheck ? "点赞" : "取消点赞");
                tracker.putString(AnalyticsEventKeys.OldDriver.giveThumbContent, "内容");
                tracker.send();
                break;
            }
            case "oldDriveCollection": {
                tracker.putString(AnalyticsEventKeys.OldDriver.operationMode, isCheck ? "收藏" : "取消收藏");
                tracker.send();
                break;
            }
            case "oldDriveShare": {
                tracker.send();
                break;
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

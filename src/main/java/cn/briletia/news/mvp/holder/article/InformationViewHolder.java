/*
 * Shows one article as a feed row. The constructor uses viewType to pick an ArticleViewHolder
 * subclass, places its view in the content container, and creates an ArticleActionBar footer. bind
 * syncs the primary theme's subscription state from ArticleNewsManager, fills in the theme title
 * and the view count, sets padding for the tab, and hands the article to the inner holder and the
 * footer. Clicks pass through a DebounceClicker to onDebounceClick, which opens the article page,
 * a web-player video page or the theme detail; touches tint the row background. The inner holder's
 * expand callbacks return here, and folding a row that is not fully visible posts its position on
 * EventBus.
 */
package cn.briletia.news.mvp.holder.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.news.article.ArticleNewsManager;
import app.news.model.IntValueHolder;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.transition.TransitionLauncher;
import cn.briletia.martin.util.transition.TransitionOptions;
import cn.briletia.martin.widget.ExpandFoldTextview;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsSource;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsType;
import cn.briletia.news.beans.ArticleStyle;
import cn.briletia.news.mvp.holder.ArticleActionBar;
import cn.briletia.news.mvp.holder.BaseViewHolder;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.mvp.presenter.MessageOriginWebViewVideoActivity;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;
import cn.briletia.news.mvp.presenter.VideoMessageOriginActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 将不同样式的文章封装起来，使其变得独立。
 */
public class InformationViewHolder extends BaseViewHolder
        implements View.OnClickListener, ExpandFoldTextview.ExpandListener
        , View.OnTouchListener, DebounceClicker.OnDebounceClickListener,
        ArticleVideoHolder.ArticleViewListener {

    /**
     * Given to the footer as its comment listener through setActionListener.
     */
    public interface ArticleActionListener {
        boolean onComment(View view);

        void onFavorite(boolean favorite, ArticleNews article, int index);
    }

    private ViewGroup contentContainer;

    private FrameLayout imageContainer;

    private ArticleActionBar footerHolder;

    private LinearLayout tagLayout;
    private TextView labelView;
    private TextView countView;

    private View rootBackground;

    private int viewType;
    private Context context;
    private ArticleViewHolder holder;
    private ArticleNews article;
    private TextView titleView;
    private View divider;
    private InformationListAdapter.InformationTab tab;

    private int position;
    private DebounceClicker clickHelper;

    private void setThemeTitle(ArticleNewsTheme theme) {
        // Without a theme the title is cleared, so a recycled row drops the previous article's.
        titleView.setText(theme != null ? theme.getTheme() : null);
    }

    /**
     * Native-video rows show view_count under the label 播放量; every other style shows display_count
     * under 浏览量. Both counts go through formatCount.
     */
    private void bindCounts() {
        String label;
        if (viewType == ArticleStyle.INTEGER_VIDEO_ARTICLE_PLAYED_BY_NATIVE) {
            countView.setText(formatCount(article.getView_count()));
            label = "播放量";
        } else {
            countView.setText(formatCount(article.getDisplay_count()));
            label = "浏览量";
        }
        labelView.setText(label);
    }

    private void openArticle(boolean playInWebView) {
        // An article without a primary theme sends empty theme fields.
        ArticleNewsTheme primaryTheme = article.getPrimary_theme();
        // The event is sent before the checks below, so a tap that ends up opening nothing is
        // still tracked. contentPosition is 1-based: the row at position 0 reports 1.
        SensorsTracker.create("oldDriverContentClick")
                .putString(AnalyticsEventKeys.OldDriver.articleID, "" + article.getArticle_id())
                .putString(AnalyticsEventKeys.OldDriver.articleName, article.getSummary())
                .putString(AnalyticsEventKeys.OldDriver.themeID, primaryTheme != null ? "" + primaryTheme.getTheme_id() : "")
                .putString(AnalyticsEventKeys.OldDriver.themeName, primaryTheme != null ? primaryTheme.getTheme() : "")
                .putString(AnalyticsEventKeys.OldDriver.contentType, article.getArticleTypeDescription())
                .putBoolean(AnalyticsEventKeys.OldDriver.isItGood, article.isGood())
                .putString(AnalyticsEventKeys.OldDriver.contentPage, getPageName())
                .putNumber(AnalyticsEventKeys.Common.contentPosition, position + 1)
                .send();
        // The web player is used only when the article is a video, the caller asked for it (a tap
        // on video_container) and the network is connected; otherwise the normal page is used.
        boolean useWebPlayer = article.getNews_type() == ArticleNewsType.VIDEO && playInWebView
                && NetUtil.isNetworkConnected(AppContext.getContext());

        // A native-video article with no video detail url has nothing to open, so the method stops
        // after tracking.
        if (!useWebPlayer && article.getStyle() == ArticleStyle.VIDEO_ARTICLE_PLAYED_BY_NATIVE && StringUtils.isBlank(article.getVideo_detail_url())) {
            return;
        }

        // Page choice: the web video page when the web player is used; VideoMessageOriginActivity
        // for native-video articles from ArticleNewsSource.WEICHE; MessageOriginActivity for
        // everything else.
        Class<?> page = MessageOriginActivity.class;
        if (useWebPlayer) {
            page = MessageOriginWebViewVideoActivity.class;
        } else {
            if (article.getStyle() == ArticleStyle.VIDEO_ARTICLE_PLAYED_BY_NATIVE
                    && article.getSource() == ArticleNewsSource.WEICHE) {
                page = VideoMessageOriginActivity.class;
            }
        }
        Intent intent = new Intent(context, page);
        // Native-video articles pass their video detail url; all other styles pass the article
        // url.
        intent.putExtra("extra_url",
                article.getStyle() == ArticleStyle.VIDEO_ARTICLE_PLAYED_BY_NATIVE
                        ? article.getVideo_detail_url() : article.getUrl());
        intent.putExtra("extra_article_news", article);
        // Only the home articles tab adds the back-by-path flag.
        if (tab == InformationListAdapter.InformationTab.HOME_ARTICLES) {
            intent.putExtra("extra_back_by_path", true);
        }
        if (useWebPlayer) {
            startWithTransition(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Needs a non-blank url or video detail url. It always passes false, so plain row and content
     * taps never use the web player.
     */
    private void onArticleClick() {
        if (article != null && (!StringUtils.isBlank(article.getUrl())
                || !StringUtils.isBlank(article.getVideo_detail_url()))) {
            openArticle(false);
        }
    }

    private void openTheme(ArticleNewsTheme theme) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("extra_theme_id", theme.getTheme_id());
        context.startActivity(intent);
    }

    /**
     * The thumbnail extra is the first image's small url, or an empty string when there are no
     * images. The shared-element pairs use the inner holder's video_container and video_image
     * views. This method is reached from a video_container tap, and that listener is set only for
     * the PLAYED_BY_WEB holder. context must be an Activity.
     */
    private void startWithTransition(Intent intent) {
        List<ArticleNewsImage> images = article.getImages();
        intent.putExtra("extra_thumb_image_url", images != null && images.size() > 0 ? images.get(0).getSmall_image_url() : "");
        View videoContainer = holder.findView(R.id.video_container);
        View videoImage = holder.findView(R.id.video_image);
        Pair<View, Integer> imagePair = new Pair<>(videoImage, R.id.video_image);
        Pair<View, Integer> layoutPair = new Pair<>(videoContainer, R.id.video_container);
        TransitionOptions options = TransitionOptions.makeOptions((Activity) context, layoutPair, imagePair);
        TransitionLauncher.start((Activity) context, intent, options.toBundle());
    }

    /**
     * Nothing is sent when there are no recommended themes. The element name is recommendPageName,
     * then the recommendation type's value or 相关性 when the type is null, then 推荐模块. For example,
     * page name P with no type gives P相关性推荐模块.
     */
    private void trackRecommend(ArticleNews article) {
        if (article.getRecommend_themes() == null
                || article.getRecommend_themes().isEmpty()) {
            return;
        }
        String event = "";
        if (this.article != null) {
            event = recommendPageName + (this.article.getTheme_recommendation_type() != null
                    ? this.article.getTheme_recommendation_type().getValue() : "相关性");
        }
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, recommendPageName)
                .putString(AnalyticsEventKeys.Common.elementName, event + "推荐模块")
                .send();
    }

    /**
     * 用本地保存的订阅状态覆盖专题的订阅和推送设置。
     */
    private ArticleNewsTheme syncSubscription(ArticleNewsTheme theme) {
        if (theme == null) {
            return null;
        }
        // Looks up the locally stored copy of the theme by id and changes the passed object in
        // place. When there is no stored copy, the theme is returned unchanged.
        ArticleNewsTheme theme1 = ArticleNewsManager.getInstance().getUserTheme(theme.getTheme_id());
        if (theme1 != null) {
            theme.setSubscribing(theme1.isSubscribing());
            theme.setAllow_push(theme1.isAllow_push());
        }
        return theme;
    }

    /**
     * Truncates rather than rounds. Values of 0 or below give "0" and 999 gives "999". 1234 gives
     * 1 + "." + 2 + "K" = "1.2K", and 1999 gives "1.9K". 56789 gives 5 + "." + 6 + "W" = "5.6W",
     * and 989999 gives "98.9W". Anything from 990000 up gives "99W+".
     */
    private String formatCount(int count) {
        if (count <= 0) {
            return "0";
        }
        if (count < 1000) {
            return count + "";
        }
        if (count < 10000) {
            return (count / 1000) + "." + (count % 1000 / 100) + "K";
        }
        if (count >= 990000) {
            return "99W+";
        }
        return (count / 10000) + "." + count % 10000 / 1000 + "W";

    }

    /**
     * Set through setRecommendPageName and read only by trackRecommend.
     */
    private String recommendPageName;

    private String getPageName() {
        return pageName;
    }

    /**
     * The footer and the debouncer must exist before initViews, because refreshView → updateLayout
     * adds the footer's view for native-video rows. viewType is fixed for this holder's lifetime.
     * The item view's own click calls onArticleClick directly, bypassing the debouncer.
     */
    public InformationViewHolder(Context context, View itemView, int viewType, InformationListAdapter.InformationTab tab) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;
        this.tab = tab;
        footerHolder = new ArticleActionBar(context, this.tab, false, false);
        clickHelper = new DebounceClicker(this);
        initViews();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArticleClick();
            }
        });
    }

    /**
     * Right-image rows hide the tag layout and return early, so the THEME_LIST title hiding below
     * is never applied to them. Native-video rows replace whatever is in the image container with
     * the footer view.
     */
    private void updateLayout() {
        if (viewType == ArticleStyle.INTEGER_LEFT_TEXT_RIGHT_IMAGE) {
            tagLayout.setVisibility(View.GONE);
            return;
        } else if (viewType == ArticleStyle.INTEGER_VIDEO_ARTICLE_PLAYED_BY_NATIVE) {
            imageContainer.removeAllViews();
            imageContainer.addView(footerHolder.getView());
        }
        if (tab == InformationListAdapter.InformationTab.THEME_LIST) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if the inner holder inflated no view; otherwise the container's previous
     * content is replaced by it.
     */
    private void refreshView() {
        if (holder != null && holder.getView() != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(holder.getView());
            updateLayout();
        }
    }

    private void initViews() {
        divider = findViewById(R.id.divider);
        contentContainer = findViewById(R.id.content);
        tagLayout = findViewById(R.id.tag_layout);
        labelView = findViewById(R.id.label_view);
        countView = findViewById(R.id.count_view);
        imageContainer = findViewById(R.id.image_container);
        titleView = findViewById(R.id.theme_title);
        rootBackground = findViewById(R.id.root_item);
        titleView.setOnClickListener(this);

        contentContainer.setOnClickListener(this);
        // onTouch returns false, so this touch listener tints the row without blocking the
        // container's click listener.
        contentContainer.setOnTouchListener(this);
        // viewType must be one of the styles listed below: in the default case holder stays null,
        // and it is dereferenced right after the switch.
        switch (viewType) {
            case ArticleStyle.INTEGER_VIDEO_ARTICLE_PLAYED_BY_WEB:
                holder = new ArticleImageHolder(context);
                View videoContainer = holder.findView(R.id.video_container);
                if (videoContainer != null) {
                    videoContainer.setOnClickListener(this);
                }
                break;
            case ArticleStyle.INTEGER_TOP_TEXT_BOTTOM_IMAGE:
                holder = new SingleImageHolder(context);
                break;
            case ArticleStyle.INTEGER_HIGH_QUALITY_ARTICLE:
                holder = new QualityImageHolder(context);
                // Quality rows start with no padding; bind on the THEME_LIST tab later adds back
                // only a 16dp top padding.
                contentContainer.setPadding(0, 0, 0, 0);
                if (tab == InformationListAdapter.InformationTab.HOME_ARTICLES) {
                    ((QualityImageHolder) holder).setGrayTitle(true);
                }
                break;
            case ArticleStyle.INTEGER_SINGLE_IMAGE_ARTICLE:
                holder = new ExpandTextHolder(context);
                break;
            case ArticleStyle.INTEGER_MULTI_IMAGE_ARTICLE:
                holder = new ThreeImageHolder(context);
                break;
            case ArticleStyle.INTEGER_VIDEO_ARTICLE_PLAYED_BY_NATIVE:
                ArticleVideoHolder videoHolder = new ArticleVideoHolder(context);
                videoHolder.setListener(this);
                holder = videoHolder;
                break;
            case ArticleStyle.INTEGER_TEXT_ONLY:
                holder = new GridImageHolder(context);
                break;
            case ArticleStyle.INTEGER_LEFT_TEXT_RIGHT_IMAGE:
                holder = new ThemeArticleHolder(context, tab);
                break;
            default:
                break;
        }

        ExpandFoldTextview expandTextView = holder.getExpandView();
        if (expandTextView != null && expandTextView.getClickView() != null) {
            // Touching the expandable text's click view also tints the row background.
            expandTextView.getClickView().setOnTouchListener(this);
        }
        refreshView();
    }

    public void setRecommendPageName(String recommendPageName) {
        this.recommendPageName = recommendPageName;
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the push, subscribing, subscribe-time and subscriber-count values from theme, which
     * must be non-null, onto the bound article's primary theme. Views are not refreshed here.
     */
    public void updateSubscription(ArticleNewsTheme theme) {
        if (article == null || article.getPrimary_theme() == null) {
            return;
        }
        ArticleNewsTheme primary = article.getPrimary_theme();
        primary.setAllow_push(theme.isAllow_push());
        primary.setSubscribing(theme.isSubscribing());
        primary.setSubscribe_time(theme.getSubscribe_time());
        primary.setSubscriber_count(theme.getSubscriber_count());
    }

    @Override
    public void onExpandStateChanged(boolean isExpand) {
        if (article == null) {
            return;
        }
        // The expand state is stored on the article itself. A fold of a row whose body is not
        // fully visible (see getVisibleRatio) posts the row position on EventBus.
        article.setTextExpand(isExpand);
        if (!isExpand) {
            if (getVisibleRatio() < 1) {
                EventBus.getDefault().post(new IntValueHolder(position));
            }
        }
    }

    /**
     * Called back by ArticleVideoHolder; only the count text is updated, and the label set by
     * bindCounts stays.
     */
    @Override
    public void onArticleViewed(ArticleNews article) {
        countView.setText(formatCount(article.getView_count()));
    }

    @Override
    public void onContentClick() {
        onArticleClick();
    }

    @Override
    public HolderType getHolderType() {
        return HolderType.InformationViewHolder;
    }

    /**
     * Opens the article's out url in MessageOriginActivity; nothing happens when out_url is null.
     */
    @Override
    public void onSpanClick() {
        if (article != null && article.getOut_url() != null) {
            Intent intent = new Intent(context, MessageOriginActivity.class);
            intent.putExtra("extra_article_news", article);
            intent.putExtra("extra_url", article.getOut_url().getUrl());
            context.startActivity(intent);
        }
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public ArticleNews getArticle() {
        return article;
    }

    public ArticleViewHolder getHolder() {
        return holder;
    }

    @Override
    public void onClick(View v) {
        // Every click registered with this holder passes through the DebounceClicker, which calls
        // onDebounceClick.
        clickHelper.dispatchClick(v);
    }

    @Override
    public void onDebounceClick(View view, Object... params) {
        switch (view.getId()) {
            case R.id.video_container:
                //使用webView播放
                openArticle(true);
                break;
            // Clicks on item_action are ignored here.
            case R.id.item_action:
                break;
            case R.id.theme_title:
                if (article != null && article.getPrimary_theme() != null) {
                    openTheme(article.getPrimary_theme());
                }
                break;
            default:
                // Includes taps on the content container, which open the article.
                onArticleClick();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Pressed colour while the finger is down or moving, normal colour on up, cancel and any
        // other action. Returning false leaves the event for the view's own click handling.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            rootBackground.setBackgroundColor(context.getResources()
                    .getColor(R.color.item_background_pressed));
        } else {
            rootBackground.setBackgroundColor(context.getResources()
                    .getColor(R.color.item_background));
        }
        return false;
    }

    /**
     * Returns 0 when there is no inner view, or when it has zero width, is not VISIBLE, or has no
     * part on screen.
     */
    public float getVisibleRatio() {
        if (holder == null || holder.getView() == null) {
            return 0f;
        }
        View view = holder.getView();
        int width = view.getWidth();
        if (width <= 0) {
            return 0f;
        }
        int visibility = view.getVisibility();
        if (visibility != View.VISIBLE) {
            return 0f;
        }
        Rect visibleRect = new Rect();
        if (!holder.getView().getLocalVisibleRect(visibleRect)) {
            return 0f;
        }
        Rect globalRect = new Rect();
        holder.getView().getGlobalVisibleRect(globalRect);
        // Both operands are ints, so the division truncates: 300 of 300 px visible gives 1.0,
        // while 150 of 300 px gives 0. The < 1 test in onExpandStateChanged therefore means "not
        // fully visible".
        return (globalRect.bottom - globalRect.top) / holder.getView().getHeight();
    }

    /**
     * Only forwards to the inner holder's onAttach.
     */
    public void refresh() {
        holder.onAttach();
    }

    /**
     * article and position are stored first because bindCounts and trackRecommend read the fields.
     * tab must be non-null for the switch.
     */
    public void bind(int position, ArticleNews article) {
        this.article = article;
        this.position = position;
        setThemeTitle(syncSubscription(article.getPrimary_theme()));
        bindCounts();
        switch (tab) {
            // THEME_LIST sets a 16dp top padding with the article horizontal padding on both
            // sides, or with no side padding for quality rows.
            case THEME_LIST:
                int padding = context.getResources().getDimensionPixelSize(R.dimen.article_horizontal_padding);
                if (holder instanceof QualityImageHolder) {
                    contentContainer.setPadding(0, ScreenUtils.dpToPx(context, 16.0F), 0, 0);
                } else {
                    contentContainer.setPadding(padding, ScreenUtils.dpToPx(context, 16.0F), padding, 0);
                }
                break;
            case HOME_ARTICLES:
                // HOME_ARTICLES keeps the current left, right and bottom padding and sets the top
                // to 16dp for quality rows and 10dp for all others. Other tabs keep their padding.
                int paddingLeft = contentContainer.getPaddingLeft();
                int paddingBottom = contentContainer.getPaddingBottom();
                int paddingRight = contentContainer.getPaddingRight();
                if (viewType == ArticleStyle.INTEGER_HIGH_QUALITY_ARTICLE) {
                    contentContainer.setPadding(paddingLeft, ScreenUtils.dpToPx(context, 16.0F), paddingRight, paddingBottom);
                } else {
                    contentContainer.setPadding(paddingLeft, ScreenUtils.dpToPx(context, 10.0F), paddingRight, paddingBottom);
                }
                break;
        }
        // The expand listener is set again on every bind, and the page name becomes both the inner
        // holder's tag and the footer's operation page.
        holder.bind(position, article);
        holder.setExpandListener(this);
        footerHolder.bind(article);
        footerHolder.setPosition(position);
        holder.setTag(getPageName());
        footerHolder.setOperationPage(getPageName());
        trackRecommend(article);
    }

    /**
     * Resuming reaches only the inner holder, while pausing and showing reach only the footer.
     */
    public void onResume() {
        holder.onResume();
    }

    public void onPause() {
        footerHolder.resetLoginPending();
    }

    public void onShow() {
        footerHolder.resumeFavorite();
    }

    /**
     * Rebinds only the footer; the stored article and the inner holder keep their previous data.
     */
    public void updateArticle(ArticleNews article) {
        if (article == null) {
            return;
        }
        footerHolder.bind(article);
    }

    public void setActionListener(ArticleActionListener actionListener) {
        footerHolder.setCommentListener(actionListener);
    }
}

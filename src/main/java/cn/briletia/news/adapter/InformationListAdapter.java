/*
 * Turns a list of ArticleNews into RecyclerView rows for several feed screens, picking a row type
 * per item (article styles, themed rows, recommended-theme rows, new-car cards, ads) and adding an
 * optional refresh-bar row and banner row. Adapter positions become list indices through
 * toDataPosition, which subtracts those extra rows, and every type lookup and bind goes through
 * it. Holders are tracked in three lists while they are attached to the window. Scroll callbacks,
 * EventBus events and the pause/resume methods reach only those tracked holders. The constructor
 * registers the adapter with EventBus, so unregisterEventBus must be called when the screen is
 * done with it.
 */
package cn.briletia.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.ad.model.SatelLinkAdStyle;
import cn.briletia.common.net.NetUtil;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleStyle;
import cn.briletia.news.mvp.holder.BaseViewHolder;
import cn.briletia.news.mvp.holder.RecommendThemesHolder;
import cn.briletia.news.mvp.holder.RefreshBarHolder;
import cn.briletia.news.mvp.holder.FeedBannerHolder;
import cn.briletia.news.mvp.holder.ThemeInFeedViewHolder;
import cn.briletia.news.mvp.holder.article.ArticleVideoHolder;
import cn.briletia.news.mvp.holder.article.InformationViewHolder;
import cn.briletia.news.mvp.holder.ad.AdContainerHolder;
import cn.briletia.news.mvp.holder.newcar.NewCarHolder;
import cn.briletia.news.oldnews.beans.ArticleItem;
import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsThemeWrapper;
import app.news.model.ArticleNewsWrapper;
import app.news.model.IntValueHolder;
import app.news.model.NewsStub;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the action listener for favorite rows and as the header-change callback of a
 * wrapping HeaderFooterAdapter.
 */
public class InformationListAdapter extends RecyclerView.Adapter implements AdapterItemListener<ArticleNews>,
        InformationViewHolder.ArticleActionListener, HeaderFooterAdapter.OnHeaderChangeListener {
    /**
     * onCreateViewHolder picks a holder by the integer alone, so these values must not clash with
     * the ArticleStyle integers or with the ad view types returned by getItemViewType.
     */
    private final int VIEW_TYPE_HEADER = 1000;
    private final int VIEW_TYPE_ARTICLE_ITEMS = 1001;
    private final int VIEW_TYPE_RECOMMEND_THEME = 1002;
    private final int VIEW_TYPE_THEME_IN_FEED = 1003;
    private final int VIEW_TYPE_NEW_CAR = 51;
    /**
     * Adapter position of the banner row when showArticleItems is set; toDataPosition shifts every
     * position at or after it by one.
     */
    private final int minFeedPosition = 1;
    //Feed流类型
    public enum InformationTab {
        SUBSCRIPTION,       //订阅FEED流
        RECOMMEND,          //推荐FEED流
        FAVORITE,           //收藏页
        THEME_LIST,         //主题列表页
        DAILY_RECOMMEND,    //每日推荐
        HOT_ARTICLES,       //热门内容列表
        HOME_ARTICLES,      //主页文章列表
        PUSH_HISTORY        //推送历史
    }
    /**
     * The backing list; getData hands out this same object, so outside edits skip the notify calls
     * made here.
     */
    private List<ArticleNews> newsList = new ArrayList<>();
    /**
     * These three lists hold only holders that are currently attached to the window; they are
     * filled in onViewAttachedToWindow and emptied in onViewDetachedFromWindow.
     */
    private List<InformationViewHolder> infoHolders = new ArrayList<>();
    private List<RecommendThemesHolder> recommendThemeHolders = new ArrayList<>();
    private List<AdContainerHolder> dspAdHolders = new ArrayList<>();
    private Context context;
    private InformationTab tab;
    private String feedTitle;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private RefreshBarHolder.OnRefreshListener themeListener;
    private ItemRemovedListener listener;
    /**
     * Adapter position of the refresh-bar row; it counts toward getItemCount and the position
     * mapping only after setInsertPosition has set hasInsertPosition.
     */
    private int insertPosition;
    private List<ArticleItem> articleItems;
    private boolean hasInsertPosition = false;
    private boolean showArticleItems = false;
    /**
     * Set through onHeaderChanged; a non-null value switches article holders to layout type 1 and
     * shifts the scroll target in onTextFlod by one row.
     */
    private View headerView;

    public InformationListAdapter(Context context, InformationTab tab) {
        this(context, tab, null);
    }
    public InformationListAdapter(Context context, InformationTab tab, String feedTitle) {
        this.context = context;
        this.tab = tab;
        this.feedTitle = feedTitle;
        // Subscribes the @Subscribe methods below; this stays in effect until unregisterEventBus
        // is called.
        EventBus.getDefault().register(this);
    }

    //自定义的item移除监听器
    public interface ItemRemovedListener {
        void onItemRemoved();
    }

    /**
     * 更新可见范围
     */
    private void updateVisibleRange(int firstPosition, int lastPosition){
        // Positions are passed on as raw adapter positions, including the banner and refresh-bar
        // rows, not as list indices.
        for (InformationViewHolder holder: infoHolders) {
            holder.getHolder().onScrollChanged(firstPosition, lastPosition);
        }

        for (AdContainerHolder adHolder: dspAdHolders) {
            adHolder.getAdHolder().onScrolled(firstPosition, lastPosition);
        }
    }

    /**
     * Copies only the four subscription fields, so the target keeps its own id and every other
     * field.
     */
    private void copyThemeSubscription(ArticleNewsTheme sourceTheme, ArticleNewsTheme targetTheme) {
        targetTheme.setAllow_push(sourceTheme.isAllow_push());
        targetTheme.setSubscribing(sourceTheme.isSubscribing());
        targetTheme.setSubscribe_time(sourceTheme.getSubscribe_time());
        targetTheme.setSubscriber_count(sourceTheme.getSubscriber_count());
    }

    private int getStyleViewType(ArticleNews articleNews) {
        switch (articleNews.getStyle()) {
            case LEFT_TEXT_RIGHT_IMAGE:
                return ArticleStyle.INTEGER_LEFT_TEXT_RIGHT_IMAGE;
            case TOP_TEXT_BOTTOM_IMAGE:
                return ArticleStyle.INTEGER_TOP_TEXT_BOTTOM_IMAGE;
            case HIGH_QUALITY_ARTICLE:
                return ArticleStyle.INTEGER_HIGH_QUALITY_ARTICLE;
            case MULTI_IMAGE_ARTICLE:
                return ArticleStyle.INTEGER_MULTI_IMAGE_ARTICLE;
            case VIDEO_ARTICLE_PLAYED_BY_WEB:
                return ArticleStyle.INTEGER_VIDEO_ARTICLE_PLAYED_BY_WEB;
            case VIDEO_ARTICLE_PLAYED_BY_NATIVE:
                return ArticleStyle.INTEGER_VIDEO_ARTICLE_PLAYED_BY_NATIVE;
            case SINGLE_IMAGE_ARTICLE:
                return ArticleStyle.INTEGER_SINGLE_IMAGE_ARTICLE;
            case THEME:
                return ArticleStyle.INTEGER_THEME;
            default:
                return ArticleStyle.INTEGER_TEXT_ONLY;
        }
    }

    /**
     * 位置转换
     * @param position
     * @return
     */
    private int toDataPosition(int position) {
        // The banner shift is applied first, but the insert check still compares the raw adapter
        // position. Example with the banner shown and insertPosition 3: position 5 gives 4, then 5
        // >= 3 gives 3; position 2 gives 1, and 2 < 3 leaves it at 1.
        int dataPosition = (showArticleItems && position >= minFeedPosition) ? position - 1 : position;
        return (hasInsertPosition && position >= insertPosition) ? dataPosition - 1 : dataPosition;
    }

    private void bindDspAd(AdContainerHolder dspAdHolder, int position) {
        if (dspAdHolder == null) {
            return;
        }
        // Tabs other than these two set no page name in this method.
        switch (tab){
            case RECOMMEND:
                dspAdHolder.setPageName("老司机推荐feed流");
                break;
            case SUBSCRIPTION:
                dspAdHolder.setPageName("老司机订阅feed流");
                break;
        }
        // position here is already a list index, converted by onBindViewHolder.
        ArticleNews article = newsList.get(position);
        dspAdHolder.bindAd(position, article.getFeedAd());
    }

    /**
     * 执行绑定Holder
     * @param holder
     * @param position
     */
    private void bindInformation(InformationViewHolder holder, int position, boolean showTopLine) {
        if (holder == null) {
            return;
        }

        if (holder.getHolder() != null) {
            // Layout type 0 is used without a header view and 1 with one.
            holder.getHolder().setLayoutType(headerView == null ? 0 : 1);
        }

        switch (tab) {
            case RECOMMEND:
                holder.setPageName(feedTitle);
                holder.setPageName("推荐feed流");
                break;
            case SUBSCRIPTION:
                holder.setPageName(feedTitle);
                holder.setPageName("订阅feed流");
                break;
            case FAVORITE:
                holder.setPageName("我的收藏页");
                break;
            case THEME_LIST:
                holder.setPageName("主题落地页");
                break;
            case DAILY_RECOMMEND:
                holder.setPageName(feedTitle);
                break;
            case HOT_ARTICLES:
                holder.setPageName("热门内容榜");
                break;
            case HOME_ARTICLES:
                holder.setPageName(feedTitle);
                break;
            case PUSH_HISTORY:
                holder.setPageName(feedTitle);
                break;
        }

        ArticleNews article = newsList.get(position);
        holder.bind(position, article);
        // The divider is hidden on the first list item and whenever showTopLine is false, which
        // onBindViewHolder passes for the row right below the refresh bar.
        if (position != 0 && showTopLine) {
            holder.setDividerVisible(true);
        } else {
            holder.setDividerVisible(false);
        }
    }

    private void bindNewCar(NewCarHolder holder, int position) {
        if (holder == null) {
            return;
        }

        holder.setPageName(feedTitle);
        ArticleNews article = newsList.get(position);
        holder.bind(article);
    }

    private void bindRecommendTheme(RecommendThemesHolder holder, int position) {
        if (holder == null) {
            return;
        }

        holder.setPageName(feedTitle);
        ArticleNews article = newsList.get(position);
        holder.bind(article);
    }

    private void bindThemeInFeed(ThemeInFeedViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        holder.setPageName(feedTitle);
        ArticleNews article = newsList.get(position);
        holder.bindArticle(article);
    }

    private void playMostVisibleVideo() {
        // Does nothing off Wi-Fi.
        if (!NetUtil.isWifiConnected(context)) {
            return;
        }

        // 0.2 acts as the floor: a video holder must show more than 20% of itself to be chosen.
        float maxVisibleRatio = 0.2f;
        ArticleVideoHolder mostVisibleHolder = null;
        // Scans only tracked video holders whose position lies in the visible range. Because the
        // test is a strict greater-than, ties keep the earlier holder. For example, ratios 0.15,
        // 0.6 and 0.6 select the second holder.
        for (InformationViewHolder holder :
                infoHolders) {
            if (holder.getHolder() instanceof ArticleVideoHolder) {
                ArticleVideoHolder videoHolder = (ArticleVideoHolder) holder.getHolder();
                // layoutManager is set in onAttachedToRecyclerView, and this method runs only from
                // the scroll listener installed there.
                if (videoHolder.getPosition() >= layoutManager.findFirstVisibleItemPosition() && videoHolder.getPosition() <= layoutManager.findLastVisibleItemPosition()) {
                    float ratio = holder.getVisibleRatio();
                    if (ratio > maxVisibleRatio) {
                        maxVisibleRatio = ratio;
                        mostVisibleHolder = (ArticleVideoHolder) holder.getHolder();
                    }
                }
            }
        }

        if (mostVisibleHolder != null) {
            mostVisibleHolder.saveProgress();
        }
    }

    /**
     * 设置主题监听
     * @param listener
     */
    public void setThemeListener(RefreshBarHolder.OnRefreshListener listener) {
        this.themeListener = listener;
    }

    /**
     * 设置内容移除监听
     * @param listener
     */
    public void setItemRemovedListener(ItemRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置插入位置
     * @param position
     */
    public void setInsertPosition(int position) {
        // Makes no notify call, so the extra row shows only after the next data-change
        // notification.
        this.insertPosition = position;
        hasInsertPosition = true;
    }

    /**
     * 设置文章数据
     * @param articleItems
     */
    public void setArticleItems(List<ArticleItem> articleItems) {
        // Read only when the banner holder is created, so a later call does not reach a banner
        // that already exists.
        this.articleItems = articleItems;
    }

    @Override
    public void onHeaderChanged(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void clearData() {
        // A full refresh; with an empty list getItemCount drops to 0, which also hides the banner
        // and refresh-bar rows.
        newsList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<ArticleNews> articleNewsList) {
        // Appends and redraws everything rather than notifying the inserted range.
        newsList.addAll(articleNewsList);
        notifyDataSetChanged();
    }

    public List<ArticleNews> getData() {
        return newsList;
    }

    @Override
    public int getItemCount() {
        // The banner row and the header row take one row each; with no news neither shows.
        return newsList.isEmpty() ? 0 : newsList.size() + (showArticleItems ? 1 : 0) + (hasInsertPosition ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The refresh-bar row is checked first, so it wins over the banner and over any list item
        // at that position.
        if (insertPosition != 0 && position == insertPosition) {
            return VIEW_TYPE_HEADER;
        }

        // The banner type needs banner items that are non-empty as well as the flag; otherwise
        // position 1 is still mapped through toDataPosition.
        if (showArticleItems && articleItems != null && !articleItems.isEmpty() && position == minFeedPosition) {
            return VIEW_TYPE_ARTICLE_ITEMS;
        }

        int dataPosition = toDataPosition(position);
        ArticleNews article = newsList.get(dataPosition);
        if (article.isRecommendThemes()) {
            return VIEW_TYPE_RECOMMEND_THEME;
        } else if (article.isJustAd() && article.getFeedAd() != null) {
            SatelLinkAd satelLinkAd = article.getFeedAd().getSatelLinkAd();
            if (satelLinkAd.getAd_style() == SatelLinkAdStyle.BIG_PIC_TEXT.getValue()) {
                return 131;
            } else if (satelLinkAd.getAd_style() == SatelLinkAdStyle.MULTI_PIC_TEXT.getValue()) {
                return 141;
            } else if (satelLinkAd.getAd_style() == SatelLinkAdStyle.LEFT_IMAGE_RIGHT_TEXT.getValue()) {
                return 132;
            } else if (satelLinkAd.getAd_style() == SatelLinkAdStyle.VIDEO.getValue()) {
                return 777;
            }
        }
        // A new-car item becomes a card only when its car data is present; otherwise its article
        // style decides.
        if (article.isJustNewCar() && article.getNew_car() != null) {
            return VIEW_TYPE_NEW_CAR;
        }
        return getStyleViewType(article);
    }

    public int getNewsCount() {
        return newsList.size();
    }
    /**
     * Walks backward past null and ad-only items and returns the id of the last real article, or 0
     * when there is none.
     */
    public long getLastArticleId() {
        if (getNewsCount() > 0) {
            for (int i = newsList.size() - 1; i >= 0; i--) {
                ArticleNews articleNews = newsList.get(i);
                if (articleNews != null && !articleNews.isJustAd()) {
                    return articleNews.getArticle_id();
                }
            }
        }
        return 0;
    }
    /**
     * Uses the same backward scan as getLastArticleId, returning the last real article's create
     * time or 0.
     */
    public int getLastCreateTime() {
        if (getNewsCount() > 0) {
            for (int i = newsList.size() - 1; i >= 0; i--) {
                ArticleNews articleNews = newsList.get(i);
                if (articleNews != null && !articleNews.isJustAd()) {
                    return articleNews.getCreate_time();
                }
            }
        }
        return 0;
    }
    /**
     * Unlike the other getLast methods, it takes the last item even when it is ad-only and returns
     * 0 only when that item is null or the list is empty.
     */
    public long getLastFavoriteId() {
        if (getNewsCount() > 0) {
            ArticleNews articleNews = newsList.get(newsList.size() - 1);
            if (articleNews != null) {
                return articleNews.getFavorite_id();
            }
        }
        return 0;
    }
    /**
     * Counts whole pages only by integer division, so 25 items with pageSize 10 give 2. A pageSize
     * of 0 returns 0 before dividing.
     */
    public int getPageCount(int pageSize) {
        if (pageSize == 0 || newsList.size() == 0) {
            return 0;
        }
        return newsList.size() / pageSize;
    }
    /**
     * Uses the same backward scan again, returning the last real article's score or 0.
     */
    public float getLastScore() {
        if (getNewsCount() > 0) {
            for (int i = newsList.size() - 1; i >= 0; i--) {
                ArticleNews articleNews = newsList.get(i);
                if (articleNews != null && !articleNews.isJustAd()) {
                    return articleNews.getScore();
                }
            }
        }
        return 0;
    }
    public void setShowArticleItems(boolean showArticleItems) {
        // Makes no notify call; it changes getItemCount and the position mapping from the next
        // refresh on.
        this.showArticleItems = showArticleItems;
    }

    @Override
    public boolean onComment(View view) {
        // Returns false, so comment clicks are not handled by the adapter.
        return false;
    }

    @Subscribe
    public void onArticleNewsThemeChanged(ArticleNewsThemeWrapper themeWrapper) {
        // Events with no theme are ignored.
        if (themeWrapper == null || themeWrapper.theme == null) {
            return ;
        }
        ArticleNewsTheme theme = themeWrapper.theme;
        // Holders are updated only when the event's enabled flag is false.
        if (!themeWrapper.enabled) {
            // Only articles held by attached holders are updated; items that are not on screen
            // keep their old subscription data.
            for (InformationViewHolder holder :
                    infoHolders) {
                ArticleNews articleNews = holder.getArticle();
                if (articleNews != null && articleNews.getPrimary_theme() != null
                        && articleNews.getPrimary_theme().getTheme_id() == theme.getTheme_id()) {
                    copyThemeSubscription(theme, articleNews.getPrimary_theme());
                    holder.updateSubscription(theme);
                }
            }

            for (RecommendThemesHolder holder :
                    recommendThemeHolders) {
                ArticleNews articleNews = holder.getArticle();
                // Recommend-theme holders are rebound once for each matching theme they carry.
                List<ArticleNewsTheme> themes = articleNews.getRecommend_themes();
                for (ArticleNewsTheme recommendTheme :
                        themes) {
                    if (recommendTheme.getTheme_id() == themeWrapper.theme.getTheme_id()) {
                        copyThemeSubscription(themeWrapper.theme, recommendTheme);
                        holder.bind(articleNews);
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast needs a LinearLayoutManager; any other layout manager throws ClassCastException
        // here.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The video pick runs only when scrolling comes to rest, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playMostVisibleVideo();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step, so holders get visible-range updates continuously.
                updateVisibleRange(layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition());
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the listener is removed; layoutManager and recyclerView keep their old references.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BaseViewHolder)) {
            // Every holder this adapter creates is a BaseViewHolder; anything else is rejected
            // with IllegalArgumentException.
            throw new IllegalArgumentException("规定：为了方便统一管理，必须要实现BaseViewHolder");
        }
        BaseViewHolder.HolderType holderType = ((BaseViewHolder) holder).getHolderType();
        switch (holderType) {
            case InformationViewHolder:
                // The third argument is false only for the row directly below the refresh bar,
                // which hides that row's divider.
                bindInformation((InformationViewHolder) holder, toDataPosition(position),
                        insertPosition != 0 && position == insertPosition + 1 ? false : true);
                break;
            case RecommendThemeViewHolder:
                bindRecommendTheme((RecommendThemesHolder) holder, toDataPosition(position));
                break;
            case DspAdViewHolder:
                bindDspAd((AdContainerHolder) holder, toDataPosition(position));
                break;
            case ThemeInFeedViewHolder:
                bindThemeInFeed((ThemeInFeedViewHolder) holder, toDataPosition(position));
                break;
            case NewCarViewHolder:
                bindNewCar((NewCarHolder) holder, toDataPosition(position));
                break;
            default:
                // Refresh-bar and banner holders get no bind here; they are set up in their
                // constructors or in onCreateViewHolder.
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder aHolder;
        // The checks run in order, and the last branch covers every remaining type, which is every
        // article style from getStyleViewType.
        if (viewType == ArticleStyle.INTEGER_THEME) {
            View view = LayoutInflater.from(context).inflate(R.layout.article_news_theme_theme_in_feed_view, parent, false);
            aHolder = new ThemeInFeedViewHolder(context, view);
        } else if (viewType == VIEW_TYPE_NEW_CAR) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_article_news_new_car, parent, false);
            aHolder = new NewCarHolder(context, view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_article_news_refresh_bar, parent, false);
            aHolder = new RefreshBarHolder(view, themeListener, feedTitle);
        } else if (viewType == VIEW_TYPE_ARTICLE_ITEMS) {
            View eyesHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_eyes_feed_banner, parent, false);
            // The banner gets its data and is reset to page 0 only once, when it is created.
            aHolder = new FeedBannerHolder(eyesHeaderView, context);
            ((FeedBannerHolder) aHolder).bindData(articleItems);
            ((FeedBannerHolder) aHolder).setCurrentPage(0, false);
        } else if (viewType == VIEW_TYPE_RECOMMEND_THEME) {
            View view = LayoutInflater.from(context).inflate(R.layout.recommend_theme_layout_list_item_view, parent, false);
            aHolder = new RecommendThemesHolder(context, view);
        } else if (viewType == 131 ||
                viewType == 141 ||
                viewType == 132 ||
                viewType == 777) {
            // This view is inflated without a parent, so the root's layout parameters from the XML
            // are not applied.
            View adContainerView = View.inflate(context, R.layout.ad_feed_container_view, null);
            aHolder = new AdContainerHolder(context, adContainerView, viewType);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_information_list_item, parent, false);
            aHolder = new InformationViewHolder(context, view, viewType, tab);
            // Only favorite-page rows get the action listener, which is how onFavorite is reached.
            if (tab == InformationTab.FAVORITE) {
                ((InformationViewHolder) aHolder).setActionListener(this);
            }
        }
        return aHolder;
    }

    @Subscribe
    public void onDataChange(ArticleNewsWrapper articleWrapper) {
        // Events without an article are ignored.
        if (articleWrapper == null || articleWrapper.article == null) {
            return;
        }
        // Only the first attached holder with a matching article id is updated. Seven counters and
        // theme fields are copied onto its article before the holder redraws.
        for (InformationViewHolder holder :
                infoHolders) {
            ArticleNews articleNews = holder.getArticle();
            if (articleNews != null && articleNews.getArticle_id() == articleWrapper.article.getArticle_id()) {
                articleNews.setComment_count(articleWrapper.article.getComment_count());
                articleNews.setLike_count(articleWrapper.article.getLike_count());
                articleNews.setFavorite_count(articleWrapper.article.getFavorite_count());
                articleNews.setFavorite(articleWrapper.article.isFavorite());
                articleNews.setLiked(articleWrapper.article.isLiked());
                articleNews.setOther_themes(articleWrapper.article.getOther_themes());
                articleNews.setPrimary_theme(articleWrapper.article.getPrimary_theme());
                holder.updateArticle(holder.getArticle());
                break;
            }
        }
    }

    @Override
    public void onFavorite(boolean isFavorite, ArticleNews articleNews, int position) {//删除，收藏
        // Only un-favoriting is handled. The row is removed first, then the manager drops the
        // favorite entry and records the article as not favorited.
        if (!isFavorite) {
            removeItem(position);
            ArticleNewsManager.getInstance().removeFavoriteNews(articleNews.getArticle_id());
            ArticleNewsManager.getInstance().setFavorite(articleNews, false, articleNews.getFavorite_count());
        }
    }

    @Subscribe
    public void onLoginCancel(NewsStub newsStub) {
        // Pauses every attached article holder, skipping null entries.
        for (InformationViewHolder holder :
                infoHolders) {
            if (holder != null) {
                holder.onPause();
            }
        }
    }

    /**
     * 文章的折叠情况
     * @param intValueHolder
     */
    @Subscribe
    public void onTextFlod(IntValueHolder intValueHolder) {
        if (layoutManager != null) {
            // Does nothing before the adapter is attached. The target is index v, plus one when a
            // header view exists. For example, v = 4 with a header view scrolls to 5.
            layoutManager.smoothScrollToPosition(recyclerView, null, intValueHolder.v + (headerView == null? 0 : 1));
        }
    }

    /**
     * 用户切换
     * @param userPairEvent
     */
    @Subscribe
    public void onUserChanged(UserPairEvent userPairEvent) {
        // Acts only when the new user is null or empty and the previous user was not; every
        // attached article holder then gets onShow.
        if (userPairEvent.toUser != null && !userPairEvent.toUser.isEmpty()) {
            return;
        }

        if (userPairEvent.fromUser != null && !userPairEvent.fromUser.isEmpty()) {
            for (InformationViewHolder holder : infoHolders) {
                if (holder != null) {
                    holder.onShow();
                }
            }
        }
    }

    /**
     * 将视图和窗口绑定
     * @param holder
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Registers the holder for scroll, event and pause/resume handling the moment it appears
        // on screen.
        if (holder instanceof InformationViewHolder) {
            infoHolders.add((InformationViewHolder) holder);
            ((InformationViewHolder) holder).refresh();
        } else if (holder instanceof RecommendThemesHolder) {
            recommendThemeHolders.add((RecommendThemesHolder) holder);
        } else if (holder instanceof AdContainerHolder) {
            dspAdHolders.add((AdContainerHolder) holder);
            ((AdContainerHolder) holder).resumeAd();
        }
    }

    /**
     * 将视图和窗口分离
     * @param holder
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof InformationViewHolder) {
            // Removal keeps the tracked lists limited to on-screen holders. Ad holders also
            // release their ad here.
            infoHolders.remove(holder);
            ((InformationViewHolder) holder).onResume();
        } else if (holder instanceof RecommendThemesHolder) {
            recommendThemeHolders.remove(holder);
        } else if (holder instanceof AdContainerHolder) {
            dspAdHolders.remove(holder);
            ((AdContainerHolder) holder).releaseAd();
        }
    }

    public void unregisterEventBus() {
        // The tracked lists are not cleared; their holders only get onDetach on their inner
        // holders.
        EventBus.getDefault().unregister(this);
        for (InformationViewHolder holder :
                infoHolders) {
            if (holder.getHolder() != null) {
                holder.getHolder().onDetach();
            }
        }
    }

    public void pauseVideos() {
        // Reaches only attached article and ad holders and skips any whose inner holder is null.
        for (InformationViewHolder holder :
                infoHolders) {
            if (holder.getHolder() != null) {
                holder.getHolder().onPause();
            }
        }

        for (AdContainerHolder holder: dspAdHolders) {
            if (holder.getAdHolder() != null) {
                holder.getAdHolder().onShareClick();
            }
        }
    }

    public void resumeVideos() {
        // Like pauseVideos, this reaches only attached holders with a non-null inner holder.
        for (InformationViewHolder holder :
                infoHolders) {
            if (holder.getHolder() != null) {
                holder.getHolder().onDestroy();
            }
        }

        for (AdContainerHolder adHolder : dspAdHolders) {
            if (adHolder.getAdHolder() != null) {
                adHolder.resumeAd();
            }
        }
    }

    /**
     * The same position serves as the list index and the adapter notification index. An index
     * outside the list makes remove throw before anything is notified.
     */
    public void removeItem(int position) {
        //删除集合数据
        newsList.remove(position);
        //通知移除监听
        if (listener != null) {
            // The listener is told before the adapter animates the removal.
            listener.onItemRemoved();
        }
        //角标、数据刷新
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so their stored positions update. With 5 items
        // and position 2 removed, size 4 gives a range of 2 rows starting at 2. Removing position
        // 4 leaves size 4, so nothing is rebound.
        if (position != newsList.size()) { // 如果移除的是最后一个，忽略
            notifyItemRangeChanged(position, (newsList.size() - position));
        }
    }

    /**
     * 更新适配器中数据列表
     *
     * @param newsList
     */
    public void replaceData(List<ArticleNews> newsList) {
        // Copies into the existing list so references from getData stay valid. Passing that same
        // list empties it, since it is cleared before the copy.
        this.newsList.clear();
        this.newsList.addAll(newsList);
        notifyDataSetChanged();
    }
}

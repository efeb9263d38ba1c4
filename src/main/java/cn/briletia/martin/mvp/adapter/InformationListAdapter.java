/*
 * Feeds a RecyclerView with a list of ArticleNews and keeps every ArticleViewHolder it creates, so
 * EventBus updates can be pushed straight into those holders. Attaching to a RecyclerView captures
 * its layout manager, adds a scroll listener and registers on the default EventBus. Detaching
 * removes the listener and unregisters, so subscriber methods run only while attached. The tab
 * chosen at construction picks the statistics page, whether favorite callbacks are wired, and
 * whether theme events are handled. A header view shifts list positions by one. The last-item
 * getters give paging cursors that skip ad-only and null entries.
 */
package cn.briletia.martin.mvp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.common.adapter.header.AdapterCallback;
import cn.briletia.martin.mvp.view.article.ArticleViewHolder;
import cn.briletia.martin.mvp.view.article.GifArticleItem;
import cn.briletia.martin.mvp.view.article.VideoArticleItem;
import cn.briletia.martin.model.event.user.UserChangedEvent;
import cn.briletia.martin.model.event.information.ArticleDataChangeEvent;
import cn.briletia.martin.model.event.information.ArticleThemeChangedEvent;
import cn.briletia.martin.model.event.information.GifDownloadFinishEvent;
import cn.briletia.martin.model.event.information.LoginCancelEvent;
import cn.briletia.martin.model.event.information.TextFoldEvent;
import cn.briletia.martin.model.repo.DataRepository;
import cn.briletia.martin.model.beans.information.ArticleNews;
import cn.briletia.news.beans.ArticleNewsOrientation;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsType;
import cn.briletia.martin.model.beans.life.article.ArticleItem;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.statisticsevent.beans.StatAction;
import cn.briletia.martin.statisticsevent.beans.StatPage;
import cn.briletia.martin.widget.pageableview.adapter.PageableAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class InformationListAdapter extends RecyclerView.Adapter
        implements AdapterCallback, ArticleViewHolder.ArticleActionListener, PageableAdapter<ArticleNews> {
    public enum InformationTab {
        SUBSCRIPTION,
        RECOMMEND,
        FAVORITE,
        THEMELIST,
    }

    private Context context;
    /**
     * Backing list for all positions; getNews returns this same list, so callers that change it
     * must also notify the adapter.
     */
    private List<ArticleNews> newsList = new ArrayList<>();
    /**
     * Every holder ever created by createArticleViewHolder, bound or not, so broadcasts reach all
     * of them.
     */
    private List<ArticleViewHolder> holders = new ArrayList<>();
    /**
     * Keyed by promotion position minus one; true once that promotion's show event has been
     * logged.
     */
    private SparseBooleanArray promotionShown = new SparseBooleanArray();
    private InformationTab tab;
    /**
     * Forwarded to holders only in the THEMELIST tab.
     */
    private int themeId;

    private RecyclerView recyclerView;
    private InformationListScrollListener scrollListener;
    // Scrolls to the folded item, shifted by one when a header view is present.
    @Subscribe
    public void onTextFlod(TextFoldEvent event){
        // layoutManager is null until onAttachedToRecyclerView, so events before attaching are
        // ignored; with a header, event.position 3 scrolls to adapter row 4.
        if(layoutManager!=null){
            layoutManager.smoothScrollToPosition(recyclerView, null,
                    (headerView == null ? 0 : 1) + event.position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleViewHolder(parent, viewType);
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public InformationListAdapter(Context context, InformationTab tab) {
        super();
        this.context = context;
        this.tab = tab;
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent event) {
        // Reacts only when no users were removed and at least one was added; events that remove
        // users reach no holder.
        if (event.removed == null || event.removed.isEmpty()) {
            if (event.added != null && !event.added.isEmpty()) {
                for (ArticleViewHolder holder : holders) {
                    if (holder != null) {
                        holder.onUserChanged();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onLoginCancel(LoginCancelEvent event) {
        for (ArticleViewHolder holder : holders) {
            if (holder != null) {
                holder.onLoginCancel();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast throws ClassCastException for any layout manager that is not a
        // LinearLayoutManager; a null manager leaves onTextFlod inert.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
        if(this.recyclerView!=null){
            scrollListener = new InformationListScrollListener(this);
            this.recyclerView.addOnScrollListener(scrollListener);
        }
        // Registering here, paired with unregistering in onDetachedFromRecyclerView, limits event
        // delivery to the attached period.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (scrollListener != null) {
            // Clearing the field lets a later attach create a fresh listener.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwards window attach and detach only to article holders; other holder types are
        // ignored.
        if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).onDetached();
        }
    }

    @Subscribe
    public void onArticleNewsThemeChanged(ArticleThemeChangedEvent event){
        // Theme subscription changes are applied only in the RECOMMEND tab.
        if (event == null || event.theme == null || tab != InformationTab.RECOMMEND){
            return;
        }

        for (ArticleViewHolder holder : holders)  {
            ArticleNews news = holder.getNews();
            if (news == null) continue;
            // A primary-theme match refreshes the whole item through updateNews; otherwise each
            // matching recommended theme gets the new state and only the theme views are redrawn
            // through updateThemes.
            if (news.getPrimary_theme().getTheme_id() == event.theme.getTheme_id()) {
                copyThemeSubscription(event.theme, news.getPrimary_theme());
                holder.updateNews(news);
            } else if (news.getRecommend_themes() != null){
                for (ArticleNewsTheme theme : news.getRecommend_themes()) {
                    if (theme.getTheme_id() == event.theme.getTheme_id()) {
                        copyThemeSubscription(event.theme, theme);
                        holder.updateThemes(news);
                    }
                }
            }
        }
    }

    /**
     * Copies only subscription state (push flag, subscribing flag, subscribe time, subscriber
     * count), leaving the theme's identity fields on dest.
     */
    private void copyThemeSubscription(ArticleNewsTheme src, ArticleNewsTheme dest) {
        dest.setAllow_push(src.isAllow_push());
        dest.setSubscribing(src.isSubscribing());
        dest.setSubscribe_time(src.getSubscribe_time());
        dest.setSubscriber_count(src.getSubscriber_count());
    }

    @Subscribe
    public void onDataChange(ArticleDataChangeEvent event) {
        if (event == null || event.article == null) {
            return;
        }

        ArticleNews news;
        for (ArticleViewHolder holder : holders) {
            news = holder.getNews();
            // Matches by article id and stops at the first matching holder, so at most one holder
            // is refreshed per event.
            if (news != null && news.getArticle_id() == event.article.getArticle_id()) {

                ArticleNews source = event.article;
                news.setComment_count(source.getComment_count());
                news.setLike_count(source.getLike_count());
                news.setFavorite_count(source.getFavorite_count());
                news.setFavorite(source.isFavorite());
                news.setLiked(source.isLiked());
                news.setOther_themes(event.article.getOther_themes());
                news.setPrimary_theme(event.article.getPrimary_theme());

                // Redraws from the news object just updated in place above.
                holder.refreshNews(holder.getNews());
                break;
            }
        }
    }

    @Subscribe
    public void onGifDownloadFinish(GifDownloadFinishEvent event) {
        for (ArticleViewHolder holder : holders) {
            // Only GIF content receives the downloaded GIF; it is left to that item to tell
            // whether the GIF is its own.
            if (holder.getContent() instanceof GifArticleItem) {
                ((GifArticleItem) holder.getContent()).onGifDownloaded(event.gif);
            }
        }
    }

    public void updateItemRange(int offsetStart, int offsetEnd) {
        for (ArticleViewHolder holder : holders) {
            // Passes the visible offset range to the content of every holder, including holders
            // not currently bound.
            holder.getContent().updateRange(offsetStart, offsetEnd);
        }
    }

    public ArticleViewHolder createArticleViewHolder(ViewGroup parent, int viewType) {
        // Inflates the common layout without a parent; the holder gets viewType and the tab to
        // build its content.
        View view = View.inflate(context, R.layout.list_item_article_common, null);
        ArticleViewHolder holder = new ArticleViewHolder(context, view, viewType, this.tab);
        // Only the FAVORITE tab gets this adapter as action listener, so onFavoriteResult can
        // remove rows only there.
        if (tab == InformationTab.FAVORITE) {
            holder.setActionListener(this);
        }
        holders.add(holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder vh = holder instanceof ArticleViewHolder ? (ArticleViewHolder) holder : null;
        if (vh != null) {
            if (vh.getContent() != null) {
                // Lets the content convert between adapter row and list index: 1 when a header is
                // set, else 0.
                vh.getContent().setHeaderOffset(headerView == null ? 0 : 1);
            }

            // Default, kept for a tab that no case below matches.
            int statPage = StatPage.LIFE_RECOMMENDATIONS;

            switch (tab) {
                case RECOMMEND:
                    statPage = StatPage.LIFE_RECOMMENDATIONS;
                    break;
                case SUBSCRIPTION:
                    statPage = StatPage.LIFE_SUBSCRIPTIONS;
                    break;
                case FAVORITE:
                    statPage = StatPage.LIFE_MY_FAVORITE_PAGE;
                    break;
                case THEMELIST:
                    statPage = StatPage.LIFE_THEME_DETAIL_PAGE;
                    // Only the THEMELIST tab passes themeId to the holder.
                    vh.setThemeId(themeId);

                    break;
            }

            vh.setStatPage(statPage);

            ArticleNews news = newsList.get(position);

            vh.bind(position, news);

            // The first item has no divider above it; every later item does.
            if (position == 0) {
                vh.setDivider(false);
            } else {
                vh.setDivider(true);
            }

            // Logged on every bind, rebinds while scrolling back included, and before the null
            // check, so a null item is logged too.
            ServiceLogger.getInstance(context).logEvent(StatAction.LIFE_FEED_SHOW, statPage, news);

            if (news == null) {
                return;
            }

            // Only ad-only items go on to promotion logging.
            if (!news.isJustAd()) {
                return;
            }
            ArticleItem item = news.getArticleItem();
            if (item != null && item.getService() != null
                    && item.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_SERVICE) {
                int return_position = item.getService().getPosition();
                // Each promotion slot is logged only once per adapter.
                if (return_position - 1 >= 0 && return_position < Event.CAR_HEADLINES_PAGE_PROMOTION_SHOW.length) {
                    if (!promotionShown.get(return_position - 1, false)) {
                        ServiceLogger.getInstance(Application.getAppContext())
                                .logEvent(Event.CAR_HEADLINES_PAGE_PROMOTION_SHOW[return_position - 1]);
                        promotionShown.put(return_position - 1, true);
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first, then image items by orientation and image count, then video;
        // anything else is text.
        ArticleNews news = newsList.get(position);
        if (news.isJustAd()) {
            return InformationListAdapter.VIEW_TYPE_ARTICLE_NEWS_AD;
        }

        if (news.getNews_type() == ArticleNewsType.IMAGES) {
            // Horizontal orientation wins over image count; a non-horizontal IMAGES item with one
            // image gives 4, with three images gives 3.
            if (news.getOrientation() == ArticleNewsOrientation.HORIZONTAL) {
                return InformationListAdapter.VIEW_TYPE_ARTICLE_NEWS_IMAGE_LEFT;
            } else if (news.getImages() != null && news.getImages().size() == 1) {
                return InformationListAdapter.VIEW_TYPE_ARTICLE_NEWS_IMAGE_RIGHT;
            }
            return InformationListAdapter.VIEW_TYPE_ARTICLE_NEWS_IMAGE;
        }
        if (news.getNews_type() == ArticleNewsType.VIDEO) {
            return InformationListAdapter.VIEW_TYPE_ARTICLE_NEWS_VIDEO;
        }

        return InformationListAdapter.VIEW_TYPE_ARTICLE_NEWS_TXT;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public void appendNews(List<ArticleNews> news) {
        // Rebinds everything rather than inserting a range, so visible items are redrawn on each
        // page append.
        this.newsList.addAll(news);
        notifyDataSetChanged();
    }

    public void removeNews(int position) {
        // Removes the item first, so the size used below is already the new size.
        this.newsList.remove(position);
        // The listener is told to clear on each removal, before the RecyclerView is notified.
        if (listener != null) {
            listener.clear();
        }
        notifyItemRemoved(position);
        // Rebinds the items that moved up, because bind receives their position; with 5 items,
        // removing 2 leaves 4 and rebinds positions 2 and 3, while removing the last needs no
        // range update.
        if (position != newsList.size()) {
            notifyItemRangeChanged(position, newsList.size() - position);
        }
    }

    public void setNews(List<ArticleNews> news) {
        this.newsList.clear();
        this.newsList.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        this.newsList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.newsList.size();
    }

    public long getLastArticleId() {
        if (getCount() > 0) {
            // Scans backward to the last non-null, non-ad item and returns its id, or 0 when none
            // exists or the list is empty.
            for (int i = newsList.size() - 1; i >= 0; --i) {
                ArticleNews news = newsList.get(i);
                if (news == null || news.isJustAd()) {
                    continue;
                }
                return news.getArticle_id();
            }
        }
        return 0;
    }

    public long getLastNonAdArticleId() {
        if (getCount() > 0) {
            // Same backward scan and result as getLastArticleId.
            for (int i = newsList.size() - 1; i >= 0; --i) {
                ArticleNews news = newsList.get(i);
                if (news == null || news.isJustAd()) {
                    continue;
                }
                return news.getArticle_id();
            }
        }
        return 0;
    }

    public int getLastCreateTime() {
        if (getCount() > 0) {
            // Create time of the last non-null, non-ad item, or 0 when there is none.
            for (int i = newsList.size() - 1; i >= 0; --i) {
                ArticleNews news = newsList.get(i);
                if (news == null || news.isJustAd()) {
                    continue;
                }
                return news.getCreate_time();
            }
        }
        return 0;
    }

    public float getLastScore() {
        if (getCount() > 0) {
            // Score of the last non-null, non-ad item, or 0 when there is none.
            for (int i = newsList.size() - 1; i >= 0; --i) {
                ArticleNews news = newsList.get(i);
                if (news == null || news.isJustAd()) {
                    continue;
                }
                return news.getScore();
            }
        }
        return 0.0f;
    }

    public int getPageCount(int pageSize) {
        // A pageSize of 0 returns 0 instead of dividing by zero.
        if (pageSize == 0 || newsList.size() == 0) {
            return 0;
        }

        // Ceiling division: 25 items with pageSize 10 give 2 full pages plus remainder 5, so 3.
        int size = newsList.size() / pageSize;
        if (newsList.size() % pageSize != 0) {
            size += 1;
        }

        return size;
    }

    public List<ArticleNews> getNews() {
        return newsList;
    }

    /**
     * Values returned by getItemViewType and passed through onCreateViewHolder to the holder.
     */
    private static final int VIEW_TYPE_ARTICLE_NEWS_TXT = 0;
    private static final int VIEW_TYPE_ARTICLE_NEWS_VIDEO = 2;
    private static final int VIEW_TYPE_ARTICLE_NEWS_IMAGE = 3;
    private static final int VIEW_TYPE_ARTICLE_NEWS_IMAGE_RIGHT = 4;
    private static final int VIEW_TYPE_ARTICLE_NEWS_AD = 7; // 广告
    private static final int VIEW_TYPE_ARTICLE_NEWS_IMAGE_LEFT = 5; // 横图

    @Override
    public boolean isInterceptable(View view) {
        // Never intercepts, whatever the view.
        return false;
    }

    @Override
    public void onFavoriteResult(boolean faved, ArticleNews news, int position) {
        // Unfavoriting removes the row at once, then deletes the favorite and updates the stored
        // article as not favorited, keeping the item's favorite count; favoriting again changes
        // nothing here.
        if (!faved) {
            removeNews(position);
            DataRepository.getInstance().deleteFavorite(news.getArticle_id());
            DataRepository.getInstance().updateArticle(news, false, news.getFavorite_count());
        }
    }

    /**
     * Notified through clear on each removeNews.
     */
    private ListChangeListener listener;

    public interface ListChangeListener {
        void clear();
    }

    public void setListener(ListChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private; set from the RecyclerView in onAttachedToRecyclerView.
     */
    LinearLayoutManager layoutManager;

    /**
     * Only affects the position offset; getItemCount never counts a header row.
     */
    private View headerView;

    @Override
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void clearHeaderView() {
        this.headerView = null;
    }

    public void refreshVideoItems() {
        // Only video content is refreshed; every other holder is skipped.
        for (ArticleViewHolder holder : holders) {
            if (holder.getContent() instanceof VideoArticleItem) {
                ((VideoArticleItem) holder.getContent()).refreshVideo();
            }
        }
    }
}

/*
 * Drives a recommendation feed tab: createRequest loads the first page and createAppendPageTask
 * loads further pages, and both end in handleLoadResult, which adds a themes entry and ads to the
 * articles and then replaces the view's data. The presenter shares state between these paths: the
 * latest response in recommendations, the displayed feed's cachedRecommendationKey, pageId (kept
 * in preferences) and the articlePage and appendPage counters. A response with a new
 * recommendation key restarts paging on refresh, but ends paging with a prompt on append. loadData
 * sets up the adapter, city and page id before the base class starts loading.
 */
package cn.briletia.news.mvp.presenter.tabs;

import android.content.Context;
import android.view.View;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.city.event.CityEvent;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.FeedAd;
import cn.briletia.news.beans.RecommendationsList;
import cn.briletia.news.beans.ThemeRecommendationType;
import cn.briletia.news.mvp.view.tabs.InformationListView;
import cn.briletia.news.mvp.view.tabs.RecommendTabView;
import cn.briletia.news.oldnews.beans.ArticleItem;

import app.article.theme.ArticleSyncTask;
import app.news.article.ArticleNewsManager;
import app.news.model.BooleanPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class RecommendationPresenter extends BaseArticleListPresenter<RecommendTabView> implements
        InformationListView.RetryCallback {
    /**
     * Preference key that keeps pageId across launches; loadData reads it, and resetPageId and
     * advancePageId write it.
     */
    public static final String lastPageIdKey = PrefKeys.prefKey("key_recommendation_last_page_id");
    /**
     * Sent with every request; starts from the stored value (0 if none), rises by one after each
     * response with articles, and drops back to 1 when a refresh brings a new recommendation key.
     */
    private int pageId;
    /**
     * Set from the current city in loadData and replaced by CityEvent; only later requests see the
     * change.
     */
    private int cityId;
    public static final String recommendationKey = PrefKeys.prefKey("key_recommendation");
    /**
     * Built from the same name as SubscriptionPresenter.guidePopupKey; once true, the guide
     * BooleanPair event is not posted again.
     */
    public static final String guidePopupKey = PrefKeys.prefKey("pref_daily_recommend_guied_popup");
    /**
     * Holds only the latest response from either path, and every helper below reads it, so they
     * always describe the page just received.
     */
    private RecommendationsList recommendations;
    /**
     * Key of the feed now on screen; sent with each request and compared by
     * isNewRecommendationKey, and only a refresh with articles replaces it.
     */
    private String cachedRecommendationKey;
    /**
     * Last argument of the first-page request; rises once per refresh that returns articles,
     * whatever the key.
     */
    private int articlePage = 1;
    /**
     * Pages appended so far; an append asks for appendPage + 1 and it resets to 1 when a refresh
     * adopts a new key.
     */
    private int appendPage = 1;
    /**
     * Set by markPendingRefresh; the next refresh that returns articles scrolls to top and clears
     * it, and an empty refresh clears it without scrolling.
     */
    private boolean pendingRefresh = false;

    public RecommendationPresenter(Context context) {
        super(context);
    }

    @Override
    protected RecommendTabView createView() {
        return new RecommendTabView(context);
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    @Override
    public void onRetry() {
        view.scrollToTop();
        refreshData();
    }

    @Override
    public ApiTask createAppendPageTask() {
        // The adapter's scale goes into the append request, while the first-page request sends
        // 0.0F in the same slot.
        float adapterPingbackInfo = view.getAdapterScale();
        ArticleSyncTask task = new ArticleSyncTask<>(context, ApiRequests.getRecommendations(cityId, pageId,
                (appendPage + 1), pageSize, adapterPingbackInfo, cachedRecommendationKey, 0));
        ArticleSyncTask<RecommendationsList> finalTask = task;
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Replaces the shared response so that advancePageId and handleLoadResult work on
                // this page; null data leaves every counter and the adapter unchanged.
                recommendations = finalTask.getData();
                if (recommendations == null) {
                    return;
                }
                newCarRecommendation = recommendations.getCars_ad();
                // pageId advances before handleLoadResult runs, which on append never resets it,
                // even when it then stops paging for a new key.
                advancePageId();
                handleLoadResult(true);
            }

            // Failures are ignored, so the page count and hasMore stay as they were.
            @Override
            public void onFailure(BaseTask task, Object result) {

            }
        });
        // Tracked when the task is built, not when it succeeds.
        trackLoadMore();
        return task;
    }

    @Override
    protected void loadFromCache() {
        // The stored history is shown at once, and refreshData then fetches fresh data that
        // replaces it.
        List<ArticleNews> list = ArticleNewsManager.getInstance().getHistoryNewsList();
        if (!list.isEmpty()) {
            view.replaceData(list);
        }
        refreshData();
    }

    @Override
    protected ApiJob createRequest() {
        // First page is always requested as page 1, with scale 0.0F and articlePage as the last
        // argument.
        ApiJob api = new ApiJob<>(ApiRequests.getRecommendations(cityId, pageId, 1, pageSize, 0.0F,
                cachedRecommendationKey, articlePage));
        api.setSuccessHandler(new Action1<RecommendationsList>() {
            @Override
            public void call(RecommendationsList recommendations) {
                // A null response is stored too; onRecommendationLoaded then only shows the
                // header.
                RecommendationPresenter.this.recommendations = recommendations;
                if (recommendations != null) {
                    newCarRecommendation = recommendations.getCars_ad();
                }
                onRecommendationLoaded();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showNoDataState();
            }
        });
        return api;
    }

    @Override
    protected List<ArticleNews> getCachedArticles() {
        return ArticleNewsManager.getInstance().getHistoryNewsList();
    }

    /**
     * Order matters: banners go to the view and pageId advances before the articles are handled,
     * and the key and guide flag are stored last.
     */
    private void onRecommendationLoaded() {
        if (recommendations == null) {
            view.setHeaderVisible(true);
            return;
        }

        showBanners();
        advancePageId();
        List<ArticleNews> articles = recommendations.getArticles();
        if ((articles != null) && !articles.isEmpty()) {
            onArticlesLoaded(articles);
        } else {
            onNoArticles();
        }

        // Stores the response's key on every non-null response, while cachedRecommendationKey in
        // memory changes only in handleLoadResult.
        PreferenceUtils.putString(recommendationKey, recommendations.getRecommendation_key());
        if (!PreferenceUtils.getBoolean(guidePopupKey, false)) {
            @SuppressWarnings("unchecked")
            BooleanPair pair = new BooleanPair(false, true);
            EventBus.getDefault().post(pair);
            PreferenceUtils.putBoolean(guidePopupKey, true);
        }
    }

    private void showBanners() {
        view.showArticles(recommendations.getBanners());
    }

    /**
     * The toast counts the articles before handleLoadResult adds the themes entry and ads, e.g. 10
     * articles give "为您推荐了10条内容".
     */
    private void onArticlesLoaded(List<ArticleNews> articles) {
        view.showToast("为您推荐了" + articles.size() + "条内容 ");

        handleLoadResult(false);

        // Scrolling happens after handleLoadResult has replaced the data, so the new top item is
        // shown.
        if (pendingRefresh) {
            view.scrollToTop();
            pendingRefresh = false;
        }
    }

    /**
     * Adds one entry to the end of the response's own list, so it also reaches the history in
     * handleLoadResult; the true result lets the load count leave it out.
     */
    private boolean appendRecommendedThemes(List<ArticleNews> articles) {
        List<ArticleNewsTheme> recommendThemes = recommendations.getRecommended_themes();
        if (recommendThemes != null && !recommendThemes.isEmpty()) {
            ArticleNews news = new ArticleNews();
            news.setRecommend_themes(recommendThemes);
            news.setRecommend_themes_des(recommendations.getTheme_recommendation_reason());
            news.setTheme_recommendation_type(ThemeRecommendationType.getThemeRecommendationType(recommendations.getTheme_recommendation_type()));
            news.setIsRecommendThemes(true);
            articles.add(news);
            return true;
        } else {
            return false;
        }
    }

    private void onNoArticles() {
        // The footer appears only when the list is empty, and items already shown stay in place.
        if (view.getItemCount() <= 0) {
            view.setFooterVisible(true);
        }
        view.showToast("小编正在努力码字中");
        pendingRefresh = false;
    }

    /**
     * insertAds returns the same list when there are no ads and a new list otherwise.
     */
    private List<ArticleNews> prepareArticles(List<ArticleNews> articles) {
        markArticles(articles);
        return insertAds(articles);
    }

    private List<FeedAd> collectEmptyAds() {
        List<FeedAd> emptyAds = new ArrayList<>();
        Collections.sort(emptyAds);
        return emptyAds;
    }

    /**
     * True when no key is cached or the response's key differs from the cached one; loadData makes
     * the cached key non-null.
     */
    private boolean isNewRecommendationKey() {
        return this.cachedRecommendationKey == null || !this.cachedRecommendationKey.equals(recommendations.getRecommendation_key());
    }

    /**
     * isAppend is true on the createAppendPageTask path and false on the first-page path.
     */
    private void handleLoadResult(boolean isAppend) {
        if (recommendations == null) {
            return;
        }

        List<ArticleNews> articles = recommendations.getArticles();
        if (articles == null || articles.isEmpty()) {
            // An empty append page ends paging, while an empty refresh changes nothing here
            // because onNoArticles has handled it.
            if (isAppend) {
                feedAdapter.setHasMore(false);
            }
        } else {
            // The themes entry is added before ads are placed, so ad positions count it as an
            // item.
            boolean appended = appendRecommendedThemes(articles);
            List<ArticleNews> feedArticles = prepareArticles(articles);
            if (isAppend) {
                // A new key during append means the feed has changed on the server: paging stops
                // with a prompt, and the early return leaves appendPage and the history untouched.
                if (isNewRecommendationKey()) {
                    view.showEndMessage("主人，检测到一大波新内容，点击刷新");
                    feedAdapter.setHasMore(false);
                    return;
                } else {
                    appendPage++;
                    List<ArticleNews> list = new ArrayList<>();
                    if (view.getData() != null) list.addAll(view.getData());
                    list.addAll(feedArticles);
                    view.replaceData(list);
                }
            } else {
                articlePage++;
                // A new key restarts paging: appendPage and pageId return to 1, which overrides
                // the advance done in onRecommendationLoaded, and the list is replaced outright.
                if (isNewRecommendationKey()) {
                    appendPage = 1;
                    cachedRecommendationKey = recommendations.getRecommendation_key();
                    PreferenceUtils.putString(recommendationKey, cachedRecommendationKey);
                    resetPageId();
                    view.replaceData(feedArticles);
                } else {
                    // With the same key, the new items go in front of the items already shown.
                    appendPage += 1;
                    List<ArticleNews> list = new ArrayList<>(feedArticles);
                    if (view.getData() != null) list.addAll(view.getData());
                    view.replaceData(list);

                    // Loaded item count: articles, one slot for banners and every ad, without the themes entry.
                    List<ArticleItem> bannerAds = recommendations.getBanners();
                    int articleAdSize = 0;
                    if (bannerAds != null && !bannerAds.isEmpty())
                        articleAdSize += 1;
                    List<SatelLinkAd> articleAds = recommendations.getSatellink_article_ads();
                    if (articleAds != null && !articleAds.isEmpty())
                        articleAdSize += articleAds.size();
                    List<SatelLinkAd> dspAds = recommendations.getSatellink_dsp_ads();
                    if (dspAds != null && !dspAds.isEmpty())
                        articleAdSize += dspAds.size();
                    // articles already holds the themes entry, hence the decrement; e.g. 10
                    // articles plus themes (11), banners (1), 2 article ads and 1 DSP ad give 11 +
                    // 1 + 2 + 1 - 1 = 14.
                    int loadSize = articles.size() + articleAdSize;
                    if (appended) {
                        loadSize--;
                    }
                    view.setLoadStatus(loadSize);
                }
            }
            // History keeps only this response's articles (with any themes entry), not the merged
            // list, and loadFromCache shows it next time.
            ArticleNewsManager.getInstance().clearHistory();
            ArticleNewsManager.getInstance().addHistoryNews(articles);
        }
    }

    private void resetPageId() {
        pageId = 1;
        PreferenceUtils.putInt(lastPageIdKey, pageId);
    }

    /**
     * Only a response with articles moves the page id on, and the new value is stored at once.
     */
    private void advancePageId() {
        List<ArticleNews> articles = recommendations.getArticles();
        if (articles != null && articles.size() != 0) {
            pageId += 1;
            PreferenceUtils.putInt(lastPageIdKey, pageId);
        }
    }

    /**
     * Inserts DSP ads first and then article ads into a copy at their 1-based positions, each list
     * in FeedAd order; every insert grows the limit, e.g. with 5 articles a DSP ad at 3 goes to
     * index 2 (size 6), an article ad at 6 goes before the last item, and one at 7 is dropped.
     */
    private List<ArticleNews> insertAds(List<ArticleNews> articles) {
        List<FeedAd> feedAds = collectDspAds();
        List<FeedAd> emptyAds = this.collectEmptyAds();
        List<FeedAd> satelLinkAds = this.collectArticleAds();

        if (feedAds.size() == 0 && satelLinkAds.size() == 0) {
            return articles;
        }

        List<ArticleNews> copy = new ArrayList<>(articles);
        int listSize = copy.size();

        for (FeedAd feedAd : feedAds) {
            int target = feedAd.getPosition();
            // Positions outside 1..listSize are skipped, so an ad can never be placed after the
            // last item.
            if (target > 0 && target <= listSize) {
                ArticleNews ad = new ArticleNews();
                ad.setJustAd(true);
                ad.setFeedAd(feedAd);
                copy.add(target - 1, ad); // feed ad pos starts from 1.
                listSize++;
            }
        }

        for (FeedAd satelLinkAd : satelLinkAds) {
            int target = satelLinkAd.getPosition();
            if (target > 0 && target <= listSize) {
                ArticleNews ad = new ArticleNews();
                ad.setJustAd(true);
                ad.setFeedAd(satelLinkAd);
                copy.add(target - 1, ad); // feed ad pos starts from 1.
                listSize++;
            }
        }

        for (FeedAd emptyAd : emptyAds) {
            int target = emptyAd.getPosition();
            if (target > 0 && target <= listSize) {
                ArticleNews ad = new ArticleNews();
                ad.setJustAd(true);
                ad.setFeedAd(emptyAd);
                copy.add(target - 1, ad); // feed ad pos starts from 1.
                listSize++;
            }
        }

        return copy;
    }

    private List<FeedAd> collectArticleAds() {
        List<FeedAd> articleAds = new ArrayList<>();

        List<SatelLinkAd> adInfos = recommendations.getSatellink_article_ads();
        if (adInfos != null) {
            articleAds.clear();
            for (SatelLinkAd adInfo : adInfos) {
                articleAds.add(new FeedAd(adInfo));
            }
        }

        // Sorted by FeedAd's own ordering; inserting in that order matters because each insert
        // moves the items after it.
        Collections.sort(articleAds);
        return articleAds;
    }

    private List<FeedAd> collectDspAds() {

        List<FeedAd> feedAds = new ArrayList<>();

        List<SatelLinkAd> adInfos = recommendations.getSatellink_dsp_ads();
        if (adInfos != null) {
            for (SatelLinkAd adInfo : adInfos) {
                feedAds.add(new FeedAd(adInfo));
            }
        }

        Collections.sort(feedAds);

        return feedAds;
    }

    @Override
    public void onClick(View v) {
        // Refresh, scroll and hide the back-to-top control, then send the click event.
        if (v.getId() == R.id.btn_refresh) {
            refreshData();
            view.scrollToTop();
            view.hideBackToTop();

            SensorsTracker.create("appElementClick")
                    .putString(AnalyticsEventKeys.Common.pageName, pageName)
                    .putString(AnalyticsEventKeys.OldDriver.clickButton, "刷新")
                    .send();
        }
    }

    @Subscribe
    public void onSelectCityChangedEvent(CityEvent event) {
        cityId = event.city.getId();
    }

    @Override
    protected void loadData() {
        // feedAdapter must exist before super.loadData, since handleLoadResult calls setHasMore on
        // it.
        feedAdapter = view.buildPageable(this, this);
        cityId = LocationManager2.getInstance().getCurrentCity().getId();
        // First launch starts from page id 0 when nothing is stored.
        pageId = PreferenceUtils.getInt(lastPageIdKey, 0);
        if (StringUtils.isBlank(cachedRecommendationKey))
            cachedRecommendationKey = "";
        super.loadData();
    }
}

/*
 * Drives a recommendations feed tab: it fetches recommendation lists through NewsApi, merges them
 * with articles from ArticleNewsCache, inserts ad items at server-given positions and switches the
 * view between list, tip, empty and no-network states. onLoadFinished restores the stored
 * recommendation key, page number and cached articles, then either runs loadData (createRequest)
 * or triggers an auto refresh. createRequest and the load-more task feed updateRecommendationView,
 * which calls handleRecommendations(false) to replace or prepend the list. The refresh task calls
 * handleRecommendations(true) to append. The callbacks share the fields recommendations,
 * recommendationKey, page, requestPage, articleAds and adOffset, and persist the key and page in
 * preferences.
 */
package cn.briletia.news.mvp.presenter;

import android.view.View;

import cn.briletia.common.async.DataLoaderCallbackSource;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.event.SelectCityChangedEvent;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.loader.DataLoaderTask;
import cn.briletia.martin.util.PartnerAdUtils;
import cn.briletia.martin.util.TextUtils;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsAd;
import cn.briletia.news.beans.RecommendationsList;
import cn.briletia.news.beans.ThemeRecommendationType;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.event.InformationGuideEvent;
import cn.briletia.news.loader.ClassifyFeedsLoader;
import cn.briletia.news.mvp.view.InformationTabView;
import cn.briletia.news.mvp.view.RecommendationView;
import cn.briletia.news.oldnews.beans.ArticleItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class RecommendationFragment extends BaseInformationTabFragment implements InformationTabView.DailyArticleContract {
    /**
     * Preference key for the recommendation key of the last response; onLoadFinished reads it back
     * into recommendationKey.
     */
    private static final String recommendationCacheKey = PrefKeys.buildKey("key_recommendation");

    /**
     * Preference key for the page counter, so paging resumes from the stored value (default 0)
     * after a restart.
     */
    private static final String lastPageIdKey = PrefKeys.buildKey("key_recommendation_last_page_id");

    /**
     * Key of the list currently shown. onLoadFinished sets it to "" when nothing is stored;
     * isRecommendationChanged treats null as changed.
     */
    private String recommendationKey;

    /**
     * Sent with every request; set from the selected city in onLoadFinished and replaced by city
     * change events.
     */
    private int cityId;

    /**
     * Last response, read by handleRecommendations, showBanners and reportBannerAds after each
     * callback assigns it.
     */
    private RecommendationsList recommendations;

    /**
     * Kept in a field so its success callback can read getResult().
     */
    private ClassifyFeedsLoader<RecommendationsList> refreshTask;

    private ClassifyFeedsLoader<RecommendationsList> loadMoreTask;

    /**
     * 广告信息
     */
    private List<ArticleNewsAd> articleAds;

    /**
     * 广告偏移量
     */
    private int adOffset = 0;

    /**
     * 当前加载到第几页
     */
    private int page;

    /**
     * 用于请求Recommendation的page
     */
    private int requestPage = 1;

    /**
     * Tracked from onHiddenChanged so onPageResume reports banners only while the tab is shown.
     */
    private boolean hidden;

    /**
     * Set to true only when the article cache is empty, which makes onLoadFinished call loadData
     * instead of an auto refresh.
     */
    private boolean needLoad;

    /**
     * When isFirstLoad is true, old ad-only items are dropped into a new list and adOffset
     * restarts at 0; otherwise ads are inserted in place into the given list. Each ad's 1-based
     * position is made relative to the current batch by subtracting adOffset. Example: 4 items,
     * adOffset 0, ads at 2 and 5: the first goes to index 1 (size becomes 5), and the second has
     * index 5 ≤ 5, so it goes to index 4. When appending with adOffset 10, an ad at 12 lands at
     * index 1 of the new batch.
     */
    private List<ArticleNews> insertAds(List<ArticleNews> articleNewses, boolean isFirstLoad) {
        if (articleAds != null && !articleAds.isEmpty()) {
            if (isFirstLoad) {
                adOffset = 0;
                List<ArticleNews> newList = new ArrayList<>();
                for (ArticleNews articleNews : articleNewses) {
                    if (!articleNews.isJustAd()) {
                        newList.add(articleNews);
                    }
                }
                articleNewses = newList;
            }
            int itemsSize = articleNewses.size();
            for (ArticleNewsAd ad : articleAds) {
                //广告位置从1开始计数，插入列表时要-1
                int index = ad.getPosition() - adOffset;
                // Positions before this batch (index ≤ 0) or past its end are skipped.
                if (index > 0 && index <= itemsSize) {
                    ArticleNews item = new ArticleNews();
                    item.setJustAd(true);
                    item.setArticleNewsAd(ad);
                    articleNewses.add(index - 1, item);
                    // Counts the inserted item so later ads can land after the earlier ones.
                    itemsSize++;
                }

            }
        }
        return articleNewses;
    }

    /**
     * pullData true comes from the refresh task and appends. false comes from the initial or
     * load-more results and puts the new articles at the top.
     */
    private void handleRecommendations(boolean pullData) {
        if (recommendations != null) {
            List<ArticleNews> articleNewses = recommendations.getArticles();
            if (articleNewses != null && !articleNewses.isEmpty()) {
                // Only the last article carries the theme recommendation data (themes, reason and
                // type) for the view.
                ArticleNews articleNews = articleNewses.get(articleNewses.size() - 1);
                articleNews.setRecommend_themes(recommendations.getRecommended_themes());
                articleNews.setRecommend_themes_des(recommendations.getTheme_recommendation_reason());
                articleNews.setTheme_recommendation_type(ThemeRecommendationType.getThemeRecommendationType(recommendations.getTheme_recommendation_type()));
            }

            if (articleNewses != null && !articleNewses.isEmpty()) {
                if (pullData) {
                    // A new key means the server list changed, so nothing is appended. The user is
                    // asked to refresh and load-more is disabled until createLoadMoreTask
                    // re-enables it. The early return also leaves adOffset untouched.
                    if (isRecommendationChanged()) {
                        tabView.showRefreshHint("主人，检测到一大波新内容，点击刷新");
                        pageableView.setLoadMoreEnabled(false);
                        return;
                    } else {
                        List<ArticleNews> newInsertNews = insertAds(articleNewses, false);
                        tabView.appendArticles(newInsertNews);
                        ArticleNewsCache.getInstance().saveArticles(articleNewses);
                    }
                } else {
                    // Counts each non-empty non-pull result; the value is sent as the last
                    // argument of later initial and load-more requests.
                    requestPage++;
                    if (isRecommendationChanged()) {
                        // The key is adopted only here, so a pull keeps reporting a change until a
                        // non-pull result replaces the list.
                        recommendationKey = recommendations.getRecommendation_key();
                        PreferenceUtils.putString(recommendationCacheKey, recommendationKey);
                        resetPage();
                        List<ArticleNews> newInsertNews = insertAds(articleNewses, true);
                        tabView.setArticles(newInsertNews);
                        ArticleNewsCache.getInstance().clearArticles();
                        ArticleNewsCache.getInstance().saveArticles(articleNewses);
                    } else {
                        // New articles go ahead of those already shown. Because isFirstLoad is
                        // true, old ad items in the combined list are removed before ads are
                        // placed again.
                        List<ArticleNews> totalNews = new ArrayList<>();
                        totalNews.addAll(articleNewses);
                        if (tabView.getArticles() != null) {
                            totalNews.addAll(tabView.getArticles());
                        }
                        List<ArticleNews> newInsertNews = insertAds(totalNews, true);
                        tabView.setArticles(newInsertNews);
                        ArticleNewsCache.getInstance().clearArticles();
                        ArticleNewsCache.getInstance().saveArticles(totalNews);
                    }
                }
                // Records how many items are shown, so the next appended batch offsets its ad
                // positions by this count.
                this.adOffset = tabView.getArticles().size();

            } else {
                // An empty pull result means there is nothing more to append.
                if (pullData) {
                    pageableView.setLoadMoreEnabled(false);
                }
            }
        }
    }

    /**
     * Jumps back to the top after the banners are replaced.
     */
    private void showBanners() {
        tabView.setBanners(recommendations.getBanners());
        tabView.scrollToPosition(0, false);
    }

    /**
     * A null result shows the no-network view. An empty result shows a tip while items are
     * listed; otherwise it shows the empty view. Banners and the stored key are updated
     * whenever there is a result.
     */
    private void updateRecommendationView() {
        if (recommendations == null) {
            tabView.setNoNetworkVisible(true);
        } else {
            if (recommendations.getArticles() == null || recommendations.getArticles().isEmpty()) {
                if (tabView.getItemCount() > 0) {
                    tabView.showTip(" 休息一会儿，稍后更精彩哦！");
                } else {
                    tabView.setEmptyViewVisible(true);
                }
            } else {
                tabView.showTip("为您推荐了" + recommendations.getArticles().size() + "条内容 ");
                handleRecommendations(false);
            }
            showBanners();

            // Stores the key even when the article list is empty, so it is not tied to the branch
            // taken above.
            PreferenceUtils.putString(recommendationCacheKey, recommendations.getRecommendation_key());
            // The guide event is posted once; the preference flag blocks it on later loads.
            if (!PreferenceUtils.getBoolean(InformationFragment.guidePopupPrefKey, false)) {
                EventBus.getDefault().post(new InformationGuideEvent(false, true));
                PreferenceUtils.putBoolean(InformationFragment.guidePopupPrefKey, true);
            }
        }
    }

    /**
     * Picks between four outcomes: with network, a retry tip when cached articles exist, else the
     * empty view; without network, a no-network tip, else the no-network view.
     */
    private void showLoadError() {
        boolean netAvailable = NetUtil.isNetworkAvailable(context);
        List<ArticleNews> data = ArticleNewsCache.getInstance().getArticles();
        if (netAvailable) {
            if (data != null && !data.isEmpty()) {
                tabView.showTip("哎呀，数据居然不见了？快重新试试吧");
            } else {
                tabView.setEmptyViewVisible(true);
            }
        } else {
            if (data != null && !data.isEmpty()) {
                tabView.showTip("主人，没网伦家什么也做不了哇！");
            } else {
                tabView.setNoNetworkVisible(true);
            }
        }
    }

    /**
     * Restarts paging at 1 and persists it, so later requests continue from page 1.
     */
    private void resetPage() {
        page = 1;
        PreferenceUtils.putInt(lastPageIdKey, page);
    }

    /**
     * Needs recommendations to be non-null. A null key always counts as changed, and "" differs
     * from any non-empty server key.
     */
    private boolean isRecommendationChanged() {
        return recommendationKey == null || !recommendationKey.equals(recommendations.getRecommendation_key());
    }

    /**
     * 汇报banner广告
     */
    private void reportBannerAds() {
        if (recommendations != null) {
            List<ArticleItem> adBanners = recommendations.getBanners();
            if (adBanners != null) {
                for (int k = 0; k < adBanners.size(); k++) {
                    ArticleItem adItem = adBanners.get(k);
                    if (adItem != null) {
                        PartnerAdUtils.reportImpression(adItem.getPartner_ad_info());
                    }
                }
            }
        }

    }

    /**
     * Same effect as refresh(): starts the pageable view's auto refresh.
     */
    public void reload() {
        pageableView.autoRefresh(true);
    }

    /**
     * Requests the stored page with the view's last update time and 0 as the last argument. On
     * success, page grows only when articles came back. articleAds is not updated here, so
     * appended batches reuse the ads from the last initial or load-more response. Failures are
     * ignored.
     */
    @Override
    public DataLoaderTask createRefreshTask() {
        float last_update_time = tabView.getLastUpdateTime();
        refreshTask = new ClassifyFeedsLoader<>(context, NewsApi.getRecommendations(cityId, page, pageSize, last_update_time, recommendationKey, 0));
        refreshTask.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object target) {
                recommendations = refreshTask.getResult();
                if (recommendations != null) {
                    if (recommendations.getArticles() != null && recommendations.getArticles().size() != 0) {
                        page++;
                        PreferenceUtils.putInt(lastPageIdKey, page);
                    }
                    handleRecommendations(true);
                    reportBannerAds();
                }
            }

            @Override
            public void onFailure(DataLoaderCallbackSource source, Object target) {
            }
        });

        trackLoadMore();
        return refreshTask;
    }

    /**
     * Re-enables load-more, which a pull may have disabled, and clears the view state before
     * requesting with the current page and requestPage.
     */
    @Override
    public DataLoaderTask createLoadMoreTask() {
        pageableView.setLoadMoreEnabled(true);
        tabView.resetViewState();
        tabView.setNoNetworkVisible(false);

        loadMoreTask = new ClassifyFeedsLoader<>(context, NewsApi.getRecommendations(cityId, page, pageSize, 0, recommendationKey, requestPage));
        loadMoreTask.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
            @Override
            public void onSuccess(DataLoaderCallbackSource source, Object target) {
                recommendations = loadMoreTask.getResult();
                if (recommendations != null) {
                    articleAds = recommendations.getArticle_ads();
                }

                // page advances only when the response has articles; otherwise it stays for the
                // next attempt.
                if (recommendations == null || recommendations.getArticles() == null || recommendations.getArticles().size() == 0) {
                } else {
                    page++;
                    PreferenceUtils.putInt(lastPageIdKey, page);
                }

                // Runs even for a null result, which then shows the no-network view.
                updateRecommendationView();
                reportBannerAds();
            }

            @Override
            public void onFailure(DataLoaderCallbackSource source, Object target) {
                showLoadError();
            }
        });

        trackPullRefresh();
        return loadMoreTask;
    }

    public RecommendationView createTabView() {
        return new RecommendationView(context);
    }

    /**
     * Both the refresh hint and the retry button reload through createRequest.
     */
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_to_top:
                tabView.scrollToTop();
                break;
            case R.id.tv_refresh:
            case R.id.tv_retry:
                loadData();
                break;
            default:
                super.onViewClick(view);
                break;
        }
    }

    /**
     * Asks for page 0. After the view update, page is set to 1 only when articles were returned,
     * even if handleRecommendations already reset it.
     */
    @Override
    protected ApiRequest createRequest() {
        ApiRequest<RecommendationsList> request = new ApiRequest<>(NewsApi.getRecommendations(cityId, 0, pageSize, 0, recommendationKey, requestPage));
        request.onSuccess(new Action1<RecommendationsList>() {
            @Override
            public void call(RecommendationsList recommendationsList) {
                recommendations = recommendationsList;
                articleAds = recommendations.getArticle_ads();
                updateRecommendationView();
                if(recommendations.getArticles()!=null&&recommendations.getArticles().size()!=0){
                    resetPage();
                }
                reportBannerAds();
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showLoadError();
            }
        });

        return request;
    }

    /**
     * pageableView must be set up first, because every later branch and the task factories use it.
     */
    @Override
    public void onLoadFinished(List list) {
        super.onLoadFinished(list);
        pageableView = tabView.setupPageable(this, this);
        tabView.setClickListeners(this, R.id.tv_refresh, R.id.tv_retry, R.id.iv_to_top);
        recommendationKey = PreferenceUtils.getString(recommendationCacheKey);
        cityId = CityManager.getInstance().getSelectedCity().getId();
        if (TextUtils.isEmpty(recommendationKey)) {
            recommendationKey = "";
        }
        List<ArticleNews> articleDetails = ArticleNewsCache.getInstance().getArticles();
        // Defaults to 0 when no page was stored.
        page = PreferenceUtils.getInt(lastPageIdKey, 0);
        if (articleDetails == null || articleDetails.isEmpty()) {
            needLoad = true;
        } else {
            // Cached articles are shown right away; the auto refresh below then fetches new
            // content.
            tabView.setArticles(articleDetails);
        }
        if (needLoad) {
            loadData();
        } else {
            pageableView.autoRefresh(true);
        }
    }

    @Override
    public JobSet createJobQueue() {
        // Adds the article cache's init job to the job set this fragment returns.
        return JobSet.create().add(ArticleNewsCache.getInstance().getInitJob());
    }

    @Override
    public BaseView createViewDelegate() {
        return createTabView();
    }

    @Override
    public void refresh() {
        pageableView.autoRefresh(true);
    }

    @Override
    protected String getPageName() {
        return "RecommendationFragment";
    }

    /**
     * Reports banners only when the tab becomes visible while attached to its activity.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (this.isAdded()) {
            if (!hidden) {
                //也就是从隐藏再回到页面才需要Report Banner
                reportBannerAds();
            }
        }
    }

    /**
     * Updates only the id used by the next request; nothing is reloaded here.
     */
    @Subscribe
    public void onSelectCityChangedEvent(SelectCityChangedEvent event) {
        cityId = event.city.getId();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        if (!hidden) {
            reportBannerAds();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }
}

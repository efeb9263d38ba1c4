/*
 * Drives the subscription feed tab: createRequest loads the first page into onSubscriptionsLoaded,
 * and createAppendPageTask appends later pages, each placing ads at server-given positions. When
 * the response reports no subscribed themes, a ChooseThemePresenter is built on the view's guide
 * view and shown, and onClick sends the guide buttons to it. The presenter shares state between
 * these paths: the latest response in subscriptions, the feedPage and appendPage counters and
 * showingThemePicker. Cached user news is shown before each refresh, and the hint bars switch to
 * the recommended tab through channelListener.
 */
package cn.briletia.news.mvp.presenter.tabs;

import android.content.Context;
import android.view.View;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.FeedAd;
import cn.briletia.news.beans.OptionalType;
import cn.briletia.news.beans.SubscriptionsList;
import cn.briletia.news.mvp.presenter.ChooseThemePresenter;
import cn.briletia.news.mvp.view.tabs.InformationListView;
import cn.briletia.news.mvp.view.tabs.InformationTabsView;
import cn.briletia.news.mvp.view.tabs.SubscriptionTabView;

import app.article.theme.ArticleSyncTask;
import app.news.article.ArticleNewsManager;
import app.news.model.BooleanPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class SubscriptionPresenter extends BaseArticleListPresenter<SubscriptionTabView> implements
        InformationListView.RetryCallback {
    /**
     * Latest response from either the first-page or the append path; the ad helpers read it.
     */
    private SubscriptionsList subscriptions;
    /**
     * Set through setChannelListener; when null, hint clicks and retry send tracking but switch no
     * tab.
     */
    private InformationTabsView.TabSelector channelListener;
    /**
     * Built the first time a response reports zero subscribed themes, then reused; the guide
     * buttons in onClick call it.
     */
    private ChooseThemePresenter themePicker;
    /**
     * True while the theme picker is shown; refreshIfThemesChanged and the refresh button read it.
     */
    private boolean showingThemePicker = false;
    /**
     * Chooses between the two guide texts in showThemePicker and is set after a successful
     * subscribe.
     */
    private final static String hasShownNewsKey = PrefKeys.prefKey("pref_key_has_show_news");
    public final static String guidePopupKey = PrefKeys.prefKey("pref_daily_recommend_guied_popup");
    /**
     * Kept in a field so the listener can read the task's typed data.
     */
    private ArticleSyncTask<SubscriptionsList> subscriptionTask;
    /**
     * Last argument of the first-page request; rises on every successful response, including a
     * null one.
     */
    private int feedPage = 1;
    /**
     * Pages appended so far; a first-page load with articles resets it to 1.
     */
    private int appendPage = 1;

    public SubscriptionPresenter(Context context) {
        super(context);
    }

    @Override
    protected SubscriptionTabView createView() {
        return new SubscriptionTabView(context);
    }

    /**
     * 加载我订阅的新闻成功
     */
    private void onSubscriptionsLoaded() {
        // A null response only shows the header; picker state and history stay as they were.
        if (subscriptions == null) {
            view.setHeaderVisible(true);
            return;
        }
        collectArticleAds();
        List<ArticleNews> articles = subscriptions.getArticles();
        if (articles != null) {
            List<ArticleNewsTheme> themes = subscriptions.getRecommended_themes();
            // The themes entry goes into the response's own list, so it is also saved to user news
            // below.
            if (themes != null && !themes.isEmpty()) {
                ArticleNews news = new ArticleNews();
                news.setRecommend_themes(themes);
                news.setRecommend_themes_des(subscriptions.getTheme_recommendation_reason());
                news.setIsRecommendThemes(true);
                articles.add(news);
            }
            // A refresh always replaces the whole list, and paging starts over.
            appendPage = 1;
            List<ArticleNews> feedArticles = prepareArticles(articles);
            view.replaceData(feedArticles);
        }

        int itemSize = subscriptions.getSubscribing_theme_count();
        // Zero subscribed themes shows the picker; otherwise the picker is submitted and either a
        // hint or the update count is shown.
        if (itemSize == 0) {
            if (themePicker == null)
                themePicker = new ChooseThemePresenter(context, view.getGuideView());
            view.updateContentVisibility();
            showingThemePicker = true;
            showThemePicker();
        } else {
            showingThemePicker = false;
            hideThemePicker();
            if (subscriptions.getNew_article_count() == 0) {
                view.showSubscribeHint();
            } else {
                // e.g. 3 new articles give "您订阅的内容更新了3条".
                int newCount = subscriptions.getNew_article_count();
                view.showToast("您订阅的内容更新了" + newCount + "条");
                view.updateContentVisibility();
            }
        }
        // Shown once per preference flag, as in RecommendationPresenter.
        if (!PreferenceUtils.getBoolean(guidePopupKey, false)) {
            @SuppressWarnings("unchecked")
            BooleanPair pair = new BooleanPair(false, true);
            EventBus.getDefault().post(pair);
            PreferenceUtils.saveBoolean(guidePopupKey, true);
        }
        // History keeps this response's articles, with any themes entry.
        ArticleNewsManager.getInstance().clearUserNews();
        ArticleNewsManager.getInstance().addUserNews(articles);
    }

    private List<ArticleNews> prepareArticles(List<ArticleNews> articles) {
        markArticles(articles);
        return insertAds(articles);
    }

    /**
     * Same placement as in RecommendationPresenter: DSP ads first, then article ads, each at a
     * 1-based position checked against the growing size, in a copy; with no ads the list is
     * returned unchanged.
     */
    private List<ArticleNews> insertAds(List<ArticleNews> articles) {
        List<FeedAd> feedAds = collectDspAds();
        List<FeedAd> satelLinkAds = collectArticleAds();

        if (feedAds.size() == 0 && satelLinkAds.size() == 0) {
            return articles;
        }

        List<ArticleNews> copy = new ArrayList<>(articles);
        int listSize = copy.size();

        for (FeedAd feedAd : feedAds) {
            int target = feedAd.getPosition();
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

        return copy;
    }

    private List<FeedAd> collectArticleAds() {
        List<FeedAd> articleAds = new ArrayList<>();

        List<SatelLinkAd> adInfos = subscriptions.getSatellink_article_ads();
        if (adInfos != null) {
            articleAds.clear();
            for (SatelLinkAd adInfo : adInfos) {
                articleAds.add(new FeedAd(adInfo));
            }
        }

        Collections.sort(articleAds);
        return articleAds;
    }

    private List<FeedAd> collectDspAds() {

        List<FeedAd> feedAds = new ArrayList<>();

        List<SatelLinkAd> adInfos = subscriptions.getSatellink_dsp_ads();
        if (adInfos != null) {
            for (SatelLinkAd adInfo : adInfos) {
                feedAds.add(new FeedAd(adInfo));
            }
        }

        Collections.sort(feedAds);

        return feedAds;
    }

    /**
     * The callback is set before load so load's outcome reaches it: success shows the themes and
     * is tracked, and an error opens edit mode.
     */
    private void showThemePicker() {
        themePicker.setCallback(new ChooseThemePresenter.ThemeSubscribeCallback() {
            @Override
            public void onSuccess() {
                themePicker.showThemes();
                SensorsTracker.create("oldDriverVisit")
                        .putString(AnalyticsEventKeys.OldDriver.visitMode, "主题选择页面浏览").send();
            }

            @Override
            public void onError() {
                themePicker.showEditMode();
            }
        });
        themePicker.load();
        // Without the flag the first-time texts are shown; after a subscribe, the "themes are
        // gone" texts are shown.
        boolean hasShow = PreferenceUtils.getBoolean(hasShownNewsKey, false);
        view.setGuideTitle(!hasShow ? "Hi，想知道1亿老司机都喜欢看什么吗？" : "Hi，你订阅的主题不见了");
        view.setGuideSubTitle(!hasShow ? "微车重磅新功能，“老司机”迫不及待的为你推荐以下好内容"
                : "为了博得你的宠幸，“老司机”迫不及待的为你推荐以下好内容");
    }

    /**
     * Does nothing if no picker was ever built.
     */
    public void hideThemePicker() {
        if (themePicker != null)
            themePicker.onSubmitClick();
    }

    /**
     * Acts only while the picker is shown, and refreshes unless both the current and the
     * subscribed theme lists are empty.
     */
    public void refreshIfThemesChanged() {
        if (showingThemePicker) {
            List<ArticleNewsTheme> currentList = ArticleNewsManager.getInstance().currentUserThemes();
            List<ArticleNewsTheme> originList = ArticleNewsManager.getInstance().getSubscribedThemeList();
            if (currentList.size() == 0 && originList.size() == 0) {

            } else {
                hideThemePicker();
                refreshData();
            }
        }
    }

    public void setChannelListener(InformationTabsView.TabSelector channelListener) {
        this.channelListener = channelListener;
    }

    @Override
    public void onRetry() {
        // The tab switches only when a listener is set, while the tracking event is sent either
        // way.
        if (channelListener != null) {
            channelListener.selectTabByKey((OptionalType.RECOMMENDED.getValue()));
        }

        SensorsTracker.create("oldDriveFeedSwitch")
                .putString(AnalyticsEventKeys.OldDriver.switchChannel, "推荐feed流")
                .putString(AnalyticsEventKeys.OldDriver.switchMode, "订阅频道底部提示条点击")
                .send();
    }

    @Override
    public ApiTask createAppendPageTask() {
        // Append request parameters come from the adapter's current state.
        int pptag = view.getAdapterIndex();
        int subCount = view.getLimitCount();
        long subUpdateTime = view.getAdapterTimestamp();
        // Asks for page appendPage + 1; appendPage itself rises only when that page has articles.
        subscriptionTask = new ArticleSyncTask<>(context, ApiRequests.getSubscriptions(subCount, (appendPage + 1),
                pageSize, pptag, subUpdateTime, 0));
        subscriptionTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                subscriptions = subscriptionTask.getData();
                if (subscriptions == null) {
                    return;
                }
                newCarRecommendation = subscriptions.getCars_ad();
                List<ArticleNews> articles = subscriptions.getArticles();
                if (articles != null && !articles.isEmpty()) {
                    appendPage++;
                    // Here the themes go onto the last article of the page, not into a separate
                    // themes entry.
                    articles.get(articles.size() - 1).setRecommend_themes(subscriptions.getRecommended_themes());
                    articles.get(articles.size() - 1).setRecommend_themes_des(subscriptions.getTheme_recommendation_reason());
                    List<ArticleNews> list = prepareArticles(articles);
                    List<ArticleNews> data = new ArrayList<>();
                    if (view.getData() != null) data.addAll(view.getData());
                    // New items go after those already shown.
                    data.addAll(list);
                    view.replaceData(data);
                    // History is replaced by this page alone.
                    ArticleNewsManager.getInstance().clearUserNews();
                    ArticleNewsManager.getInstance().addUserNews(articles);
                } else {
                    // An empty page ends paging; a null response returns before this.
                    feedAdapter.setHasMore(false);
                }
            }

            @Override
            public void onFailure(BaseTask task, Object result) {

            }
        });
        // Tracked when the task is built, not on success.
        trackLoadMore();
        return subscriptionTask;
    }

    @Override
    protected void loadFromCache() {
        List<ArticleNews> list = ArticleNewsManager.getInstance().getUserNewsList();
        if (!list.isEmpty()) {
            view.replaceData(list);
        }
        refreshData();
        // The top hint bar gets a new listener each time the cache is loaded.
        view.setSubscribeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelListener != null)
                    channelListener.selectTabByKey((OptionalType.RECOMMENDED.getValue()));

                SensorsTracker.create("oldDriveFeedSwitch")
                        .putString(AnalyticsEventKeys.OldDriver.switchChannel, "推荐feed流")
                        .putString(AnalyticsEventKeys.OldDriver.switchMode, "订阅频道顶部提示条点击")
                        .send();
            }
        });
    }

    @Override
    protected ApiJob createRequest() {
        // First page: page 1 with zeros for the adapter-derived values and feedPage last.
        ApiJob subscriptionsJob = new ApiJob<>(ApiRequests.getSubscriptions(0, 1, pageSize, 0,
                0, feedPage));
        subscriptionsJob.setSuccessHandler(new Action1<SubscriptionsList>() {
            @Override
            public void call(SubscriptionsList subscriptionsList) {
                subscriptions = subscriptionsList;
                // Counted before the null check, so a null response still moves feedPage on.
                feedPage++;
                if (subscriptions != null) newCarRecommendation = subscriptions.getCars_ad();
                onSubscriptionsLoaded();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors show the empty state; counters and history stay unchanged.
                showNoDataState();
            }
        });
        return subscriptionsJob;
    }

    @Override
    protected List<ArticleNews> getCachedArticles() {
        return ArticleNewsManager.getInstance().getUserNewsList();
    }


    @Override
    protected void initPageName() {
        super.initPageName();
        view.setGuideClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // Online with the picker open, the picker reloads; offline, or with no picker, the
                // feed refreshes instead.
                if (NetUtil.isNetworkAvailable(context)) {
                    if (showingThemePicker) {
                        showThemePicker();
                    } else {
                        refreshData();
                    }
                } else {
                    refreshData();
                }
                break;
            case R.id.tv_skip:
                themePicker.onPageChanged(false);
                break;
            case R.id.btn_subscribe:
                // On success the feed reloads and the flag switches later guide texts; errors are
                // ignored.
                themePicker.subscribeThemes(new ChooseThemePresenter.ThemeSubscribeCallback() {
                    @Override
                    public void onSuccess() {
                        refreshData();
                        PreferenceUtils.saveBoolean(hasShownNewsKey, true);
                    }

                    @Override
                    public void onError() {

                    }
                }, false);
                break;
            case R.id.btn_close:
                themePicker.load();
                break;
            default:
                // Other clicks go to the base presenter.
                super.onClick(v);
                break;

        }
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // Refreshes only when the list is empty, but submits any open picker in either case.
        if (!view.hasData())
            refreshData();
        hideThemePicker();
    }

    @Override
    protected void loadData() {
        view.setGuideClickListener(this);
        // feedAdapter must exist before super.loadData, since the append listener calls setHasMore
        // on it.
        feedAdapter = view.buildPageable(this, this);
        super.loadData();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // The view is told of the change only once it exists.
        if (view != null) view.onVisibilityChanged(userVisible);
    }
}

/*
 * Runs the subscription tab of the news feed: it fetches the user's subscribed articles, splices
 * ad entries into each page, keeps the articles in ArticleNewsCache and switches to a
 * theme-selection flow when the user follows no themes. First pages arrive through createRequest
 * or createRefreshLoader and pass into onSubscriptionsLoaded or onSubscriptionsLoadFailed. Later
 * pages come from createDataLoader and are appended. These paths share subscriptionsList,
 * articleAds, articleOffset and pageIndex. The article list is set up by initArticleList only
 * after the data load has finished and the tab has become visible, in whichever order those
 * happen.
 */
package cn.briletia.news.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.account.model.event.UserChangeEvent;
import cn.briletia.common.async.DataLoaderCallbackSource;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.loader.DataLoaderTask;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsAd;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.OptionalType;
import cn.briletia.news.beans.SubscriptionsList;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.event.InformationGuideEvent;
import cn.briletia.news.loader.ClassifyFeedsLoader;
import cn.briletia.news.mvp.view.InformationTabView;
import cn.briletia.news.mvp.view.InformationView;
import cn.briletia.news.mvp.view.SubscriptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class SubscriptionFragment extends BaseInformationTabFragment implements
		InformationTabView.DailyArticleContract {

	private ClassifyFeedsLoader<SubscriptionsList> subscriptionLoader;
	private ClassifyFeedsLoader<SubscriptionsList> refreshSubscriptionLoader;
	private SubscriptionsList subscriptionsList;
	private boolean themeSelectionShown = false; // 是否出现了获取订阅页的第一步（选择订阅主题）
	private InformationView.TabSwitchListener switchListener;
	private SubscriptionThemePresenter themeSelectPresenter;

	private boolean noCachedArticles;
	/**
	 * Both flags must be true before initArticleList runs; onLoadFinished sets dataLoaded and
	 * setUserVisibleHint sets userVisible.
	 */
	protected boolean userVisible = false;
	protected boolean dataLoaded = false;
    private List<ArticleNewsAd> articleAds;
    /**
     * Number of entries already shown in the view, ads included; insertAds subtracts it from each
     * ad's position to map that position into the page being added.
     */
    private int articleOffset = 0;

	/**
	 * Page number sent with every subscriptions request; it rises after each successful first-page
	 * or refresh load.
	 */
	private int pageIndex = 1;

	/**
	 * Set once the user has committed themes; initThemeSelection reads it to pick the
	 * returning-user header texts instead of the first-time ones.
	 */
	private static final String hasShowNewsPrefKey = PrefKeys.buildKey("pref_key_has_show_news");



	/**
	 * Returns the feed with one ad-only ArticleNews placed for each ad whose position falls inside
	 * this page; when refresh is false the given list itself is changed. Example: with
	 * articleOffset 20, a 10-item page and an ad at position 25, index is 5 and the ad goes in at
	 * list index 4. An ad at position 15 gives -5 and is skipped as belonging to an earlier page.
	 */
	private List<ArticleNews> insertAds(List<ArticleNews> feeds, boolean refresh) {
        if (articleAds == null || articleAds.size() == 0) return feeds;

        // A refresh rebuilds the list from the start, so the offset goes back to zero and ad
        // entries already in the list are dropped first, which keeps an ad from showing twice.
        if (refresh) {
        	articleOffset = 0;
			List<ArticleNews> noAdFeeds = new ArrayList<>();
			for (ArticleNews a : feeds) {
				if (!a.isJustAd()) {
					noAdFeeds.add(a);
				}
			}
			feeds = noAdFeeds;
		}

        int oldSize = feeds.size();
        for (ArticleNewsAd ad : articleAds) {
            int index = ad.getPosition() - articleOffset;
            // The upper bound lets index reach oldSize, which inserts at oldSize - 1, so an ad
            // never lands after the last item of the page.
            if (index <= 0 || index > oldSize) continue;
            ArticleNews articleNews = new ArticleNews();
            articleNews.setJustAd(true);
            articleNews.setArticleNewsAd(ad);
            feeds.add(index - 1, articleNews);
            // Each insertion shifts the later items by one, so the bound grows with it, and ads
            // are placed in the order articleAds lists them.
            oldSize++;
        }

        return feeds;
    }

	/**
	 * Shows cached subscription articles at once if any exist; otherwise it marks the cache as
	 * empty and requests data. Only the cached path enables load-more here.
	 */
	private void initArticleList() {
		List<ArticleNews> subscriptions = ArticleNewsCache.getInstance().getSubscriptionArticles();
		if (subscriptions != null && !subscriptions.isEmpty()) {
			((SubscriptionView) tabView).setArticles(subscriptions);
		} else {
			noCachedArticles = true;
		}
		//点击订阅频道顶部条时也自动切换到推荐订阅流
		((SubscriptionView) tabView).setTopTipClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top tip sends the user to the recommended feed tab, the same as the bottom
				// tip in onBottomTipClicked, and both report the switch to analytics with a
				// different mode text.
				if(switchListener != null) {
					switchListener.switchTab(OptionalType.RECOMMENDED.getValue());
				}
				SensorsEventBuilder.a("oldDriveFeedSwitch")
						.a(SensorsEventKeys.OldDriver.switchChannel, "推荐feed流")
						.a(SensorsEventKeys.OldDriver.switchMode, "订阅频道顶部提示条点击").a();
			}
		});

		if (noCachedArticles) {
			loadData();
		} else {
			pageableView.setLoadMoreEnabled(true);
		}
	}

	/**
	 * Registers the result listener before loadThemes, so loaded themes are shown or a failure
	 * view appears. The header texts depend on whether themes were committed before.
	 */
	private void initThemeSelection() {

		themeSelectPresenter.setThemeSelectListener(new SubscriptionThemePresenter.ThemeSelectListener() {
			@Override
			public void onSuccess() {
				themeSelectPresenter.showThemes();
				SensorsEventBuilder.a("oldDriverVisit")
						.a(SensorsEventKeys.OldDriver.visitMode, "主题选择页面浏览").a();
			}

			@Override
			public void onFailure() {
				themeSelectPresenter.showLoadFailed();
			}
		});
		themeSelectPresenter.loadThemes();

		boolean hasShown = PreferenceUtils.getBoolean(hasShowNewsPrefKey, false);

		((SubscriptionView) tabView).setThemeTitle(hasShown ? "Hi，你订阅的主题不见了" : "Hi，想知道1亿老司机都喜欢看什么吗？");
		((SubscriptionView) tabView).setThemeSubtitle(hasShown ? "为了博得你的宠幸，“老司机”迫不及待的为你推荐以下好内容" : "微车重磅新功能，“老司机”迫不及待的为你推荐以下好内容");
	}


	/**
	 * Applies the result of a first-page or refresh load. A null list shows the no-network view.
	 * Otherwise the articles are cached, ads are spliced in, the view is replaced and the offset
	 * set to its size, and then either the theme selection or the new-article tip is shown.
	 */
	private void onSubscriptionsLoaded() {
		if (subscriptionsList == null) {
			((SubscriptionView) tabView).showNoNetworkView(true);
		} else {
			List<ArticleNews> articles = subscriptionsList.getArticles();
			ArticleNewsCache.getInstance().saveSubscriptionArticles(articles);

			// An empty but non-null list clears the subscription count; a non-empty one carries
			// the recommended themes and their reason on its last article.
			if (articles != null && articles.isEmpty()) {
				ArticleNewsCache.getInstance().clearSubscriptionCount();
			} else if (articles != null && !articles.isEmpty()) {
				articles.get(articles.size() - 1).setRecommend_themes(subscriptionsList.getRecommended_themes());
				articles.get(articles.size() - 1).setRecommend_themes_des(subscriptionsList.getTheme_recommendation_reason());
			}

            if (articles != null) articles = insertAds(articles, true);
			((SubscriptionView) tabView).setArticles(articles);
			// The offset counts the view's entries after ad insertion, so the ad positions of the
			// next page continue from there.
			articleOffset = ((SubscriptionView) tabView).getArticles().size();

			// Zero subscribed themes means the theme-selection flow replaces the tip; the
			// presenter is built lazily and reused while it exists.
			if (subscriptionsList.getSubscribing_theme_count() == 0) {
				if (themeSelectPresenter == null) {
					themeSelectPresenter = new SubscriptionThemePresenter(getActivity(), ((SubscriptionView) tabView).getThemeSelectContainer());
				}
				((SubscriptionView) tabView).showTopBar();
				themeSelectionShown = true;
				initThemeSelection();
			} else {
				themeSelectionShown = false;
				releaseThemePresenter();
				int newCount = subscriptionsList.getNew_article_count();
				if (newCount == 0) {
					((SubscriptionView) tabView).hideTopBar();
				} else {
					((SubscriptionView) tabView).showTip("您订阅的内容更新了" + newCount + "条");
					((SubscriptionView) tabView).showTopBar();
				}
			}

			// The guide event is posted only once, because the flag is saved right after it and
			// later loads skip the post.
			boolean guideShowed = PreferenceUtils.getBoolean(InformationFragment.guidePopupPrefKey, false);
			if (!guideShowed) {
				EventBus.getDefault().post(new InformationGuideEvent(false, true));
				PreferenceUtils.putBoolean(InformationFragment.guidePopupPrefKey, true);
			}
		}
	}

	/**
	 * Picks one of four responses from network availability and whether cached articles exist: a
	 * full error view when nothing is cached, otherwise only a tip, with a different view or text
	 * for the no-network case.
	 */
	private void onSubscriptionsLoadFailed() {
		boolean hasNet = NetUtil.isNetworkAvailable(context);
		List<ArticleNews> oldSubscriptions = ArticleNewsCache.getInstance().getSubscriptionArticles();

		if (hasNet) {
			if (oldSubscriptions == null || oldSubscriptions.isEmpty()) {
				((SubscriptionView) tabView).showDataErrorView(true);
			} else {
				((SubscriptionView) tabView).showTip("哎呀，数据居然不见了？快重新试试吧");
			}
		} else {
			if (oldSubscriptions == null || oldSubscriptions.isEmpty()) {
				((SubscriptionView) tabView).showNoNetworkView(true);
			} else {
				((SubscriptionView) tabView).showTip("主人，没网伦家什么也做不了哇！");
			}
		}
	}

	/**
	 * Builds the load-more loader. Push ids and the red-point flag come from the view, whereas the
	 * first-page and refresh requests send zeros.
	 */
	@Override
	public DataLoaderTask createDataLoader() {
		int clearRedPoint = ((SubscriptionView) tabView).getClearRedPoint();
		int newsPushId = ((SubscriptionView) tabView).getNewsPushId();
        long lastPushId = ((SubscriptionView) tabView).getLastPushId();

		subscriptionLoader = new ClassifyFeedsLoader<>(context,
                NewsApi.getSubscriptions(newsPushId, pageSize, clearRedPoint, lastPushId, pageIndex));
		subscriptionLoader.setCallback(new DataLoaderCallbackSource.Callback() {


			@Override
			public void onSuccess(DataLoaderCallbackSource source, Object param) {
				subscriptionsList = (SubscriptionsList) subscriptionLoader.getResult();
				// A null result is ignored here, and the list stays as it is.
				if (subscriptionsList == null) return;

				List<ArticleNews> articles = subscriptionsList.getArticles();
				if (articles != null && !articles.isEmpty()) {
					List<ArticleNews> feedWithAd = insertAds(articles, false);
					((SubscriptionView) tabView).appendArticles(feedWithAd);
					articleOffset = ((SubscriptionView) tabView).getArticles().size();
				} else {
					// An empty or missing page stops further load-more attempts.
					pageableView.setHasMore(false);
				}

				// The page is added to the cache after the ads were spliced into the same list.
				// The recommended themes go on its last entry, which insertAds never makes an ad.
				ArticleNewsCache.getInstance().addSubscriptionArticles(articles, true);
				if (articles != null && !articles.isEmpty()) {
					articles.get(articles.size() - 1).setRecommend_themes(subscriptionsList.getRecommended_themes());
					articles.get(articles.size() - 1).setRecommend_themes_des(subscriptionsList.getTheme_recommendation_reason());
				}
			}

			@Override
			public void onFailure(DataLoaderCallbackSource source, Object param) {
			}

		});

		trackLoadMore();
		return subscriptionLoader;
	}

	@Override
	public void loadArguments(Bundle args) {
		super.loadArguments(args);

		((SubscriptionView) tabView).setClickListener(this);
	}


	@Override
	protected String getFragmentName() {
		return "SubscriptionFragment";
	}

	@Override
	public BaseView createView() {
		return createSubscriptionView();
	}

	public SubscriptionView createSubscriptionView() {
		SubscriptionView view = new SubscriptionView(context);
		return view;
	}

	@Override
	protected void handleClick(View v) {
		switch (v.getId()) {
			case R.id.tv_retry:
				// Retry reloads the themes only when the network is up and the theme selection is
				// on screen; in every other case it reloads the feed.
				if (NetUtil.isNetworkAvailable(context) && themeSelectionShown) {
					initThemeSelection();
				} else {
					loadData();
				}

				break;
			case R.id.tv_refresh:
				loadData();
				break;
			case R.id.iv_to_top:
				((SubscriptionView) tabView).scrollToTop();
				break;
			case R.id.btn_commit_themes:
				// On success the feed is reloaded and the flag is set, so later theme pages use
				// the returning-user texts.
				themeSelectPresenter.commitThemes(new SubscriptionThemePresenter.ThemeSelectListener() {
					@Override
					public void onSuccess() {
						loadData();
						PreferenceUtils.putBoolean(hasShowNewsPrefKey, true);
					}

					@Override
					public void onFailure() {
					}
				}, false);
				break;
			case R.id.tv_change_another_patch:
				themeSelectPresenter.loadAnotherBatch(false);
				break;
			case R.id.tv_refresh_themes:
				themeSelectPresenter.loadThemes();
				break;
			default:
				super.handleClick(v);
		}
	}

	@Override
	protected ApiRequest createRequest() {
		// Zero push ids and a zero red-point flag mean the initial request carries no push
		// context.
		int clearRedPoint = 0;
		int newsId = 0;
		long lastNewsId = 0;

		ApiRequest subscriptionRequest = new ApiRequest<>(NewsApi.getSubscriptions(newsId, pageSize, clearRedPoint, lastNewsId, pageIndex));
		subscriptionRequest.onSuccess(new Action1<SubscriptionsList>() {
			@Override
			public void call(SubscriptionsList o) {
				subscriptionsList = o;
				// articleAds must be set before onSubscriptionsLoaded runs, because insertAds
				// reads it.
				articleAds = subscriptionsList.getArticle_ads();
				pageIndex ++;
				onSubscriptionsLoaded();
			}
		}).onError(new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				onSubscriptionsLoadFailed();
			}
		});
		return subscriptionRequest;
	}

	@Override
	public void onLoadFinished(List data) {
		super.onLoadFinished(data);

		// The pageable view and click targets are set up here, after the base load finishes;
		// initArticleList waits for visibility if the tab is not yet shown.
		pageableView = ((SubscriptionView) tabView).initPageableView(this, this);
		((SubscriptionView) tabView).setViewsClickListener(this, R.id.tv_retry, R.id.tv_refresh, R.id.iv_to_top);
		dataLoaded = true;
		if (userVisible) {
			initArticleList();
		}

	}

	@Override
	public JobSet getRxBinder() {
		// Binds the cache's Rx job to this fragment's job set.
		return JobSet.create().add(ArticleNewsCache.getInstance().getRxJob());
	}

	public void setSwitchListener(InformationView.TabSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	public void releaseThemePresenter() {
		if (themeSelectPresenter != null) {
			themeSelectPresenter.release();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Both guards keep the cast and view call away from a detached fragment or a view not yet
		// created.
		if (!isAdded()) return;
		if (tabView == null) return;

		((SubscriptionView) tabView).setHidden(hidden);
	}

	@Subscribe
	public void onUserChanged(UserChangeEvent event) {
		// A reload is skipped while one is already running, but the theme presenter is released in
		// either case.
		if (!(((SubscriptionView) tabView).isLoading())) {
			loadData();
		}

		releaseThemePresenter();
	}

	@Override
	public void onBottomTipClicked() {
		if (switchListener != null) {
			switchListener.switchTab(OptionalType.RECOMMENDED.getValue());
		}
		SensorsEventBuilder.a("oldDriveFeedSwitch")
				.a(SensorsEventKeys.OldDriver.switchChannel, "推荐feed流")
				.a(SensorsEventKeys.OldDriver.switchMode, "订阅频道底部提示条点击").a();
	}

	/**
	 * Reloads only when the theme-selection page is showing and the cache records added or deleted
	 * themes; a user who already has subscriptions is not reloaded here.
	 */
	public void refreshIfThemesChanged() {
		List<ArticleNewsTheme> addedThemes = ArticleNewsCache.getInstance().getAddedThemes();
		List<ArticleNewsTheme> deletedThemes = ArticleNewsCache.getInstance().getDeletedThemes();
		//表明选择了（删除了）主题，看是否为选择主题的主页面
		if (themeSelectionShown && (addedThemes.size() != 0 || deletedThemes.size() != 0)) {
			//改变了主题, 要重置主题选择页面
			releaseThemePresenter();
			loadData(); //刷新数据
		}
	}

	@Override
	public void onTabShown() {
		super.onTabShown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// userVisible latches: once true it stays true and later hints are ignored, so this path
		// calls initArticleList at most once.
		if (!userVisible) {
			userVisible = isVisibleToUser;
			if (dataLoaded && userVisible) {
				initArticleList();
			}
		}
	}


	@Override
	public void onTabHidden() {
		super.onTabHidden();

		if (tabView != null) {
			((SubscriptionView) tabView).setHidden(true);
		}
	}

	/**
	 * Builds the pull-to-refresh loader with zero push ids. It hides any no-network view first, so
	 * an earlier failure does not stay on screen, and on success it feeds onSubscriptionsLoaded
	 * just as createRequest does.
	 */
	@Override
	public DataLoaderTask createRefreshLoader() {

		((SubscriptionView) tabView).showNoNetworkView(false);

		refreshSubscriptionLoader = new ClassifyFeedsLoader<>(context,
				NewsApi.getSubscriptions(0, pageSize, 0, 0, pageIndex));

		refreshSubscriptionLoader.setCallback(new DataLoaderCallbackSource.Callback() {
			@Override
			public void onSuccess(DataLoaderCallbackSource source, Object param) {
				subscriptionsList = (SubscriptionsList) refreshSubscriptionLoader.getResult();
				// A null result is handled as a failed load.
				if (subscriptionsList == null) {
					onSubscriptionsLoadFailed();
					return;
				}
				// As in createRequest, ads are stored before onSubscriptionsLoaded uses them, and
				// the page number rises.
				articleAds = subscriptionsList.getArticle_ads();
				pageIndex ++;
				onSubscriptionsLoaded();
			}

			@Override
			public void onFailure(DataLoaderCallbackSource source, Object param) {
				onSubscriptionsLoadFailed();
			}
		});

		trackPullRefresh();
		return refreshSubscriptionLoader;
	}
}

/*
 * Runs a fragment screen that shows a brand list topped by header panels: an ad banner, top icons
 * with rolling text ads, hot brand conditions, and tabs of recommended series plus browsing
 * history. It loads the data for these panels and sends taps to other pages and to analytics.
 * After the init job set loads the compare and history lists, _onCreateAndInitialized calls
 * loadData(true), which runs a cached main-page job before a network one. Both jobs bind their
 * result through bindMainPageInfo into the header views built in _onViewCreated. Pull-to-refresh
 * and the refresh button call loadData(false), which skips the cache. The visible flag, set by
 * onHiddenChanged, gates the ad banner and quick-inquiry screen, and history events rebuild the
 * tabs from the stored mainPageInfo.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.newcar.model.AssociationResult;
import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.model.BrandCarSeriesResponse;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.NewCarMainPageInfo;
import cn.briletia.newcar.model.condition.HistoryChangedEvent;
import cn.briletia.newcar.model.selection.CompareListManager;
import cn.briletia.newcar.model.selection.HistoryListManager;
import cn.briletia.newcar.mvp.view.CarBrandListView;
import cn.briletia.newcar.mvp.view.NewCarMainPageView;
import cn.briletia.newcar.mvp.view.NewCarRefreshPageView;
import cn.briletia.newcar.mvp.view.mainpage.BrandListView;
import cn.briletia.newcar.mvp.view.mainpage.HotConditionView;
import app.ad.banner.AdBannerView;
import app.base.api.AdApi;
import app.newcar.api.NewCarApi;
import rx.functions.Action0;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewCarNewEnergyFragment extends RewriteLifecycleFragment<NewCarRefreshPageView>
		implements CarBrandListView.CarBrandListener,
		NewCarMainPageView.OnSeriesClickListener {
	private LoadingDialog loadingDialog;
	private CarBrandListView carBrandListView;
	/**
	 * Last non-null main page data; it stays null until a load succeeds, and the error path and
	 * history event handler check for that.
	 */
	private NewCarMainPageInfo mainPageInfo;
	private AdBannerView adBannerView;
	private HotConditionView hotConditionView;
	private BrandListView brandListView;
	private NewCarMainPageView mainPageView;
	/**
	 * Series ids picked from browsing history, sent in one batch by loadSeriesDetails; created in
	 * _onViewCreated, before any load runs.
	 */
	private List<String> csids;
	/**
	 * Starts true and is cleared by onHiddenChanged(true); while false, the banner request and
	 * quick inquiry are skipped.
	 */
	private boolean visible = true;
	/**
	 * Lets the history-series lookup run only after the first successful network load, once per
	 * fragment instance.
	 */
	private boolean firstLoad = true;

	/**
	 * Position is zero-based here and sent as position + 1, so the first drawer row reports 1.
	 */
	private void trackAdConfigurationClick(int position, String url) {
		SensorsTracker.create("adConfigurationClick")
				.putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-首页")
				.putString(AnalyticsEventKeys.AD.adConfigurationModular, "新车-首页-车系推出框")
				.putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
				.putString(AnalyticsEventKeys.AD.adConfigurationForm, "车系形式")
				.putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
				.send();
	}

	private void trackPageBrowse() {
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-首页")
				.send();
	}

	/**
	 * Same event as trackAdConfigurationClick, but the caller chooses the module and form;
	 * position is also shifted by one.
	 */
	private void trackAdClick(int position, String modular, String form, String url) {
		SensorsTracker.create("adConfigurationClick")
				.putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-首页")
				.putString(AnalyticsEventKeys.AD.adConfigurationModular, modular)
				.putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
				.putString(AnalyticsEventKeys.AD.adConfigurationForm, form)
				.putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
				.send();
	}

	/**
	 * Position is sent as given, so callers that hold a zero-based index add one themselves.
	 */
	private void trackElementClick(int position, String name, String remarks) {
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-首页")
				.putString(AnalyticsEventKeys.Common.elementName, name)
				.putNumber(AnalyticsEventKeys.Common.contentPosition, position)
				.putString(AnalyticsEventKeys.Common.reMarks, remarks)
				.send();
	}

	/**
	 * Requests the ad group for a fixed slot id; with bids, it rebuilds the headers so the banner
	 * sits first, then binds them.
	 */
	private void loadAdBanner() {
		if (!visible) {
			return;
		}

		new ApiJob<SatelLinkGroupResponse>(AdApi.getSatelLinkGroup("685623802009"))
				.setOnSuccess(new Action1<SatelLinkGroupResponse>() {
					@Override
					public void call(SatelLinkGroupResponse response) {
						// With no bids the banner is never attached, because only resetHeaderViews
						// adds it to the list.
						if (response == null || response.getBids().isEmpty()) {
							return;
						}
						resetHeaderViews();
						adBannerView.bindAdGroup(response.getBids());
					}
				})
				.execute();
	}

	private IJob createMainPageJob() {
		// Cache-backed job that only stores and binds the data, with no loading, empty-state or
		// refresh handling; the network job that follows owns those.
		CallbackJob callbackJob = new CacheJob<>(NewCarApi.getMainPageInfo(true));
		callbackJob.setOnNext(new Action1<NewCarMainPageInfo>() {
			@Override
			public void call(NewCarMainPageInfo info) {
				if (info != null) {
					mainPageInfo = info;
					bindMainPageInfo(mainPageInfo);
				}
			}
		});
		return callbackJob;
	}

	/**
	 * Network job that drives the refresh UI: it hides the empty view and starts refreshing on
	 * start, and calls startLoadMore on both the success and error paths.
	 */
	private IJob createMainPageJobWithLoading() {
		ApiJob apiJob = new ApiJob<>(NewCarApi.getMainPageInfo(true));
		apiJob.setLoadingDialog(loadingDialog);
		apiJob.getStatusConfig().setLoadingDialog(new LoadingDialog(getActivity())).setCancelable(true);
		apiJob.setOnStart(new Action0() {
			@Override
			public void call() {
				mvpView.setEmptyVisibility(View.GONE);
				mvpView.startRefreshing();
			}
		}).setOnNext(new Action1<NewCarMainPageInfo>() {
			@Override
			public void call(NewCarMainPageInfo info) {
				if (info != null) {
					mainPageInfo = info;
					bindMainPageInfo(mainPageInfo);
				} else if (mainPageInfo == null) {
					mvpView.setEmptyVisibility(View.VISIBLE);
				}
				mvpView.startLoadMore();

				// A getShowAskPrice of 1 opens the quick inquiry screen, but only while visible;
				// openQuickInquiry checks visible again.
				if (info != null && info.getShowAskPrice() == 1 && visible) {
					openQuickInquiry();
				}

				if (firstLoad) {
					HistoryListManager manager = HistoryListManager.getInstance();
					updateCsids(manager.getHistory());
					firstLoad = false;
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mvpView.startLoadMore();
				if (mainPageInfo == null) {
					mvpView.setEmptyVisibility(View.VISIBLE);
				}
			}
		});

		return apiJob;
	}

	/**
	 * Rebuilds csids from scratch, keeping ids of history entries whose thumb equals one of two
	 * fixed image addresses, then requests their details. Example: three entries with one matching
	 * thumb give one id and one request; none give no request, since loadSeriesDetails returns on
	 * an empty list.
	 */
	private void updateCsids(LinkedList<CarSeries> list) {
		csids.clear();
		// Keep only history entries that show one of the two known thumbnails
		for (CarSeries series : list) {
			if ("https://files.example/thumb-1.jpg".equals(series.getThumb())
					|| "https://files.example/thumb-2.jpg".equals(series.getThumb())) {
				csids.add(series.getCsid());
			}
		}
		loadSeriesDetails();
	}

	/**
	 * addCache is true on first creation and false from pull-to-refresh and the refresh button.
	 */
	private void loadData(boolean addCache) {
		JobSet jobSet = new JobSet();

		// Both jobs bind into the same views, so the network result replaces whatever the cache
		// showed.
		if (addCache) {
			// The cached job (A) runs before the network job (B)
			jobSet.add(createMainPageJob())
					.add(createMainPageJobWithLoading())
					.setOrderExpression("A>B");
		} else {
			jobSet.add(createMainPageJobWithLoading());
		}
		jobSet.execute();

		// The banner request runs next to the main-page jobs and does not depend on their outcome.
		loadAdBanner();

		// Only the refresh paths record the browse event here; _onResume records it as well.
		if (!addCache) {
			trackPageBrowse();
		}
	}

	@Override
	protected NewCarRefreshPageView createView() {
		return new NewCarRefreshPageView();
	}

	/**
	 * Tabs are a copy of the promoted series groups, plus a trailing history tab when history is
	 * non-empty; copying leaves the response list unchanged. onSeriesClick matches the same
	 * history title. isFirst is true from bindMainPageInfo and false from history events.
	 */
	private void updateTabs(NewCarMainPageInfo info, boolean isFirst) {
		List tabList = new ArrayList<>(info.getPromoteCarHistory());
		HistoryListManager manager = HistoryListManager.getInstance();
		LinkedList<CarSeries> list = manager.getHistory();
		if (list != null && list.size() > 0) {
			NewCarMainPageInfo.TabList historyTab = new NewCarMainPageInfo.TabList();
			historyTab.setTitle("浏览历史");
			historyTab.setList(list);
			tabList.add(historyTab);
		}
		mainPageView.bindTabs(tabList, this, isFirst);
	}

	/**
	 * Fetches every stored id in one request and pushes the returned series into the history tab;
	 * errors are dropped and leave the tab as it was.
	 */
	private void loadSeriesDetails() {
		if (csids == null || csids.size() == 0) {
			return;
		}
		new ApiJob<AssociationResult>(NewCarApi.getSeriesByIds(csids))
				.setOnSuccess(new Action1<AssociationResult>() {
					@Override
					public void call(AssociationResult result) {
						if (result != null) {
							mainPageView.updateHistorySeries(result.getCarSeries());
						}
					}
				})
				.setOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
					}
				})
				.execute();
	}

	/**
	 * The drawer shows its loading state after the request starts; on error it shows the list with
	 * null series instead of staying in loading.
	 */
	private void loadBrandSeries(Brand brand) {
		ApiJob apiJob = new ApiJob<>(NewCarApi.getSeriesList(brand.getBid(), true));
		apiJob.getStatusConfig().setLoadingDialog(new LoadingDialog(getActivity()));
		apiJob.setOnSuccess(new Action1<BrandCarSeriesResponse>() {
			@Override
			public void call(BrandCarSeriesResponse response) {
				carBrandListView.setSeries(response.getBrandCarSeries());
				carBrandListView.showList();
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				carBrandListView.setSeries(null);
				carBrandListView.showList();
			}
		}).execute();

		carBrandListView.showLoading();
	}

	/**
	 * Binds every header and re-registers its click handlers, then the tabs and brand groups; with
	 * the cache it runs up to twice per load.
	 */
	private void bindMainPageInfo(NewCarMainPageInfo info) {
		brandListView.bindData(info.getTopIcons(), info.getRollingAd1(), new BrandListView.RollingAdListener() {
			@Override
			public void onIconClick(NewCarMainPageInfo.Icon icon, int position) {
				onTopIconClick(icon, position);
			}

			@Override
			public void onAdClick(NewCarMainPageInfo.RollingAd ad, int position) {
				onRollingAdClick(ad, position);
			}
		});
		hotConditionView.bindCondition(info.getBrandCondition(), new HotConditionView.BrandConditionListener() {
			@Override
			public void onIconClick(NewCarMainPageInfo.Icon icon, int position) {
				onHotBrandIconClick(icon, position);
			}

			@Override
			public void onConditionClick(NewCarMainPageInfo.Condition condition, int position) {
				onConditionClick(condition, position);
			}
		});
		updateTabs(info, true);
		carBrandListView.setBrands(info.getBrandGroups(), this);
	}

	// Re-adds the headers so that the ad banner comes first
	private void resetHeaderViews() {
		// Removing all four first keeps a header from being added twice when the banner loads
		// again on a later refresh.
		carBrandListView.removeHeaderView(adBannerView.getRootView());
		carBrandListView.removeHeaderView(brandListView.getRootView());
		carBrandListView.removeHeaderView(hotConditionView.getRootView());
		carBrandListView.removeHeaderView(mainPageView.getRootView());

		carBrandListView.addHeaderView(adBannerView.getRootView());
		carBrandListView.addHeaderView(brandListView.getRootView());
		carBrandListView.addHeaderView(hotConditionView.getRootView());
		carBrandListView.addHeaderView(mainPageView.getRootView());
	}

	/**
	 * Builds the header views once; the banner is created here but attached only by
	 * resetHeaderViews after an ad response with bids.
	 */
	@Override
	public void _onViewCreated(View view, Bundle savedInstanceState) {
		super._onViewCreated(view, savedInstanceState);
		loadingDialog = new LoadingDialog(getActivity());
		csids = new ArrayList<>();
		mvpView.setClickListeners(this, R.id.refresh);
		carBrandListView = new CarBrandListView();
		carBrandListView.bindRootViewById(R.id.book_look_container, mvpView.getRootView());

		brandListView = new BrandListView();
		brandListView.onCreateView(LayoutInflater.from(getActivity()), null);

		hotConditionView = new HotConditionView();
		hotConditionView.onCreateView(LayoutInflater.from(getActivity()), null);

		mainPageView = new NewCarMainPageView();
		mainPageView.onCreateView(LayoutInflater.from(getActivity()), null);

		adBannerView = new AdBannerView(getActivity(), 30, true);
		adBannerView.onCreateView(LayoutInflater.from(getActivity()), null);

		// Initial header order without the banner; resetHeaderViews later puts the banner in front
		// of these three.
		carBrandListView.addHeaderView(brandListView.getRootView());
		carBrandListView.addHeaderView(hotConditionView.getRootView());
		carBrandListView.addHeaderView(mainPageView.getRootView());

		mvpView.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
			@Override
			public boolean onRefresh() {
				loadData(false);
				return true;
			}
		});
	}

	/**
	 * The zero-based position goes to trackAdClick, which adds one.
	 */
	public void onTopIconClick(NewCarMainPageInfo.Icon data, int position) {
		if (data != null) {
			RedirectUtils.openUrl(getActivity(), data.getTarget(), data.getTitle());
			trackAdClick(position, "新车-首页-常用icon频道", "", data.getTarget());
		}
	}

	public boolean closeBrandDrawerIfOpen() {
		return carBrandListView.closeDrawerIfOpen();
	}

	@Override
	public void onSeriesClick(CarSeries carSeries, int position, String tabTitle) {
		// A getSpecial of 1 marks an ad-like series that opens its target link instead of the
		// detail page and leaves the drawer open.
		if (carSeries.getSpecial() == 1) {
			RedirectUtils.openUrl(getActivity(), carSeries.getTarget());
			trackAdClick(position, "新车-首页-车系推荐", "车系形式", carSeries.getTarget());
			return;
		}
		Intent intent = new Intent(getActivity(), VehicleStyleDetailActivity.class);
		intent.putExtra("extra_car_series", carSeries);
		startActivity(intent);
		closeBrandDrawerIfOpen();
		// The history tab is reported under its own title; any other tab uses a fixed prefix
		// joined to the tab title. Example: position 0 in tab T sends position 1 with the prefix
		// followed by T.
		trackElementClick(position + 1,
				!"浏览历史".equals(tabTitle) ? "新车-首页-推荐车型x" + tabTitle : "浏览历史",
				carSeries.getName());
	}

	@Override
	public void onCarBrandClicked(Brand brand, int position) {
		// The series request starts before the drawer opens, so the drawer first shows the loading
		// state set in loadBrandSeries.
		loadBrandSeries(brand);
		carBrandListView.openDrawer();
		trackElementClick(position, "新车-首页-品牌", brand.getName());
	}

	/**
	 * Drawer rows send the position unchanged in element events but shifted by one in ad events.
	 */
	@Override
	public void onCarSeriesClicked(CarSeries carSeries, int position) {
		if (carSeries.getSpecial() == 1) {
			RedirectUtils.openUrl(getActivity(), carSeries.getTarget());
			trackAdConfigurationClick(position, carSeries.getTarget());
		} else {
			Intent intent = new Intent(getActivity(), VehicleStyleDetailActivity.class);
			intent.putExtra("extra_car_series", carSeries);
			startActivity(intent);
			closeBrandDrawerIfOpen();
			trackElementClick(position, "新车-首页-推出框车型信息", carSeries.getName());
		}
	}

	/**
	 * The zero-based position is shifted by one, as with hot brand icons.
	 */
	public void onConditionClick(NewCarMainPageInfo.Condition condition, int position) {
		if (condition != null) {
			RedirectUtils.openUrl(getActivity(), condition.getTarget(), condition.getTitle());
			trackElementClick(position + 1, "新车-首页-热门条件推荐", condition.getTxt());
		}
	}

	@Override
	protected void onViewClick(View view) {
		int id = view.getId();
		if (id == R.id.refresh) {
			loadData(false);
		} else {
			super.onViewClick(view);
		}
	}

	/**
	 * Both managers load before _onCreateAndInitialized, so history is ready when the tabs are
	 * first built.
	 */
	@Override
	public JobSet _onBuildInitJobSet() {
		return JobSet.create().add(CompareListManager.getInstance().getLoadJob())
				.add(HistoryListManager.getInstance().getLoadJob());
	}

	@Override
	public void _onCreateAndInitialized(List<Result> resultList) {
		super._onCreateAndInitialized(resultList);
		loadData(true);
	}

	@Override
	public void _onPause() {
		super._onPause();
	}

	@Override
	public void _onResume() {
		super._onResume();
		trackPageBrowse();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		carBrandListView.unregisterDrawerListener();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Rebuilds the tabs with isFirst false, so the history tab shows the change without rebinding
	 * the other headers.
	 */
	@Subscribe
	public void onSeriesHistoryListChangedEvent(HistoryChangedEvent event) {
		// The main page may not have been loaded yet
		if (mainPageInfo == null) {
			return;
		}
		updateTabs(mainPageInfo, false);
	}

	public void onHotBrandIconClick(NewCarMainPageInfo.Icon data, int position) {
		if (data != null) {
			RedirectUtils.openUrl(getActivity(), data.getTarget());
			trackElementClick(position + 1, "新车-首页-热门品牌推荐", data.getCaption());
		}
	}

	public boolean isContentShowing() {
		// Short-circuit evaluation means the drawer is closed only when not hidden; the result is
		// true only if a drawer was open and got closed.
		return !isHidden() && closeBrandDrawerIfOpen();
	}

	@Override
	public void onSectionIndexerScrolled(String section) {
		// Index scrolls always report position 1 with the section as the remark.
		trackElementClick(1, "新车-首页-字母索引", section);
	}

	public void onRollingAdClick(NewCarMainPageInfo.RollingAd data, int position) {
		if (data != null) {
			RedirectUtils.openUrl(getActivity(), data.getTarget(), data.getTitle());
			trackAdClick(position, "新车-首页-文字链", "文字链", data.getTarget());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// visible follows only hide and show changes; it stays true until the first hide.
		visible = !hidden;
	}

	public void openQuickInquiry() {
		Intent intent = new Intent(getActivity(), VehicleQuickInquiryActivity.class);
		// Starts the inquiry screen with a slide-in animation, and does nothing while hidden.
		if (visible) {
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.pull_out_with_alpha);
		}
	}
}

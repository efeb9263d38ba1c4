/*
 * Runs the new-car home page: _onViewCreated builds the brand list and inflates three header views
 * (icons with rolling ads, hot brands and conditions, recommended series tabs). The init job set
 * loads the compare and history managers, and then refreshData(true) runs a cached page-info job
 * and a network job. Each non-null result is stored in pageInfo and handed to bindPageInfo, which
 * fills every header and the brand groups. Ad links load on their own and, when present, rebuild
 * the headers with the ad banner on top. autoRefreshEnabled follows the hidden state and gates ad
 * loading and the quick-inquiry screen. Click handlers open a URL or the series detail screen and
 * send analytics events.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.ad.banner.AdBannerView;
import app.base.api.AdApi;
import app.newcar.api.NewCarApi;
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
import cn.briletia.newcar.mvp.view.NewCarRefreshView;
import cn.briletia.newcar.mvp.view.mainpage.BrandListView;
import cn.briletia.newcar.mvp.view.mainpage.HotConditionView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 新车首页
 */
public class NewCarMainFragment extends RewriteLifecycleFragment<NewCarRefreshView> implements CarBrandListView.CarBrandListener,
		NewCarMainPageView.OnSeriesClickListener {
	/**
	 * 页面未隐藏时为true
	 */
	private boolean autoRefreshEnabled = true;
	/**
	 * 广告cells
	 */
	private AdBannerView seriesAdapter;
	/**
	 * 第一次加载
	 */
	private boolean firstLoad = true;
	/**
	 * Created in _onViewCreated and handed to the network page job through setLoadingDialog.
	 */
	private LoadingDialog loadingDialog;
	private CarBrandListView carBrandListView;
	private BrandListView brandListView;
	private HotConditionView hotConditionView;
	private NewCarMainPageView seriesRecommendView;
	/**
	 * Filled by updateSeriesIds and sent to getSeriesByIds. Created in _onViewCreated, so it
	 * exists before any refresh callback can use it.
	 */
	private List<String> seriesIds;
	/**
	 * Holds the last non-null page info from the cache or network job and stays null until one
	 * arrives. Null means the empty view may be shown and history events are ignored.
	 */
	private NewCarMainPageInfo pageInfo;

	//车系推出框广告点击上报
	private void reportAdConfigurationClick(int position, String link) {
		// Position is shifted from zero-based to one-based, so the first series in the drawer
		// (position 0) is reported as 1.
		SensorsTracker.create("adConfigurationClick").putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-首页")
				.putString(AnalyticsEventKeys.AD.adConfigurationModular, "新车-首页-车系推出框")
				.putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
				.putString(AnalyticsEventKeys.AD.adConfigurationForm, "车系形式")
				.putString(AnalyticsEventKeys.AD.adConfigurationLink, link).send();
	}

	//浏览页面
	private void reportPageBrowsing() {
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "新车") // 二级频道名称
				.putString(AnalyticsEventKeys.Common.pageName, "新车-首页") //页面名称
				.send();
	}

	//广告点击上报
	private void reportAdClick(int position, String mType, String adType, String clickSource) {
		// Like reportAdConfigurationClick, this adds one to the position, so callers pass a
		// zero-based position.
		SensorsTracker.create("adConfigurationClick").putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-首页")
				.putString(AnalyticsEventKeys.AD.adConfigurationModular, mType) // 版块名称
				.putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1) // 坑位
				.putString(AnalyticsEventKeys.AD.adConfigurationForm, adType) // 广告形式
				.putString(AnalyticsEventKeys.AD.adConfigurationLink, clickSource)  // 链接
				.send();
	}

	//点击元素点击上报
	private void reportElementClick(int position, String elementName, String reMarks) {
		// Unlike the ad reports, the position is sent as given. Callers that hold a zero-based
		// index add one themselves, while onCarBrandClicked, onCarSeriesClicked and
		// onSectionIndexerScrolled pass their value unchanged.
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-首页") // 页面名称
				.putString(AnalyticsEventKeys.Common.elementName, elementName) //元素名称
				.putNumber(AnalyticsEventKeys.Common.contentPosition, position) //坑位
				.putString(AnalyticsEventKeys.Common.reMarks, reMarks) // 内容属性
				.send();
	}

	@Override
	public void _onViewCreated(View view, Bundle savedInstanceState) {
		super._onViewCreated(view, savedInstanceState);

		loadingDialog = new LoadingDialog(getActivity());
		seriesIds = new ArrayList<>();

		// Taps on the empty-result view come back through onViewClick, which retries the load.
		mvpView.setClickListeners(this, R.id.result_view_content_empty);
		carBrandListView = new CarBrandListView();
		// The brand list binds to a view already in the root layout, while the other views inflate
		// their own roots with no parent so they can be added as list headers.
		carBrandListView.bindRootViewById(R.id.lv_views, mvpView.getRootView());
		brandListView = new BrandListView();
		brandListView.onCreateView(LayoutInflater.from(getActivity()), null);
		hotConditionView = new HotConditionView();
		hotConditionView.onCreateView(LayoutInflater.from(getActivity()), null);
		seriesRecommendView = new NewCarMainPageView();
		seriesRecommendView.onCreateView(LayoutInflater.from(getActivity()), null);

		// The banner is created here but not added as a header; it joins the list only when
		// loadSatelLinks gets bids and calls bindAllLists.
		seriesAdapter = new AdBannerView(getActivity(), 30, true);
		seriesAdapter.onCreateView(LayoutInflater.from(getActivity()), null);

		// The header order is icons, hot conditions, then series recommendations; bindAllLists
		// later puts the ad banner before them.
		carBrandListView.addHeaderView(brandListView.getRootView());
		carBrandListView.addHeaderView(hotConditionView.getRootView());
		carBrandListView.addHeaderView(seriesRecommendView.getRootView());

		// Pull-to-refresh reloads from the network only (firstRunApp false) and returns true.
		mvpView.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
			@Override
			public boolean onRefresh() {
				refreshData(false);
				return true;
			}
		});
	}

	/**
	 * Returns whatever carBrandListView.closeDrawerIfOpen returns. The series click handlers also
	 * call it after starting the detail screen.
	 */
	public boolean hasBrandData() {
		return carBrandListView.closeDrawerIfOpen();
	}

	public void onHotConditionClicked(NewCarMainPageInfo.Condition item, int position) {
		if (item != null) {
			RedirectUtils.openUrl(getActivity(), item.getTarget(), item.getTitle());
			reportElementClick(position + 1, "新车-首页-热门条件推荐", item.getTxt());
		}
	}

	@Override
	protected void onViewClick(View v) {
		if (v.getId() == R.id.result_view_content_empty) {
			// A retry from the empty view takes the network-only path, the same as
			// pull-to-refresh.
			refreshData(false);
		} else {
			super.onViewClick(v);
		}
	}

	@Override
	public JobSet _onBuildInitJobSet() {
		// Both managers finish loading before _onCreateAndInitialized runs, so history data is
		// ready when the first tabs are bound.
		return JobSet.create()
				.add(CompareListManager.getInstance().getLoadJob())
				.add(HistoryListManager.getInstance().getLoadJob());
	}

	@Override
	public void _onCreateAndInitialized(List<Result> result) {
		super._onCreateAndInitialized(result);
		// The first refresh uses the cache-then-network path.
		refreshData(true);
	}

	@Override
	public void _onPause() {
		super._onPause();
	}

	@Override
	public void _onResume() {
		super._onResume();
		// A page-browsing event is sent on every resume; a manual refresh sends one as well.
		reportPageBrowsing();
	}

	public void onIconClicked(NewCarMainPageInfo.Icon item, int position) {
		if (item != null) {
			RedirectUtils.openUrl(getActivity(), item.getTarget(), item.getTitle());
			// The ad form is left empty for icon clicks, and the target is reported as the link.
			reportAdClick(position, "新车-首页-常用icon频道", "", item.getTarget());
		}
	}

	@Override
	public void onSeriesClick(CarSeries series, int position, String tabTitle) {
		// A special value of 1 treats the series as a link and opens its target. Any other value
		// opens the detail screen with the series under the extra "extra_car_series".
		if (series.getSpecial() == 1) {
			RedirectUtils.openUrl(getActivity(), series.getTarget());
			reportAdClick(position, "新车-首页-车系推荐", "车系形式", series.getTarget());
		} else {
			Intent intent = new Intent(getActivity(), VehicleStyleDetailActivity.class);
			intent.putExtra("extra_car_series", series);
			startActivity(intent);
			hasBrandData();
			// The history tab is reported by its bare title, and other tabs get a prefix, so a tab
			// titled "SUV" reports "新车-首页-推荐车型xSUV". The position is made one-based here.
			reportElementClick(position + 1,
					"浏览历史".equals(tabTitle) ? "浏览历史" : "新车-首页-推荐车型x" + tabTitle, series.getName());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered here and unregistered in onDetach, so history events are received for the
		// whole attached period.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCarBrandClicked(Brand item, int position) {
		// The drawer opens right away; loadBrandSeries shows loading in it until the series
		// request answers.
		this.loadBrandSeries(item);
		carBrandListView.openDrawer();
		reportElementClick(position, "新车-首页-品牌", item.getName()); // 品牌
	}

	@Override
	public void onCarSeriesClicked(CarSeries item, int position) {
		if (item.getSpecial() == 1) {
			RedirectUtils.openUrl(getActivity(), item.getTarget());
			reportAdConfigurationClick(position, item.getTarget());
		} else {
			Intent intent = new Intent(getActivity(), VehicleStyleDetailActivity.class);
			intent.putExtra("extra_car_series", item);
			startActivity(intent);
			hasBrandData();
			reportElementClick(position, "新车-首页-推出框车型信息", item.getName());
		}
	}

	@Override
	public void onDestroyView() {
		// The drawer listener is removed before the base class tears down the view.
		carBrandListView.unregisterDrawerListener();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden means disabled: loadSatelLinks returns early and the quick-inquiry screen is not
		// launched while the page is hidden.
		autoRefreshEnabled = !hidden;
	}

	@Override
	public void onSectionIndexerScrolled(String currentSection) {
		reportElementClick(1, "新车-首页-字母索引", currentSection);
	}

	/**
	 * Fires when local history changes. pageInfo is null until the first load succeeds, and the
	 * event is then ignored.
	 */
	@Subscribe
	public void onSeriesHistoryListChangedEvent(HistoryChangedEvent event) {
		if (pageInfo == null) {
			return;
		}
		// The history tab is rebuilt against the stored page info with fresh set to false, unlike
		// a full bind.
		bindHistoryTabs(pageInfo, false);
	}

	@Override
	protected NewCarRefreshView createView() {
		return new NewCarRefreshView();
	}

	private void bindHistoryTabs(NewCarMainPageInfo info, boolean fresh) {
		// The promoted tabs are copied into a new list, so appending the history tab leaves
		// pageInfo's own list unchanged.
		List<NewCarMainPageInfo.TabList> tabList = new ArrayList<>(info.getPromoteCarHistory());
		LinkedList<CarSeries> csList = HistoryListManager.getInstance().getHistory();
		// A history tab is added only when history is non-empty. Its title "浏览历史" is the same
		// string onSeriesClick checks to choose the analytics label.
		if (csList != null && csList.size() > 0) {
			NewCarMainPageInfo.TabList last = new NewCarMainPageInfo.TabList();
			last.setTitle("浏览历史");
			last.setList(csList);
			tabList.add(last);
		}
		// fresh is true from bindPageInfo and false from a history-change event.
		seriesRecommendView.bindTabs(tabList, this, fresh);
	}

	public boolean isSeriesPanelVisible() {
		// When the page is hidden, the && short-circuits and hasBrandData is not called.
		return !isHidden() && hasBrandData();
	}

	public void onRollingAdClicked(NewCarMainPageInfo.RollingAd element, int position) {
		if (element != null) {
			RedirectUtils.openUrl(getActivity(), element.getTarget(), element.getTitle());
			reportAdClick(position, "新车-首页-文字链", "文字链", element.getTarget());
		}

	}

	public void showQuickInquiry() {
		Intent intent = new Intent(getActivity(), VehicleQuickInquiryActivity.class);
		// The intent is built every time but started only while the page is visible. The
		// transition override follows startActivity so it applies to that launch.
		if (autoRefreshEnabled) {
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_float_from_bottom, R.anim.activity_slide_out_bottom);
		}
	}

	public void onHotBrandIconClicked(NewCarMainPageInfo.Icon item, int position) {
		if (item != null) {
			RedirectUtils.openUrl(getActivity(), item.getTarget());
			reportElementClick(position + 1, "新车-首页-热门品牌推荐", item.getCaption());
		}
	}

	private void loadSatelLinks() {
		// While hidden, no ad request is made.
		if (!autoRefreshEnabled) {
			return;
		}

		new ApiJob<SatelLinkGroupResponse>(AdApi.getUrl("685623802008")).setOnNext(new Action1<SatelLinkGroupResponse>() {
			@Override
			public void call(SatelLinkGroupResponse response) {
				// With no response or an empty bid list, the banner header is removed. Otherwise
				// the bids are bound and all headers are rebuilt with the banner first.
				if (response == null || response.getBids().isEmpty()) {
					carBrandListView.removeHeaderView(seriesAdapter.getRootView());
				} else {
					seriesAdapter.bindAdGroup(response.getBids());
					bindAllLists();
				}
			}
		}).execute();
	}

	/**
	 * 首页推荐缓存数据Job
	 */
	private IJob createPageInfoJob() {
		// Wraps the same page request as the network job in a CacheJob. It only stores and binds
		// non-null data, with no dialog, empty view or first-load handling.
		CallbackJob<NewCarMainPageInfo> job = new CacheJob<>(NewCarApi.getMainPageInfo(false));
		job.setOnNext(new Action1<NewCarMainPageInfo>() {
			@Override
			public void call(NewCarMainPageInfo mainPageInfo) {
				if (mainPageInfo != null) {
					pageInfo = mainPageInfo;
					bindPageInfo(pageInfo);
				}
			}
		});
		return job;
	}

	/**
	 * 首页推荐数据Job
	 */
	private IJob createMainPageJob() {
		ApiJob<NewCarMainPageInfo> job = new ApiJob<>(NewCarApi.getMainPageInfo(false));
		job.setLoadingDialog(loadingDialog);
		// Besides the loading dialog set above, the status config gets its own cancelable loading
		// dialog.
		job.getStatusConfig().setDialog(new LoadingDialog(getActivity())).setCancelable(true);
		job.setOnStart(new Action0() {
			@Override
			public void call() {
				// Before the request, the empty view is hidden and the refresh indicator starts.
				mvpView.setEmptyVisibility(View.GONE);
				mvpView.startRefreshing();
			}
		})
				.setOnNext(new Action1<NewCarMainPageInfo>() {
					@Override
					public void call(NewCarMainPageInfo mainPageInfo) {
						if (mainPageInfo != null) {
							pageInfo = mainPageInfo;
							bindPageInfo(pageInfo);
						} else {
							// A null network result keeps any earlier content (for example, cached
							// data); the empty view appears only when nothing was ever bound.
							if (pageInfo == null) {
								mvpView.setEmptyVisibility(View.VISIBLE);
							}
						}
						// startLoadMore is called on both the success and error paths.
						mvpView.startLoadMore();
						// The quick-inquiry screen opens only when the server sets showAskPrice to
						// 1 and the page is visible.
						if (mainPageInfo != null && mainPageInfo.getShowAskPrice() == 1 && autoRefreshEnabled) {
							showQuickInquiry();
						}
						//第一次加载完新车首页,刷新一次浏览历史
						if (firstLoad) {
							updateSeriesIds(HistoryListManager.getInstance().getHistory());
							firstLoad = false;
						}

					}
				})
				.setOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// On failure, content already bound stays in place; the empty view appears
						// only if pageInfo was never set.
						mvpView.startLoadMore();
						if (pageInfo == null) {
							mvpView.setEmptyVisibility(View.VISIBLE);
						}
					}
				});


		return job;
	}

	private void updateSeriesIds(LinkedList<CarSeries> list) {
		seriesIds.clear();
		// Only series whose thumbnail equals one of the two fixed image addresses below have their
		// csid collected; all others are skipped.
		for (CarSeries carSeries : list) {
			//只收集缩略图为这两张图片的车系
			if ("https://cdn.example/web/2018/09/7e254fc989f4d2c6ddc10decf4f5f80f.jpg".equals(carSeries.getThumb()) ||
					"https://cdn.example/web/2018/09/d19d11c6a01a2fa7d04a5a405b82e9d9.jpg".equals(carSeries.getThumb()))
				seriesIds.add(carSeries.getCsid());
		}
		// loadAssociatedSeries returns early when no series matched.
		loadAssociatedSeries();
	}

	private void refreshData(boolean firstRunApp) {
		// On the first run the cache job is added first and the network job second, linked by the
		// order expression "A>B". Both write pageInfo and call bindPageInfo, so the later delivery
		// is what stays on screen.
		JobSet job = JobSet.create();
		if (firstRunApp) {
			job.add(createPageInfoJob())
					.add(createMainPageJob())
					.setOrderExpression("A>B");
		} else {
			job.add(createMainPageJob());
		}

		job.execute();
		// Ad links are requested on every refresh, independent of the page jobs' outcome.
		loadSatelLinks();
		// The first run skips this report because _onResume already sends one.
		if (!firstRunApp) {
			reportPageBrowsing();
		}
	}

	private void loadBrandSeries(Brand brand) {
		ApiJob job = new ApiJob<BrandCarSeriesResponse>(NewCarApi.getSeriesList(brand.getBid(), false));
		// The series request shows its own loading dialog through the status config.
		job.getStatusConfig().setDialog(new LoadingDialog(getActivity()));
		job.setOnNext(new Action1<BrandCarSeriesResponse>() {
			@Override
			public void call(BrandCarSeriesResponse brandCarSeriesResponse) {
				carBrandListView.setSeries(brandCarSeriesResponse.getBrandCarSeries());
				carBrandListView.showList();
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// On failure the drawer is given null series and still switches from loading to
				// the list.
				carBrandListView.setSeries(null);
				carBrandListView.showList();
			}
		})
				.execute();
		// Called right after execute returns; the request's callbacks then replace the loading
		// state with the list.
		carBrandListView.showLoading();
	}

	private void loadAssociatedSeries() {
		// Nothing is requested when no history series matched in updateSeriesIds.
		if (seriesIds == null || seriesIds.size() == 0) {
			return;
		}
		ApiJob job = new ApiJob<AssociationResult>(NewCarApi.getSeriesByIds(seriesIds));
		job.setOnNext(new Action1<AssociationResult>() {
			@Override
			public void call(AssociationResult associationResult) {
				if (associationResult != null)
					seriesRecommendView.updateHistorySeries(associationResult.getCarSeries());
			}
		})
				.setOnError(new Action1<Throwable>() {
					// Errors are ignored, so the history tab keeps what bindHistoryTabs gave it.
					@Override
					public void call(Throwable throwable) {
					}
				})
				.execute();
	}

	private void bindPageInfo(NewCarMainPageInfo data) {
		// Listener callbacks forward to the fragment's public click handlers, which open the
		// target and report analytics.
		brandListView.bindData(data.getTopIcons(), data.getRollingAd1(), new BrandListView.RollingAdListener() {
			@Override
			public void onIconClick(NewCarMainPageInfo.Icon icon, int position) {
				onIconClicked(icon, position);
			}

			@Override
			public void onAdClick(NewCarMainPageInfo.RollingAd ad, int position) {
				onRollingAdClicked(ad, position);
			}
		});
		hotConditionView.bindCondition(data.getBrandCondition(), new HotConditionView.BrandConditionListener() {
			@Override
			public void onIconClick(NewCarMainPageInfo.Icon icon, int position) {
				onHotBrandIconClicked(icon, position);
			}

			@Override
			public void onConditionClick(NewCarMainPageInfo.Condition condition, int position) {
				onHotConditionClicked(condition, position);
			}
		});
		// Passing true marks the tabs as freshly bound page data, unlike the false used for
		// history events.
		bindHistoryTabs(data, true);
		// The fragment is passed as the brand listener, so brand taps arrive at onCarBrandClicked.
		carBrandListView.setBrands(data.getBrandGroups(), this);
	}

	private void bindAllLists() {
		// Each header is removed and then all four are added back, so the ad banner sits above the
		// others. Calling this again produces the same order.
		carBrandListView.removeHeaderView(seriesAdapter.getRootView());
		carBrandListView.removeHeaderView(brandListView.getRootView());
		carBrandListView.removeHeaderView(hotConditionView.getRootView());
		carBrandListView.removeHeaderView(seriesRecommendView.getRootView());
		carBrandListView.addHeaderView(seriesAdapter.getRootView());
		carBrandListView.addHeaderView(brandListView.getRootView());
		carBrandListView.addHeaderView(hotConditionView.getRootView());
		carBrandListView.addHeaderView(seriesRecommendView.getRootView());
	}
}

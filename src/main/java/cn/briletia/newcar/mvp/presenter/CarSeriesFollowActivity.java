/*
 * Shows the user's followed car series as a paged list with pull-to-refresh and load-more. refresh
 * always loads page 1 behind a loading dialog and replaces the list, and loadMore requests the
 * page held in nextPage and appends it. nextPage is shared by both: each successful response sets
 * it, and 0 turns load-more off. The activity listens on the default EventBus from creation to
 * destruction, and a NoOpModel event reloads from page 1. Page views, series taps and quote taps
 * are also reported as analytics events.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.FollowVehicleStyleResult;
import cn.briletia.newcar.model.condition.NoOpModel;
import cn.briletia.newcar.mvp.view.CarSeriesView;

import app.newcar.api.NewCarApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class CarSeriesFollowActivity extends RewriteLifecycleActivity<CarSeriesView> implements ListLoader.ConditionFilterDelegate, CarSeriesView.SeriesListener {

	/**
	 * Set from each response; 0 means the last page has been reached.
	 */
	private int nextPage;
	private DialogHelper loadingView;

	@Override
	public void _onCreateAndInitialized(List<Result> savedResults) {
		super._onCreateAndInitialized(savedResults);
		// Registered before the first load and unregistered in _onDestroy, so events are only
		// handled while the activity is alive.
		EventBus.getDefault().register(this);
		loadingView = new DialogHelper(this);
		mViewIns.setClickListeners(this, R.id.new_car_main_page, R.id.nav_left_action);
		// The first page loads as soon as the screen is set up.
		refresh();
	}

	@Override
	public void _onResume() {
		super._onResume();
		// Sent on every resume, so coming back to this screen counts as another page view.
		addSensorsShowEvent("新车-车型关注页");
	}

	@Override
	public void _onDestroy() {
		EventBus.getDefault().unregister(this);
		super._onDestroy();
	}

	@Subscribe
	public void onCarFollowStateChanged(NoOpModel model) {
		refresh();
	}

	@Override
	protected CarSeriesView getViewIns() {
		return new CarSeriesView(this, this, this);
	}

	@Override
	protected void _onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_left_action:
				finish();
				break;
			case R.id.new_car_main_page:
				onNewCarMainPageClick();
				break;
			default:
				super._onClick(view);
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a new
	 * one, the extra picks the new-car tab, and this screen then closes.
	 */
	public void onNewCarMainPageClick() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_NEWCAR.value);
		startActivity(intent);
		finish();
	}

	@Override
	public Job refresh() {
		return getRefreshJob();
	}

	@Override
	public Job loadMore() {
		return getAppendJob();
	}

	/**
	 * Always requests page 1, and both the DialogHelper callback and the LoadingDialog are tied to
	 * this request.
	 */
	public ApiJob<FollowVehicleStyleResult> getRefreshJob() {
		ApiRequest request = NewCarApi.getFollowList(1);
		ApiJob<FollowVehicleStyleResult> apiJob = new ApiJob<>(request);
		apiJob.addCallback(loadingView);
		apiJob.setLoadingEnabled(true);
		apiJob.getStatusConfig().setDialog(new LoadingDialog(this));
		apiJob.setOnNext(new Action1<FollowVehicleStyleResult>() {
			@Override
			public void call(FollowVehicleStyleResult result) {
				nextPage = result.getNextPage();
				List<CarSeries> series = result.getCarSeries();
				if (series != null && series.size() > 0) {
					mViewIns.setSeries(series);
					// The boolean passed to onLoadFinished separates a list that has entries
					// (true) from an empty one (false).
					mViewIns.getLoadHelper().onLoadFinished(true);
				} else {
					mViewIns.getLoadHelper().onLoadFinished(false);
				}
				// Load-more is turned off on the last page and turned back on when a later refresh
				// returns more pages.
				if (nextPage == 0) {
					mViewIns.getRefreshLayout().setNoMoreData(true);
					mViewIns.getRefreshLayout().setEnableLoadMore(false);
				} else {
					mViewIns.getRefreshLayout().setNoMoreData(false);
					mViewIns.getRefreshLayout().setEnableLoadMore(true);
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.getLoadHelper().failRefresh(true);
			}
		}).execute();
		return apiJob;
	}

	/**
	 * Continues from nextPage; for example nextPage 2 requests page 2, and a response reporting 0
	 * appends its entries and then turns load-more off.
	 */
	public ApiJob<FollowVehicleStyleResult> getAppendJob() {
		ApiRequest request = NewCarApi.getFollowList(nextPage);
		ApiJob<FollowVehicleStyleResult> apiJob = new ApiJob<>(request);
		apiJob.setOnNext(new Action1<FollowVehicleStyleResult>() {
			@Override
			public void call(FollowVehicleStyleResult result) {
				// A null result is handled as a failed load-more and nextPage is kept, so a retry
				// asks for the same page.
				if (result == null) {
					mViewIns.getLoadHelper().failLoadMore();
					return;
				}
				nextPage = result.getNextPage();
				List<CarSeries> series = result.getCarSeries();
				// finishLoadMore is called for an empty page too. The nextPage == 0 check below
				// turns load-more off on the last page.
				if (series != null && series.size() > 0) {
					mViewIns.appendSeries(series);
				}
				mViewIns.getLoadHelper().finishLoadMore();
				if (nextPage == 0) {
					mViewIns.getRefreshLayout().setNoMoreData(true);
					mViewIns.getRefreshLayout().setEnableLoadMore(false);
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.getLoadHelper().failLoadMore();
			}
		}).execute();
		return apiJob;
	}

	@Override
	public void onCarSeriesClick(CarSeries series) {
		Intent intent = new Intent(this, VehicleStyleDetailActivity.class);
		intent.putExtra("extra_car_series", series);
		startActivity(intent);
		// The analytics event is sent after the detail screen has been started.
		addSensorsClickEvent(series.getName());
	}

	private void addSensorsClickEvent(String carName) {
		// contentPosition is always reported as 1, and the series name goes in reMarks.
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-车型关注页")
				.putString(AnalyticsEventKeys.Common.elementName, "新车-车型关注页-车型信息")
				.putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
				.putString(AnalyticsEventKeys.Common.reMarks, carName)
				.send();
	}

	@Override
	public void onCarSeriesQuoteClick(CarSeries carSeries) {
		String title = carSeries.getTitle();
		// A blank title is passed as null.
		RedirectUtils.openUrl(this, carSeries.getAsk(), StringUtils.isBlank(title) ? null : title);
		SensorsTracker.create("bottomPriceClick")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-车型关注页")
				.putString(AnalyticsEventKeys.NewCar.elementPosition, "新车-车型关注页-询底价按钮")
				.putString(AnalyticsEventKeys.NewCar.carModels, carSeries.getName())
				.send();
	}

	/**
	 * 发送页面浏览 event
	 * @param page_name 页面名
	 */
	public void addSensorsShowEvent(String page_name) {
		// The channel is fixed to the new-car section, and only the page name changes between
		// calls.
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
				.putString(AnalyticsEventKeys.Common.pageName, page_name)
				.send();
	}
}

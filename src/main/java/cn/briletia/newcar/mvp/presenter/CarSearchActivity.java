/*
 * Drives the car-series search screen: typed text fetches association suggestions, a submitted
 * keyword loads paged results, and recent searches are kept as a JSON list in preferences. Text
 * changes go through onKeywordChanged to loadAssociations. A submit goes through onSearchClicked,
 * which records history and calls reloadSearchResults, and the list widget then pages through
 * refresh and loadMore. searchKeyword and mNextPage are shared by the first-page load and later
 * pages, so loadMore always continues the keyword set by the last submit. Only the latest
 * association request is tracked, and a new keystroke or submit cancels it if it has not finished.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.AssociationResult;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.CarSeriesSearchResult;
import cn.briletia.newcar.model.HotSearchHistoryKeys;
import cn.briletia.newcar.model.HotSearchKeys;
import cn.briletia.newcar.mvp.view.CarSearchView;

import app.newcar.api.NewCarApi;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class CarSearchActivity extends RewriteLifecycleActivity<CarSearchView> implements CarSearchView.CarSearchCallback, ListLoader.ConditionFilterDelegate {

	/**
	 * Preference key holding the history list as a JSON string; saveSearchHistory writes it,
	 * refreshHistoryWords reads it, and the clear dialog overwrites it.
	 */
	public static final String REFS_HISTORY_KEYWORD = PrefKeys.createKey("refs_history_keyword");

	/**
	 * saveSearchHistory keeps this newest-first, without repeats, and capped at ten entries.
	 */
	private ArrayList<String> searchHistory = new ArrayList<>();
	private String searchKeyword = "";
	/**
	 * Page to request next: 1 for the first page, then whatever each response reports, where 0
	 * means there is no further page.
	 */
	public int mNextPage = 1;
	/**
	 * Kept so the next keystroke or submit can cancel a request that is still running.
	 */
	private ApiJob<AssociationResult> associationJob;

	@Override
	public void _onCreateAndInitialized(List<Result> savedResults) {
		super._onCreateAndInitialized(savedResults);
		mViewIns.setClickListeners(this, R.id.tv_cancel);
		// Saved history is shown at once from preferences, while hot tags fill in whenever their
		// request returns.
		refreshHistoryWords();
		loadHotSearchKeys();
		mViewIns.setPageState(CarSearchView.PageState.STATE_DEFAULT);
	}

	@Override
	protected void _onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_cancel:
				DeviceUtils.hideSoftInput(this);
				finish();
				break;
			default:
				super._onClick(view);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden on touches outside the input, but the event is still passed on so
		// the touch itself keeps working.
		if (mViewIns.isTouchOutside(ev)) {
			DeviceUtils.hideSoftInput(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void loadHotSearchKeys(){
		new ApiJob<HotSearchKeys>(NewCarApi.getHotSearchKeys())
				.setOnNext(new Action1<HotSearchKeys>() {
					@Override
					public void call(HotSearchKeys hotSearchKeys) {
						mViewIns.showHotTags(hotSearchKeys);
					}
				}).execute();
	}

	/**
	 * Appends the next page, and a null result counts as a failed load-more; for example mNextPage
	 * 2 requests page 2, and a response reporting 3 allows another load while 0 ends paging.
	 */
	private ApiJob<CarSeriesSearchResult> loadNextSearchPage() {
		ApiJob<CarSeriesSearchResult> apiJob = new ApiJob<>(NewCarApi.searchSeries(searchKeyword, mNextPage));
		apiJob.setOnNext(new Action1<CarSeriesSearchResult>() {
			@Override
			public void call(CarSeriesSearchResult result) {
				if (result == null) {
					mViewIns.getHelper().failLoadMore();
					return;
				}
				mNextPage = result.getNextPage();
				mViewIns.showResults(result.getCarSeries(), true);
				if (mNextPage == 0) {
					mViewIns.getRefreshLayout().setNoMoreData(true);
					mViewIns.getRefreshLayout().setEnableLoadMore(false);
				}
				mViewIns.getHelper().finishLoadMore();
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.getHelper().failLoadMore();
			}
		}).execute();
		return apiJob;
	}

	/**
	 * Paging is reset and load-more re-enabled before the request, so an earlier keyword that
	 * reached its last page does not block paging for the new one.
	 */
	private Job reloadSearchResults() {
		mNextPage = 1;
		mViewIns.getRefreshLayout().setNoMoreData(false);
		mViewIns.getRefreshLayout().setEnableLoadMore(true);
		CallbackJob apiJob = new ApiJob<>(NewCarApi.searchSeries(searchKeyword, mNextPage));
		apiJob.setOnStart(new Action0() {
			@Override
			public void call() {
				mViewIns.setPageState(CarSearchView.PageState.STATE_LOADING);
			}
		}).setOnNext(new Action1<CarSeriesSearchResult>() {
			@Override
			public void call(CarSeriesSearchResult carSeriesSearchResult) {
				// A null result, a null list and an empty list all show the empty state, and in
				// that case mNextPage stays at 1.
				if (carSeriesSearchResult != null && carSeriesSearchResult.getCarSeries() != null && !carSeriesSearchResult.getCarSeries().isEmpty()) {
					mNextPage = carSeriesSearchResult.getNextPage();
					mViewIns.showResults(carSeriesSearchResult.getCarSeries(), false);
					mViewIns.setPageState(CarSearchView.PageState.STATE_RESULT);
					if (mNextPage == 0) {
						mViewIns.getRefreshLayout().setNoMoreData(true);
						mViewIns.getRefreshLayout().setEnableLoadMore(false);
					}
				} else {
					mViewIns.showAssociateList(new ArrayList<CarSeries>());
					mViewIns.setPageState(CarSearchView.PageState.STATE_EMPTY);
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.setPageState(CarSearchView.PageState.STATE_ERROR);
			}
		}).execute();
		return apiJob;
	}

	@Override
	public Job refresh() {
		return reloadSearchResults();
	}

	@Override
	public Job loadMore() {
		return loadNextSearchPage();
	}

	@Override
	public void onKeywordChanged(String content) {
		// Cancelling the pending lookup keeps an answer for older text from replacing the list for
		// the current text.
		if (associationJob != null && !associationJob.isFinished()) {
			associationJob.cancel();
		}
		// Blank text returns to the default state without any request.
		if (StringUtils.isBlank(content)) {
			mViewIns.setPageState(CarSearchView.PageState.STATE_DEFAULT);
		} else {
			loadAssociations(content);
		}
	}

	@Override
	public void onSearchClicked(String keyword) {
		if (associationJob != null && !associationJob.isFinished()) {
			associationJob.cancel();
		}
		DeviceUtils.hideSoftInput(this);
		// A blank keyword only hides the keyboard, leaving the current keyword, history and
		// results as they were.
		if (!StringUtils.isBlank(keyword)) {
			searchKeyword = keyword;
			saveSearchHistory(keyword);
			reloadSearchResults();
		}
	}

	/**
	 * Moves or inserts the keyword at the front, then trims to ten; for example [A, B, C] saving B
	 * gives [B, A, C], and an eleventh new entry pushes out the entry at index 10.
	 */
	private void saveSearchHistory(String keyword) {
		searchHistory.remove(keyword);
		searchHistory.add(0, keyword);
		if (searchHistory.size() > 10) {
			searchHistory.remove(10);
		}
		mViewIns.showHistory(searchHistory);
		// Saved on every change, so history survives restarts.
		PreferenceUtils.putString(REFS_HISTORY_KEYWORD, JsonUtils2.toJson(searchHistory));
	}

	private void loadAssociations(String keyword) {
		associationJob = new ApiJob<>(NewCarApi.getVerbalAssociation(keyword));
		associationJob.setOnNext(new Action1<AssociationResult>() {
			@Override
			public void call(AssociationResult result) {
				if (result != null && result.getCarSeries() != null && !result.getCarSeries().isEmpty()) {
					mViewIns.showAssociateList(result.getCarSeries());
					mViewIns.setPageState(CarSearchView.PageState.STATE_SEARCHING);
				} else {
					mViewIns.showAssociateList(new ArrayList<CarSeries>());
					mViewIns.setPageState(CarSearchView.PageState.STATE_EMPTY);
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.setPageState(CarSearchView.PageState.STATE_ERROR);
			}
		}).execute();
	}

	@Override
	public void onCarSeriesClick(CarSeries series) {
		// Tapping a series also records its name as a history term.
		saveSearchHistory(series.getName());
		Intent intent = new Intent(this, VehicleStyleDetailActivity.class);
		intent.putExtra("extra_car_series", series);
		startActivity(intent);
	}

	@Override
	public void onCarSeriesQuoteClick(CarSeries carSeries) {
		String title = carSeries.getTitle();
		// A blank title is passed as null.
		RedirectUtils.openUrl(this, carSeries.getAsk(), StringUtils.isBlank(title) ? null : title);
		SensorsTracker.create("bottomPriceClick")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-搜索结果页")
				.putString(AnalyticsEventKeys.NewCar.elementPosition, "新车-搜索结果页-询底价按钮")
				.putString(AnalyticsEventKeys.NewCar.carModels, carSeries.getName())
				.send();
	}

	@Override
	public void onClearHistoryClicked() {
		new AlertDialog2.Builder(this)
				.setMessage("是否清除搜索历史？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						searchHistory.clear();
						PreferenceUtils.putString(REFS_HISTORY_KEYWORD, "");
						mViewIns.showHistory(searchHistory);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Replaces the in-memory history only when parsing gives a non-null value, resets the stored
	 * value when the JSON is malformed, and always shows the resulting list.
	 */
	public void refreshHistoryWords() {
		String history = PreferenceUtils.getString(REFS_HISTORY_KEYWORD, "");
		try {
			HotSearchHistoryKeys keys = JsonUtils2.fromJson(history, HotSearchHistoryKeys.class);
			if (keys != null) {
				searchHistory.clear();
				searchHistory.addAll(keys);
			}
		} catch (JsonSyntaxException error) {
			PreferenceUtils.putString(REFS_HISTORY_KEYWORD, "");
		}
		mViewIns.showHistory(searchHistory);
	}

	@Override
	protected CarSearchView getViewIns() {
		return new CarSearchView(this, this, this);
	}
}

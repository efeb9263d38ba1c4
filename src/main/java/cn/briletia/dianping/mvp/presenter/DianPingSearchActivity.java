/*
 * Runs a shop search screen. Typing a keyword cancels any pending suggestion request and loads new
 * suggestions. Picking a suggestion, history entry or hot key, or submitting the search, goes
 * through startSearch, which records the keyword in history and requests page 1. The page-1 result
 * chooses between opening a web target, showing an empty state, or listing shops and turning on
 * load-more. Later pages come through loadMore, which shares keyword and mNextPage with the
 * first-page request. History is a most-recent-first list of at most 10 keywords, held in memory,
 * stored as JSON under REFS_HISTORY_KEYWORD and reloaded when the screen is initialized.
 */
package cn.briletia.dianping.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.dianping.model.DianPingShopInfo;
import cn.briletia.dianping.model.ShopItem;
import cn.briletia.dianping.model.search.AssociationKeyList;
import cn.briletia.dianping.model.search.AssociationKey;
import cn.briletia.dianping.model.search.HistoryKeyList;
import cn.briletia.dianping.model.search.HotSearchKeyList;
import cn.briletia.dianping.model.search.SearchResult;
import cn.briletia.dianping.mvp.view.DianPingSearchView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.pageable.binder.ListLoader;

import com.google.gson.JsonSyntaxException;

import app.dianping.api.DianPingApi;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class DianPingSearchActivity
		extends RewriteLifecycleActivity<DianPingSearchView>
		implements ListLoader.ConditionFilterDelegate, DianPingSearchView.SearchCallback {

	/**
	 * Preference key for the history list as JSON; it is overwritten with an empty string when
	 * history is cleared or fails to parse.
	 */
	public static final String REFS_HISTORY_KEYWORD = PrefKeys.buildKey("refs_dianping_history_keyword");

	/**
	 * Page number the next search request will use; requestSearchResult resets it to 1 and each
	 * shown page increments it, so it reads 2 after page 1 loads.
	 */
	public int mNextPage = 1;

	/**
	 * Latest suggestion request, kept so that a newer keyword or a submitted search can cancel it
	 * before its response changes the screen.
	 */
	private ApiJob<AssociationKeyList> associationRequest;
	private ArrayList<String> historyKeywords = new ArrayList<>();
	/**
	 * Keyword of the current search; requestNextPage reads it, so startSearch must set it before
	 * requestSearchResult runs.
	 */
	private String keyword = "";

	private void startSearch(String keyword, String source) {
		// Cancels suggestions first, so a late suggestion response cannot switch the page state
		// away from the search results.
		if (associationRequest != null && !associationRequest.isFinished()) {
			associationRequest.cancel();
		}

		DeviceUtils.hideSoftKeyboard(this);
		// A blank keyword still hides the keyboard, but nothing is saved or searched.
		if (StringUtils.isBlank(keyword)) {
			return;
		}

		this.keyword = keyword;
		saveHistoryKeyword(keyword);
		requestSearchResult(source);
	}

	private void loadAssociations(String keyword) {
		// Replaces the field on each call; onKeywordChanged cancels the previous request before
		// calling this.
		associationRequest = new ApiJob<>(DianPingApi.RequestFactory.loadAssociationKeys(keyword));
		associationRequest
				.setOnNext(new Action1<AssociationKeyList>() {
					@Override
					public void call(AssociationKeyList associationKeys) {
						// An empty list clears the suggestions and shows the blank state; a
						// non-empty list is shown in the searching state.
						if (associationKeys.isEmpty()) {
							mViewIns.showAssociationKeys(new ArrayList<AssociationKey>());
							mViewIns.showState(DianPingSearchView.PageState.STATE_BLANK);
						} else {
							mViewIns.showAssociationKeys(associationKeys);
							mViewIns.showState(DianPingSearchView.PageState.STATE_SEARCHING);
						}
					}
				}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.showState(DianPingSearchView.PageState.STATE_ERROR);
			}
		}).execute();
	}

	private void loadHotSearchKeys() {
		// No error handler is set, so on failure the hot keys are simply not shown.
		new ApiJob<HotSearchKeyList>(DianPingApi.RequestFactory.loadHotSearchKeys())
				.setOnNext(new Action1<HotSearchKeyList>() {
					@Override
					public void call(HotSearchKeyList keyList) {
						mViewIns.showHotKeys(keyList);
					}
				})
				.execute();
	}

	@Override
	public Job refresh() {
		return null;
	}

	@Override
	public Job loadMore() {
		// Each load-more call fires one request for the page held in mNextPage.
		return requestNextPage();
	}

	private ApiJob<SearchResult> requestNextPage() {
		ApiJob<SearchResult> job = new ApiJob<>(DianPingApi.RequestFactory.search(keyword, mNextPage));
		job.setOnNext(new Action1<SearchResult>() {
						@Override
						public void call(SearchResult result) {
							// The page advances only on success, so a failed load-more retries the
							// same page.
							mNextPage++;
							mViewIns.showShopList(result.getShopList(), true);
							if (mNextPage == 0) {
								mViewIns.getRefreshLayout().setEnableLoadMore(true);
								mViewIns.getRefreshLayout().setEnableRefresh(false);
							}
							// Reports completion to the refresh layout so it can accept another
							// load-more.
							mViewIns.getRefreshLayout().finishLoadMore(true);
						}
					})
					.setOnError(new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							mViewIns.getRefreshLayout().finishLoadMore(false);
						}
					})
					.execute();
		return job;
	}

	private Job requestSearchResult(final String source) {
		// A new search restarts paging at 1 and keeps load-more off until the first page shows
		// shops.
		mNextPage = 1;
		mViewIns.getRefreshLayout().setEnableLoadMore(false);
		mViewIns.getRefreshLayout().setEnableRefresh(true);
		CallbackJob<SearchResult> job = new ApiJob<>(DianPingApi.RequestFactory.search(keyword, mNextPage));
		job.setOnStart(new Action0() {
					@Override
					public void call() {
						mViewIns.showState(DianPingSearchView.PageState.STATE_LOADING);
					}
				})
				.setOnNext(new Action1<SearchResult>() {
					@Override
					public void call(SearchResult result) {
						if (result == null) {
							return;
						}

						// 搜索结果为活动
						if (StringUtils.isNotBlank(result.getTarget())) {
							// A non-blank target wins over any shop list: the search is reported
							// as found with that link, the link is opened and the screen returns
							// to its default state.
							reportSearchEvent(keyword, source, true, result.getTarget());
							toEventWebPage(result.getTarget());
							mViewIns.showState(DianPingSearchView.PageState.STATE_DEFAULT);
						} else if (result.getShopList().isEmpty()) {
							// No target and no shops: suggestions are cleared, the empty state is
							// shown and the search is reported as not found with an empty link.
							mViewIns.showAssociationKeys(new ArrayList<AssociationKey>());
							mViewIns.showState(DianPingSearchView.PageState.STATE_EMPTY);
							reportSearchEvent(keyword, source, false, "");
						} else {
							mNextPage++;
							// Page 1 passes false here, while requestNextPage passes true for
							// later pages.
							mViewIns.showShopList(result.getShopList(), false);
							mViewIns.showState(DianPingSearchView.PageState.STATE_RESULT);
							// mNextPage was reset to 1 and just incremented, so this check
							// passes on a first page.
							if (mNextPage == 2) {
								// Once results exist, pull-to-refresh is turned off and load-more
								// on, so further pages arrive through loadMore.
								mViewIns.getRefreshLayout().setEnableLoadMore(true);
								mViewIns.getRefreshLayout().setEnableRefresh(false);
							}
							reportSearchEvent(keyword, source, true, "");
						}
					}
				})
				.setOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						mViewIns.showState(DianPingSearchView.PageState.STATE_ERROR);
					}
				})
				.execute();
		return job;
	}

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				// Hides the keyboard before finishing; other ids fall through to the base handler.
				DeviceUtils.hideSoftKeyboard(this);
				finish();
				break;
			default:
				super._onClick(v);
		}
	}

	@Override
	protected DianPingSearchView getViewIns() {
		return new DianPingSearchView(this, this, this);
	}

	@Override
	public void _onCreateAndInitialized(List<Result> data) {
		super._onCreateAndInitialized(data);
		// On init, history is read from preferences, hot keys are requested and the page starts in
		// the default state.
		mViewIns.setClickListeners(this, R.id.tv_cancel);
		refreshHistoryWords();
		loadHotSearchKeys();
		mViewIns.showState(DianPingSearchView.PageState.STATE_DEFAULT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch outside the search panel hides the keyboard; the event is still dispatched as
		// usual.
		if (mViewIns.isOutsideSearchPanel(ev)) {
			DeviceUtils.hideSoftKeyboard(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void toEventWebPage(String link) {
		RedirectUtils.openUrl(this, link);
	}

	@Override
	public void onClearHistoryClicked() {
		AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
		builder
			.setMessage("是否清除搜索历史？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming empties both the in-memory list and the stored value, then
					// redraws the history.
					historyKeywords.clear();
					PreferenceUtils.putString(REFS_HISTORY_KEYWORD, "");
					mViewIns.showHistory(historyKeywords);
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}


	@Override
	public void onAssociationClick(String association) {
		// Each click handler passes its own fixed source label, which reportSearchEvent sends with
		// the search.
		startSearch(association, "联想词");
	}

	@Override
	public void onHistoryClicked(String history) {
		startSearch(history, "历史记录");
	}

	@Override
	public void onHotKeyClicked(String hotKey) {
		startSearch(hotKey, "热门搜索词");
	}

	@Override
	public void onKeywordChanged(String keyword) {
		if (associationRequest != null && !associationRequest.isFinished()) {
			associationRequest.cancel();
		}

		// Clearing the text returns to the default state instead of requesting suggestions.
		if (StringUtils.isBlank(keyword)) {
			mViewIns.showState(DianPingSearchView.PageState.STATE_DEFAULT);
		} else {
			loadAssociations(keyword);
		}
	}

	@Override
	public void onSearchClicked(String keyword, String source) {
		startSearch(keyword, source);
	}

	@Override
	public void onShopClick(DianPingShopInfo good) {
		Intent intent = new Intent(this, DianPingShopDetailActivity.class);
		// The detail screen receives the shop id under "extra_shop_id".
		intent.putExtra("extra_shop_id", good.getId());
		startActivity(intent);
	}

	@Override
	public void onGoodClicked(ShopItem good) {
		RedirectUtils.openUrl(this, good.getTarget());
	}

	public void reportSearchEvent(String keyword, String source, boolean has, String event) {
		// The result field is one of two fixed strings chosen by has; the link is the activity
		// target, or empty for shop results.
		SensorsTracker.create("searchFinish").putString(AnalyticsEventKeys.DianPing.searchWord, keyword)
				.putString(AnalyticsEventKeys.DianPing.searchSource, source)
				.putString(AnalyticsEventKeys.DianPing.searchResult, has ? "是" : "否")
				.putString(AnalyticsEventKeys.DianPing.searchLink, event)
				.send();
	}

	public void refreshHistoryWords() {
		// A missing key yields an empty string, which then goes to the parser.
		String historyJson = PreferenceUtils.getString(REFS_HISTORY_KEYWORD, "");

		try {
			HistoryKeyList historyKeywordList = JsonUtils2.fromJson(historyJson, HistoryKeyList.class);
			// A null parse result leaves the in-memory list as it was.
			if (historyKeywordList != null) {
				historyKeywords.clear();
				historyKeywords.addAll(historyKeywordList);
			}
		} catch (JsonSyntaxException e) {
			// Unparseable JSON overwrites the stored value so that the next load does not hit the
			// same error; the in-memory list keeps its contents.
			PreferenceUtils.putString(REFS_HISTORY_KEYWORD, "");
		}

		mViewIns.showHistory(historyKeywords);
	}

	private void saveHistoryKeyword(String keyword) {
		// Removing before inserting at 0 moves a repeated keyword to the front instead of
		// duplicating it, e.g. [a,b,c] plus b gives [b,a,c].
		historyKeywords.remove(keyword);
		historyKeywords.add(0, keyword);
		// Caps the list at 10: an 11th entry pushes out index 10, the oldest.
		if (historyKeywords.size() > 10) {
			historyKeywords.remove(10);
		}
		mViewIns.showHistory(historyKeywords);
		PreferenceUtils.putString(REFS_HISTORY_KEYWORD, JsonUtils2.toJson(historyKeywords));
	}
}

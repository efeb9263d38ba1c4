/*
 * Feed tab for one channel, chosen by classifyId. First display waits until both onLoadFinished
 * and a visible user hint have happened. It then shows the channel's cached articles and starts a
 * pull refresh, or loads the first page over the network when the cache is empty. Refresh and
 * load-more run through ClassifyFeedsLoader tasks. A refresh replaces the channel's cache, while
 * load-more appends to it. A user-change event sets a pending refresh that runs when the tab is
 * shown again.
 */
package cn.briletia.news.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.account.model.event.UserChangeEvent;
import cn.briletia.common.loader.DataLoaderCallbackSource;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.loader.DataLoaderTask;
import cn.briletia.martin.widget.pageableview.tab.PageableTabView;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ClassifyFeedsResponse;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.loader.ClassifyFeedsLoader;
import cn.briletia.news.mvp.view.ChannelView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class ChannelFragment extends BaseInformationTabFragment<ChannelView> {

	// 频道类型标识
	private int classifyId;
	private ClassifyFeedsLoader<ClassifyFeedsResponse> loadMoreTask;
	private ClassifyFeedsLoader<ClassifyFeedsResponse> refreshTask;
	private ClassifyFeedsResponse response;
	/**
	 * loaded is set in onLoadFinished and visible in setUserVisibleHint; loadCachedOrFetch needs
	 * both.
	 */
	private boolean loaded;
	private boolean visible;
	private boolean needsNetworkFetch;
	/**
	 * Set by onUserChanged and cleared once the refresh starts in onHiddenChanged.
	 */
	private boolean refreshPending;

	/**
	 * Both flags are reset, so the initial display runs once per onLoadFinished even if visibility
	 * toggles later.
	 */
	private void loadCachedOrFetch() {
		if (!loaded || !visible) {
			return;
		}
		loaded = false;
		visible = false;
		List<ArticleNews> list = ArticleNewsCache.getInstance().getArticles(classifyId);
		if (list != null && !list.isEmpty()) {
			mvpView.setArticles(list);
		} else {
			needsNetworkFetch = true;
		}
		// When cached articles were shown, a pull refresh fetches newer ones behind them.
		if (needsNetworkFetch) {
			loadData();
		} else {
			pageableView.startRefresh(true);
		}
	}

	@Override
	public DataLoaderTask loadMore() {
		// The offset comes from the view, so the next page starts after the items already shown.
		loadMoreTask = new ClassifyFeedsLoader<>(context, NewsApi.getClassifyFeeds(classifyId, mvpView.getOffset(), pageSize, mvpView.getExtraParam()));
		loadMoreTask.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
			@Override
			public void onSuccess(DataLoaderCallbackSource loaderTask, Object result) {
				response = (ClassifyFeedsResponse) loadMoreTask.getResult();
				if (response != null) {
					List<ArticleNews> list = response.getArticle_newss();
					// An empty page turns paging off; a null response changes nothing.
					if (list == null || list.isEmpty()) {
						pageableView.setHasMore(false);
					} else {
						mvpView.appendArticles(list);
						ArticleNewsCache.getInstance().addArticles(classifyId, list);
					}
				}
			}

			@Override
			public void onFail(DataLoaderCallbackSource dataLoaderCallbackSource, Object o) {

			}
		});
		trackLoadMore();
		return loadMoreTask;
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.iv_to_top:
				mvpView.scrollToTop();
				break;
			// Refresh and retry both reload the first page through the JobSet in loadData.
			case R.id.tv_refresh:
				loadData();
				break;
			case R.id.tv_retry:
				loadData();
				break;
			default:
				super.onViewClick(view);
				break;
		}
	}

	@Override
	public void onLoadFinished(List list) {
		super.onLoadFinished(list);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// classifyId must be set before initPageableView and loadCachedOrFetch, which use it.
			classifyId = arguments.getInt("args_classify_id");
		}
		pageableView = mvpView.initPageableView((PageableTabView.PageableTabListener) this, null);
		mvpView.setClickListeners(this, R.id.tv_retry, R.id.tv_refresh, R.id.iv_to_top);
		// Marks the view ready; the first display still waits for visibility.
		loaded = true;
		loadCachedOrFetch();
	}

	@Override
	public BaseView createView() {
		return createChannelView();
	}

	/**
	 * 初始化网络请求任务,已经对返回数据进行处理
	 */
	@Override
	protected ApiRequest createRequest() {
		// Offset 0 asks for the first page.
		ApiRequest request = new ApiRequest(NewsApi.getClassifyFeeds(classifyId, 0, pageSize, mvpView.getExtraParam()));
		request.setOnSuccess(new Action1<ClassifyFeedsResponse>() {
			@Override
			public void call(ClassifyFeedsResponse response) {
				if (response != null) {
					ChannelFragment.this.response = response;
					handleNewsResponse();
				}
			}
		})//
				.setOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						showNetworkError();
					}
				});
		return request;
	}

	public ChannelView createChannelView() {
		return new ChannelView(getActivity());
	}

	/**
	 * 显示网络错误的不同显示状态
	 */
	private void showNetworkError() {
		// With cached articles on screen, only a tip is shown. Without a cache, a connected device
		// gets the empty view and an offline one gets the error view.
		boolean hasNet = NetUtil.isNetworkAvailable(context);
		List<ArticleNews> cache = ArticleNewsCache.getInstance().getArticles(classifyId);
		if (hasNet) {
			if (cache != null && !cache.isEmpty()) {
				mvpView.showTip("哎呀，数据居然不见了？快重新试试吧");
			} else {
				mvpView.showEmptyView(true);
			}
		} else {
			if (cache != null && !cache.isEmpty()) {
				mvpView.showTip("主人，没网伦家什么也做不了哇！");
			} else {
				mvpView.showErrorView(true);
			}
		}

	}

	/**
	 * 处理新闻网络的返回
	 */
	private void handleNewsResponse() {
		if (response == null) {
			mvpView.showErrorView(true);
			return;
		}
		// The cache is cleared before adding, so it holds only the newest first page; an empty
		// result keeps the old cache and shows the empty view.
		List<ArticleNews> list = response.getArticle_newss();
		if (list != null && !list.isEmpty()) {
			mvpView.showTip("已显示最新内容");
			mvpView.setArticles(list);
			ArticleNewsCache.getInstance().clearArticles(classifyId);
			ArticleNewsCache.getInstance().addArticles(classifyId, list);
		} else {
			mvpView.showEmptyView(true);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The pending refresh runs once, on the first show after a user change.
		if (!hidden && refreshPending) {
			pageableView.startRefresh(true);
			refreshPending = false;
		}
	}

	@Subscribe
	public void onUserChanged(UserChangeEvent event) {
		// Delivered because the base class registers this fragment with EventBus while attached.
		refreshPending = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			visible = true;
			loadCachedOrFetch();
		} else {
			visible = false;
		}
	}

	@Override
	public DataLoaderTask refresh() {
		// Hides any earlier error view before the new request starts.
		mvpView.showErrorView(false);
		refreshTask = new ClassifyFeedsLoader<>(context, NewsApi.getClassifyFeeds(classifyId, 0, pageSize, mvpView.getExtraParam()));
		refreshTask.setCallback(new DataLoaderCallbackSource.DataLoaderCallback() {
			@Override
			public void onSuccess(DataLoaderCallbackSource dataLoaderCallbackSource, Object o) {
				// A null result reaches handleNewsResponse, which shows the error view.
				response = (ClassifyFeedsResponse) refreshTask.getResult();
				handleNewsResponse();
			}

			@Override
			public void onFail(DataLoaderCallbackSource dataLoaderCallbackSource, Object o) {
				showNetworkError();
			}
		});
		trackPullRefresh();
		return refreshTask;
	}

}

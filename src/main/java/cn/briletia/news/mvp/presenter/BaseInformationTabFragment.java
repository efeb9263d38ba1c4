/*
 * Shared presenter for feed tabs. It copies the channel index and page name from its arguments,
 * passing the name to the view. It builds a JobSet that runs the cache's prerequisite requests
 * ahead of the request the subclass supplies. It passes hidden, pause/resume and user-visible
 * changes to the view's onShow/onHide and sends analytics events for refresh, load-more and
 * visits. It registers with EventBus between attach and detach, so subclass @Subscribe methods get
 * events only while attached.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.RxJob;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.martin.widget.pageableview.tab.PageableTabView;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.mvp.view.InformationTabView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Base for feed tabs: reads channel index and page name from arguments and runs the first-page
 * load through a JobSet.
 */
public abstract class BaseInformationTabFragment<T extends InformationTabView>
		extends RewriteLifecycleFragment<T> implements PageableTabView.PageableTabListener {

	protected Context context;
	protected String pageName;
	/**
	 * Default number of items per page request, used by subclasses when they build feed requests.
	 */
	protected int pageSize = 10;
	protected int channelIndex;
	protected PageableTabView pageableView;

	/**
	 * Sends the feed-load event tagged with the page name and the pull-down-refresh mode.
	 */
	protected void trackPullRefresh() {
		SensorsEventBuilder.create("oldDriveFeedLoad").
				put(SensorsEventKeys.OldDriver.operationPage, pageName).
				put(SensorsEventKeys.OldDriver.operationMode, "下拉刷新").
				track();
	}

	@Override
	public void loadArguments(Bundle arguments) {
		super.loadArguments(arguments);
		// The passed bundle is replaced by the fragment's own arguments.
		arguments = getArguments();
		if (arguments != null) {
			channelIndex = arguments.getInt("args_channel_index_from_0");
			pageName = arguments.getString("args_page_name");
			// mvpView is used without a null check, so the view must already exist when arguments
			// are loaded.
			mvpView.setPageName(pageName);
		}
	}

	@Override
	public void onLoadFinished(List<RxJob> jobFinished) {
		super.onLoadFinished(jobFinished);
	}

	protected abstract ApiRequest createRequest();

	protected void trackLoadMore() {
		SensorsEventBuilder.create("oldDriveFeedLoad").
				put(SensorsEventKeys.OldDriver.operationPage, pageName).
				put(SensorsEventKeys.OldDriver.operationMode, "上拉加载更多").
				track();
	}

	public void loadData() {
		// Letters in the dependency expression follow the order in which jobs are added: one
		// prerequisite is A and the feed request is B; with two, they are A and B and the feed
		// request is C. Other counts build no expression.
		List<ApiRequest> batch = ArticleNewsCache.getInstance().getPrerequisiteRequests();
		// Dependency expression between the queued jobs: earlier requests run before the last one
		String condition = "";
		if (batch != null && batch.size() == 1) {
			condition = "A>B";
		} else if (batch != null && batch.size() == 2) {
			condition = "(A|B)>C";
		}
		JobSet jobQueue = JobSet.create();
		// The null check sits in the loop condition, so a null batch adds nothing.
		for (int i = 0; batch != null && i < batch.size(); i++) {
			jobQueue.add(batch.get(i));
		}
		// The first callback marks loading complete. The second ends loading and turns paging back
		// on, so load-more works again after a fresh first page.
		jobQueue.add(createRequest())//
				.setCallbacks(new Action0() {
					@Override
					public void call() {
						mvpView.onLoadCompleted();
					}
				}, new Action1<PersistList<RxJob>>() {
					@Override
					public void call(PersistList<RxJob> persistList) {
						mvpView.onLoadEnded();
						mvpView.getPageableView().setHasMore(true);
					}
				})//
				.setDependency(condition)
				.start();
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Paired with unregister in onDetach so the bus drops the fragment once it leaves its
		// activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// mvpView may not exist yet when visibility changes early in the lifecycle, hence the null
		// checks here and below.
		if (!hidden && mvpView != null)
			mvpView.onShow();

		if (hidden && mvpView != null)
			mvpView.onHide();

	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		if (mvpView != null)
			mvpView.onShow();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Bundle arguments = getArguments();
			// This can run before loadArguments, so the page name is read straight from the
			// arguments if still unset.
			if (pageName == null && arguments != null)
				pageName = arguments.getString("args_page_name");

			// A visit event is sent each time the tab becomes visible to the user.
			SensorsEventBuilder.create("oldDriverVisit").
					put(SensorsEventKeys.OldDriver.visitMode, pageName).
					track();

			if (mvpView != null)
				mvpView.onShow();
		} else {
			if (mvpView != null)
				mvpView.onHide();
		}
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		if (mvpView != null)
			mvpView.onHide();
	}

}

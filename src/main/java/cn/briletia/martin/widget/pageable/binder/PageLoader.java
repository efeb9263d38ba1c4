/*
 * Coordinates paging for one list. The builder copies a task factory, a binder, the adapter and a
 * decorator into a PageLoader. bindPageable then registers this loader with the binder's
 * controller, and loadNextPage starts an append. Reloads and appends each get a fresh ApiTask from
 * the factory, and the reloadTask and appendTask fields keep a reload and an append from
 * overlapping. hasMore is shared state: reload resets it to true, and its value when an append
 * succeeds picks the LOADED or COMPLETE state.
 */
package cn.briletia.martin.widget.pageable.binder;

import android.widget.AbsListView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.widget.pageable.listview.PageableListHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableCallbacks;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pageableview.core.PageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableLoader;

/**
 * 分页加载的Presenter，管理刷新任务与追加下一页的任务
 */
public class PageLoader implements PageableLoader {
	private final String tag = "PageableViewPresenter";

	private boolean hasMore = true;
    private PageableCallbacks listener;
    private PageableController pageable;
    private PageableBinder refresher;
    private AdapterItemListener dataClearer;
    private PageableController.PageableOptions options;
    /**
     * reloadOnStart true stops bindPageable from registering a refresh listener. appendOnReload
     * true keeps the existing items when a pull reload starts.
     */
    private boolean reloadOnStart = false, appendOnReload = true;
    private PageableDecorator decorator;
    private PageLoaderCallback taskFactory;

	private ApiTask reloadTask;
	private ApiTask appendTask;

	private PageLoader() {
	}

	/**
	 * 读取下一页，返回是否开始了加载
	 */
	private boolean appendPage() {
		// 刷新过程中不再加载下一页
		if (!TaskUtils.isTaskDone(reloadTask)) {
			// An append asked for during a reload is refused, the state goes back to IDLE and the
			// caller gets false.
			pageable.setState(IPageableDecorator.PageState.IDLE);
			return false;
		}
		TaskUtils.cancelTask(reloadTask);

		// A running append is left alone, and the call returns false without changing the state.
		if (!TaskUtils.isTaskDone(appendTask)) {
			return false;
		}
		TaskUtils.cancelTask(appendTask);

		// 新建一个 append task
		appendTask = taskFactory.createAppendPageTask();
		appendTask.setListener(new BaseTask.TaskListener() {

			@Override
			public void onSuccess(BaseTask task, Object result) {
				// hasMore is read when the task succeeds, not when it starts, so a
				// setHasMore(false) made before then gives COMPLETE.
				pageable.setState(hasMore ? IPageableDecorator.PageState.LOADED : IPageableDecorator.PageState.COMPLETE);
			}

			@Override
			public void onFail(BaseTask task, Object result) {
				pageable.setState(IPageableDecorator.PageState.ERROR);
			}
		});

		appendTask.execute();
		return true;
	}

	private void bindPageable() {
        // 给控制器的加载监听器赋值
		if (!reloadOnStart) {
			// With reloadOnStart true this listener is never set, so the binder's refresh callback
			// does not reach reload.
			refresher.setOnRefreshListener(new PageableBinder.OnRefreshListener() {

				@Override
				public void onRefresh() {
					reload(appendOnReload);
				}
			});
		}
        // 绑定数据适配器
        refresher.setAdapter(dataClearer);
        // The adapter goes in before the controller is taken from the binder. The controller gets
        // this loader before bind, which receives the decorator and callbacks. options may be null
        // here.
        pageable = refresher.getPageableView();
        pageable.setLoader(this);
        pageable.bind(decorator, listener);
        pageable.setOptions(options);
    }

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public boolean loadNextPage() {
		Logger.i(tag, "loadNextPage");
		// Returns false while a reload or another append is still running.
		return appendPage();
	}

	public PageableController getPageable() {
		return pageable;
	}

	/**
	 * 取消所有任务
	 */
	public void cancelTasks() {
		if (reloadTask != null) {
			TaskUtils.cancelTask(reloadTask);
		}
		if (appendTask != null) {
			TaskUtils.cancelTask(appendTask);
		}
	}

	public void reload(boolean shouldAppendOnReload) {
		// Data is cleared only when appending is not wanted. With the default appendOnReload true,
		// a pull reload keeps the old items.
		if (!shouldAppendOnReload) dataClearer.clearData();
		refresher.setEnabled(true);

		// 假设有更多数据
		setHasMore(true);
		pageable.setState(IPageableDecorator.PageState.IDLE); // 刷新的时候，Error不显示
		TaskUtils.cancelTask(appendTask); // 取消追加下一页的任务

		// The binder is re-enabled, hasMore reset and the append cancelled even when a running
		// reload then makes this call return early.
		if (!TaskUtils.isTaskDone(reloadTask)) {
			return;
		}
		TaskUtils.cancelTask(reloadTask);

		// 新建一个reload task
		reloadTask = taskFactory.createReloadPageTask();
		reloadTask.setListener(new BaseTask.TaskListener() {

			@Override
			public void onSuccess(BaseTask task, Object result) {
				// Success and failure end the binder's loading the same way, and neither path
				// touches hasMore or the state.
				refresher.onLoadFinished();
			}

			@Override
			public void onFail(BaseTask task, Object result) {
				refresher.onLoadFinished();
			}
		});
		reloadTask.execute();
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * Reloads from the first page; same as {@link #reload(boolean)}.
	 */
	public void refresh(boolean shouldAppendOnReload) {
		reload(shouldAppendOnReload);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		setScrollListener(listener);
	}

	public void setScrollListener(AbsListView.OnScrollListener listener) {
		// Only a PageableListHelper controller accepts a scroll listener, and for any other
		// controller the call does nothing. It relies on bindPageable having set pageable, which
		// build does.
		if (pageable instanceof PageableListHelper) {
			((PageableListHelper) pageable).setScrollListener(listener);
		}
	}

	/**
	 * 创建刷新数据的任务与追加下一页数据的任务的工厂接口
	 */
	public interface PageLoaderCallback {
        ApiTask createAppendPageTask();

        ApiTask createReloadPageTask();
    }

	/**
	 * PageLoader Builder
	 */
	public static class PageLoaderBuilder {
		private AdapterItemListener dataClearer;
		private PageLoaderCallback taskFactory;
		private PageableCallbacks listener;
		private PageableBinder refresher;
		private PageableDecorator decorator;
		private PageableController.PageableOptions options;
		private boolean reloadOnStart;
		private boolean appendOnReload = true;

		private void applyTo(PageLoader presenter) {
			presenter.taskFactory = taskFactory;
            presenter.refresher = refresher;
			presenter.dataClearer = dataClearer;
			presenter.decorator = decorator;
			presenter.listener = listener;
			presenter.reloadOnStart = reloadOnStart;
			presenter.appendOnReload = appendOnReload;
			presenter.options = options;
		}

		public PageLoader build() {
			// The task factory, binder, adapter and decorator are required. The listener and
			// options may stay null.
			if (taskFactory == null || refresher == null
					|| dataClearer == null || decorator == null)
				throw new RuntimeException("Data for create PageableViewPresenter is incomplete ");
			PageLoader presenter = new PageLoader();
			applyTo(presenter);
            // Binding happens inside build, so the binder's controller is set up by the time the
            // loader is returned.
            presenter.bindPageable();
			return presenter;
		}

		public PageLoaderBuilder setCallback(PageLoaderCallback taskFactory) {
			return setTaskFactory(taskFactory);
		}

		public PageLoaderBuilder setViewHolder(PageableBinder refresher) {
			return setRefresher(refresher);
		}

		public PageLoaderBuilder setAdapter(AdapterItemListener dataClearer) {
			return setDataClearer(dataClearer);
		}

		public PageLoaderBuilder setLoadingHelper(PageableDecorator decorator) {
			return setDecorator(decorator);
		}

		public PageLoaderBuilder setAdapterHelper(PageableDecorator decorator) {
			return setDecorator(decorator);
		}

		/**
		 * Whether the next page loads as soon as the list end shows (default), or on a footer tap.
		 */
		public PageLoaderBuilder setAutoLoadMore(boolean autoLoadMore) {
			// Options are created on first use. A later setOptions replaces the whole object and
			// drops this flag, so setOptions should be called first.
			if (options == null) options = new PageableController.PageableOptions();
			options.autoLoadMore = autoLoadMore;
			return this;
		}

		public PageLoaderBuilder setAutoLoad(boolean autoLoadMore) {
			return setAutoLoadMore(autoLoadMore);
		}

		public PageLoaderBuilder setDataClearer(AdapterItemListener dataClearer) {
			this.dataClearer = dataClearer;
			return this;
		}

		public PageLoaderBuilder setOptions(PageableController.PageableOptions options) {
			this.options = options;
			return this;
		}

		public PageLoaderBuilder setTaskFactory(PageLoaderCallback taskFactory) {
			this.taskFactory = taskFactory;
			return this;
		}

		public PageLoaderBuilder setListener(PageableCallbacks listener) {
			this.listener = listener;
			return this;
		}

		public PageLoaderBuilder setAutoRefresh(boolean reloadOnStart) {
			this.reloadOnStart = reloadOnStart;
			return this;
		}

		public PageLoaderBuilder setDecorator(PageableDecorator decorator) {
			this.decorator = decorator;
			return this;
		}

		public PageLoaderBuilder setRefresher(PageableBinder refresher) {
			this.refresher = refresher;
			return this;
		}
	}
}

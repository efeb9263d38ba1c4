/*
 * Drives a smart refresh layout for one list. The builder copies views and collaborators into a
 * ListLoader and configures the layout, whose pull-to-refresh and load-more gestures call
 * refreshData and loadMoreData. Those ask the task provider for a Job and finish the layout's
 * refresh or load-more when an ApiJob succeeds or a JobSet reports back. refreshTask and
 * loadMoreTask are shared, and starting one kind of task cancels the other. Callers report results
 * through finishRefresh, onLoadFinished, failRefresh or the load-more methods, which also swap the
 * content, loading, empty and error views.
 */
package cn.briletia.martin.widget.pageable.binder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;

import cn.briletia.martin.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 为刷新布局提供下拉刷新与上拉加载，并切换内容、加载中与空视图的显示
 */
public class ListLoader {
	private final int timeTextSize = 9;
	private final int titleTextSize = 10;
	private boolean reloadOnRefresh = true;
	private Context context;
    private AdapterItemListener dataClearer;
    private RefreshLayout refreshLayout;
    private ConditionFilterDelegate taskProvider;
    /**
     * Any of these views may be null. Each show or hide helper checks for null and skips views it
     * was not given.
     */
    private View contentView, loadingView, emptyView, errorView;

    /**
     * Each helper changes only the views it names and leaves the rest as they are. For example,
     * showContent does not hide the loading view.
     */
    private void showContent() {
        if (contentView != null && contentView.getVisibility() != View.VISIBLE)
            contentView.setVisibility(View.VISIBLE);
        if (emptyView != null && emptyView.getVisibility() != View.GONE)
            emptyView.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
        if (emptyView != null && emptyView.getVisibility() != View.GONE)
            emptyView.setVisibility(View.GONE);
    }

    private void showEmptyContent() {
        if (contentView != null && contentView.getVisibility() != View.GONE)
            contentView.setVisibility(View.GONE);
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the loading view also makes the empty view visible. Callers that then have data call
     * showContent, which hides the empty view again.
     */
    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE)
            loadingView.setVisibility(View.GONE);
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Auto load-more is off, and load-more is allowed even when the content is shorter than the
     * screen. A missing header or footer is created and installed. An existing one is kept and is
     * styled only if it is the classic kind.
     */
    private void setupRefreshLayout() {
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        RefreshHeader header = refreshLayout.getRefreshHeader();
        if (header == null) {
            header = new ClassicsHeader(context);
            refreshLayout.setRefreshHeader(configureHeader((ClassicsHeader) header));
        } else if (header instanceof ClassicsHeader) configureHeader((ClassicsHeader) header);

        RefreshFooter footer = refreshLayout.getRefreshFooter();
        if (footer == null) {
            footer = new ClassicsFooter(context);
            refreshLayout.setRefreshFooter(configureFooter((ClassicsFooter) footer));
        } else if (footer instanceof ClassicsFooter) configureFooter((ClassicsFooter) footer);

        // These assign static label fields of the classic header and footer classes, so every
        // instance in the process shares them.
        setHeaderTexts(); setFooterTexts();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // reloadOnRefresh is passed as clearData, so when it is true a pull empties the
                // adapter before new data is requested.
                refreshData(reloadOnRefresh);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
    }

    private ClassicsFooter configureFooter(ClassicsFooter footer) {
        // Returns the same footer so it can be passed straight to setRefreshFooter.
        return footer.setTextSizeTitle(10f).setProgressResource(R.drawable.refresh_footer_progress);
    }

    private void setFooterTexts() {
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了";
    }

    private ClassicsHeader configureHeader(ClassicsHeader header) {
        return header
                .setTextSizeTitle(10f).setTextSizeTime(9f)
                .setArrowResource(R.drawable.refresh_header_arrow).setDrawableSize(16f);
    }

    private void setHeaderTexts() {
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新...";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新成功";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "继续下拉得惊喜";
        ClassicsHeader.REFRESH_HEADER_UPDATE = "上次更新 y-M-d HH:mm";
    }

    /**
     * Holds the current load-more job. An unfinished one blocks a second load-more.
     */
    private Job loadMoreTask;
    private void loadMoreData() {
        // Starting a load-more always cancels the refresh job, even a finished one. After that, a
        // running load-more makes this call return without a new job.
        if (refreshTask != null) refreshTask.cancel();
        if (loadMoreTask != null && !loadMoreTask.isFinished()) return;

        loadMoreTask = taskProvider.loadMore();
        // For an ApiJob only a success callback is set here, and it finishes the load-more as
        // successful.
        if (loadMoreTask instanceof ApiJob) {
            ((ApiJob) loadMoreTask).setSuccessCallback(new Action0() {
                @Override
                public void call() {
                    refreshLayout.finishLoadMore(true);
                }
            });
        } else if (loadMoreTask instanceof JobSet) {
            final JobSet jobSet = (JobSet) loadMoreTask;
            // The first callback is empty. The second receives a list of results and finishes the
            // load-more as failed while the set still has unfinished jobs, for example one of
            // three still pending, and as successful otherwise.
            jobSet.setCallbacks(new Action0() {
                @Override
                public void call() {

                }
            }, new Action1<PersistList<Result>>() {
                @Override
                public void call(PersistList<Result> results) {
                    if (jobSet.hasUnfinished())
                        refreshLayout.finishLoadMore(false);
                    else refreshLayout.finishLoadMore(true);
                }
            });
        }
    }

    /**
     * Ends the refresh animation and picks the content or the empty view. hasItems false also
     * gives setNoMoreData(true), so the footer is marked as having no more data.
     */
    public void onLoadFinished(boolean hasItems) {
        refreshLayout.finishRefresh();
        hideLoading();
        // hideLoading has just shown the empty view, so showContent hides it again when there are
        // items.
        if (hasItems) showContent();
        else showEmptyContent();
        refreshLayout.setNoMoreData(!hasItems);
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void disableLoadMore() {
        refreshLayout.setEnableLoadMore(false);
    }

    public void enableLoadMore() {
        refreshLayout.setEnableLoadMore(true);
    }

    public void finishLoadMore() {
        refreshLayout.finishLoadMore(true);
    }

    public void failLoadMore() {
        refreshLayout.finishLoadMore(false);
    }

    /**
     * The layout's flag is the negation: hasMore true passes false.
     */
    public void setHasMore(boolean hasMore) {
        refreshLayout.setNoMoreData(!hasMore);
    }

    /**
     * 刷新失败；showError 为 true 时换上错误视图
     */
    public void failRefresh(boolean showError) {
        // Finishes the refresh as failed before the view swap. showError(false) only hides the
        // error view and leaves the other views as they were.
        refreshLayout.finishRefresh(false);
        showError(showError);
    }

    /**
     * 显示或收起错误视图；显示时内容、加载中与空视图都收起
     */
    public void showError(boolean show) {
        if (errorView != null) errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) return;
        // The refresh is finished only when the error view is shown. The other three views are
        // then hidden, whichever of them were set.
        refreshLayout.finishRefresh();
        for (View v : new View[]{contentView, loadingView, emptyView})
            if (v != null) v.setVisibility(View.GONE);
    }

    /**
     * Cancels both jobs whether or not they finished. The fields keep the cancelled jobs.
     */
    public void cancelTasks() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (loadMoreTask != null) {
            loadMoreTask.cancel();
        }
    }

    public void destroy() {
        cancelTasks();
    }

    /**
     * With animate the header pulls down and its refresh listener loads; without, the data loads
     * at once.
     */
    public void autoRefresh(boolean animate) {
        // With animate false the header animation is skipped and refreshData runs directly with
        // the same clear flag a pull uses.
        if (animate) refreshLayout.autoRefresh();
        else refreshData(reloadOnRefresh);
    }

    /**
     * empty: the refresh brought no items, the empty view shows instead of the content.
     */
    public void finishRefresh(boolean empty) {
        refreshLayout.finishRefresh(true);
        hideLoading();
        if (empty) showEmptyContent();
        else showContent();
    }

	/**
	 * Supplies the jobs for both gestures. A job that is neither an ApiJob nor a JobSet gets no
	 * callback from this class, so the caller has to finish the layout itself.
	 */
	public interface ConditionFilterDelegate {
	    Job refresh();
		Job loadMore();
    }

    /**
     * The current refresh job. An unfinished one makes refreshData return without starting
     * another.
     */
    private Job refreshTask;

    /**
     * Data is cleared only when clearData is true. The layout call runs even if the refresh below
     * is then skipped.
     */
    public void refreshData(boolean clearData) {
        // The clear happens before the busy check too, so a pull during a running refresh still
        // empties the adapter.
        if (clearData) dataClearer.clearData();
        refreshLayout.setNoMoreData(false);
        if (refreshTask != null && !refreshTask.isFinished())
            return;
        // A running load-more is cancelled before the new refresh job is requested.
        if (loadMoreTask != null && !loadMoreTask.isFinished())
            loadMoreTask.cancel();

        refreshTask = taskProvider.refresh();
        // Same callback wiring as loadMoreData, except that it finishes the refresh instead of the
        // load-more.
        if (refreshTask instanceof ApiJob) {
            ((ApiJob) refreshTask).setSuccessCallback(new Action0() {
                @Override
                public void call() {
                    refreshLayout.finishRefresh(true);
                }
            });
        } else if (refreshTask instanceof JobSet) {
            final JobSet jobSet = (JobSet) refreshTask;
            jobSet.setCallbacks(new Action0() {
                @Override
                public void call() {

                }
            }, new Action1<PersistList<Result>>() {
                @Override
                public void call(PersistList<Result> results) {
                    if (jobSet.hasUnfinished())
                        refreshLayout.finishRefresh(false);
                    else refreshLayout.finishRefresh(true);
                }
            });
        }
    }

    /**
     * Shows the empty view in place of the content and resets no-more-data. loading true also
     * shows the loading view. false hides it, and hideLoading keeps the empty view shown.
     */
    public void showEmptyState(boolean loading) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        showEmptyContent();
        if (loading) showLoading();
        else hideLoading();
    }

    /**
     * Instances come only from ListBinderBuilder, which also runs setupRefreshLayout.
     */
    private ListLoader() {
    }

    /**
     * Collects the views and collaborators. The view setters may be skipped, and the build check
     * covers only the data clearer and the refresh layout.
     */
    public static class ListBinderBuilder {
        private View contentView, loadingView, emptyView, errorView;
        private AdapterItemListener dataClearer;
        private RefreshLayout refreshLayout;
        private ConditionFilterDelegate taskProvider;
        private Context context;
        private boolean reloadOnRefresh = true;

        public ListBinderBuilder(Context context) {
            this.context = context;
        }

        public ListBinderBuilder setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            return this;
        }

        public ListBinderBuilder setErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        public ListBinderBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public ListBinderBuilder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public ListLoader build() {
            final ListLoader listBinder = new ListLoader();
            listBinder.context = context;
            listBinder.dataClearer = dataClearer;
            listBinder.refreshLayout = refreshLayout;
            listBinder.taskProvider = taskProvider;
            listBinder.reloadOnRefresh = reloadOnRefresh;
            listBinder.contentView = contentView;
            listBinder.loadingView = loadingView;
            listBinder.emptyView = emptyView;
            listBinder.errorView = errorView;

            // The check comes after the fields are copied. On failure an IllegalStateException is
            // thrown and the loader built so far is never returned.
            if (!(dataClearer == null || refreshLayout == null)) {
                listBinder.setupRefreshLayout();
            } else {
                throw new IllegalStateException("参数不全");
            }

            return listBinder;
        }

        public ListBinderBuilder setDataClearer(AdapterItemListener dataClearer) {
            this.dataClearer = dataClearer;
            return this;
        }

        public ListBinderBuilder setRefreshLayout(RefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
            return this;
        }

        public ListBinderBuilder setTaskProvider(ConditionFilterDelegate taskProvider) {
            this.taskProvider = taskProvider;
            return this;
        }
    }
}

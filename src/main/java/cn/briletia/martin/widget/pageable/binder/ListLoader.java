package cn.briletia.martin.widget.pageable.binder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.a.c_2;
import com.scwang.smart.refresh.layout.a.d_2;
import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.b.h;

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
    private f_2 refreshLayout;
    private ConditionFilterDelegate taskProvider;
    private View contentView, loadingView, emptyView;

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

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE)
            loadingView.setVisibility(View.GONE);
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * An existing ClassicsHeader or ClassicsFooter is reused and configured. A null one is
     * replaced by a new one. One of another type is kept as is.
     */
    private void setupRefreshLayout() {
        refreshLayout.k(false);
        refreshLayout.g(true);
        d_2 header = refreshLayout.getRefreshHeader();
        if (header == null) {
            header = new ClassicsHeader(context);
            refreshLayout.f(configureHeader((ClassicsHeader) header));
        } else if (header instanceof ClassicsHeader) configureHeader((ClassicsHeader) header);

        c_2 footer = refreshLayout.getRefreshFooter();
        if (footer == null) {
            footer = new ClassicsFooter(context);
            refreshLayout.c(configureFooter((ClassicsFooter) footer));
        } else if (footer instanceof ClassicsFooter) configureFooter((ClassicsFooter) footer);

        // These assign static fields, so the texts apply to every ClassicsHeader and
        // ClassicsFooter in the process, not just this layout.
        setHeaderTexts(); setFooterTexts();
        refreshLayout.o(true);
        refreshLayout.a(true);
        // The first callback runs refreshData with reloadOnRefresh; the second runs loadMoreData.
        refreshLayout.h(new h() {
            @Override
            public void C(@NonNull f_2 refreshLayout) {
                refreshData(reloadOnRefresh);
            }

            @Override
            public void K(@NonNull f_2 refreshLayout) {
                loadMoreData();
            }
        });
    }

    private ClassicsFooter configureFooter(ClassicsFooter footer) {
        return footer.t(10f).s(2131231602);
    }

    private void setFooterTexts() {
        ClassicsFooter.t = "上拉加载更多";
        ClassicsFooter.u = "释放立即加载";
        ClassicsFooter.v = "正在加载...";
        ClassicsFooter.w = "正在刷新...";
        ClassicsFooter.x = "加载完成";
        ClassicsFooter.y = "加载失败";
        ClassicsFooter.z = "没有更多数据了";
    }

    private ClassicsHeader configureHeader(ClassicsHeader header) {
        return header
                .t(10f).x(9f)
                .i(2131231715).o(16f);
    }

    private void setHeaderTexts() {
        ClassicsHeader.u = "下拉刷新...";
        ClassicsHeader.v = "正在刷新...";
        ClassicsHeader.w = "正在加载...";
        ClassicsHeader.x = "释放立即刷新";
        ClassicsHeader.y = "刷新成功";
        ClassicsHeader.z = "刷新失败";
        ClassicsHeader.B = "继续下拉得惊喜";
        ClassicsHeader.A = "上次更新 y-M-d HH:mm";
    }

    private Job loadMoreTask;
    /**
     * Load-more first cancels any refresh, then is ignored while an earlier load-more is
     * unfinished.
     */
    private void loadMoreData() {
        if (refreshTask != null) refreshTask.cancel();
        if (loadMoreTask != null && !loadMoreTask.isFinished2()) return;

        loadMoreTask = taskProvider.loadMore();
        // Only ApiJob and JobSet results get a completion callback; other Job types leave the
        // layout unchanged after the load.
        if (loadMoreTask instanceof ApiJob) {
            ((ApiJob) loadMoreTask).setSuccessCallback(new Action0() {
                @Override
                public void call() {
                    refreshLayout.d(false);
                }
            });
        } else if (loadMoreTask instanceof JobSet) {
            final JobSet jobSet = (JobSet) loadMoreTask;
            jobSet.setCallbacks(new Action0() {
                @Override
                public void call() {

                }
            }, new Action1<PersistList<Result>>() {
                @Override
                public void call(PersistList<Result> results) {
                    // A JobSet passes true only when all of its jobs have finished, otherwise
                    // false.
                    if (jobSet.hasUnfinished())
                        refreshLayout.d(false);
                    else refreshLayout.d(true);
                }
            });
        }
    }

    /**
     * hideLoading makes emptyView visible, so the content or empty choice must come after it to
     * decide what stays shown.
     */
    public void onLoadFinished(boolean hasItems) {
        refreshLayout.e();
        hideLoading();
        if (hasItems) showContent();
        else showEmptyContent();
        refreshLayout.i(!hasItems);
    }

    public f_2 getRefreshLayout() {
        return refreshLayout;
    }

    public void disableLoadMore() {
        refreshLayout.d(false);
    }

    public void enableLoadMore() {
        refreshLayout.d(true);
    }

    public void cancelTasks() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (loadMoreTask != null) {
            loadMoreTask.cancel();
        }
    }

	/**
	 * Must be set before any refresh or load-more runs, since both call it without a null check.
	 * build does not check it.
	 */
	public interface ConditionFilterDelegate {
	    Job refresh();
		Job loadMore();
    }

    private Job refreshTask;

    /**
     * Data is cleared only when clearData is false. The layout call runs even if the refresh below
     * is then skipped.
     */
    public void refreshData(boolean clearData) {
        if (!clearData) dataClearer.clearData();
        refreshLayout.b(false);
        // A refresh still running absorbs this call; an unfinished load-more is cancelled in
        // favour of the refresh.
        if (refreshTask != null && !refreshTask.isFinished2())
            return;
        if (loadMoreTask != null && !loadMoreTask.isFinished2())
            loadMoreTask.cancel();

        refreshTask = taskProvider.refresh();
        if (refreshTask instanceof ApiJob) {
            ((ApiJob) refreshTask).setSuccessCallback(new Action0() {
                @Override
                public void call() {
                    refreshLayout.m(false);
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
                    // As with load-more, the JobSet passes true only when no job remains
                    // unfinished.
                    if (jobSet.hasUnfinished())
                        refreshLayout.m(false);
                    else refreshLayout.m(true);
                }
            });
        }
    }

    /**
     * With loading true, content and empty views are hidden and the loading view shown. With
     * false, content and loading are hidden and the empty view shown.
     */
    public void showEmptyState(boolean loading) {
        refreshLayout.e();
        refreshLayout.i(false);
        showEmptyContent();
        if (loading) showLoading();
        else hideLoading();
    }

    /**
     * Instances come only from ListBinderBuilder.build.
     */
    private ListLoader() {
    }

    public static class ListBinderBuilder {
        private View contentView, loadingView, emptyView;
        private AdapterItemListener dataClearer;
        private f_2 refreshLayout;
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

        public ListBinderBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public ListBinderBuilder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        /**
         * Fields are copied before setupRefreshLayout, which reads context and reloadOnRefresh.
         * dataClearer and refreshLayout are required; the other values may stay null. The builder
         * has no setter for reloadOnRefresh, so it is always true.
         */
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

        public ListBinderBuilder setRefreshLayout(f_2 refreshLayout) {
            this.refreshLayout = refreshLayout;
            return this;
        }

        public ListBinderBuilder setTaskProvider(ConditionFilterDelegate taskProvider) {
            this.taskProvider = taskProvider;
            return this;
        }
    }
}

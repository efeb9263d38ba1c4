package cn.briletia.martin.widget.pageable.binder;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.widget.pageable.recycler.PageableRecyclerController;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableRecyclerView;

/**
 * Recycler counterpart of the list binder; the refresh layout may be absent when built with the
 * single-argument constructor.
 */
public class PageableRecyclerBinder implements PageableBinder {
    private PullableRecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;

    public PageableRecyclerBinder(PullRefreshLayout refreshLayout, PullableRecyclerView recyclerView) {
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Without a refresh layout, refresh completion, load completion and refresh listener calls all
     * become no-ops.
     */
    public PageableRecyclerBinder(PullableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public PageableController createController() {
        return new PageableRecyclerController(recyclerView);
    }

    @Override
    public void onRefreshComplete() {
        if (refreshLayout == null) return;
        refreshLayout.refreshFinish(true);
    }

    /**
     * The enable flag is ignored; load-more is always reported as finished successfully.
     */
    @Override
    public void onLoadComplete(boolean enable) {
        if (refreshLayout == null) return;
        refreshLayout.loadMoreFinish(true);
    }

    @Override
    public void setRefreshListener(final RefreshListener refreshListener) {
        if (refreshLayout == null) return;
        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onPullRefresh() {
                refreshListener.onRefresh();
                return true;
            }
        });
    }

    @Override
    public void setAdapter(AdapterItemListener adapterItemListener) {
        // Adapters that are not a RecyclerView.Adapter are silently ignored.
        if (!(adapterItemListener instanceof RecyclerView.Adapter)) {
            return;
        }
        recyclerView.setAdapter((RecyclerView.Adapter) adapterItemListener);
    }
}

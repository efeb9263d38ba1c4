/*
 * Plays the same PageableBinder role for a pullable RecyclerView, with the refresh layout
 * optional. With the single-argument constructor refreshLayout stays null, and the finish, enable
 * and listener calls return without effect, so only paging and the adapter work. Each
 * getPageableView call returns a new PageableRecyclerController, and each of those adds its own
 * scroll listener to the same view.
 */
package cn.briletia.martin.widget.pageable.binder;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.widget.pageable.recycler.PageableRecyclerController;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableRecyclerView;

public class PageableRecyclerBinder implements PageableBinder {
    private PullableRecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;

    public PageableRecyclerBinder(PullRefreshLayout refreshLayout, PullableRecyclerView recyclerView) {
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    public PageableRecyclerBinder(PullableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public PageableController getPageableView() {
        return new PageableRecyclerController(recyclerView);
    }

    @Override
    public void onLoadFinished() {
        if (refreshLayout == null) return;
        refreshLayout.finishRefresh();
    }

    /**
     * Turns pulling to refresh on or off.
     */
    @Override
    public void setEnabled(boolean enable) {
        if (refreshLayout == null) return;
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener refreshListener) {
        if (refreshLayout == null) return;
        // Each pull is forwarded to the binder's listener, and true is always returned to the
        // layout.
        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                refreshListener.onRefresh();
                return true;
            }
        });
    }

    @Override
    public void setAdapter(AdapterItemListener adapterItemListener) {
        // Adapters that are not a RecyclerView.Adapter are ignored and the current adapter stays.
        if (!(adapterItemListener instanceof RecyclerView.Adapter)) {
            return;
        }
        recyclerView.setAdapter((RecyclerView.Adapter) adapterItemListener);
    }
}

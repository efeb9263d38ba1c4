package cn.briletia.martin.widget.pageable.binder;

import android.widget.BaseAdapter;

import cn.briletia.martin.widget.pageable.list.PageableListHelper;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

/**
 * Binds a pull-to-refresh layout and a pageable list view; both must be non-null because no method
 * here checks them.
 */
public class PageLoaderViewHolder implements PageableBinder {

    private PullRefreshLayout refreshLayout;
    private PullableListView listView;

    public PageLoaderViewHolder(PullRefreshLayout refreshLayout, PullableListView listView) {
        this.refreshLayout = refreshLayout;
        this.listView = listView;
    }

    @Override
    public PageableController createController() {
        return new PageableListHelper(listView);
    }

    @Override
    public void onRefreshComplete() {
        refreshLayout.refreshFinish(true);
    }

    /**
     * The enable flag is ignored; load-more is always reported as finished successfully.
     */
    @Override
    public void onLoadComplete(boolean enable) {
        refreshLayout.loadMoreFinish(true);
    }

    @Override
    public void setRefreshListener(final RefreshListener listener) {
        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onPullRefresh() {
                listener.onRefresh();
                // Returning true tells the layout the pull was handled, after the listener has
                // been invoked.
                return true;
            }
        });
    }

    @Override
    public void setAdapter(AdapterItemListener adapterItemListener) {
        // Adapters that are not a BaseAdapter are silently ignored, leaving the list's adapter
        // unchanged.
        if (!(adapterItemListener instanceof BaseAdapter)) {
            return;
        }
        listView.setAdapter((BaseAdapter) adapterItemListener);
    }
}

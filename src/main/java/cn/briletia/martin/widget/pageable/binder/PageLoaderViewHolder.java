/*
 * Binds a pull-to-refresh layout and a pullable list view to the PageableBinder contract. Refresh
 * callbacks, enabling and finishing go to the layout, while paging and the adapter go to the list.
 * Each getPageableView call builds a new PageableListHelper around the same list.
 */
package cn.briletia.martin.widget.pageable.binder;

import android.widget.BaseAdapter;

import cn.briletia.martin.widget.pageable.listview.PageableListHelper;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

public class PageLoaderViewHolder implements PageableBinder {

    private PullRefreshLayout refreshLayout;
    private PullableListView listView;

    public PageLoaderViewHolder(PullRefreshLayout refreshLayout, PullableListView listView) {
        this.refreshLayout = refreshLayout;
        this.listView = listView;
    }

    @Override
    public PageableController getPageableView() {
        return new PageableListHelper(listView);
    }

    @Override
    public void onLoadFinished() {
        refreshLayout.finishRefresh();
    }

    /**
     * Turns pulling to refresh on or off.
     */
    @Override
    public void setEnabled(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Adapts the binder's listener to the layout's callback: each pull forwards the call, and
        // true is always returned to the layout.
        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                listener.onRefresh();
                return true;
            }
        });
    }

    @Override
    public void setAdapter(AdapterItemListener adapterItemListener) {
        // Anything that is not a BaseAdapter is ignored, leaving the list's current adapter in
        // place.
        if (!(adapterItemListener instanceof BaseAdapter)) {
            return;
        }
        listView.setAdapter((BaseAdapter) adapterItemListener);
    }
}

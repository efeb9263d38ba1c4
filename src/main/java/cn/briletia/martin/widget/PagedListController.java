package cn.briletia.martin.widget;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Drives a paged list: a refresh asks its OrderLoadListener for page 0; reaching the last row asks
 * the load-more listener, which loads the next page. The state says whether more may be asked for
 * (0: idle, 1: loading, 2: no more pages).
 */
public class PagedListController<T> implements AbsListView.OnScrollListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final ListView listView;
    private OrderLoadListener<T> loadListener;
    private LoadMoreListener loadMoreListener;
    private int state = STATE_IDLE;
    private int pageIndex;

    public PagedListController(ListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnLoadListener(OrderLoadListener<T> listener) {
        loadListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void refresh() {
        pageIndex = 0;
        state = STATE_IDLE;
        if (loadListener != null) {
            loadListener.onRefresh(this, pageIndex);
        }
    }

    public void loadMore() {
        if (state != STATE_IDLE || loadListener == null) {
            return;
        }
        loadListener.onLoadMore(this, ++pageIndex);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && state == STATE_IDLE && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}

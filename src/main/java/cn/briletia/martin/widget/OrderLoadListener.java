package cn.briletia.martin.widget;

/**
 * Asked by a PagedListController for the first page (refresh) or the next one (load more).
 */
public interface OrderLoadListener<T> {
    void onLoadMore(PagedListController<T> listController, int pageIndex);

    void onRefresh(PagedListController<T> listController, int pageIndex);
}

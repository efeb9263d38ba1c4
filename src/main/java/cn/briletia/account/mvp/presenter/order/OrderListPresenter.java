/*
 * Drives a paged, pull-to-refresh list of orders for one order group. The constructor attaches an
 * adapter and a ListLoader to the supplied view and registers this object as the loader's task
 * provider. The loader then calls refresh() for the first page and loadMore() for each later page.
 * Each request asks AccountApi for 10 orders. Pages that arrive are stored in OrderCache and
 * posted as an OrderResultEvent on the default EventBus. Load-more stays off until a refresh
 * returns at least one order, and a failed refresh falls back to the cached orders for the group.
 */
package cn.briletia.account.mvp.presenter.order;

import android.app.Activity;

import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderResp;
import cn.briletia.account.model.event.OrderResultEvent;
import cn.briletia.account.model.session.OrderCache;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.ListLoader;

import app.api.AccountApi;
import app.mine.adapter.OrderListAdapter;
import app.ui.account.view.RefreshListView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class OrderListPresenter implements ListLoader.ConditionFilterDelegate {
    private Activity activity;
    private RefreshListView view;
    private OrderListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ListLoader pageLoader;

    private OrderGroup orderGroup;

    private final int pageSize = 10;

    /**
     * Leaves every field null and skips initView, so a caller using it must set up the view,
     * adapter and loader before refresh or loadMore runs.
     */
    protected OrderListPresenter() {
    }

    public OrderListPresenter(Activity activity, RefreshListView view, OrderGroup orderGroup) {
        this.view = view;
        this.orderGroup = orderGroup;
        this.activity = activity;

        // Runs last because initView reads activity and view.
        initView();
    }

    /**
     * On null or empty input this shows the empty header, turns load-more off and clears the rows.
     * Otherwise it replaces every row, so a refresh never appends to stale data.
     */
    private void updateOrders(List<Order> orders) {
        if (orders == null || orders.isEmpty()) {
            view.setHeaderShown(true);
            refreshLayout.setEnableLoadMore(false);
            adapter.clearData();
        } else {
            view.setHeaderShown(false);
            refreshLayout.setEnableLoadMore(true);
            adapter.replaceAll(orders);
        }
    }

    protected void initView() {
        adapter = new OrderListAdapter(activity);
        view.getListView().setAdapter(adapter);

        ListLoader.ListBinderBuilder builder = new ListLoader.ListBinderBuilder(activity);
        refreshLayout = view.getRefreshLayout();
        pageLoader = builder.setDataClearer(adapter)
                .setContentView(view.getListView())
                .setRefreshLayout(refreshLayout)
                .setTaskProvider(this)
                .build();
        // Starts off; only a non-empty first page passed through updateOrders turns it on.
        refreshLayout.setEnableLoadMore(false);

        // These are static fields, so the labels apply to every ClassicsHeader in the process.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "刷新中...";

        ClassicsFooter footer = (ClassicsFooter) refreshLayout.getRefreshFooter();
        if (footer != null) {
            footer.setBackgroundColor(activity.getResources().getColor(R.color.c8));
        }
    }

    public void destroy() {
        if (pageLoader != null) {
            pageLoader.cancelTasks();
        }
    }

    public void stopRefreshing() {
        // despite its name, this starts the first load of the page (autoRefresh)
        refreshLayout.autoRefresh();
    }

    @Override
    public Job loadMore() {
        // Cursor paging sends the order_id of the last row shown as ts, so the next page starts
        // after it. With no rows, ts stays empty, which is the same request refresh() sends.
        List orders = adapter.getItems();
        String ts = "";
        if (orders != null && !orders.isEmpty()) {
            ts = ((Order) orders.get(orders.size() - 1)).getOrder_id();
        }

        ApiJob job = new ApiJob<>(AccountApi.fetchOrders(ts, pageSize, orderGroup));
        job.setSuccessHandler(new Action1<OrderResp>() {
            @Override
            public void call(OrderResp resp) {
                // Called before the null check so the footer animation stops even when the
                // response is null.
                refreshLayout.finishLoadMore();
                if(resp == null) return;
                OrderCache.getInstance().addOrders(resp);
                List<Order> orders = resp.getOrders();
                // An empty page marks the end of the list. No-more-data is set and load-more stays
                // off until a later refresh turns it back on.
                if (orders == null || orders.isEmpty()) {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    adapter.addAll(orders);
                }

                EventBus.getDefault().post(new OrderResultEvent(resp));
            }
        }).setErrorCallback(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                refreshLayout.finishLoadMore(false);
            }
        });
        job.setOnCancel(new Action0() {
            @Override
            public void call() {
                refreshLayout.finishLoadMore(false);
            }
        });
        job.execute();
        return job;
    }

    @Override
    public Job refresh() {
        ApiJob job = new ApiJob<>(AccountApi.fetchOrders("", pageSize, orderGroup));
        job.setSuccessHandler(new Action1<OrderResp>() {
            @Override
            public void call(OrderResp resp) {
                refreshLayout.finishRefresh();
                if (resp == null) return;

                OrderCache.getInstance().addOrders(resp);
                updateOrders(resp.getOrders());
                EventBus.getDefault().post(new OrderResultEvent(resp));
            }
        }).setErrorCallback(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Rebuilds the list from the orders OrderCache holds for this group, so pages from
                // earlier successful calls still show. An empty cache shows the empty header.
                refreshLayout.finishRefresh(false);
                List<Order> orders = OrderCache.getInstance().getOrdersByGroup(orderGroup);
                updateOrders(orders);
            }
        });
        job.setOnCancel(new Action0() {
            @Override
            public void call() {
                refreshLayout.finishRefresh(false);
            }
        });
        job.execute();

        return job;
    }
}

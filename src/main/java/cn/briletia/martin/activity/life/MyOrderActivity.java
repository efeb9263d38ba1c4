/*
 * Lists the user's orders in a pull-to-refresh list backed by a PagedListController. Cached orders
 * from OrderStore are shown before any network load. onCreate refreshes if the user is logged in;
 * otherwise it shows a LoginFragment whose success callback hides it and refreshes. Refresh and
 * load-more both build their request in createOrderTask, and each cancels the other's task. The
 * shared firstPage flag decides whether a request starts from the beginning or from the id of the
 * last loaded order.
 */
package cn.briletia.martin.activity.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.briletia.common.task.AsyncTaskHandle;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.activity.wallet.LoginFragment;
import cn.briletia.martin.activity.wallet.LoginListener;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.db.OrderStore;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.Order;
import cn.briletia.martin.task.restful.OrderTask;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.OrderLoadListener;
import cn.briletia.martin.widget.PagedListController;
import cn.briletia.martin.widget.SwitchableImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyOrderActivity extends BaseActivity3 implements LoginListener,
        OrderLoadListener<Order> {

    PullToRefreshListView listView;
    View loadingView;
    /**
     * Assigned in onCreate before the first refresh; createOrderTask passes it to OrderTask.
     */
    Context context;
    private PagedListController<Order> pagedLoader;
    private OrderAdapter orderAdapter;
    OrderStore orderStore;
    @Override
    protected boolean isExtraFeatureEnabled() {
        return false;
    }

    /**
     * Hidden at setup and shown once cached orders exist.
     */
    SwitchableImageView switchView;
    private LoginFragment loginFragment;
    private View loginContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.make_appoint_order;
    }

    @Override
    protected int getExtraResId() {
        return 2130968613;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("我的订单");
        loginContainer = findViewById(R.id.login_fragment_container);
        loadingView = findViewById(R.id.layout_loading_layer);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        switchView = (SwitchableImageView) findViewById(R.id.switch_view);
        setupSwitch();
        setupList();
    }

    private void setupSwitch() {
        switchView.setVisibility(View.GONE);
        switchView.setOnStateChangeListener(new OrderRefreshListener(this));
    }

    /**
     * Opens the in-app web view with a title extra and a URL extra.
     */
    final void openOnlineService() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "在线客服");
        intent.putExtra("extra_url", "http://support.example/MO");
        startActivity(intent);
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    /**
     * Sets the pull labels and builds the paged loader around the cached orders. getCachedOrders
     * must not return null, because its size is read below.
     */
    private void setupList() {

        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        listView.getLoadingLayoutProxy().setReleaseLabel("刷新成功");
        listView.setShowRefreshTextWhenEmpty(true);

        listView.setOnRefreshListener(new OrderPullListener(this));
        final ListView refreshableView = listView.getRefreshableView();
        pagedLoader = new PagedListController<Order>(refreshableView);
        orderStore = new OrderStore(this);
        List<Order> orderList = orderStore.getCachedOrders();
        orderAdapter = new OrderAdapter(this, orderList);
        pagedLoader.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
        pagedLoader.setOnLoadListener(this);
        pagedLoader.setPageListener(new OrderPageListener(this));
        // The switch becomes visible only when the cache holds at least one order.
        if (orderList.size() > 0 && switchView.getVisibility() != View.VISIBLE) {
            switchView.setVisibility(View.VISIBLE);
        }
    }

    private AsyncTaskHandle refreshTask;
    private AsyncTaskHandle loadMoreTask;

    /**
     * Relies on pagedLoader, which setupList creates, being set by the time super.onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (UserManager.getInstance().isLoggedIn()) {
            pagedLoader.refresh();
        } else {
            showLoginFragment();
            loginContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for a refresh and false for load-more; createOrderTask reads it to choose the cursor
     * and passes it to OrderTask.
     */
    boolean firstPage = true;

    final void refreshOrders() {
        pagedLoader.refresh();
    }

    /**
     * Returns 0 when the loader has no item list yet.
     */
    final int getOrderCount() {
        List<Order> orders = pagedLoader.getItems();
        return orders != null ? orders.size() : 0;
    }

    /**
     * The fragment is created on the first call and reused afterward, receiving this activity's
     * intent extras.
     */
    private void showLoginFragment() {
        if (loginFragment == null) {
            loginFragment = (LoginFragment) LoginFragment.instantiate(this,
                    LoginFragment.class.getName(), getIntent().getExtras());
        }
        loginFragment.setPromptText("立即登录\n享受悦途会员专属服务");
        i().a().b(R.id.login_fragment_container, loginFragment).a();
    }

    /**
     * Hides the login container and loads the orders for the now logged-in user.
     */
    @Override
    public void onLoginSuccess() {
        loginContainer.setVisibility(View.GONE);
        i().a().a(loginFragment).a();
        pagedLoader.refresh();
    }

    /**
     * The cursor is empty for the first page and otherwise the order_id of the last loaded item.
     * For example, after 10 orders load, load-more sends the tenth order's id with a page size of
     * 10. It also records the requested page in currentPage.
     */
    private AsyncTaskHandle createOrderTask(final PagedListController<Order> pagedList, final int page) {
        String lastestId = "";
        if (firstPage) {
            lastestId = "";
        } else {
            List<Order> list = pagedList.getItems();
            if (list != null && !list.isEmpty()) {
                lastestId = list.get(list.size() - 1).getOrder_id();
            }
        }
        currentPage = page;
        OrderTask task = new OrderTask(context, ApiUrls.getOrderListUrl(lastestId, 10), firstPage);
        // Load-more turns this off again after the task is created, so only refreshes show the
        // loading state.
        task.setShowLoading(true);
        task.setCallback(new OrderLoadCallback(this, pagedList, task, page));
        if (listView != null) {
            LicensePlateFilter.bindRefreshView(task, listView);
        }
        return task;
    }

    /**
     * Cancels any refresh first. A new request starts when the previous load-more is idle or a
     * different page is asked for. For example, with currentPage 2, a call for page 3 restarts
     * even while a task is running.
     */
    @Override
    public void onLoadMore(PagedListController<Order> list, int page) {
        if (list == null) {
            return;
        }
        TaskUtils.cancel(refreshTask);
        if (TaskUtils.isIdle(loadMoreTask) || currentPage != page) {
            // Must be cleared before createOrderTask so the request sends the last order id as its
            // cursor.
            firstPage = false;
            TaskUtils.cancel(loadMoreTask);
            loadMoreTask = createOrderTask(list, page);
            loadMoreTask.setShowLoading(false);
            list.setLoadingState(1);
            loadMoreTask.execute();
        }
    }

    /**
     * The last page handed to createOrderTask, compared in onLoadMore to tell a new page from a
     * repeat.
     */
    private int currentPage = 0;

    /**
     * Cancels any load-more. A new refresh starts only when no refresh is running, so pulls made
     * during one are ignored. Setting firstPage makes the request start from an empty cursor.
     */
    @Override
    public void onRefresh(PagedListController<Order> list, int page) {
        if (list == null) {
            return;
        }
        TaskUtils.cancel(loadMoreTask);
        if (TaskUtils.isIdle(refreshTask)) {
            firstPage = true;
            TaskUtils.cancel(refreshTask);
            refreshTask = createOrderTask(list, page);
            listView.setRefreshing(false);
            refreshTask.execute();
        }
    }
}

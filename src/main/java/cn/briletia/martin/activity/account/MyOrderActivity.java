/*
 * Shows the signed-in user's orders in a pull-to-refresh list that loads one page at a time.
 * onExtrasReady builds the views and a PageableController, which asks this activity for the
 * first-page and next-page request tasks. Pages are keyed by the id of the last order already
 * shown, with 10 orders per page. After the user and order repositories load, onLoadResult
 * refreshes the list if a user is logged in and otherwise shows a login fragment in a stub view.
 * onLoginFinished removes the fragment and refreshes. The customer-service button is shown only
 * when there are orders.
 */
package cn.briletia.martin.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.account.login.LoginFragment;
import cn.briletia.martin.activity.base.SimpleBaseActivity;
import cn.briletia.martin.adapter.BaseListAdapter;
import cn.briletia.martin.api.OrderRequestFactory;
import cn.briletia.martin.model.beans.Order;
import cn.briletia.martin.model.repo.OrderRepository;
import cn.briletia.martin.model.repo.UserRepo;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.task.request.OrderListTask;
import cn.briletia.martin.task.request.RequestTask;
import cn.briletia.martin.util.ListTaskBinder;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.martin.widget.pageableview.PageableLoadingHelper;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pageableview.core.PullToRefreshPageable;
import cn.briletia.martin.widget.pageableview.list.ListViewScrollHandler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyOrderActivity extends SimpleBaseActivity implements LoginFragment.LoginFragmentListener,
		PageableController.PageableCallback {
	/**
	 * Sent as the page size with every order-list request.
	 */
	private final int pageSize = 10;
	private PullToRefreshListView listView;
	private View emptyView;
	private View fragmentStub;
	/**
	 * Created in initPageable; createNextPageTask reads its data to build the next-page cursor.
	 */
	OrderAdapter orderAdapter;
	PageableController pageableController;

	SwitchableImageView customerServiceButton;

	/**
	 * The order of steps matters: the views must be looked up before the init methods below use
	 * them, and initPageable comes last because it needs listView and starts a refresh.
	 */
	private void initViews() {
		setTitle("我的订单");

		fragmentStub = findViewById(R.id.fragment_stub);
		// Reuses an error layout as the empty state, with its own icon and text and the subtitle
		// cleared.
		emptyView = findViewById(R.id.empty_text);
		((ImageView) emptyView.findViewById(R.id.iv_error))
				.setImageResource(R.drawable.ic_default_no_order);
		((TextView) emptyView.findViewById(R.id.tv_error_info))
				.setText(getString(R.string.default_no_order));
		((TextView) emptyView.findViewById(R.id.tv_sub_error_info))
				.setText("");
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		customerServiceButton = (SwitchableImageView) findViewById(R.id.online_customer_service);
		initCustomerService();
		initListView();
		initPageable();
	}

	private void initCustomerService() {
		// Hidden by default; initListView and showOrders show it once orders exist.
		customerServiceButton.setVisibility(View.GONE);
		customerServiceButton.setOnStateChangeListener(new OnlineServiceClickListener(this));
	}

	/**
	 * 点击了在线客服
	 */
	final void openOnlineCustomerService() {
		// Opens a web page, passing the title and URL in the "extra_title" and "extra_url" extras.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("extra_title", "在线客服");
		intent.putExtra("extra_url", "http://u.service.example/MO");
		startActivity(intent);
	}

	private void initListView() {
		listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
		listView.getLoadingLayoutProxy().setReleaseLabel("刷新成功");
		listView.setShowRefreshTextWhenEmpty(true);

		//去除分割线
		((ListView)listView.getRefreshableView()).setDivider(null);
		((ListView)listView.getRefreshableView()).setDividerHeight(0);
		// Shows the button if the repository already has cached orders when the screen is built.
		if (OrderRepository.getInstance().getOrders().size() > 0 && customerServiceButton.getVisibility() != View.VISIBLE) {
			customerServiceButton.setVisibility(View.VISIBLE);
		}
	}

	private void initPageable() {
		PageableController.PageableBuilder builder = new PageableController.PageableBuilder();
		builder.setCallback(this);
		builder.setRefreshView(new PullToRefreshPageable(listView));
		orderAdapter = new OrderAdapter(this);
		builder.setAdapter(orderAdapter);
		PageableLoadingHelper loadingHelper = new PageableLoadingHelper(this);
		builder.setScrollHandler(new ListViewScrollHandler((ListView) listView.getRefreshableView(), loadingHelper));
		builder.setAutoLoadMore(false);
		pageableController = builder.build();
		// The state listener is attached after build() and before the first refresh, so it sees
		// that refresh.
		pageableController.setStateListener(new PageableStateListener(this));
		// Starts a load at once; onLoadResult refreshes again once the repositories report a
		// logged-in user.
		pageableController.refresh(true);
	}

	private void showOrders(List<Order> orders) {
		// Null and empty are treated the same. The list is made INVISIBLE rather than GONE, so it
		// keeps its layout space while the empty view is shown.
		if (orders == null || orders.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			customerServiceButton.setVisibility(View.GONE);
			orderAdapter.clearData();
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			customerServiceButton.setVisibility(View.VISIBLE);
			orderAdapter.setData(orders);
		}

	}

	// 登录界面
	private LoginFragment loginFragment;

	private void showLoginFragment() {
		// Created only once, with the intent extras as arguments, and reused on later calls.
		if (loginFragment == null) {
			loginFragment = (LoginFragment) LoginFragment.instantiate(
					this, LoginFragment.class.getName(), getIntent().getExtras());
		}
		// The hint is set again on every call, including when the fragment is reused.
		loginFragment.setHintText("立即登录\n享受畅途会员专属服务");
		k().a().b(R.id.fragment_stub, loginFragment).a();
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_to_right;
	}

	@Override
	protected Class getBackTargetClass() {
		return MainActivity.class;
	}

	@Override
	public void onExtrasReady(Bundle savedInstanceState) {
		super.onExtrasReady(savedInstanceState);
		initViews();
	}

	@Override
	public void onLoadResult(List<Result> result)
	{
		super.onLoadResult(result);
		// This choice is made only after the user and order repositories in createLoadObservable
		// have loaded.
		if (UserRepo.getInstance().isLoggedIn()) {
			pageableController.refresh(true);
		} else {
			showLoginFragment();
			// The stub becomes visible only after the fragment has been placed into it.
			fragmentStub.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoginFinished() {
		fragmentStub.setVisibility(View.GONE);
		k().a().a(loginFragment).a();
		// The list reloads only after the login stub has been hidden again.
		pageableController.refresh(false);
	}

	@Override
	protected boolean isSwipeEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_myorder;
	}

	@Override
	public JobSet createLoadObservable() {
		// Both repository loads run as one job set, and their results are passed together to
		// onLoadResult.
		return JobSet.create()
				.add(UserRepo.getInstance().loadObservable())
				.add(OrderRepository.getInstance().loadObservable());
	}

	@Override
	public void onPageRefresh() {
		super.onPageRefresh();
		// pageableController is set only in initPageable, so a refresh that comes before it is
		// ignored.
		if (pageableController != null) {
			pageableController.reload();
		}
	}

	@Override
	public RequestTask createFirstPageTask() {
		// The first page is requested with an empty last-order id and marked as a refresh.
		OrderListTask firstPageTask = new OrderListTask(this, OrderRequestFactory.createOrderListRequest("", pageSize));
		firstPageTask.setRefresh(true);
		firstPageTask.setCallback(new FirstPageCallback(this, firstPageTask));
		if (listView != null) {
			// The task is bound to the list only when the list view exists.
			ListTaskBinder.bind(firstPageTask, listView);
		}
		return firstPageTask;
	}

	@Override
	public RequestTask createNextPageTask() {
		List<Order> items = orderAdapter.getData();
		// The cursor is the id of the last order shown. For example, with orders A to J shown, the
		// request uses J's id. With no data, it falls back to the same empty id the first page
		// uses.
		String lastItemId = (items != null && !items.isEmpty())
				? items.get(items.size() - 1).getOrder_id() : "";
		OrderListTask nextPageTask  = new OrderListTask(this, OrderRequestFactory.createOrderListRequest(lastItemId, pageSize));
		nextPageTask.setRefresh(false);
		nextPageTask.setCallback(new NextPageCallback(this, nextPageTask));
		if (listView != null) {
			ListTaskBinder.bind(nextPageTask, listView);
		}
		return nextPageTask;
	}

	/**
	 * Builds one OrderItemHolder for each order in the list.
	 */
	class OrderAdapter extends BaseListAdapter<Order> {

		public OrderAdapter(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseListAdapter.ViewHolder createItemHolder(Order order) {
			return new OrderItemHolder(this, order);
		}
	}

}

/*
 * Shows the user's orders as tabs once the order page and order repositories have loaded, or a
 * login fragment when nobody is logged in. After login, onLoginFinished hides the login content
 * and builds the tabs. The @Subscribe handler puts the tip from each OrderTitleTipEvent into the
 * view title, and onRelease frees the pager adapter if tabs were built.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.login.BaseRemindLoginFragment;
import cn.briletia.martin.activity.account.login.LoginFragment;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.account.order.Order;
import cn.briletia.martin.model.beans.account.order.OrderGroup;
import cn.briletia.martin.model.event.order.OrderTitleTipEvent;
import cn.briletia.martin.model.repo.OrderPageRepository;
import cn.briletia.martin.model.repo.OrderRepository;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.mvp.adapter.OrderPagerAdapter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.MyOrderView;
import cn.briletia.martin.mvp.view.base.BaseView;

import java.util.List;

public class MyOrderActivity extends BasePresenterActivity implements BaseRemindLoginFragment.LoginResultListener {
    private OrderPagerAdapter pagerAdapter;
    private LoginFragment loginFragment;

    @Override
    protected BaseView createView() {
        return createContentView();
    }

    @Override
    public JobSet getLoadTasks() {
        // Combines the load tasks of the order page repository and the order repository into one
        // JobSet.
        return JobSet.create().add(OrderPageRepository.getInstance().createLoadTask()).add(OrderRepository.getInstance().createLoadTask());
    }

    @Override
    public void onDataLoaded(List data) {
        super.onDataLoaded(data);

        EventBus.getDefault().a(this);

        if (UserRepository.getInstance().isLoggedIn()) {
            setupOrderTabs();
        } else {
            showLoginFragment();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        EventBus.getDefault().c(this);

        // pagerAdapter is set only when tabs are built, so it is null if the user never logged in
        // on this page.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    @Subscribe
    public void updateViewPagerTitleTip(OrderTitleTipEvent event) {
        ((MyOrderView) contentView).updateTitleTip(event.tip);
    }

    private void setupOrderTabs() {
        pagerAdapter = new OrderPagerAdapter(this);
        ((MyOrderView) contentView).setAdapter(pagerAdapter);

        // All orders go to the view together with an OrderActionListener bound to this activity.
        List<Order> orderGroup = OrderRepository.getInstance().getOrders(OrderGroup.ALL);
        ((MyOrderView) contentView).setOrders(orderGroup, new OrderActionListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            // Optional tab index from the intent; -1 or an index outside the adapter count keeps
            // the default tab, so 4 with 4 tabs is ignored.
            int index = intent.getIntExtra("index_to_jump_to_specified_tab_if_need", -1);
            if (index >= 0 && index < pagerAdapter.getCount()) {
                ((MyOrderView) contentView).setCurrentTab(index);
            }
        }
    }

    private void showLoginFragment() {
        // The fragment is created once from the activity's extras and reused if the login view is
        // shown again.
        if (loginFragment == null) {
            loginFragment = (LoginFragment) LoginFragment.instantiate(this,
                    LoginFragment.class.getName(), getIntent().getExtras());
        }

        loginFragment.setTip("立即登录\n享受云驰会员专属服务");
        getSupportFragmentManager().a().b(R.id.fragment_stub, loginFragment).a();
        ((MyOrderView) contentView).setContentVisibility(View.VISIBLE);
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    /**
     * Opens the online customer service page in WebViewActivity.
     */
    final void openCustomerService() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "在线客服");
        intent.putExtra("extra_url", "http://links.example/MO");
        startActivity(intent);
    }

    @Override
    protected int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    protected MyOrderView createContentView() {
        return new MyOrderView(this);
    }

    @Override
    public void onLoginFinished() {
        ((MyOrderView) contentView).setContentVisibility(View.GONE);
        getSupportFragmentManager().a().a(loginFragment).a();
        // Tabs are built only here or in onDataLoaded, each time for a user who is logged in.
        setupOrderTabs();
    }
}

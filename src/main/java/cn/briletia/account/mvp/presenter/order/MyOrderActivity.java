/*
 * Shows the user's orders in pages grouped by order group, or a login prompt when nobody is logged
 * in, and builds the order pages once login succeeds. Intent extras pick the starting page and a
 * Dianping order tab, and the tab choice is posted as a sticky event. While the activity is alive
 * it listens on the default EventBus. Violation events stop the refreshing of every page
 * presenter, and order results update the page titles and show the online-service banner. The back
 * press either finishes the activity or, after a violation-order payment, returns to
 * MainActivity's me tab.
 */
package cn.briletia.account.mvp.presenter.order;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.account.activity.login.RemindLoginFragment;
import cn.briletia.account.model.beans.order.OrderResp;
import cn.briletia.account.model.event.DianPingOrderTagJumpEvent;
import cn.briletia.account.model.event.OrderResultEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.OrderCache;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.dianping.model.pay.DianPingOrderState;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.cache.LongValueCache;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.violation.model.event.violation.ViolationAlertEvent;
import cn.briletia.violation.model.event.violation.ViolationDismissEvent;
import cn.briletia.violation.util.FromType;

import app.mine.adapter.OrderPagerAdapter;
import app.ui.account.view.OrderGroupView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class MyOrderActivity extends RewriteLifecycleActivity<OrderGroupView> implements BaseRemindLoginFragment.LoginSuccessListener {
    /**
     * Key for an optional serializable FromType; only fromViolationOrderPaySuccess changes the
     * back navigation.
     */
    public static final String EXTRA_FROM = "extra_from";
    private FromType fromType;
    private OrderPagerAdapter pagerAdapter;
    private RemindLoginFragment remindLoginFragment;

    /**
     * 要跳到的指定tab
     */
    public static final String INDEX_TO_JUMP_TO_SPECIFIED_TAB_IF_NEED = "index_to_jump_to_specified_tab_if_need";

    /**
     * 要跳到的点评订单中指定的Tab
     */
    public static final String INDEX_TO_JUMP_TO_DIANPING_TAB = "index_to_jump_to_dianping_tab";

    private void openOnlineService() {
        Intent i = new Intent(MyOrderActivity.this, WebViewActivity.class);
        i.putExtra("extra_title", "在线客服");
        i.putExtra("extra_url", "http://service.example/MO");
        startActivity(i);
    }

    private void notifyOrderItemsRefresh() {
        // Stops refreshing on each page presenter, and does nothing before initContent has created
        // the adapter.
        if (pagerAdapter != null && pagerAdapter.getPresenters() != null) {
            List<OrderListPresenter> presenterList = pagerAdapter.getPresenters();
            if (presenterList != null && presenterList.size() > 0) {
                for (OrderListPresenter item : presenterList) {
                    item.stopRefreshing();
                }
            }
        }
    }

    private void showLoginFragment() {
        // Created once from the intent extras and reused if the prompt is shown again.
        if (remindLoginFragment == null) {
            remindLoginFragment = (RemindLoginFragment) Fragment.instantiate(this, RemindLoginFragment.class.getName(), getIntent().getExtras());
        }

        remindLoginFragment.setPhone("立即登录\n享受易行会员专属服务");
        // onLoginSuccess removes this same instance from the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login_fragment_container, remindLoginFragment).commit();
        mViewIns.setTipVisibility(View.VISIBLE);

    }


    private void initContent() {
        //初始化订单列表
        pagerAdapter = new OrderPagerAdapter(this);
        mViewIns.bindOrderAdapter(pagerAdapter);
        mViewIns.setBannerListener(new SwitchableImageView.EmptyStateChangeListener() {
            @Override
            public void onPrimaryClicked() {
                openOnlineService();
            }

            @Override
            public void onSwitchedToSecondary() {
                openOnlineService();
            }
        });

        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The openers send an OrderGroup value: the page of that group is shown
            int group = mIntent.getIntExtra(INDEX_TO_JUMP_TO_SPECIFIED_TAB_IF_NEED, -1);
            // Every page whose group value equals the extra is selected in turn, so the last match
            // wins; the default of -1 selects no page unless some group has that value.
            for (int pagerIndex = 0; pagerIndex < pagerAdapter.getCount(); pagerIndex++) {
                if (pagerAdapter.groupForPosition(pagerIndex).getValue() == group) {
                    mViewIns.setCurrentPage(pagerIndex);
                }
            }
            // An absent extra falls back to STATE_IGNORE. The event is sticky, so subscribers that
            // register after this post still receive the latest one.
            int tag = mIntent.getIntExtra(INDEX_TO_JUMP_TO_DIANPING_TAB, DianPingOrderState.STATE_IGNORE.getState());
            DianPingOrderState currentTag = DianPingOrderState.StateLookup.fromValue(tag);
            EventBus.getDefault().postSticky(new DianPingOrderTagJumpEvent(currentTag));
        }

    }


    @Override
    public JobSet _onBuildInitJobSet() {

        return JobSet.create()
                .add(LongValueCache.getInstance().getLoadJob())
                .add(OrderCache.getInstance().getLoadJob());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // Registration comes before the content is built, so events posted while the pages load
        // are received.
        EventBus.getDefault().register(this);

        if (getIntent().hasExtra(EXTRA_FROM)) {
            fromType = (FromType) getIntent().getSerializableExtra(EXTRA_FROM);
        }

        // Order pages are built only for a logged-in user; otherwise they wait for onLoginSuccess.
        if (AccountManager.getInstance().isLoggedIn()) {
            initContent();
        } else {
            showLoginFragment();
        }
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapter stays null when no login happened while this activity was open.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }


    @Override
    public void _onResume() {
        super._onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "易行通用")
                .putString(AnalyticsEventKeys.Common.pageName, "我的订单页面")
                .send();
    }


    @Override
    protected OrderGroupView getViewIns() {
        return new OrderGroupView(this);
    }

    @Override
    protected Class getBackPage() {
        return MainActivity.class;
    }


    @Subscribe
    public void onViolationPaySuccess(ViolationDismissEvent event) {
        notifyOrderItemsRefresh();
    }

    @Subscribe
    public void onUnpaidViolationOrderCancel(ViolationAlertEvent event) {
        notifyOrderItemsRefresh();
    }

    @Override
    public void onLoginSuccess() {
        mViewIns.setTipVisibility(View.GONE);
        // The prompt is removed before the pages are built, the reverse of showLoginFragment.
        getSupportFragmentManager().beginTransaction().remove(remindLoginFragment).commit();
        initContent();
    }

    @Subscribe
    public void updateViewPagerTitleTip(OrderResultEvent orderResult) {
        OrderResp result = orderResult.orderResp;
        // Binds each group's update times to the pager; getOrders must return a non-null list for
        // the check below.
        mViewIns.bindOrderGroups(result.getOrder_group_update_times());
        // 有订单显示在线客服
        if (result.getOrders().size() > 0) {
            mViewIns.showBanner();
        }
    }

    @Override
    protected int getExitAnim() {
        return R.anim.activity_hold;
    }

    @Override
    public void onBackPressed() {
        // After a violation-order payment, back goes to MainActivity's me tab instead of the
        // previous screen; both branches finish this activity.
        if (fromType != null && fromType == FromType.fromViolationOrderPaySuccess) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_ME.value);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }

    }
}

/*
 * Shows the user's orders as a tabbed pager, one page per order group, with a banner and a tip
 * view. Each group's last-viewed time is stored in LongValueCache in seconds, under a key made
 * from the group value and the current account key. A tab is highlighted when its group's update
 * time is newer than that stored time. Selecting a tab clears its highlight and records the
 * current time for its group. bindOrderAdapter must be called before bindOrderGroups, because the
 * highlights follow the pager's current item.
 */
package app.ui.account.view;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.mine.adapter.OrderPagerAdapter;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderGroupUpdateTime;
import cn.briletia.common.AppContext;
import cn.briletia.martin.cache.LongValueCache;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.widget.viewpager.CustomViewPager;
import cn.briletia.martin.widget.viewpager.ViewPagerTitleIndicator;

import java.util.List;

import org.android.agoo.huawei.R;

public class OrderGroupView extends BaseFrameView {

    private CustomViewPager orderPager;
    private ViewPagerTitleIndicator orderIndicator;
    private SwitchableImageView bannerImage;
    private View tipView;

    public OrderGroupView(Context context) {
        super(context);
    }

    @Override
    protected void onViewInflated() {
        setTitle("我的订单");
        findViewById2(R.id.divider).setVisibility(View.GONE);
        tipView = findViewById2(R.id.orderTip);
        orderIndicator = findViewById2(R.id.orderIndicator);
        orderPager = findViewById2(R.id.orderViewPager);
        // The indicator's scroll area is painted with the main background color.
        orderIndicator.setScrollViewChildBackGround(ContextCompat.getColor(AppContext.getContext(), R.color.main_bg_color));
    }

    /**
     * The banner is looked up only here, so call this before showBanner, which uses the field.
     */
    public void setBannerListener(SwitchableImageView.OnStateChangeListener listener) {
        bannerImage = findViewById2(R.id.rl_title);
        bannerImage.setOnStateChangeListener(listener);

    }
    /**
     * The listener is added before the adapter is set. Each time a page is selected, its tab
     * highlight is cleared and the view time for its group is recorded.
     */
    public void bindOrderAdapter(final OrderPagerAdapter adapter) {
        orderPager.addOnPageChangeListener(new CustomViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                orderIndicator.setTabHighlight(position, false);
                recordShowTime(adapter.groupForPosition(position));
            }
        });
        orderPager.setAdapter(adapter);
        orderIndicator.setViewPager(orderPager);
    }

    public void setCurrentPage(int index) {
        orderPager.setCurrentItem(index);
    }

    /**
     * tipView stays null until inflation, so early calls are ignored.
     */
    public void setTipVisibility(int visibility) {
        if (tipView != null)
            tipView.setVisibility(visibility);
    }

    public void showBanner() {
        bannerImage.setVisibility(View.VISIBLE);

    }

    /**
     * Entry i is matched to tab i. The current tab is cleared and marked as seen now; every other
     * tab is highlighted only if it has a newer update. An empty or null list changes nothing.
     */
    public void bindOrderGroups(List<OrderGroupUpdateTime> groupUpdateTimes) {
        if (groupUpdateTimes == null || groupUpdateTimes.isEmpty())
            return;
        for (int i = 0; i < groupUpdateTimes.size(); i++) {
            OrderGroupUpdateTime groupUpdateTime = groupUpdateTimes.get(i);
            if (i == orderPager.getCurrentItem()) {
                orderIndicator.setTabHighlight(i, false);
                recordShowTime(groupUpdateTime.getOrder_group());
            } else {
                orderIndicator.setTabHighlight(i, hasNewUpdate(groupUpdateTime));
            }
        }
    }

    /**
     * A stored time of 0 means the group was never viewed, so the result is false. With a stored
     * time of 1000 and an update_time of 1200, the result is true. Because recordShowTime stores
     * seconds, update_time is compared as seconds.
     */
    private boolean hasNewUpdate(OrderGroupUpdateTime update) {
        if (update == null) return false;
        long lastShowTime = LongValueCache.getInstance().getValue(
                "key_last_show_time_of_order_" + update.getOrder_group().getValue() + accountSuffix());
        return lastShowTime > 0 && update.getUpdate_time() > lastShowTime;
    }

    /** The flags are kept per account. */
    private static String accountSuffix() {
        return "_" + AccountManager.getInstance().getAccountKey();
    }

    /**
     * Example key: group value 2 with account key abc gives key_last_show_time_of_order_2_abc.
     */
    private void recordShowTime(OrderGroup group) {
        if (group == null) return;
        long now = System.currentTimeMillis() / 1000;
        LongValueCache.getInstance().saveValue(
                "key_last_show_time_of_order_" + group.getValue() + accountSuffix(), now);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_my_order_pager;
    }
}

package app.message.list;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.account.mvp.presenter.message.EventListFragment;
import cn.briletia.account.mvp.presenter.message.NotificationListFragment;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.simpletablayout.SlidingTabLayout;
import cn.briletia.news.mvp.presenter.subtab.PushHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageTabView extends BaseFrameView implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private SlidingTabLayout tabLayout;
    private List<String> tabTitles = new ArrayList<>();
    private int currentPage;
    private ArrayList<Fragment> fragments;

    private NotificationListFragment notificationFragment;
    private EventListFragment eventFragment;


    public MessageTabView(Context context, FragmentManager fragmentManager) {
        super(context);
        tabTitles.add("推送");
        tabTitles.add("通知");
        tabTitles.add("活动");
        this.fragmentManager = fragmentManager;
    }

    private void trackTabClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的消息页面")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    private void setupViewPager() {
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager));
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        tabLayout.setMsgMargin(1, dpToPx(2), dpToPx(2));
        tabLayout.setMsgMargin(2, dpToPx(2), dpToPx(2));
    }

    protected int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void selectPageForType(int messageType) {
        int modal = messageType == 2 ? 2 : (messageType == 1 ? 1 : 0);
        if (modal != currentPage) {
            viewPager.setCurrentItem(modal);
        }
    }

    public void setCurrentPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    public void updateTabBadge(int messageType) {
        if (messageType == 1) {
            if (notificationFragment.getListLayoutId() > 0) {
                tabLayout.showMsg(1, 0);
            } else {
                tabLayout.hideMsg(1);
            }
        } else if (messageType == 2) {
            if (eventFragment.getListLayoutId() > 0) {
                tabLayout.showMsg(2, 0);
            } else {
                tabLayout.hideMsg(2);
            }
        }
    }

    @Override
    protected void onViewInflated() {
        setTitle("我的消息");
        setDividerVisibility(View.GONE);

        tabLayout = findViewById2(R.id.tab);
        viewPager = findViewById2(R.id.pager);

        fragments = new ArrayList<>();
        fragments.add(new PushHistoryFragment());
        fragments.add(notificationFragment = new NotificationListFragment());
        fragments.add(eventFragment = new EventListFragment());

        viewPager.setOffscreenPageLimit(3);
        setupViewPager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position != currentPage) {
            String logId = position == 0 ? "2193" : "2194";
            LogManager.getInstance(context).logEvent(logId);
        }
        currentPage = position;
        if (position == 1) {
            trackTabClick("我的消息页面-通知tab点击");
        } else if (position == 2) {
            trackTabClick("我的消息页面-活动tab点击");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_tab_pager;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}

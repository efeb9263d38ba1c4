/*
 * Hosts a pager of driver-license pages with a tab indicator, pull-to-refresh, and a loading
 * message that changes with elapsed time. After inflation the adapter is attached. For the current
 * page, and for every page selected later, that page's scroll view is handed to the pullable
 * layout. Callers drive the rest: startLoading records a start time and posts a ticker that
 * refreshes the indicator text, stopLoading removes it, and showLicenseList supplies data and
 * rebuilds the tabs. The ticker runs on the app-wide handler, so onDestroyView also removes it.
 */
package app.license.view;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.indicator.FlipArrowIndicator;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableLinearLayout;
import cn.briletia.martin.widget.viewpager.CustomViewPager;
import cn.briletia.martin.widget.viewpager.ViewPagerTitleIndicator;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import app.violation.ui.DriverLicensePagerAdapter;

import java.util.List;

public class DriverLicensePageView extends BaseFrameView {
    private PullRefreshLayout refreshLayout;
    private FlipArrowIndicator arrowIndicator;
    private PullableLinearLayout pullableLayout;
    private ViewPagerTitleIndicator titleIndicator;
    private CustomViewPager viewPager;
    private DriverLicensePagerAdapter pagerAdapter;

    /**
     * Wall-clock milliseconds taken when startLoading runs; elapsedTicker subtracts it from the
     * current time to choose the loading message.
     */
    private long loadStartTime;

    public DriverLicensePageView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_drivinglicense_page;
    }

    @Override
    protected void onViewInflated() {
        setupTitleBar();
        arrowIndicator = findViewById2(R.id.anim_arrow);
        refreshLayout = findViewById2(R.id.refresh_layout);
        titleIndicator = findViewById2(R.id.title_indicator);
        viewPager = findViewById2(R.id.view_pager);
        // The indicator is bound to the pager here, before the adapter exists; showLicenseList
        // binds it again once data has arrived.
        titleIndicator.setViewPager(viewPager);
        pullableLayout = findViewById2(R.id.pull_linearlayout);
        pagerAdapter = new DriverLicensePagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
        // The current page is handled directly because the listener added next only fires on later
        // selections.
        showPageView(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new CustomViewPager.PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                showPageView(position);
            }
        });
    }

    // Waits until the page's scroll view exists, then hands it to the pullable layout
    private void showPageView(final int index) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // A null result is retried by reposting this same runnable to the root view's
                // queue, so the lookup repeats once per pass until the adapter returns a view.
                ScrollView scrollView = ((DriverLicensePagerAdapter) viewPager.getAdapter()).getScrollView(index);
                if (scrollView == null) {
                    rootView.post(this);
                } else {
                    pullableLayout.setChildView(scrollView);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The ticker reposts itself on the app-wide handler, so without this removeCallbacks it
        // would keep running after the view is destroyed.
        pagerAdapter.destroyHolders();
        AppContext.getHandler().removeCallbacks(elapsedTicker);
        super.onDestroyView();
    }

    private void setupTitleBar() {
        setTitle("驾驶证查分");
        createTextView("＋添加驾驶证", 0).setId(R.id.text_add_license);
    }

    /**
     * Picks the text from elapsed milliseconds: up to 10000 the first message, up to 20000 the
     * second, beyond that the third; for example 15000 falls in the second band.
     */
    private void updateLoadingText(long time) {
        String text;
        if (time <= 10000) {
            text = "努力查询中，请耐心等待...";
        } else if (time <= 20000) {
            text = "查询需要点时间，稍等一下哦...";
        } else {
            text = "服务器高负荷缓冲中...";
        }
        arrowIndicator.setRefreshingText(text);
    }

    /**
     * Each run recomputes the elapsed time and reposts itself 10 ms later; it stops only when
     * stopLoading or onDestroyView removes it.
     */
    private Runnable elapsedTicker = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            updateLoadingText(now - loadStartTime);
            AppContext.getHandler().postDelayed(elapsedTicker, 10);
        }
    };

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    public void updateLicenseState(DriverLicense license, boolean isLoading) {
        pagerAdapter.updateLicense(license, isLoading);
    }

    public void updateLicense(DriverLicense license) {
        pagerAdapter.resetHolder(license);
    }

    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
        titleIndicator.setSelectedTab(position);
    }

    public void setPageChangeListener(CustomViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setRefreshListener(PullRefreshLayout.PullRefreshListener listener) {
        refreshLayout.setPullRefreshListener(listener);
    }

    /**
     * Tab clicks are disabled while loading, and the start time must be set before the ticker is
     * posted because its first run reads it.
     */
    public void startLoading() {
        titleIndicator.setClickable(false);
        refreshLayout.setRefreshing(true);
        loadStartTime = System.currentTimeMillis();
        AppContext.getHandler().post(elapsedTicker);
    }

    /**
     * Undoes startLoading: tabs become clickable again, the refresh finishes and the ticker is
     * removed.
     */
    public void stopLoading() {
        titleIndicator.setClickable(true);
        refreshLayout.finishRefresh(true);
        AppContext.getHandler().removeCallbacks(elapsedTicker);
    }

    /**
     * Binding the indicator to the pager again after the adapter has the new list, then populating
     * tabs, makes the tab titles follow the new licenses.
     */
    public void showLicenseList(List<DriverLicense> licenses, LicensePointsCard.DriverLicenseCardListener listener) {
        pagerAdapter.setLicenses(licenses, listener);
        titleIndicator.setVisibility(View.VISIBLE);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.populateTabs();
    }

    public void showLicenseAd(DriverLicense license, SatelLinkAdGroup adGroup) {
        pagerAdapter.setAdGroup(license, adGroup);
    }
}

/*
 * Builds the main news screen's tabbed pager. setupPages turns the classify list into tab titles,
 * one presenter per page and a map from identifier to tab index; when the list is absent it uses a
 * default Subscribe and Recommended pair. It then lays out the tab bar and binds a ViewPager whose
 * adapter shows each presenter's view. Page changes hide the previous presenter, show the new one,
 * and refresh Subscribe when it is entered. setClassifies must come before inflation, because
 * onViewInflated builds the pages from it.
 */
package cn.briletia.news.mvp.view.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.simpletablayout.SlidingTabLayout;
import cn.briletia.martin.widget.simpletablayout.TabDisplayInfo;
import cn.briletia.martin.widget.simpletablayout.TabPageListener;
import cn.briletia.news.beans.Classify;
import cn.briletia.news.beans.OptionalType;
import cn.briletia.news.mvp.presenter.tabs.BaseArticleListPresenter;
import cn.briletia.news.mvp.presenter.tabs.ClassifyFeedsPresenter;
import cn.briletia.news.mvp.presenter.tabs.RecommendationPresenter;
import cn.briletia.news.mvp.presenter.tabs.SubscriptionPresenter;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.huawei.R;

public class InformationTabsView extends BaseView implements TabPageListener, ViewPager.OnPageChangeListener {
    /**
     * Used to create page presenters and for dp conversion.
     */
    private final Activity activity;
    private SlidingTabLayout tabLayout;
    private List<Classify> classifies;
    private ArrayList<TabDisplayInfo> tabItems;
    private ArrayList<BaseArticleListPresenter> pagePresenters;
    private BaseArticleListPresenter currentPresenter;
    /**
     * True until the first onPageSelected, which sends no switch analytics.
     */
    private boolean firstSelect = true;
    /**
     * Lets the first resumeCurrent on Recommended pass without reloading.
     */
    private boolean firstResume = true;
    private RecommendationPresenter recommendedPresenter;
    private SubscriptionPresenter subscribePresenter;
    /**
     * Remains 0 when no classify has the SUBSCRIBE code, so onPageSelected then treats page 0 as
     * Subscribe.
     */
    private int subscribeIndex;
    /**
     * Tab position by identifier; null before setupPages, so lookups return -1 until then.
     */
    private Map<String, Integer> indexByCode;
    private OnTabChangeCallback tabListener;
    /**
     * Written by onPageSelected and selectTab, read by getCurrentIndex and the selection checks.
     */
    private int currentIndex;

    public InformationTabsView(Activity activity) {
        this.activity = activity;
    }

    private String getNewArticleKey() {
        // Appending the account key keeps each account's new-article count under its own
        // preference key.
        return PrefKeys.buildKey("key_news_tab_new_article" + AccountManager.getInstance().getAccountKey());
    }

    private int getRecommendedIndex() {
        return getIndexOf(OptionalType.RECOMMENDED.getValue());
    }

    private int getIndexOf(String identifier) {
        // -1 means unknown identifier or pages not built yet; callers treat it as no tab.
        if (indexByCode == null) {
            return -1;
        }
        Integer value = indexByCode.get(identifier);
        return value != null ? value : -1;
    }

    private void setupPages() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        RelativeLayout topBar = findViewById(R.id.layout_top_bar);
        tabItems = new ArrayList<>();
        pagePresenters = new ArrayList<>();
        indexByCode = new HashMap<>();
        subscribePresenter = new SubscriptionPresenter(activity);
        recommendedPresenter = new RecommendationPresenter(activity);
        // Starts at 1, which is Recommended in the fallback layout. With classifies, the last
        // entry whose recommended is 0 wins; for example, values [1,0,1,0] select page 3.
        int defaultIndex = 1;
        if (classifies == null || classifies.isEmpty()) { // 没有后台配置的默认显示订阅推荐
            tabItems.add(new TabItem("订阅"));
            tabItems.add(new TabItem("推荐"));
            subscribeIndex = 0;
            pagePresenters.add(subscribePresenter);
            pagePresenters.add(recommendedPresenter);
            indexByCode.put(OptionalType.SUBSCRIBE.getValue(), 0);
            indexByCode.put(OptionalType.RECOMMENDED.getValue(), 1);
            for (int i = 0; i < pagePresenters.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putString("args_page_name", "主页面第" + (i + 1) + "个分类");
                // Each page name uses the 1-based position, e.g. index 0 becomes the first
                // category.
                pagePresenters.get(i).setArguments(bundle);
            }
        } else {
            for (int i = 0; i < classifies.size(); i++) {
                Classify classify = classifies.get(i);
                if (classify.getRecommended() == 0) {
                    defaultIndex = i;
                }
                BaseArticleListPresenter presenter;
                // SUBSCRIBE and RECOMMENDED entries reuse the two presenters built above; any
                // other code gets a new ClassifyFeedsPresenter.
                if (classify.getCode() == OptionalType.SUBSCRIBE) {
                    presenter = subscribePresenter;
                    subscribeIndex = i;
                } else if (classify.getCode() == OptionalType.RECOMMENDED) {
                    presenter = recommendedPresenter;
                } else {
                    presenter = new ClassifyFeedsPresenter(activity);
                }
                tabItems.add(new TabItem(classify.getTheme()));
                // This branch keys by the classify's identifier, while the fallback keys by
                // OptionalType values. The Subscribe and Recommended lookups expect those
                // identifiers to match OptionalType values.
                indexByCode.put(classify.getIdentifier(), i);
                Bundle bundle = new Bundle();
                bundle.putInt("args_classify_id", classify.getClassify_id());
                bundle.putString("args_page_name", "主页面第" + (i + 1) + "个分类");
                presenter.setArguments(bundle);
                // Index i equals the current size here, so this appends in classify order.
                pagePresenters.add(i, presenter);
            }
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // More than three tabs get tighter padding, vertical centering and an 8dp left margin with
        // clipping off. For example, four classifies take this branch, while the two-tab fallback
        // is centered in the parent.
        if (pagePresenters.size() > 3) {
            tabLayout.setTabPadding(12);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
            layoutParams.leftMargin = CommonUtil.dip2px(activity, 8);
            tabLayout.setLayoutParams(layoutParams);
            topBar.setClipChildren(false);
            tabLayout.setClipChildren(false);
        } else {
            tabLayout.setTabPadding(15);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        topBar.setLayoutParams(params);
        TabSelector selector = new TabSelector(tabLayout, indexByCode);
        // Gives the Subscribe presenter a way to switch tabs by identifier through the same index
        // map.
        subscribePresenter.setChannelListener(selector);
        viewPager.setAdapter(new TabPagerAdapter());
        // A limit equal to the page count keeps every page's view attached while swiping.
        viewPager.setOffscreenPageLimit(pagePresenters.size());
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(this);
        viewPager.addOnPageChangeListener(this);
        // Selecting the default page triggers onPageSelected (called directly for page 0, which is
        // already current), which consumes the firstSelect flag without sending switch analytics.
        viewPager.setCurrentItem(defaultIndex);
        if (defaultIndex == 0) {
            onPageSelected(0);
        }
    }

    private boolean isRecommendedSelected() {
        // False before setup, since the lookup then returns -1 and currentIndex starts at 0.
        return getCurrentIndex() == getRecommendedIndex();
    }

    private void selectFirstTab() {
        // Hides the message badge at subscribeIndex, which need not be tab 0.
        tabLayout.hideMsg(subscribeIndex);
    }

    private void selectTab(int tabIndex) {
        // A -1 lookup is ignored; an index past the tab count falls back to the first tab.
        if (tabIndex < 0) {
            return;
        }
        if (tabIndex >= tabLayout.getTabCount()) {
            tabIndex = 0;
        }
        tabLayout.setCurrentTab(tabIndex);
        // currentIndex is updated here directly as well as through onPageSelected.
        currentIndex = tabIndex;
    }

    private void selectSubscribeTab() {
        int index = getIndexOf(OptionalType.SUBSCRIBE.getValue());
        if (index == -1) {
            return;
        }
        // The badge shows while the stored per-account count is nonzero.
        if (PreferenceUtils.getInt(getNewArticleKey(), 0) != 0) {
            tabLayout.showMsg(index, 0);
        } else {
            tabLayout.hideMsg(index);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        tabLayout = findViewById(R.id.tab_layout);
        setupPages();
        // Must follow setupPages, which fills the index map this lookup needs.
        selectSubscribeTab();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isCurrent(String classifyIdentifier) {
        return getCurrentIndex() == getIndexOf(classifyIdentifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the GSY player singleton's media player before each page presenter is
        // destroyed.
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().releaseMediaPlayer();
        for (BaseArticleListPresenter presenter : pagePresenters) {
            if (presenter != null) {
                presenter.onDestroy();
            }
        }
    }

    @Override
    public void onTabFocused(int position) {

    }

    @Override
    public void onTabBlurred(int position) {
        // Reports the blurred position to the same callback that page selection uses.
        if (tabListener != null) {
            tabListener.onTabChanged(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tabListener != null) {
            tabListener.onTabChanged(position);
        }
        // Coming back to Subscribe refreshes it if the followed themes changed and clears the
        // Subscribe tab's badge.
        if (position == subscribeIndex) {
            subscribePresenter.refreshIfThemesChanged();
            selectFirstTab();
        }
        if (currentPresenter != null) {
            currentPresenter.onHide();
        }
        // position indexes pagePresenters, which holds one presenter per tab.
        currentPresenter = pagePresenters.get(position);
        currentPresenter.onShow();
        if (!firstSelect) {
            SensorsTracker.create("oldDriverVisit")
                    .putString(AnalyticsEventKeys.OldDriver.visitMode, "主页面第" + (position + 1) + "个分类浏览").send();
            SensorsTracker.create("oldDriveFeedSwitch")
                    .putString(AnalyticsEventKeys.OldDriver.switchChannel, "主页面第" + (position + 1) + "个分类")
                    .putString(AnalyticsEventKeys.OldDriver.switchMode, "切换到主页面第" + (position + 1) + "个分类").send();
        }
        firstSelect = false;
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setPagesUserVisible(boolean visible) {
        for (BaseArticleListPresenter presenter : pagePresenters) {
            if (presenter != null) {
                presenter.setUserVisible(visible);
            }
        }
    }

    public void resumeCurrent() {
        // Acts only while Recommended is current. The first call merely clears firstResume; later
        // calls reload the data and mark a pending refresh.
        if (isRecommendedSelected()) {
            if (!firstResume) {
                recommendedPresenter.refreshData();
                recommendedPresenter.markPendingRefresh();
            } else {
                firstResume = false;
            }
        }
    }

    public void refreshSubscribe() {
        subscribePresenter.refreshData();
    }

    public void setClassifies(List<Classify> classifies) {
        this.classifies = classifies;
    }

    public void selectTabByName(String identifier) {
        // An unknown identifier yields -1, which selectTab ignores.
        selectTab(getIndexOf(identifier));
    }

    public interface OnTabChangeCallback {
        void onTabChanged(int position);
    }

    /**
     * Holds the same map object setupPages filled, so it sees the tabs built there.
     */
    public static class TabSelector {
        private SlidingTabLayout tabLayout;
        private Map<String, Integer> indexMap;

        TabSelector(SlidingTabLayout tabLayout, Map<String, Integer> indexMap) {
            this.tabLayout = tabLayout;
            this.indexMap = indexMap;
        }

        void selectTabIndex(int index) {
            // Out-of-range indexes are ignored rather than clamped, unlike selectTab.
            if (index >= 0 && index < tabLayout.getTabCount()) {
                tabLayout.setCurrentTab(index);
            }
        }

        public void selectTabByKey(String key) {
            // The key must be present, because the looked-up Integer is unboxed when passed on.
            Integer index = indexMap.get(key);
            selectTabIndex(index);
        }
    }

    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagePresenters.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the root view itself, so identity comparison suffices.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            BaseArticleListPresenter presenter = pagePresenters.get(position);
            // Removes the same root view that instantiateItem added for this position.
            container.removeView(presenter.getView().getRootView());
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseView view = pagePresenters.get(position).getView();
            View rootView = view.getRootView();
            container.addView(rootView);
            return rootView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).getTitle();
        }
    }

    /**
     * Supplies tab titles. tabId and tabFlag are returned as the normal and selected icons, and
     * the one-argument constructor used above leaves both at 0.
     */
    private class TabItem implements TabDisplayInfo {
        private String title;
        private int tabId;
        private int tabFlag;

        TabItem(String title) {
            this(title, 0, 0);
        }

        TabItem(String title, int tabId, int tabFlag) {
            this.title = title;
            this.tabId = tabId;
            this.tabFlag = tabFlag;
        }

        @Override
        public int getNormalIcon() {
            return tabId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getSelectedIcon() {
            return tabFlag;
        }
    }

}

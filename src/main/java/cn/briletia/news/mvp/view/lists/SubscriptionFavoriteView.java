/*
 * Shows a two-page ViewPager of subscription and favorite fragments under a pair of tab headers,
 * and keeps the headers' selected state and blue/grey text color in step with the visible page.
 * onViewInflated builds the views, highlights the subscription tab, fills the fragment list and
 * attaches the adapter and page listener. Page changes from a swipe, selectTab or selectPage all
 * arrive at onPageSelected. That method compares the new position with currentPage and swaps the
 * highlight through toggleTabColors.
 */
package cn.briletia.news.mvp.view.lists;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.news.mvp.presenter.subtab.MyFavoriteFragment;
import cn.briletia.news.mvp.presenter.subtab.MySubscriptionsFragment;

import java.util.ArrayList;

/**
 * Registers itself as the pager's page-change listener, so a swipe updates the tab headers the
 * same way a programmatic selection does.
 */
public class SubscriptionFavoriteView extends BaseFrameView implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TextView favoriteLabel;
    private TextView subscriptionLabel;
    private View subscriptionTab;
    private View favoriteTab;
    /**
     * Starts at 0, matching the subscription tab that onViewInflated highlights, and is changed
     * only in onPageSelected.
     */
    private int currentPage;
    private FragmentManager fragmentManager;
    /**
     * The list order fixes the page indices: 0 is subscriptions and 1 is favorites.
     */
    private ArrayList<Fragment> fragments;

    public SubscriptionFavoriteView(Context c, FragmentManager fm) {
        super(c);
        fragmentManager = fm;
    }

    /**
     * For the page already shown this sets its tab's selected state and highlight color; for the
     * other page onPageSelected swaps the two tabs. Index 0 means subscriptions; any other value
     * means favorites.
     */
    public void selectTab(int index) {
        if (index != currentPage) {
            // Nothing to set here; onPageSelected swaps the tabs below.
        } else if (index == 0) {
            subscriptionTab.setSelected(true);
            subscriptionLabel.setTextColor(context.getResources().getColor(R.color.selected_text_blue));
        } else {
            favoriteTab.setSelected(true);
            favoriteLabel.setTextColor(context.getResources().getColor(R.color.selected_text_blue));
        }
        // If the index differs from currentPage, setCurrentItem fires onPageSelected, which
        // toggles the colors.
        viewPager.setCurrentItem(index);
    }

    // Swaps the selected tab and the highlight color of the two labels
    public void toggleTabColors(){
        // This is a swap, so exactly one tab must already be selected; onViewInflated sets that
        // up. Example: with subscriptions selected, favorites becomes selected and blue, and
        // subscriptions becomes grey.
        boolean wasSubscriptionSelected = subscriptionTab.isSelected();
        favoriteTab.setSelected(wasSubscriptionSelected);
        subscriptionTab.setSelected(!wasSubscriptionSelected);
        int subscriptionColor = R.color.selected_text_blue;
        int favoriteColor = R.color.unselected_text_grey;
        if (wasSubscriptionSelected) {
            subscriptionColor = R.color.unselected_text_grey;
            favoriteColor = R.color.selected_text_blue;
        }
        favoriteLabel.setTextColor(context.getResources().getColor(favoriteColor));
        subscriptionLabel.setTextColor(context.getResources().getColor(subscriptionColor));
    }

    @Override
    protected void onViewInflated() {
        View contentView = View.inflate(context, R.layout.view_subscription_favorite_tabs, null);
        subscriptionLabel = contentView.findViewById(R.id.tv_news_sub_subscription);
        favoriteLabel = contentView.findViewById(R.id.tv_news_sub_favorite);
        subscriptionTab = contentView.findViewById(R.id.rl_news_sub_subscription);
        favoriteTab = contentView.findViewById(R.id.rl_news_sub_favorite);
        setContentView(contentView);
        // This initial highlight has to match currentPage's starting value of 0, or the first
        // toggle would leave both tabs highlighted or neither.
        subscriptionTab.setSelected(true);
        subscriptionLabel.setTextColor(context.getResources().getColor(R.color.selected_text_blue));
        viewPager = (ViewPager) findViewById2(R.id.vp_news_sub);
        fragments = new ArrayList<Fragment>();
        MySubscriptionsFragment subscriptionFragment = new MySubscriptionsFragment();
        MyFavoriteFragment favoriteFragment = new MyFavoriteFragment();
        fragments.add(subscriptionFragment);
        fragments.add(favoriteFragment);
        // The listener is attached before the adapter is set, so no page selection is missed.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager));
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_subscription_favorite;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With only two pages, any change of position means the other tab, so a swap is enough;
        // reselecting the same page leaves the colors alone.
        if (position != currentPage) toggleTabColors();
        currentPage = position;
    }

    /**
     * Unlike selectTab, this does nothing when the page is already showing.
     */
    public void selectPage(int position) {
        if (position != currentPage) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports 0 pages while the fragment list has not been built.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}

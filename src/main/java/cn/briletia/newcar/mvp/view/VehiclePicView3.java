/*
 * Shows a vehicle's pictures as a ViewPager of VehiclePicListFragment pages, one per picture type,
 * with sliding tabs above them. Types that carry colors also get a color panel and a drop-down
 * color list. setCsid, setChannel, setPriceRange and setVehicleStyleName must run before
 * setVehiclePicList, because their values are copied into each fragment's arguments when the pages
 * are created. The price and name setters also write to views, so they must come after inflation.
 * setVehiclePicList creates the pages, builds one ColorSelectAdapter per colored type, keyed by
 * type value, and selects the first type. After that, a page change swaps in that type's color
 * adapter, and picking a color sends the joined color values to the current fragment.
 */
package cn.briletia.newcar.mvp.view;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.MaxHeightListView;
import cn.briletia.martin.widget.simpletablayout.SlidingTabLayout;
import cn.briletia.martin.widget.simpletablayout.TabPageListener;
import cn.briletia.newcar.model.VehiclePicColor;
import cn.briletia.newcar.model.VehiclePicList;
import cn.briletia.newcar.model.VehiclePicType;
import cn.briletia.newcar.mvp.presenter.VehiclePicListFragment;
import cn.briletia.newcar.widget.PureColorCircleView;

import com.kwad.sdk.R;

import app.newcar.adapter.ColorSelectAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehiclePicView3 extends BaseView implements TabPageListener, ViewPager.OnPageChangeListener {
    private FragmentActivity activity;
    private PicPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private LinearLayout tabContainer;
    private View errorView;
    private View colorPanel;
    private PureColorCircleView colorCircleView;
    private ImageView noColorIcon;
    private TextView colorNameView;
    private View colorListContainer;
    private MaxHeightListView colorList;

    private String csid;
    private String channel;
    private String priceRange;
    private String vehicleStyleName;
    private TextView priceRangeView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * The page set by selectPicType; color choices are sent to it.
     */
    private VehiclePicListFragment currentFragment;
    /**
     * true while the color list is open: showColorList sets it and resetColorList clears it.
     */
    private boolean colorListVisible;
    /**
     * fragments and pageTypes grow together, so index i in each refers to the same page.
     */
    private List<VehiclePicListFragment> fragments;
    private List<VehiclePicType> pageTypes;
    /**
     * Replaced by setVehiclePicList; selectPicType looks up types here by page index.
     */
    private List<VehiclePicType> picTypes;
    /**
     * Keyed by picture type value; only types with at least one color get an entry.
     */
    private Map<String, ColorSelectAdapter> colorAdapters;
    /**
     * Adapter of the selected type. The color-select callback of every adapter reads this field
     * rather than its own adapter.
     */
    private ColorSelectAdapter colorAdapter;

    public VehiclePicView3(FragmentActivity activity) {
        this.activity = activity;

        this.fragments = new ArrayList<>();
        this.pageTypes = new ArrayList<>();
        this.picTypes = new ArrayList<>();
        this.colorAdapters = new HashMap<>();
    }

    @Override
    protected void onViewInflated() {
        titleView = (TextView) findViewById2(R.id.title);
        errorView = findViewById2(R.id.error_layout);
        colorPanel = findViewById2(R.id.select_color_layout);
        colorListContainer = findViewById2(R.id.color_list_container);
        colorList = (MaxHeightListView) findViewById2(R.id.list_view);
        priceRangeView = (TextView) findViewById2(R.id.price_range_view);
        subtitleView = (TextView) findViewById2(R.id.detail_button);
        tabLayout = (SlidingTabLayout) findViewById2(R.id.tablayout);
        viewPager = (ViewPager) findViewById2(R.id.pic_view_pager);
        tabContainer = (LinearLayout) findViewById2(R.id.tab_container);
        colorCircleView = (PureColorCircleView) findViewById2(R.id.color_circle_view);
        colorNameView = (TextView) findViewById2(R.id.selected_color_name);
        noColorIcon = (ImageView) findViewById2(R.id.no_color_icon);

        pagerAdapter = new PicPagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        // onTabFocused and onTabBlurred do nothing; type switching happens in onPageSelected.
        tabLayout.setOnTabSelectListener(this);
        tabLayout.setMarginWidth(0);

        // The list grows to at most five rows before it scrolls.
        colorList.setMaxVisibleItemCount(5);
        // The color list starts collapsed.
        resetColorList();

        setupTabWidth();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_vehicle_style_pics;
    }

    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        // The status text and icon are looked up each time the error view is shown.
        TextView errorText = (TextView) findViewById2(R.id.status_text);
        ImageView errorImg = (ImageView) findViewById2(R.id.err_icon);
        errorText.setText("网络不给力，请点击重试！");
        errorImg.setImageResource(R.drawable.status_error);
    }

    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    public void resetColorList() {
        colorListVisible = false;
        colorListContainer.setVisibility(View.GONE);
        colorList.setVisibility(View.GONE);
    }

    @Override
    public void onTabFocused(int position) {

    }

    @Override
    public void onTabBlurred(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        // A type is selected only when the page index is within the current picTypes.
        if (position < picTypes.size()) {
            selectPicType(position);
        }
        if (pageTypes.get(position) != null) {
            trackPicPageClick("新车-车型图片页-分类项", pageTypes.get(position).getTxt());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public boolean isColorListVisible() {
        return colorListVisible;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void trackPicPageClick(String elementName, String remarks) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型图片页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .putString(AnalyticsEventKeys.Common.reMarks, remarks)
                .send();
    }

    private class PicPagerAdapter extends FragmentPagerAdapter {

        public PicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // Pages are kept alive; nothing is destroyed here.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions without a page type get an empty title.
            if (position < pageTypes.size()) {
                return pageTypes.get(position).getTxt();
            }
            return "";
        }
    }

    public void setVehiclePicList(VehiclePicList vehiclePicList) {
        if (vehiclePicList == null) {
            return;
        }
        // picTypes is replaced, but fragments and pageTypes are appended to, so each call adds
        // another set of pages.
        this.picTypes = vehiclePicList.getPicType();
        addPicFragments(vehiclePicList);
        // This comes after addPicFragments because buildColorAdapters ends with selectPicType(0),
        // which reads fragments.get(0).
        buildColorAdapters(vehiclePicList.getPicType());
    }

    private void addPicFragments(VehiclePicList vehiclePicList) {
        if (vehiclePicList == null || vehiclePicList.getPicType() == null) {
            return;
        }
        List<VehiclePicType> picTypes = vehiclePicList.getPicType();
        for (int i = 0; i < picTypes.size(); i++) {
            VehiclePicListFragment fragment = new VehiclePicListFragment();

            Bundle bundle = new Bundle();
            // The type itself is passed to the fragment through the Serializable cast.
            bundle.putSerializable("pic_type_extra", (Serializable) vehiclePicList.getPicType().get(i));
            bundle.putString("extra_csid", csid);
            bundle.putString("extra_channel", channel);
            bundle.putString("extra_title_name", picTypes.get(i).getTxt());
            bundle.putString("extra_price_range", priceRange);
            // The channel is appended to a local copy, so each fragment gets the same URL.
            String askPriceUrl = vehiclePicList.getAskPrice();
            if (StringUtils.isNotBlank(channel)) {
                // With ask-price URL U and channel "abc", each fragment gets U + "&channel=abc"; a
                // blank channel leaves U unchanged.
                askPriceUrl = askPriceUrl + "&channel=" + channel;
            }
            bundle.putString("extra_query_price_url", askPriceUrl);
            bundle.putString("extra_query_price_title", vehiclePicList.getTitle());
            bundle.putString("extra_vehicle_style_name", vehicleStyleName);
            fragment.setArguments(bundle);

            fragments.add(fragment);
            pageTypes.add(picTypes.get(i));
            // The tabs and the adapter are refreshed after each page is added, inside the loop.
            tabLayout.updateTabs();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void setupTabWidth() {
        // For example, a 1080 px screen with 30 px side margins gives 1020 / 5 = 204 px per tab,
        // so five tabs span the usable width.
        int totalWidth = ScreenUtils.getScreenWidth(activity) - 2 * activity.getResources().getDimensionPixelSize(R.dimen.page_side_margin);
        int margin = totalWidth / 5;
        tabLayout.setTabWidthWithPx(margin);
        tabLayout.setTabTextRelativeLayoutRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tabLayout.refreshTabs();
    }

    public void selectPicType(int index) {
        // index must be valid in both picTypes and fragments; the type's value is the key into
        // colorAdapters.
        String pageType = picTypes.get(index).getVal();
        currentFragment = fragments.get(index);

        if (colorAdapters.get(pageType) != null) {
            colorAdapter = colorAdapters.get(pageType);
            colorList.setAdapter(colorAdapters.get(pageType));
            // false means the fragment is left alone; only the panel is redrawn to show this
            // adapter's current selection.
            updateColorView(colorAdapters.get(pageType), false);
            colorPanel.setVisibility(View.VISIBLE);
        } else {
            // Types without colors hide the color panel.
            colorPanel.setVisibility(View.GONE);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public void setPriceRange(String priceRange) {
        if (StringUtils.isNotBlank(priceRange)) {
            this.priceRangeView.setText(priceRange);
            this.priceRange = priceRange;
        }
    }

    public void setVehicleStyleName(String vehicleStyleName) {
        if (StringUtils.isNotBlank(vehicleStyleName)) {
            this.titleView.setText(vehicleStyleName);
            this.vehicleStyleName = vehicleStyleName;
        }
    }

    private void buildColorAdapters(List<VehiclePicType> picGroups) {
        // A null or empty list returns before selectPicType(0), so no type is selected.
        if (picGroups == null || picGroups.size() == 0) {
            return;
        }
        for (VehiclePicType type : picGroups) {
            // Only types with a non-empty color list get an adapter.
            if (type.getColors() != null && type.getColors().size() > 0) {
                ColorSelectAdapter colorSelectAdapter = new ColorSelectAdapter(activity, type.getColors());
                colorSelectAdapter.setColorSelectListener(new ColorSelectAdapter.ColorSelectListener() {
                    @Override
                    public void onColorSelected() {
                        // Uses the colorAdapter field, which selectPicType has pointed at the type
                        // currently shown.
                        updateColorView(colorAdapter, true);
                    }
                });
                colorAdapters.put(type.getVal(), colorSelectAdapter);
            }
        }
        // Selects the first type once all adapters exist, so the panel matches the first page.
        selectPicType(0);
    }

    private void updateColorView(ColorSelectAdapter adapter, boolean changeColor) {
        VehiclePicColor color = adapter.getSelectedColor();
        // Every update collapses the color list, including the one that follows a pick.
        resetColorList();
        if (changeColor) {

            // The fragment receives the selected color's values joined into a single string.
            currentFragment.setSelectedColor(MartinStringUtils.joinList(color.getVal()));
        }
        // When no color is selected, or it has no values, the panel shows the icon and the "all
        // colors" label instead of a color circle.
        if (color == null || color.getVal() == null || color.getVal().size() == 0) {
            noColorIcon.setVisibility(View.VISIBLE);
            colorNameView.setText(activity.getResources().getString(R.string.color_all));
            colorCircleView.setVisibility(View.GONE);
        } else {
            noColorIcon.setVisibility(View.GONE);
            colorCircleView.setVisibility(View.VISIBLE);
            // The circle is given the full list of the color's values.
            colorCircleView.setColor(color.getVal());
            colorNameView.setText(color.getTxt());
        }
    }

    public void showColorList() {
        colorListVisible = true;
        colorListContainer.setVisibility(View.VISIBLE);
        colorList.setVisibility(View.VISIBLE);
        // Redraws the current adapter so its selection shows; colorAdapter is set only after
        // selectPicType has run for a colored type.
        colorAdapter.notifyDataSetChanged();
    }
}

/*
 * Builds an ad aggregation page in a pull-to-refresh scroll view: a looping banner with a page
 * counter, a grid of hot services, tabbed service groups, a "more" entry and an error panel.
 * onViewInflated binds every widget, so it must run before any setter or update method. The caller
 * supplies adapters and an AdAggregationInfo through the update methods. updateGroups fills items
 * itself only when there is a single group; with several groups it leaves that to the supplied
 * OnTabSelectedListener. Item clicks send an analytics event tagged with moduleName, then open the
 * link in WebViewActivity.
 */
package cn.briletia.martin.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.adaggregation.AdAggregationInfo;
import cn.briletia.martin.model.beans.adaggregation.HotService;
import cn.briletia.martin.model.beans.adaggregation.ServiceGroup;
import cn.briletia.martin.model.beans.adaggregation.ServiceGroupItem;
import cn.briletia.martin.mvp.adapter.AdBannerAdapter;
import cn.briletia.martin.mvp.adapter.HotServiceAdapter;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.HorizontalLineDividerGridView;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.indicator.FlipArrowIndicator;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableScrollview;
import cn.briletia.martin.widget.simpletablayout.LinearTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.SimpleTab;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPager;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class AdAggregationView extends BaseFrameView {
    private View hotServiceSection;
    private LinearLayout groupTabContainer;
    private Activity activity;
    private LinearTabLayout groupTabs;
    private LinearLayout groupItemsContainer;
    private TextView networkErrorText;
    private PullableScrollview scrollView;
    private PullRefreshLayout refreshLayout;
    private FlipArrowIndicator refreshIndicator;
    private LoopViewPager bannerPager;
    private TextView bannerIndicator;
    private LinearLayout contentLayout;
    private View errorView;
    private TextView errorText;
    private ImageView errorIcon;
    private HorizontalLineDividerGridView hotServiceGrid;
    /**
     * Page name sent with every ad click event; it stays null until setModuleName is called.
     */
    private String moduleName;

    public AdAggregationView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    //统计广告点击
    private void trackAdClick(int currentTab, int adPosition, String url, String desc) {
        // The tab and position arrive 1-based from the click handler. The first item of the second
        // tab is sent as "第2组tab" with position 1.
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, moduleName)
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "第" + currentTab + "组tab")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, adPosition)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
                .putString(AnalyticsEventKeys.AD.adConfigurationName, desc)
                .send();
    }

    /**
     * Builds one group item row from a ServiceGroupItem; currentTab and adPosition are 0-based and
     * are captured only for the click event.
     */
    private View createServiceItemView(final ServiceGroupItem bean, final int currentTab, final int adPosition) {
        // Inflating with a null parent means the root's layout attributes are not applied until
        // the row is added to groupItemsContainer.
        View specialView = LayoutInflater.from(context).inflate(R.layout.view_ad_aggregation_single_item, null);
        TextView titleView = specialView.findViewById(R.id.title);
        TextView descView = specialView.findViewById(R.id.desc);
        Button button = specialView.findViewById(R.id.button);
        ImageView icon = specialView.findViewById(R.id.icon);

        titleView.setText(bean.getTitle());
        descView.setText(bean.getDesc());

        descView.setTextColor(ColorUtil.parseColor(bean.getDesc_color(), 0));
        button.setText(bean.getBtn_text());
        button.setTextColor(ColorUtil.parseColor(bean.getBtn_text_color(), 0));
        // The button background is built per item, because its fill and stroke colors come from
        // that item's fields.
        button.setBackgroundDrawable(createButtonBackground(bean));
        ImageLoader.loadUrl(context, bean.getImg_url())
                .placeholder(R.drawable.default_blank)
                .error(R.drawable.default_blank)
                .into(icon);
        specialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking runs before the activity starts, so every click is recorded even if the
                // web page fails to open.
                trackAdClick(currentTab + 1, adPosition + 1, bean.getLink(), bean.getTitle());
                openWebPage(bean.getLink(), bean.getTitle());
            }
        });
        return specialView;
    }

    private GradientDrawable createButtonBackground(ServiceGroupItem bean) {
        float density = ScreenUtils.getDensity(AppContext.getContext());
        // On screens with density below 2, the half-dp stroke is rounded up so it never drops to 0
        // px. At density 1.5, ceil(0.75) gives 1 px; at 3 and above, dpToPx(0.5f) is used.
        int stroke = density < 2 ? (int) Math.ceil(density * 0.5f) : ScreenUtils.dpToPx(AppContext.getContext(), 0.5f);
        int radius = ScreenUtils.dpToPx(AppContext.getContext(), 20f);
        int width = ScreenUtils.dpToPx(AppContext.getContext(), 85);
        int height = ScreenUtils.dpToPx(AppContext.getContext(), 30);
        // The outline reuses the description color, so the button border matches the item's
        // description text, while btn_padding_color fills the button.
        int color = ColorUtil.parseColor(bean.getDesc_color(), 0);
        int solid_color = ColorUtil.parseColor(bean.getBtn_padding_color(), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(solid_color);
        bg.setSize(width, height);
        bg.setCornerRadius(radius);
        bg.setStroke(stroke, color);
        bg.setShape(GradientDrawable.RECTANGLE);
        return bg;
    }

    private void openWebPage(String url, String title) {
        // Each extra is added only when non-empty, so WebViewActivity receives no key at all
        // instead of an empty url or title.
        Intent intent = new Intent(context, WebViewActivity.class);
        if (StringUtils.isNotEmpty(url))
            intent.putExtra("extra_url", url);
        if (StringUtils.isNotEmpty(title))
            intent.putExtra("extra_title", title);
        context.startActivity(intent);
    }


    /**
     * Replaces whatever the action container held with the image, sized 50 x 25 dp, which opens
     * the more link without a title.
     */
    private void showImageEntry(final ImageView imageView, final String more_link) {
        actionContainer.removeAllViews();
        addViewToContent(imageView, new ViewGroup.LayoutParams(
                ScreenUtils.dpToPx(context, 50), ScreenUtils.dpToPx(context, 25)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(more_link, null);
            }
        });
    }

    private void showTextEntry(String more_text, final String more_link) {
        // An empty more_text leaves the container as it was, so a failed image load with no text
        // keeps the image view in place.
        if (StringUtils.isNotEmpty(more_text)) {
            actionContainer.removeAllViews();
            // On low-density screens the label uses 10 sp instead of 12 sp.
            float textSize = ScreenUtils.getDensity(context) < 2 ? 10 : 12;
            TextView moreEntryText = createTextView(more_text, cn.briletia.core.R.color.text_color_additional);
            moreEntryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            moreEntryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(more_link, null);
                }
            });
        }
    }

    /**
     * showTip true makes the scroll view fill its parent so the error view can take the whole
     * page; false wraps it to the content.
     */
    public void updateLayoutHeight(boolean showTip) {
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , showTip ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * A default tab is created disabled, so the lone tab of a single-group page cannot be tapped
     * again; isDefault is also passed to setText.
     */
    public SimpleTab createGroupTab(final ServiceGroup bean
            , OnTabSelectedListener onTabSelectedListener, int position, boolean isDefault) {
        SimpleTab groupTab = new SimpleTab(context);
        groupTab.setIndex(position);
        groupTab.setText(bean.getGroup_name(), isDefault);
        groupTab.setBackgroundResources(R.drawable.group_tab_normal_bg, R.drawable.group_tab_selected_bg);
        groupTab.getView().setEnabled(!isDefault);
        groupTab.setOnTabSelectedListener(onTabSelectedListener);
        return groupTab;
    }

    /**
     * Returns the largest item count across all groups, and 0 for a null or empty list. Groups of
     * 2, 5 and 3 items give 5. Each group's getItems() must be non-null.
     */
    public int maxItemCount(List<ServiceGroup> groups) {
        int max = 0;
        if (groups != null) {
            for (ServiceGroup serviceGroup : groups) {
                if (serviceGroup.getItems().size() > max) {
                    max = serviceGroup.getItems().size();
                }
            }
        }
        return max;
    }


    public void setHotServiceAdapter(HotServiceAdapter adapter) {
        hotServiceGrid.setAdapter(adapter);
    }

    //配置refreshLayout
    public PullRefreshLayout setupRefresh() {
        refreshIndicator.setRefreshText("下拉刷新");
        refreshIndicator.setReleaseText("释放开始刷新");
        refreshIndicator.setRefreshingText("努力刷新中，请耐心等待");
        return refreshLayout;
    }

    //banner的初始化
    public void setBannerAdapter(final AdBannerAdapter loopPagerAdapter) {
        // The pager auto-advances and caches its boundary pages so the wrap from last to first
        // stays smooth.
        bannerPager.setLoopInterval(600);
        bannerPager.setAutoLoopEnabled(true);
        bannerPager.setAdapter(loopPagerAdapter);
        bannerPager.setBoundaryCaching(true);
        bannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Converts the 0-based page to a 1-based counter: page 0 of 3 adapter items shows
                // "1/3".
                bannerIndicator.setText(position + 1 + "/" + loopPagerAdapter.getCount());
            }
        });
    }

    //banner更新
    public void updateBanner(AdBannerAdapter loopPagerAdapter) {
        //banner，更新数据为0时隐藏该部分
        int visibility = loopPagerAdapter.getCount() > 0 ? View.VISIBLE : View.GONE;
        bannerPager.setVisibility(visibility);
        // Refreshes through the pager's own loop adapter, then jumps to the first page without
        // animation so the counter starts at 1.
        bannerPager.getLoopPagerAdapter().notifyDataSetChanged();
        bannerPager.setCurrentItem(0, false);
        bannerIndicator.setVisibility(visibility);
        // The counter is set even when it is hidden for an empty adapter.
        bannerIndicator.setText(bannerPager.getCurrentItem() + 1 + "/" + loopPagerAdapter.getCount());
    }

    /**
     * Rebuilds the item column for one group. Because of the padding below, every group occupies
     * maxItemCount rows.
     */
    public void fillGroupItems(ServiceGroup bean, int maxItemCount, int currentTab) {
        groupItemsContainer.removeAllViews();
        List<ServiceGroupItem> items = bean.getItems();
        //添加每一个item
        for (int i = 0; i < items.size(); i++) {
            ServiceGroupItem item = items.get(i);
            View itemView = createServiceItemView(item, currentTab, i);
            groupItemsContainer.addView(itemView);
        }

        //添加Invisible view维持姿势不变。
        for (int i = 1; i <= maxItemCount - items.size(); i++) {
            View itemView = items.isEmpty()
                    ? LayoutInflater.from(context).inflate(R.layout.view_ad_aggregation_single_item, null)
                    : createServiceItemView(items.get(0), currentTab, 0);
            itemView.setVisibility(View.INVISIBLE);
            groupItemsContainer.addView(itemView);
        }
    }

    //显示网络错误页面
    public void showState(boolean isError, boolean isNetError) {
        // Exactly one of the error view and the content layout is visible after this call.
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(isError ? View.GONE : View.VISIBLE);
        if (isError) {
            errorText.setText(isNetError ?
                    R.string.alert_load_failed_network_error : R.string.alert_load_failed_unknown);
            errorIcon.setImageResource(isNetError
                    ? R.drawable.drawable_empty_network_error : R.drawable.drawable_empty_none);
        }
        // The animated network message is shown for 2000 ms whenever isNetError is true, even when
        // isError is false and the content stays visible.
        if (isNetError) {
            Dialogs.showTextAnimated(activity, networkErrorText, "网络连接失败，请稍后重试", 2000L);
        }
        // The scroll view height follows isError, not isNetError.
        updateLayoutHeight(isError);
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public void startRefresh() {
        refreshLayout.startRefreshing(true);
    }

    public void stopRefresh() {
        refreshLayout.stopRefreshing(true);
    }

    //调整GirdView的高度
    public void fitGridHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int columns = gridView.getNumColumns();
        // Measures only the first view of each row, stepping by the column count. Six items in
        // four columns measure items 0 and 4, giving the height of two rows. Row spacing is not
        // added.
        for (int i = 0; i < adapter.getCount(); i = i + columns) {
            View listItem = adapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each view reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // A fixed height replaces wrap_content so all rows are laid out at full height.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    //更新热门服务部分

    /**
     * 热门服务栏目，最大展示列数为4列。
     */
    public void updateHotServices(AdAggregationInfo info) {
        if (info == null) return;

        List<HotService> hot_services = info.getHot_services();
        // A null or empty list hides the grid and leaves its column count and height unchanged.
        if (hot_services != null && hot_services.size() > 0) {
            hotServiceGrid.setVisibility(View.VISIBLE);
            int hotServiceSize = hot_services.size();
            // Uses at most 4 columns: 6 services give 4 columns and two rows, while 3 services
            // give 3 columns.
            int numColumns = hotServiceSize > 4 ? 4 : hotServiceSize;
            hotServiceGrid.setNumColumns(numColumns);
            // The columns must be set first, because fitGridHeight steps through items by the
            // column count.
            fitGridHeight(hotServiceGrid);
            hotServiceGrid.getCustomAdapter().notifyDataSetChanged();
        } else {
            hotServiceGrid.setVisibility(View.GONE);
        }
    }

    //更新数据cut切片是否显示
    public void updateGroupsVisibility(AdAggregationInfo info) {
        // Unlike updateHotServices, this calls size() directly on groups, hot services and
        // banners, so all three lists must be non-null.
        if (info == null) return;

        //如果group没有数据，那么不显示cut线
        if (info.getGroups().size() == 0) {
            // The section is visible only when there are groups and at least one hot service or
            // banner; every other case hides it.
            hotServiceSection.setVisibility(View.GONE);
            //如果有数据，但是hot_services和banner都为空，那么不显示cut线
        } else if (info.getHot_services().size() > 0 ||
                info.getBanners().size() > 0) {
            hotServiceSection.setVisibility(View.VISIBLE);
        } else {
            hotServiceSection.setVisibility(View.GONE);
        }
    }

    //更新数据Groups部分
    public void updateGroups(AdAggregationInfo info, OnTabSelectedListener selectedListener) {

        if (info == null) return;

        List<ServiceGroup> groups = info.getGroups();
        // Computed before any tab is built so that every group's items are padded to the same row
        // count.
        int maxItemCount = maxItemCount(groups);
        if (groups != null && groups.size() > 0) {
            // Old tabs are cleared first so that repeated updates do not add duplicate tabs.
            groupTabs.clearTabs();
            groupTabContainer.setVisibility(View.VISIBLE);
            groupTabs.setDisplayWays(LinearTabLayout.Mode.WEIGHT);
            int groupSize = groups.size();
            // With several groups, the first tab is selected and the listener fills its items; a
            // single group is selected and filled directly.
            if (groupSize > 1) {
                for (int i = 0; i < groupSize; i++) {
                    ServiceGroup bean = groups.get(i);
                    SimpleTab groupTab = createGroupTab(bean, selectedListener
                            , i, false);
                    groupTabs.addTab(groupTab);
                }
                // All tabs here are enabled, so the first one can be selected and its items are
                // filled through the listener.
                groupTabs.getTabs().get(0).select();
            } else {
                ServiceGroup singleGroup = groups.get(0);
                SimpleTab groupTab = createGroupTab(singleGroup, selectedListener, 0, true);
                groupTabs.addTab(groupTab);
                groupTab.select();
                fillGroupItems(singleGroup, maxItemCount, 0);
            }
        } else {
            groupTabContainer.setVisibility(View.GONE);
        }
    }

    //更多入口信息
    public void updateMoreEntry(AdAggregationInfo info) {
        // Unlike the other update methods, this has no null check, so info must be non-null.
        final String more_text = info.getMore_text();
        final String more_img = info.getMore_img();
        final String moreLink = info.getMore_link();
        // Cleared up front so an entry from an earlier update never remains, even when this info
        // has neither image nor text.
        actionContainer.removeAllViews();
        //有图片优先显示图片
        if (StringUtils.isNotEmpty(more_img)) {
            final ImageView imageView = new ImageView(context);
            // The image stays hidden until it has loaded, so the placeholder is never shown in the
            // entry.
            imageView.setVisibility(View.GONE);
            DrawableImageViewTarget drawableImageViewTarget = new DrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                    //根据图片长宽调整FitCenter、FitEnd
                    if (resource.getIntrinsicWidth() <= resource.getIntrinsicHeight() * 2) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_END);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    imageView.setVisibility(View.VISIBLE);
                }
            };
            ImageLoader.loadUrl(context, more_img)
                    .placeholder(R.drawable.default_blank)
                    .error(R.drawable.default_blank)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o
                                , Target<Drawable> target, boolean b) {
                            // A failed load falls back to the text entry, which replaces the image
                            // only when more_text is non-empty.
                            showTextEntry(more_text, moreLink);
                            // Returning false lets Glide carry on as usual, applying the error
                            // drawable to the target and delivering the loaded image.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable>
                                target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(drawableImageViewTarget);

            // The image is added right away, before the asynchronous load completes; it stays
            // hidden until onResourceReady.
            showImageEntry(imageView, moreLink);
        } else {
            showTextEntry(more_text, moreLink);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById(R.id.refresh_layout);
        scrollView = findViewById(R.id.scroll_view_container);
        refreshIndicator = findViewById(R.id.flip_indicator);
        contentLayout =  findViewById(R.id.ll_content);
        bannerPager = findViewById(R.id.hot_service_pager);
        bannerIndicator = findViewById(R.id.indicator);
        hotServiceGrid = findViewById(R.id.gv_hot_service);
        hotServiceSection = findViewById(R.id.hot_service_section);
        groupTabContainer = findViewById(R.id.group_tab_container);
        groupTabs = findViewById(R.id.tabs);
        groupItemsContainer = findViewById(R.id.group_item_container);
        errorView = findViewById(R.id.error_layout);
        // The error text and icon are looked up inside errorView, so both must exist in the error
        // layout.
        errorText = errorView.findViewById(R.id.tv_error);
        errorIcon = errorView.findViewById(R.id.iv_error);
        networkErrorText = findViewById(R.id.network_error_text);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_ad_aggregation;
    }
}

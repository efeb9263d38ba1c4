/*
 * Fills a HotServiceViewPager with at most ten channel icons from a VehicleServiceGroup and passes
 * taps on to an outside callback. In onViewInflated this class registers itself as the pager's
 * layout callback and links the line indicator to the pager. bindGroup stores the group, trims and
 * copies its channel list, and hands that list to the pager; the pager then calls
 * createServiceView to build each icon and onServiceClick when one is tapped. A click is forwarded
 * to the listener from setListener, clears the item's update flag and, once a group is bound,
 * sends an ad click event. pager and indicator are null until onViewInflated runs, so bindGroup
 * must come after it.
 */
package app.license.view;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.HotServiceViewPager;
import cn.briletia.martin.widget.flag.FlagTextView;
import cn.briletia.martin.widget.viewpager.LinePageIndicator;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleChannel;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleServiceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以左右滑动的服务图标，最多显示10个
 * @see HotServiceViewPager
 * @see VehicleServiceGroup#getVehicle_channels()
 */
public class VehicleChannelPager extends BaseView implements HotServiceViewPager.HotServiceLayoutCallback {

    /**
     * This is the item count per page given to the pager. rowCount is used only in bindGroup,
     * where the two together cap the list at 5 * 2 = 10 channels.
     */
    private final int servicesPerPage = 5;
    private final int rowCount = 2;

    private HotServiceViewPager pager;
    private LinePageIndicator indicator;

    /**
     * Holds the group last passed to bindGroup. onServiceClick reads its group_style for the ad
     * event and skips the event while it is null.
     */
    private VehicleServiceGroup group;

    //本view不负责处理点击，在点击的时候接受一个callback，执行其中的action
    @Nullable
    private BaseService.ServiceCallback listener;

    public VehicleChannelPager() {

    }

    /**
     * Shows the channel's tag as a rounded badge in the corner TextView, using the fixed fill and
     * border colours below. When the tag is blank, the view is hidden.
     */
    private void bindBadge(TextView textView, VehicleChannel service) {
        float density = ScreenUtils.getDensity(rootView.getContext());
        // These are dp values scaled by the screen density and truncated to int. At density 3 the
        // border is 3 px and the corner radius is 60 px.
        int roundBorderSize = (int) (1 * density);
        int roundCornerSize = (int) (20 * density);
        String defaultBorderColor = "#ffffff";
        String defaultFillColor = "#ff5f5f";
        // Passing 0 makes 0 the colour used if parsing fails.
        int defaultBorderColorInt = ColorUtil.parseColorOrDefault(defaultBorderColor, 0);
        int defaultFillColorInt = ColorUtil.parseColorOrDefault(defaultFillColor, 0);

        String text = service.getTag();
        if (StringUtils.isNotBlank(text)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(defaultFillColorInt);
            drawable.setCornerRadius(roundCornerSize);
            drawable.setStroke(roundBorderSize, defaultBorderColorInt);
            textView.setText(text);
            textView.setBackgroundDrawable(drawable);
            // Measuring with unspecified specs (0, 0) gives the badge's natural width before
            // layout, which the left margin below needs.
            textView.measure(0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // With horizontal centring, a left margin of half the measured width plus 2 dp pushes
            // the badge right of the icon's centre line. The top and right margins of 10 are raw
            // pixels, not dp.
            params.setMargins(textView.getMeasuredWidth() / 2 + ScreenUtils.dpToPx(AppContext.getContext(), 2), 10, 10, 0);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public View createServiceView(BaseService service, int position) {
        // The cast assumes that each service the pager passes back came from the VehicleChannel
        // list set in bindGroup.
        VehicleChannel groupService = (VehicleChannel) service;
        View view = View.inflate(rootView.getContext(), R.layout.service_template_default, null);
        ImageView mIcon = view.findViewById(R.id.iv_service);
        ImageView mAdIcon = view.findViewById(R.id.iv_label_ad);

        FlagTextView mTitle = view.findViewById(R.id.ftv_title);
        TextView mCornerSignIcon = view.findViewById(R.id.iv_corner_sign);

        ImageLoader.loadUrl(rootView.getContext(), groupService.getImage_url())
                .error(R.drawable.icon_default).placeholder(R.drawable.icon_default).into(mIcon);
        mAdIcon.setVisibility(groupService.isAdvertising() ? View.VISIBLE : View.GONE);
        // A string resource is joined with the channel id, so each channel keeps its own update
        // flag.
        String flagName = AppContext.getContext().getString(R.string.title_fuwu_review) + "_" + groupService.getVehicle_channel_id();
        mTitle.setText(groupService.getTitle());
        mTitle.setFlagEnabled(true);
        mTitle.setFlagName(flagName);
        // The second argument is the negation of isDisplay_update, so it is true when the channel
        // says updates should not be displayed.
        mTitle.updateFlagQuietly(groupService.getUpdate_time(), !groupService.isDisplay_update());

        bindBadge(mCornerSignIcon, groupService);
        return view;
    }

    @Override
    public void onServiceClick(View view, BaseService service, int count, int position) {
        // The listener is optional. Without one, a tap still hides the title flag and can still
        // send the ad event.
        if (listener != null) {
            listener.onServiceResult(service);
        }
        FlagTextView mTitle = view.findViewById(R.id.ftv_title);
        mTitle.hideFlag();
        if(group != null) {//上报广告点击
            // Events are sent only for VehicleChannel items with a non-negative position, and the
            // reported position is 1-based, so the first icon reports 1. A group_style of 1 picks
            // the first module label; any other value picks the second.
            if (service instanceof VehicleChannel && (position >= 0)) {
                SensorsTracker.create("adConfigurationClick")
                        .putString(AnalyticsEventKeys.AD.adConfigurationPage, "查违章tab")
                        .putString(AnalyticsEventKeys.AD.adConfigurationModular, group.getGroup_style()==1?"查违章tab-第1组":"查违章tab-第2组")
                        .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                        .putString(AnalyticsEventKeys.AD.adConfigurationForm, "icon图片")
                        .putString(AnalyticsEventKeys.AD.adConfigurationLink, service.getUrl())
                        .send();
            }
        }
    }

    @Override
    protected void onViewInflated() {
        indicator = findViewById(R.id.lpi_service);
        pager = findViewById(R.id.vp_main_service);

        // Setting this as the layout callback is how the pager reaches createServiceView and
        // onServiceClick. The indicator then follows the pager's pages.
        pager.setCountPerPage(servicesPerPage);
        pager.setHotServiceLayoutCallback(this);
        indicator.setPager(pager);
    }

    public void setListener(@Nullable BaseService.ServiceCallback listener) {
        this.listener = listener;
    }

    public void bindGroup(VehicleServiceGroup group){
        this.group = group;
        List<VehicleChannel> channels = group.getVehicle_channels();
        // The group is stored before this check. A null or empty channel list hides the whole root
        // view and leaves the pager's earlier services unchanged.
        if(channels == null || channels.size() == 0){
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        // Lists longer than 10 are cut to their first 10 items: 13 channels give 10 icons, while 7
        // give all 7. Both branches copy into a new ArrayList, so later edits to the group's list
        // do not reach the pager.
        List<BaseService> adjustedList = channels.size() > rowCount * servicesPerPage ?
                new ArrayList<BaseService>(channels.subList(0, rowCount * servicesPerPage)) :
                new ArrayList<BaseService>(channels);
        pager.setServices(adjustedList);
        // The page indicator is shown only when the pager reports more than one page.
        if(pager.getPageCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
        }else {
            indicator.setVisibility(View.GONE);
        }
    }
}

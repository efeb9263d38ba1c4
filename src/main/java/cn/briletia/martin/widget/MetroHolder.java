/*
 * Lays out service groups vertically, one child view per group, and binds, counts and dispatches
 * clicks on the services inside them. setMetroData wraps each group in a ServiceGroupHolder, and
 * populateGroups asks each holder for the view that matches its group type. bindServiceView fills
 * an item view from a Service and picks its notice marker using isTipActive and isCompactLayout.
 * Clicks are counted by group type through dispatchClick and the track methods. The
 * LocationCallback methods createItemView and onItemClick build static items and handle their
 * clicks, sharing ClickTracker keys of the form key_metro_item_clicked_ plus service id with
 * bindServiceView.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.Service;
import cn.briletia.martin.model.json.ServiceBase;
import cn.briletia.martin.model.json.ServiceGroup;
import cn.briletia.martin.model.json.ServiceGroupType;
import cn.briletia.martin.model.json.ServiceTip;
import cn.briletia.martin.model.beans.life.service.ServiceType;
import cn.briletia.martin.stat.StatReporter;
import cn.briletia.martin.util.ClickTracker;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 metro 形式分组展示服务的控件
 */
public class MetroHolder extends LinearLayout implements LocationCallback {

    private List<ServiceGroupHolder> groups = new ArrayList<ServiceGroupHolder>();
    LayoutInflater inflater;
    private float groupMargin;

    /**
     * Screen width and density are read once in init and reused by isCompactLayout.
     */
    private float screenWidth, Density;
    Context context;

    public MetroHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MetroHolder(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context ctx, AttributeSet attr) {
        context = ctx;
        setOrientation(LinearLayout.VERTICAL);
        groupMargin = context.getResources().getDimension(R.dimen.v4_margin_large);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtils.getScreenWidth(context);
        Density = ScreenUtils.getDensity(context);
    }

    /**
     * Holders are always cleared, but with a null or empty list populateGroups is not called, so
     * the previous child views stay on screen.
     */
    public void setMetroData(List<ServiceGroup> groups) {
        this.groups.clear();
        if (groups != null && !groups.isEmpty()) {
            for (ServiceGroup g : groups) {
                if (g != null) {
                    ServiceGroupHolder holder = new ServiceGroupHolder(this, g);
                    this.groups.add(holder);
                }
            }
            populateGroups();
        }
    }

    private void populateGroups() {
        // Every rebuild first removes all children. The getParent check skips any view that still
        // has a parent, because addView rejects such a view.
        removeAllViews();
        for (ServiceGroupHolder holder : groups) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            View v = null;
            ServiceGroup group = holder.group;
            // A holder without a group ends the loop, so no later groups are added.
            if (group == null) {
                break;
            } else {
                // HOT groups sit flush, while NORMAL and LIFE_SERVICE groups get a top margin of
                // groupMargin. Any other type leaves v null and adds nothing.
                switch (group.getService_group_type()) {
                    case HOT:
                        params.setMargins(0, 0, 0, 0);
                        v = holder.getHotView();
                        break;
                    case NORMAL:
                        params.setMargins(0, (int) groupMargin, 0, 0);
                        v = holder.getNormalView();
                        break;
                    case LIFE_SERVICE:
                        params.setMargins(0, (int) groupMargin, 0, 0);
                        v = holder.getLifeServiceView();
                        break;
                }
            }
            if (v != null && v.getParent() == null) {
                addView(v, params);
            }
        }
    }

    // bind a service's data to its item view
    final void bindServiceView(View v, Service service, boolean forceSmallImage) {
        // Each child lookup is checked with instanceof, so a layout that lacks one of these ids
        // just skips that part.
        if (v == null || service == null) return;

        // update name
        View label = v.findViewById(R.id.text_service);
        if (label instanceof TextView) {
            TextView text = (TextView) label;
            text.setText(service.getTitle());
        }

        View summaryView = v.findViewById(R.id.text_summary);
        if (summaryView instanceof TextView) {
            TextView summary = (TextView) summaryView;
            summary.setText(service.getSummary());
        }

        View image = v.findViewById(R.id.image_service);
        if (image instanceof AsyncImageView) {
            AsyncImageView aImage = (AsyncImageView) image;
            // forceSmallImage picks the small image URL; otherwise the big one is loaded.
            String url = forceSmallImage ? service.getSmall_image_url() : service.getBig_image_url();
            aImage.loadImageScaled(url, 2.0F);
        }

        View notice;
        // An active tip always uses image_notice with the tip URL and is not bound to
        // ClickTracker. Otherwise a compact layout uses text_label_right, and a wide one uses
        // image_notice with badge_url, or the service_new drawable when that URL is empty. Either
        // view is then bound to the click-tracking key.
        if (isTipActive(service)) {
            notice = (AsyncImageView) v.findViewById(R.id.image_notice);
            ((AsyncImageView) notice).setImageUrlAndLoad(service.getTip().getTip_url());
        } else {
            if (isCompactLayout(service, forceSmallImage)) {
                notice = (TextView) v.findViewById(R.id.text_label_right);
            } else {
                notice = (AsyncImageView) v.findViewById(R.id.image_notice);
                if (StringUtils.isNotEmpty(service.getBadge_url())) {
                    ((AsyncImageView) notice).setImageUrlAndLoad(service.getBadge_url());
                } else {
                    ((AsyncImageView) notice).setImageResource(R.drawable.service_new);
                }
            }
            ClickTracker.getInstance(context).bindView(notice,
                            "key_metro_item_clicked_" + service.getService_id());
        }

        v.setClickable(true);
        // The chosen notice view goes to the click listener together with the service.
        v.setOnClickListener(new ServiceClickListener(this, service, notice));
    }

    /**
     * Only the group type decides which track method runs; a null group type or service sends
     * nothing.
     */
    private void dispatchClick(ServiceGroupType groupType, Service service) {
        if (groupType == null || service == null) return;
        switch (groupType) {
            case NORMAL:
                trackNormalClick(service);
                break;
            case HOT:
                trackHotClick(service);
                break;
            case LIFE_SERVICE:
                trackToolClick(service);
                break;
        }
    }

    final boolean isTipActive(Service service) {
        if (service == null || service.getTip() == null) {
            return false;
        }
        ServiceTip tip = service.getTip();
        int start = tip.getStart_time();
        int end = tip.getEnd_time();
        // Times compare in whole seconds and both ends count. With start 100 and end 200, now 200
        // is still active, provided the tip URL is not empty.
        int now = (int) (System.currentTimeMillis() / 1000);
        return now >= start && now <= end && StringUtils.isNotEmpty(tip.getTip_url());
    }

    private boolean isCompactLayout(Service service, boolean forceSmallImage) {
        // A density of 0 makes every service use the wide layout.
        if (Density == 0) {
            return false;
        }
        // 屏幕的一半宽度减去图片和标题占用的宽度
        double lableRight = screenWidth / 2f - Density * 57.5 - Density * (service.getTitle().length() * 18)
                        - Density * 28f;
        // Only ARTICLE services can be compact, and forceSmallImage makes them compact whatever
        // room is left. Example: screen width 1080, density 3 and a 4-character title give 540 -
        // 172.5 - 216 - 84 = 67.5, which is compared with dip2px of 21.
        return service.getService_type() == ServiceType.ARTICLE && (forceSmallImage || lableRight > ScreenUtils.dip2px(
                        context, 21f));
    }

    /**
     * Runs the service's own click action with this view's context.
     */
    final void handleServiceClick(Service service) {
        service.onServiceClick(context);
    }

    @Override public View createItemView(ServiceBase service, int position) {
        Service serv = (Service) service;
        // Static items always use the small image at scale 3 and fall back to ic_default_image
        // while loading or on failure.
        View v = inflater.inflate(R.layout.view_metro_static, null);
        AsyncImageView img = (AsyncImageView) v.findViewById(R.id.img_service);
        img.setLoadFailedDrawable(getResources().getDrawable(R.drawable.ic_default_image));
        img.setLoadingBackground(R.drawable.ic_default_image);
        img.loadImageScaled(serv.getSmall_image_url(), 3.0F);
        TextView text = (TextView) v.findViewById(R.id.text_title);
        text.setText(serv.getTitle());
        ImageView tip = (ImageView) v.findViewById(R.id.image_tip);
        // Only ARTICLE items bind their tip, using the same key that bindServiceView uses for that
        // service id.
        if (serv.getService_type() == ServiceType.ARTICLE) {
            ClickTracker.getInstance(context).bindView(tip,
                            "key_metro_item_clicked_" + serv.getService_id());
        }
        return v;
    }

    /**
     * Types missing from the switch send no event. VIOLATION_PAYMENT sends "1095" here, as in the
     * other two track methods, plus one event specific to this group.
     */
    private void trackHotClick(Service service) {
        if (service == null) return;
        switch (service.getService_type()) {
            case VIOLATION_PAYMENT:
                StatReporter.getInstance(context).onEvent("1095");
                StatReporter.getInstance(context).onEvent("1042");
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_VIOLATION_PAYMENT");
                break;
            case TAIL_LIMIT:
                StatReporter.getInstance(context).onEvent("1045");
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_TAIL_LIMIT");
                break;
            case ONROAD:
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_ONROAD");
                break;
            case EMERGENCY_TELEPHONE:
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_EMERGENCY_TELEPHONE");
                break;
            case ORDER:
                StatReporter.getInstance(context).onEvent("1043");
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_ORDER");
                break;
            case NEARBY_ILLEGAL_PARKING_ADDRESSES:
                StatReporter.getInstance(context).onEvent("1044");
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_TICKETS_MAP");
                break;
            case OIL_COUPON:
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_OIL_COUPON");
                break;
            case WEICHE_OIL_STATION:
                StatReporter.getInstance(context).onEvent("1104");
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_REFUEL");
                break;
            case ARTICLE:
                Analytics.onEvent(context, "LIFE_HOT_SERVICE_ARTICLE");
                break;
        }
    }

    /**
     * Only this switch handles JINRITOUTIAO; the HOT and LIFE_SERVICE tracking send nothing for
     * it.
     */
    private void trackNormalClick(Service service) {
        if (service == null) return;
        switch (service.getService_type()) {
            case VIOLATION_PAYMENT:
                StatReporter.getInstance(context).onEvent("1095");
                StatReporter.getInstance(context).onEvent("1047");
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_VIOLATION_PAYMENT");
                break;
            case ARTICLE:
                StatReporter.getInstance(context).onEvent("1096");
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_ARTICLE");
                break;
            case TAIL_LIMIT:
                StatReporter.getInstance(context).onEvent("1050");
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_TAIL_LIMIT");
                break;
            case EMERGENCY_TELEPHONE:
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_EMERGENCY_TELEPHONE");
                break;
            case OIL_COUPON:
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_OIL_COUPON");
                break;
            case ORDER:
                StatReporter.getInstance(context).onEvent("1048");
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_ORDER");
                break;
            case NEARBY_ILLEGAL_PARKING_ADDRESSES:
                StatReporter.getInstance(context).onEvent("1049");
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_TICKETS_MAP");
                break;
            case WEICHE_OIL_STATION:
                StatReporter.getInstance(context).onEvent("1104");
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_REFUEL");
                break;
            case ONROAD:
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_ONROAD");
                break;
            case JINRITOUTIAO:
                Analytics.onEvent(context, "LIFE_NORMAL_SERVICE_JINRITOUTIAO");
                break;
        }
    }

    /**
     * Apart from "1095" for VIOLATION_PAYMENT, LIFE_SERVICE tracking sends only Analytics events.
     * NEARBY_ILLEGAL_PARKING_ADDRESSES, WEICHE_OIL_STATION and JINRITOUTIAO send nothing here.
     */
    private void trackToolClick(Service service) {
        if (service == null) return;
        switch (service.getService_type()) {
            case VIOLATION_PAYMENT:
                StatReporter.getInstance(context).onEvent("1095");
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_VIOLATION_PAYMENT");
                break;
            case ARTICLE:
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_ARTICLE");
                break;
            case TAIL_LIMIT:
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_TAIL_LIMIT");
                break;
            case EMERGENCY_TELEPHONE:
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_EMERGENCY_TELEPHONE");
                break;
            case OIL_COUPON:
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_OIL_COUPON");
                break;
            case ORDER:
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_ORDER");
                break;
            case ONROAD:
                Analytics.onEvent(context, "LIFE_TOOL_SERVICE_ONROAD");
                break;
        }
    }

    @Override public void onItemClick(View view, ServiceBase serv, int position, int index) {
        if (view == null || serv == null) {
            return;
        }
        Service service = (Service) serv;
        View tip = view.findViewById(R.id.image_tip);
        // The tip is updated with false under the same key createItemView bound, before the click
        // is counted.
        ClickTracker.getInstance(context).updateView(tip,
                        "key_metro_item_clicked_" + service.getService_id(), false);
        // Static item clicks are always counted as HOT.
        dispatchClick(ServiceGroupType.HOT, service);
        // WEB services open their hot_url with hot_title; every other type runs its own
        // onServiceClick.
        if (service.getService_type() == ServiceType.WEB) {
            RedirectUtils.openUrl(context, service.getHot_url(), service.getHot_title(), 1);
        } else {
            service.onServiceClick(context);
        }
    }

}

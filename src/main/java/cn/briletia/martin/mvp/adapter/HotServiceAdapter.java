/*
 * Binds a grid of promoted services, each with an icon, title, description, a coloured tag pill
 * and a divider. updateServices first runs markDisplayFlags so that each row of four items shares
 * title, description and divider visibility, then stores the items and notifies the grid. getView
 * inflates item_hot_service once per recycled view and caches its children plus the layout's
 * default title size, title colours and description size. bindView reapplies those defaults before
 * any per-item override. Clicks open WebViewActivity on the item link and then send an analytics
 * event tagged with the page name.
 */
package cn.briletia.martin.mvp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.adaggregation.HotService;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 广告分流中
 */
public class HotServiceAdapter extends BaseAdapter {
    private Activity activity;
    private List<HotService> services;
    /**
     * Read once at construction and used to turn the tag's 20dp radius and 0.5dp stroke into
     * pixels.
     */
    private float density;
    private String pageName;

    public HotServiceAdapter(Activity activity) {
        this.activity = activity;
        this.services = new ArrayList<>();
        density = ScreenUtils.getDensity(AppContext.getContext());
    }

    /**
     * The module is fixed to "icon", the title becomes the event name, and callers pass a 1-based
     * position.
     */
    private void trackServiceClick(int position, String link, String title) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, pageName)
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "icon")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .putString(AnalyticsEventKeys.AD.adConfigurationName, title)
                .send();
    }

    // Services are laid out in rows of 4; each row shares its title/desc/divider visibility.
    private List<HotService> markDisplayFlags(List<HotService> services) {
        // Steps through the list four at a time, and a row turns a flag on when any of its items
        // qualifies. With six items, row 0 covers indices 0 to 3 and row 1 covers 4 and 5, because
        // the i + j check skips 6 and 7. If item 1 has only a title and item 2 only a description,
        // all of row 0 shows title and description but no divider, since the divider needs one
        // item with both.
        for (int i = 0; i < services.size(); i += 4) {
            boolean hasTitle = false, hasDesc = false, hasDivider = false;
            for (int j = 0; j < 4; j++) {
                if (i + j < services.size()) {
                    if (StringUtils.isNotBlank(services.get(i + j).getTitle()))
                        hasTitle = true;
                    if (StringUtils.isNotBlank(services.get(i + j).getDesc()))
                        hasDesc = true;
                    if (StringUtils.isNotBlank(services.get(i + j).getTitle())
                            && StringUtils.isNotBlank(services.get(i + j).getDesc()))
                        hasDivider = true;
                }
            }

            // Writes the row flags onto the same HotService objects, so the caller's items are
            // changed and the same list is returned.
            for (int j = 0; j < 4; j++) {
                if (i + j < services.size()) {
                    services.get(i + j).setShowTitle(hasTitle);
                    services.get(i + j).setShowDesc(hasDesc);
                    services.get(i + j).setShowDivider(hasDivider);
                }
            }
        }
        return services;
    }

    private void bindView(View view, final int position) {
        final HotService service = getItem(position);
        if (service == null)
            return;

        final HotServiceAdapter.HotServiceViewHolder holder = (HotServiceAdapter.HotServiceViewHolder) view.getTag();
        TextView titleView = holder.titleView;
        TextView descView = holder.descView;
        ImageView iconView = holder.iconView;
        TextView tagView = holder.tagView;
        View dividerView = holder.dividerView;

        titleView.setText(service.getTitle());
        // Size and colour come from the holder's cached layout defaults on every bind. This undoes
        // the 11sp text and description colour that an earlier item may have left on this recycled
        // view.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleSize);
        titleView.setTextColor(holder.titleColors);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.descSize);
        if (service.isShowTitle()) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        descView.setText(service.getDesc());
        // The fallback passed is 0, which as an Android colour int is fully transparent.
        descView.setTextColor(ColorUtil.parseColorOrDefault(service.getDesc_color(), 0));
        if (service.isShowDesc()) {
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        // When the row shows both, an item with a blank title but a description moves the
        // description into the title slot. The description view becomes INVISIBLE rather than
        // GONE, so it still takes up space and the item stays aligned with its row.
        if (service.isShowTitle() && service.isShowDesc()) {
            if (StringUtils.isBlank(service.getTitle()) && StringUtils.isNotBlank(service.getDesc())) {
                titleView.setText(service.getDesc());
                //未设置字体大小，默认给11sp
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                titleView.setTextColor(ColorUtil.parseColorOrDefault(service.getDesc_color(), 0));
                titleView.setVisibility(View.VISIBLE);

                descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                descView.setVisibility(View.INVISIBLE);
            }
            // The divider follows the row flag only when both title and description are shown;
            // otherwise it is hidden.
            if (service.isShowDivider()) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        } else {
            dividerView.setVisibility(View.GONE);
        }


        ImageLoader.loadUrl(activity, service.getIcon_url())
                .placeholder(R.drawable.pic_empty)
                .error(R.drawable.pic_empty)
                .into(iconView);

        // At density 3.0 the radius is 60px and the stroke is (int) 1.5 = 1px; below density 2.0
        // the cast makes the stroke 0px.
        float dimen20 = density * 20;
        float dimen05 = density * 0.5f;
        // Both values are parsed from tag_color, and textColor is used only for the stroke, so the
        // fill and the border match.
        int textColor = ColorUtil.parseColorOrDefault(service.getTag_color(), 0);
        int backgroundColor = ColorUtil.parseColorOrDefault(service.getTag_color(), 0);
        String content = service.getTag_text().trim();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius((int) dimen20);
        gradientDrawable.setStroke((int) dimen05, textColor);

        tagView.setText(content);
        tagView.setBackgroundDrawable(gradientDrawable);
        // A blank tag text hides the pill.
        tagView.setVisibility(StringUtils.isBlank(content) ? View.GONE : View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts before the event is sent; the reported position is 1-based.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("extra_url", service.getLink());
                activity.startActivity(intent);

                trackServiceClick(position + 1, service.getLink(), service.getTitle());
            }
        });
    }

    @Override
    public int getCount() {
        return services != null ? services.size() : 0;
    }

    @Override
    public HotService getItem(int position) {
        return services != null ? services.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(activity, R.layout.item_hot_service, null);
            HotServiceAdapter.HotServiceViewHolder holder = new HotServiceAdapter.HotServiceViewHolder();
            holder.iconView = view.findViewById(R.id.hot_service_iv_icon);
            holder.titleView = view.findViewById(R.id.hot_service_tv_title);
            holder.descView = view.findViewById(R.id.hot_service_tv_desc);
            holder.tagView = view.findViewById(R.id.hot_service_tv_tag);
            holder.dividerView = view.findViewById(R.id.divider);
            // Captured right after inflation, before any bind changes them, so these hold the
            // layout's own values.
            holder.titleSize = holder.titleView.getTextSize();
            holder.titleColors = holder.titleView.getTextColors();
            holder.descSize = holder.descView.getTextSize();
            view.setTag(holder);
        }
        bindView(view, position);
        return view;
    }

    /**
     * Clears the list first, then keeps the marked items in the adapter's own list; the argument
     * must be non-null.
     */
    public void updateServices(List<HotService> services) {
        this.services.clear();
        this.services.addAll(markDisplayFlags(services));
        this.notifyDataSetChanged();
    }

    static class HotServiceViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
        TextView tagView;
        View dividerView;
        float titleSize;
        ColorStateList titleColors;
        float descSize;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}

/*
 * Binds one group's services into grid cells, each showing a title and an icon drawn over a
 * two-colour gradient background. The group index is fixed at construction and only feeds
 * analytics. A tap sends the click event first and then hands the Service to the optional callback
 * set through setClickListener. setServices replaces the list and refreshes the grid.
 */
package cn.briletia.martin.mvp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.GradientBgImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 服务板块的adapter
 */
public class ServiceGridAdapter extends BaseAdapter {
    private Context context;
    private BaseService.ServiceCallback callback;
    private List<Service> services;
    /**
     * Zero-based; reported to analytics as groupIndex + 1.
     */
    private int groupIndex;

    public ServiceGridAdapter(Context context, int groupIndex) {
        this.context = context;
        this.services = new ArrayList<>();
        this.groupIndex = groupIndex;
    }

    /**
     * Both group and position are logged 1-based: the second icon of the first group is tracked as
     * group 1, position 2.
     */
    private void trackIconClick(int groupNo, int position, String link) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "全部服务页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "全部服务页-第" + groupNo + "组")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "icon图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }


    private void bindService(View view, final int position) {
        // getItem gives null past the end of the list, and the cell is then left as it was.
        final Service service = getItem(position);
        if (service == null)
            return;

        // Children are looked up on every bind because no holder is kept on the view.
        TextView titleView = view.findViewById(R.id.service_title);
        GradientBgImageView iconView = view.findViewById(R.id.service_icon);

        ImageLoader.loadUrl(context, service.getIcon_url())
                .placeholder(R.drawable.pic_empty)
                .error(R.drawable.pic_empty)
                .into(iconView);

        // Gives the icon background its top and bottom colours, with 0 (transparent) as the
        // fallback for each.
        iconView.setGradientColors(ColorUtil.parseColorOrDefault(service.getIcon_background_color_up(), 0),
                ColorUtil.parseColorOrDefault(service.getIcon_background_color_down(), 0));
        titleView.setText(service.getTitle());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackIconClick(groupIndex + 1, position, service.getUrl());
                // Without a callback, a tap still records the event but does nothing else.
                if (callback != null) {
                    callback.onServiceResult(service);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Service getItem(int position) {
        // Returns null instead of throwing when position is at or past the size.
        return services.size() > position ? services.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_service_grid_item, null);
        }
        bindService(convertView, position);
        return convertView;
    }

    /**
     * A null list is ignored, and the current services stay.
     */
    public void setServices(int groupIndex, List<Service> services) {
        if (services != null) {
            this.services.clear();
            this.services.addAll(services);
            notifyDataSetChanged();
        }
    }

    public void setClickListener(BaseService.ServiceCallback callback) {
        this.callback = callback;
    }
}

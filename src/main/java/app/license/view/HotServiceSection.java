/*
 * Shows one service group as a section with a title, a summary and a pager of channel icons.
 * onViewInflated finds the title, summary, wrapper and content views, and attaches a
 * VehicleChannelPager to the child pager view. bind then fills in the text and passes the group
 * and the click callback to that pager. Callers switch the wrapper's visibility and the content
 * highlight separately. The view fields are null until onViewInflated has run, so bind and both
 * setters depend on inflation coming first.
 */
package app.license.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleServiceGroup;

/**
 * 热门服务分组：标题、简介和可滑动的服务列表
 */
public class HotServiceSection extends BaseView{
    private TextView titleView;
    private TextView summaryView;
    private VehicleChannelPager channelView;
    private View containerView;
    private ViewGroup backgroundView;

    @Override
    protected void onViewInflated() {
        titleView = findViewById(R.id.tv_title);
        summaryView = findViewById(R.id.tv_summary);
        containerView = findViewById(R.id.rl_hot_service_wrapper);
        backgroundView = findViewById(R.id.rl_service_content);

        // The pager is not inflated on its own; it binds to the vehicle_channel_pager child that
        // already sits inside this section's root view.
        channelView = new VehicleChannelPager();
        channelView.bindRootViewById(R.id.vehicle_channel_pager, rootView);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.section_lizhang_hot_service;
    }

    public void bind(VehicleServiceGroup group, BaseService.ServiceCallback callback){
        // A null group returns early, so the previous title, summary and pager contents stay as
        // they were.
        if(group == null){
            return;
        }

        titleView.setText(group.getGroup_name());
        summaryView.setText(group.getSummary());
        channelView.bindGroup(group);
        channelView.setListener(callback);
    }

    public void setContainerVisible(boolean windowVisible) {
        // GONE rather than INVISIBLE, so a hidden wrapper takes up no layout space.
        containerView.setVisibility(windowVisible ? View.VISIBLE : View.GONE);
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            backgroundView.setBackgroundResource(R.drawable.bg_jiaoliuqun_checked);
        } else {
            // When not highlighted, the checked drawable is replaced by a plain transparent
            // colour.
            int defaultColor = ContextCompat.getColor(AppContext.getContext(), R.color.transparent);
            backgroundView.setBackgroundColor(defaultColor);
        }
    }
}

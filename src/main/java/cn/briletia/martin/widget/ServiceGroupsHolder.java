/*
 * Fills this layout with one view per service group, each followed by a divider, and fills each
 * group with one row per service. Existing child views are reused and leftovers trimmed, so the
 * same instance can be rebound to new data. The holder's children therefore alternate group and
 * divider; inside a group view, child 0 is the header and rows start at index 1. serviceIndex
 * numbers services across all groups in list order and is handed to each row's click listener.
 * ONROAD rows read the driving state from ModelStore when they are bound.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.model.ModelStore;
import cn.briletia.martin.model.beans.life.service.ServiceType;
import cn.briletia.martin.model.json.mainpage.NewService;
import cn.briletia.martin.model.json.mainpage.NewServiceGroup;
import cn.briletia.martin.model.json.mainpage.OnroadNewService;
import cn.briletia.martin.util.StringUtils2;

import java.util.List;

public class ServiceGroupsHolder extends LinearLayout {

    private LayoutInflater inflater;
    /**
     * Running position of a service across all groups; reset at the start of setServiceGroups.
     */
    private int serviceIndex;

    /**
     * isEnabled picks the on or off layout for ONROAD rows; rows show a change only when they are
     * rebound.
     */
    private ModelStore drivingStatus;

    public ServiceGroupsHolder(Context context) {
        super(context);
        initResources(context);
    }

    public ServiceGroupsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public ServiceGroupsHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    /**
     * Full-width separator, 11 dp tall, placed after each group.
     */
    private View createDivider() {
        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 11)));
        divider.setBackgroundResource(R.drawable.mofanghuodong);
        return divider;
    }

    /**
     * Returns null for a null service so the caller skips it. Otherwise it fills convertView, or a
     * newly inflated row, and attaches a click listener that carries index.
     */
    private View bindService(View convertView, NewService service, final int index) {
        if (service == null) {
            return null;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_service, null);
        }

        float dp = getResources().getDisplayMetrics().density;

        AsyncImageView icon = (AsyncImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        View layoutOnRoad = convertView.findViewById(R.id.layout_on_road);

        description.setText(service.getSummary());

        if (service.getService_type() != ServiceType.ONROAD) {
            icon.setImageUrl(service.getIcon_url(), 4);
            icon.setVisibility(VISIBLE);
            layoutOnRoad.setVisibility(GONE);

            title.setText(service.getTitle());
        } else {
            // A service of type ONROAD that is not an OnroadNewService is copied into one, so its
            // distance and score getters can be used.
            OnroadNewService onroadService;
            if (service instanceof OnroadNewService) {
                onroadService = (OnroadNewService) service;
            } else {
                onroadService = new OnroadNewService();
                onroadService.copy(service);
            }
            icon.setVisibility(GONE);
            layoutOnRoad.setVisibility(VISIBLE);

            View layoutOn = layoutOnRoad.findViewById(R.id.layout_on);
            View layoutOff = layoutOnRoad.findViewById(R.id.layout_off);
            TextView todayDistanceText = (TextView) layoutOnRoad.findViewById(R.id.tv_today_distance);
            // The formatted distance is shown in its own view and reused in the enabled
            // description.
            String todayDistance = StringUtils2.format(onroadService.getToday_distance(), 1);
            todayDistanceText.setText(todayDistance);

            if (drivingStatus.isEnabled()) {
                title.setText("在路上 - 开启");

                layoutOn.setVisibility(VISIBLE);
                layoutOff.setVisibility(GONE);

                // Replaces the summary set above; %% prints a literal percent sign after the
                // score.
                description.setText(String.format("今日行驶里程%skm，您己击败%d%%的微车用户", todayDistance, onroadService.getDriving_score()));

            } else {
                title.setText("在路上 - 未开启");

                layoutOn.setVisibility(GONE);
                layoutOff.setVisibility(VISIBLE);
            }
        }

        TextView tip = (TextView) convertView.findViewById(R.id.tip);

        // 标题可用宽度（以字符数计）
        int maxEms = (int) ((ScreenUtils.getScreenWidth(getContext()) - 3 * 30 * dp) / title.getTextSize()) - 1;

        // maxEms takes 90 dp of margins off the screen width and divides by the text size in px;
        // e.g. a 1080 px screen at density 3 with 48 px text gives (1080 - 270) / 48 = 16.875,
        // truncated to 16, minus 1 = 15.
        if (StringUtils2.isNotEmpty(service.getTip())) {

            // 为提示标签预留两个字符宽度
            maxEms -= 2;

            // Continuing the example, a one-character tip gives the title 15 - 2 - 1 = 12 ems, and
            // the title clamps at 0 for long tips. The tip gets its length plus one.
            title.setMaxEms(Math.max(0, maxEms - service.getTip().length()));

            tip.setText(service.getTip());
            tip.setVisibility(View.VISIBLE);
            tip.setMaxEms(service.getTip().length() + 1);
        } else {
            title.setMaxEms(maxEms);
            tip.setVisibility(GONE);
        }

        convertView.setOnClickListener(new ServiceItemClickListener(this, service, index));
        return convertView;
    }

    /**
     * Returns null when the group is null, has no services, or ends with no rows; the caller then
     * leaves that slot for the next group.
     */
    private View bindServiceGroup(View convertView, NewServiceGroup serviceGroup) {
        if (serviceGroup == null ||
                serviceGroup.getServices() == null ||
                serviceGroup.getServices().size() <= 0) {
            return null;
        } else {
            ViewGroup serviceGroupView;
            if (convertView != null) {
                serviceGroupView = (ViewGroup) convertView;
            } else {
                serviceGroupView = (ViewGroup) inflater.inflate(R.layout.list_item_service_group, null);
            }

            // Rows start at 1 because child 0 is the group header.
            int index = 1;
            for (NewService service : serviceGroup.getServices()) {
                View childView = null;
                if (index < serviceGroupView.getChildCount()) {
                    childView = serviceGroupView.getChildAt(index);
                }
                // A reused row advances index once both it and the result are non-null. A new row
                // is appended and lands at index, because index equals the child count whenever no
                // child exists there. A null service adds nothing and leaves index for the next
                // service.
                View serviceView = bindService(childView, service, serviceIndex);
                if (serviceView == null || childView == null) {
                    if (serviceView != null) {
                        serviceGroupView.addView(serviceView);
                        index++;
                    }
                } else {
                    index++;
                }
                // Advanced even for null services, so click indexes match positions in the source
                // lists.
                serviceIndex++;
            }

            // Drops rows left over from an earlier, longer binding.
            if (index < serviceGroupView.getChildCount()) {
                serviceGroupView.removeViews(index, serviceGroupView.getChildCount() - index);
            }

            // A group with only its header left has no usable service rows.
            if (serviceGroupView.getChildCount() <= 1) {
                return null;
            } else {
                TextView title = (TextView) serviceGroupView.findViewById(R.id.title);
                title.setText(serviceGroup.getName());
                return serviceGroupView;
            }
        }
    }

    /**
     * Set by setOnServiceClickListener; null until then.
     */
    OnServiceClickListener serviceClickListener;

    private void initResources(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drivingStatus = ModelStore.getInstance(context);
    }

    public void setOnServiceClickListener(OnServiceClickListener serviceClickListener) {
        this.serviceClickListener = serviceClickListener;
    }

    /**
     * A null list removes all children. Otherwise each group reuses the child at index and the
     * divider after it, so index moves by two for each group shown.
     */
    public void setServiceGroups(List<NewServiceGroup> serviceGroups) {
        if (serviceGroups == null) {
            this.removeAllViews();
        } else {
            serviceIndex = 0;
            int index = 0;
            for (NewServiceGroup serviceGroup : serviceGroups) {
                View childView = null;
                if (index < getChildCount()) {
                    childView = getChildAt(index);
                }
                View groupView = bindServiceGroup(childView, serviceGroup);
                // A new group view is appended with a fresh divider. A null group view adds
                // nothing and does not advance index, so the next group reuses the same slot.
                if (groupView == null || childView == null) {
                    if (groupView != null) {
                        this.addView(groupView);
                        this.addView(createDivider());
                        index += 2;
                    }
                } else {
                    index += 2;
                }
            }
            // Removes groups and dividers beyond the last one bound.
            if (index < getChildCount()) {
                removeViews(index, getChildCount() - index);
            }
        }
    }
}

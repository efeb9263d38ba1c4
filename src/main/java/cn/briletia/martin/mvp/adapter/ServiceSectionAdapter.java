/*
 * Shows services grouped into sections, each with a bold header and a single child row holding a
 * GridView. setGroups filters and cleans the incoming groups and then refreshes the list.
 * getChildView builds a new ServiceGridAdapter for a section's services on every bind, passing the
 * section index as the group number along with the current callback. The callback is copied into
 * each grid adapter at bind time, so setCallback should be called before rows are bound.
 */
package cn.briletia.martin.mvp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.model.beans.main.service.ServiceGroup;
import cn.briletia.martin.model.beans.main.service.ServiceType;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 分组服务的adapter
 */
public class ServiceSectionAdapter extends SectionedAdapter {
    private Context context;
    private List<ServiceGroup> groups;
    private BaseService.ServiceCallback callback;

    public ServiceSectionAdapter(Context context) {
        this.context = context;
        this.groups = new ArrayList<>();
    }

    private void bindGridView(View convertView, int section, int position) {
        // position is not used because each section has exactly one child, which is the whole
        // group.
        ServiceGroup serviceGroup = getChildItem(section, position);
        if (serviceGroup == null)
            return;

        GridView gridView = convertView.findViewById(R.id.grid_view);

        List<Service> services = serviceGroup.getHome_all_services();
        // Built anew per bind, so a recycled GridView shows this section; the section index
        // becomes the analytics group number.
        ServiceGridAdapter adapter = new ServiceGridAdapter(context, section);
        adapter.setClickListener(callback);
        adapter.setServices(section, services);
        gridView.setAdapter(adapter);

    }

    private void bindGroupTitle(View view, int sectionIndex) {
        ServiceGroup serviceGroup = getSectionItem(sectionIndex);
        if (serviceGroup == null)
            return;

        TextView titleView = view.findViewById(R.id.header_txt);
        // Bolds the header through its text paint, without a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(serviceGroup.getGroup_name());

    }

    /**
     * Removes ALL_HOME_SERVICES entries from the group's own list, so the passed ServiceGroup is
     * changed and returned. Matches are gathered first and removed afterwards, because removing
     * inside the for-each would throw ConcurrentModificationException.
     */
    private ServiceGroup removeAllServicesType(ServiceGroup serviceGroup) {
        List<Service> services = serviceGroup.getHome_all_services();
        List<Service> s = new ArrayList<>();
        for (Service service : services) {
            if (service.getService_type() == ServiceType.ALL_HOME_SERVICES) {
                s.add(service);
            }
        }
        services.removeAll(s);
        return serviceGroup;
    }


    @Override
    public ServiceGroup getChildItem(int section, int position) {
        // Out-of-range sections give null, and the bind is skipped.
        return groups != null && groups.size() > section ? groups.get(section) : null;
    }

    @Override
    public ServiceGroup getSectionItem(int section) {
        return groups != null && groups.size() > section ? groups.get(section) : null;
    }

    public void setGroups(List<ServiceGroup> groups) {
        this.groups.clear();
        // Null groups and groups with a null or empty service list are dropped. The size check
        // runs before the type filter, so a group made only of ALL_HOME_SERVICES entries is kept
        // with an empty list.
        for (int i = 0; i < groups.size(); i++) {
            ServiceGroup serviceGroup = groups.get(i);
            if (serviceGroup != null) {
                if (serviceGroup.getHome_all_services() != null
                        && serviceGroup.getHome_all_services().size() > 0) {
                    this.groups.add(removeAllServicesType(serviceGroup));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setCallback(BaseService.ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getSectionCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getSectionItemCount(int sectionIndex) {
        // One child per section: the grid holding all of that group's services.
        return 1;
    }

    @Override
    public View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_service_header, null);
        }
        bindGroupTitle(convertView, sectionIndex);
        return convertView;
    }

    @Override
    public View getChildView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_service_group, null);
        }
        bindGridView(convertView, section, position);
        return convertView;
    }
}

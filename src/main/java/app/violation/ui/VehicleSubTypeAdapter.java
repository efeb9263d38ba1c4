/*
 * Groups vehicle sub types into sections by year for a SectionedAdapter, with one header per year
 * followed by that year's sub types. updateSubTypes sorts the given list, rebuilds the ordered
 * years list and the year-to-items map together, and notifies the view. Every section lookup then
 * goes through years by index and into subTypesByYear by key.
 */
package app.violation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSubTypeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VehicleSubTypeAdapter extends SectionedAdapter<String, VehicleSubTypeList.VehicleSubType> {

    private Context context;

    private VehicleSubTypeList vehicleSubTypes;

    /**
     * years fixes the section order and subTypesByYear holds each section's rows. Both are cleared
     * and rebuilt together, so every map key also appears in years.
     */
    private List<String> years = new ArrayList<>();
    private HashMap<String, List<VehicleSubTypeList.VehicleSubType>> subTypesByYear = new HashMap<>();

    public VehicleSubTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getSectionItem(int section) {
        // An out-of-range section index yields null instead of throwing.
        if (section < 0 || section >= years.size()) {
            return null;
        }
        return years.get(section);
    }

    public void updateSubTypes(VehicleSubTypeList vehicleSubTypes) {
        this.vehicleSubTypes = vehicleSubTypes;

        years.clear();
        subTypesByYear.clear();

        // Sorts the caller's list in place. Null elements and items with a blank year sort after
        // dated ones and compare as equal among themselves.
        Collections.sort(vehicleSubTypes, new Comparator<VehicleSubTypeList.VehicleSubType>() {
            @Override
            public int compare(VehicleSubTypeList.VehicleSubType o1, VehicleSubTypeList.VehicleSubType o2) {
                boolean undated1 = o1 == null || StringUtils.isBlank(o1.getYear());
                boolean undated2 = o2 == null || StringUtils.isBlank(o2.getYear());
                // A dated item always sorts before an undated one: undated1 true returns 1, which
                // pushes o1 after o2.
                if (undated1 != undated2) {
                    return undated1 ? 1 : -1;
                }
                if (!undated1) {
                    // Dated items compare by year string in reverse, e.g. "2021" before "2019".
                    // The comparison is lexicographic, so years of different lengths are ordered
                    // by their characters, not by numeric value.
                    return -o1.getYear().compareTo(o2.getYear());
                }
                return 0;
            }
        });

        // After sorting, equal years are adjacent. Each new year value opens a section in the
        // order first seen, so sections run newest first. A null or blank year also becomes a
        // section of its own, placed after the dated ones. Collections.sort is stable, so items
        // with equal years keep their input order within a section.
        for (VehicleSubTypeList.VehicleSubType vehicleSubType : vehicleSubTypes) {
            if (!years.contains(vehicleSubType.getYear())) {
                years.add(vehicleSubType.getYear());
                subTypesByYear.put(vehicleSubType.getYear(), new ArrayList<VehicleSubTypeList.VehicleSubType>());
            }
            subTypesByYear.get(vehicleSubType.getYear()).add(vehicleSubType);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getSectionItemCount(int section) {
        // An invalid section counts as empty, and so does a year with no list in the map.
        if (section < 0 || section >= years.size()) {
            return 0;
        }
        List<VehicleSubTypeList.VehicleSubType> subTypes = subTypesByYear.get(years.get(section));
        return subTypes == null ? 0 : subTypes.size();
    }

    @Override
    public int getSectionCount() {
        return years.size();
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_vehicle_subtype_group_name, null);
        }

        // The header text is the year followed by a fixed suffix character. A root that is not a
        // TextView is returned without text.
        if (convertView instanceof TextView) {
            ((TextView) convertView).setText(getSectionItem(section) + "款");
        }

        return convertView;
    }

    @Override
    public View getChildView(int section, int row, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_vehicle_subtype_name, null);
        }

        // A root that is not a TextView, or a row that getChildItem cannot resolve, is returned
        // unchanged.
        if (convertView instanceof TextView) {
            VehicleSubTypeList.VehicleSubType subType = getChildItem(section, row);
            if (subType != null) {
                ((TextView) convertView).setText(subType.getDetail_type());
            }
        }

        return convertView;
    }

    @Override
    public VehicleSubTypeList.VehicleSubType getChildItem(int section, int row) {
        // An out-of-range section or row yields null instead of throwing.
        if (section < 0 || section >= years.size()) {
            return null;
        }
        List<VehicleSubTypeList.VehicleSubType> subTypes = subTypesByYear.get(years.get(section));
        if (row < 0 || row >= subTypes.size()) {
            return null;
        }
        return subTypes.get(row);
    }

}

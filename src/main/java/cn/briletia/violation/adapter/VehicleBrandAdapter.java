/*
 * Indexed section adapter for vehicle brands: section header rows hold a String and use
 * StringViewHolder, and data rows hold a VehicleBrand and use VehicleBrandViewHolder. Neither
 * factory reads sectionIndex, so every section builds the same holder types.
 */
package cn.briletia.violation.adapter;

import android.content.Context;

import cn.briletia.martin.adapter2.IndexedSectionAdapter;
import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;

public class VehicleBrandAdapter extends IndexedSectionAdapter<String, VehicleBrand> {
    public VehicleBrandAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<VehicleBrand, Void> createDataHolder(Context context, int sectionIndex) {
        return new VehicleBrandViewHolder(context);
    }

    @Override
    public ItemViewHolder<String, Void> createSectionHolder(Context context, int sectionIndex) {
        return new StringViewHolder(context);
    }
}

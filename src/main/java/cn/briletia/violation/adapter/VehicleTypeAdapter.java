/*
 * Sectioned adapter for vehicle types that uses Void for its match type: String section headers
 * use StringViewHolder and VehicleType rows use VehicleTypeViewHolder. Both factories ignore
 * sectionIndex and the match argument, which can only be null since its type is Void.
 */
package cn.briletia.violation.adapter;

import android.content.Context;

import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.martin.adapter2.SectionedDataAdapter;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;

public class VehicleTypeAdapter extends SectionedDataAdapter<String, VehicleType, Void, Void> {

    public VehicleTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<VehicleType, Void> createDataHolder(Context context, int sectionIndex, Void match) {
        return new VehicleTypeViewHolder(context);
    }

    @Override
    public ItemViewHolder<String, Void> createSectionHolder(Context context, int sectionIndex, Void match) {
        return new StringViewHolder(context);
    }
}

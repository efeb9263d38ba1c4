/*
 * Second step of the vehicle picker: it lists the types of one brand, grouped under their
 * sub-brand name, each with its image and name. The brand id arrives as an intent extra and is
 * used both for the local lookup and for the fetch task. Tapping a type finishes with OK and
 * returns the type as extra_result_type; ChooseVehicleBrand then adds the brand to that result.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import app.violation.vehicle.task.VehicleTypeListTask;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.util.CityResetHelper;

import java.util.ArrayList;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.List;
import java.util.Objects;

public class ChooseVehicleType extends BrandTypeBase<VehicleType> {
    @Override
    protected List<LabelList<VehicleType>> groupByLabel(List<VehicleType> types) {
        // Sorts sub-brand names with a Chinese collator and puts nulls first, so equal names end
        // up next to each other and each becomes one group.
        Collections.sort(types, Comparator.comparing(VehicleType::getSub_brand_name, Comparator.nullsFirst(Collator.getInstance(Locale.CHINA))));
        List<LabelList<VehicleType>> labelLists = new ArrayList<>();
        LabelList<VehicleType> typeList = null;

        String currentLabel = null;
        for (VehicleType type : types) {
            // group by sub brand name
            if (!Objects.equals(currentLabel, type.getSub_brand_name())) {
                currentLabel = type.getSub_brand_name();
                typeList = null;
            }

            if (typeList == null) {
                typeList = new LabelList<>(currentLabel);
                labelLists.add(typeList);
            }

            typeList.add(type);
        }
        return labelLists;
    }

    @Override
    protected List<VehicleType> loadLocalItems() {
        return CityResetHelper.getInstance().getVehicleTypes(brandId);
    }

    @Override
    protected BaseTask createFetchTask() {
        return new VehicleTypeListTask(this, brandId);
    }

    @Override
    protected LabelListAdapter<VehicleType> createAdapter(List<LabelList<VehicleType>> labelLists) {
        return new TypeAdapter(this, labelLists);
    }

    private class TypeAdapter extends LabelListAdapter<VehicleType> {
        public TypeAdapter(Context context, List<LabelList<VehicleType>> objects) {
            super(context, objects, R.layout.list_item_vehicle_type);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            VehicleType type = getChild(groupPosition, childPosition);

            AsyncImageView pic = view.findViewById(R.id.image);
            TextView text = view.findViewById(R.id.text);

            pic.setImageUrl(type.getImage_url());
            text.setText(type.getName());
            return view;
        }
    }

    /**
     * Set from the launching intent in onCreate; -1 when the extra is missing.
     */
    private int brandId;

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Intent data = new Intent();
        // The caller receives the chosen type directly; this screen does not set the brand.
        data.putExtra("extra_result_type", adapter.getChild(groupPosition, childPosition));

        setResult(Activity.RESULT_OK, data);
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is already set if the base class calls
        // loadLocalItems or createFetchTask during its own onCreate.
        brandId = getIntent().getIntExtra("extra_brand_id", -1);
        super.onCreate(savedInstanceState);

        setTitle("选择车辆型号");

        // Without a brand id the screen closes without setting a result, which leaves
        // RESULT_CANCELED, so ChooseVehicleBrand ignores it.
        if (brandId == -1) {
            finish();
        }
    }
}

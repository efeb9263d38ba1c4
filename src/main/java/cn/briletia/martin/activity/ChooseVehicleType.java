/*
 * Picks a vehicle type for the brand id in "extra_brand_id", loading types through TypeRequest or
 * the VehicleDataManager cache. Types are sorted and grouped by sub brand name, and a tap returns
 * the type under "extra_result_type".
 */
package cn.briletia.martin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.briletia.martin.model.json.VehicleType;
import cn.briletia.martin.task.restful.BaseRestTask;
import cn.briletia.martin.task.restful.TypeRequest;
import cn.briletia.martin.util.VehicleDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ChooseVehicleType extends BrandTypeBase<VehicleType> {

	/**
	 * Holds -1 when the extra is missing.
	 */
	private int brandId;

	@Override
	protected BaseRestTask createRequestTask() {
		return new TypeRequest(this, brandId);
	}

	@Override
	protected List<VehicleType> loadCachedItems() {
		return VehicleDataManager.getInstance().getTypes(brandId);
	}

	/**
	 * Starts a new group each time the sub brand name differs from the previous item's. This
	 * relies on the sort keeping equal sub brand names next to each other.
	 */
	@Override
	protected List<BrandTypeBase$LabelList<VehicleType>> groupItems(List<VehicleType> types) {
		Collections.sort(types, new TypeComparator(this));
		// Generate group map
		List<BrandTypeBase$LabelList<VehicleType>> groups = new ArrayList<BrandTypeBase$LabelList<VehicleType>>();
		String currentLabel = null;
		BrandTypeBase$LabelList<VehicleType> sub = null;
		for (VehicleType type : types) {
			// Objects.equals handles null names: when the first item's sub brand name is null it
			// matches the initial null label, and the null check below still creates a group
			// labelled null.
			if (!Objects.equals(currentLabel, type.getSub_brand_name())) {
				currentLabel = type.getSub_brand_name();
				sub = null;
			}
			if (sub == null) {
				sub = new BrandTypeBase$LabelList<VehicleType>(currentLabel);
				groups.add(sub);
			}
			sub.add(type);
		}
		return groups;
	}

	@Override
	protected BrandTypeAdapter<VehicleType> createAdapter(List<BrandTypeBase$LabelList<VehicleType>> labelLists) {
		return new TypeListAdapter(this, this, labelLists);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the id is ready for anything the base onCreate calls.
		brandId = getIntent().getIntExtra("extra_brand_id", -1);
		super.onCreate(savedInstanceState);
		setTitle("选择车辆型号");
		// A missing id closes the screen, but only after super.onCreate has already run with -1.
		if (brandId == -1) {
			finish();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		VehicleType type = listAdapter.getChild(groupPosition, childPosition);
		Intent data = new Intent();
		data.putExtra("extra_result_type", type);
		setResult(RESULT_OK, data);
		finish();

		return true;
	}
}

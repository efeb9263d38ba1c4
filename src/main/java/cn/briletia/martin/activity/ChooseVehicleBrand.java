/*
 * Brand picker built on BrandTypeBase; this class supplies the request task, the cached brands,
 * the grouping and the adapter. Tapping a brand remembers it and opens ChooseVehicleType with
 * request code 106. When that screen returns RESULT_OK, the brand is added to its data and passed
 * back to this screen's caller. If "extra_show_delete" is set, a delete title button returns
 * RESULT_OK with no data.
 */
package cn.briletia.martin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.VehicleBrand;
import cn.briletia.martin.task.restful.BaseRestTask;
import cn.briletia.martin.task.restful.BrandRequest;
import cn.briletia.martin.util.VehicleDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseVehicleBrand extends BrandTypeBase<VehicleBrand> {

	private boolean showDelete;
	private VehicleBrand selectedBrand;

	private void initTitle() {
		setTitle("选择车辆品牌");
		showDelete = getIntent().getBooleanExtra("extra_show_delete", false);
		if (showDelete) {
			addTitleButton(R.id.delete, 2130837624);
		}
	}

	@Override
	protected BaseRestTask createRequestTask() {
		return new BrandRequest(this);
	}

	@Override
	protected List<VehicleBrand> loadCachedItems() {
		return VehicleDataManager.getInstance().getBrands();
	}

	@Override
	protected List<BrandTypeBase$LabelList<VehicleBrand>> groupItems(List<VehicleBrand> brands) {
		// Grouping depends on this sort placing names that share an initial next to each other.
		Collections.sort(brands, new BrandComparator(this));
		// Generate group map
		List<BrandTypeBase$LabelList<VehicleBrand>> groups = new ArrayList<BrandTypeBase$LabelList<VehicleBrand>>();
		String currentLabel = null;
		BrandTypeBase$LabelList<VehicleBrand> sub = null;
		for (VehicleBrand brand : brands) {
			String pinyinName = brand.getName_pinyin();
			// A missing or empty pinyin name becomes " ", so such brands fall under a label
			// consisting of a single space.
			if (pinyinName == null || pinyinName.length() == 0) {
				pinyinName = " ";
			}
			pinyinName = pinyinName.toUpperCase();
			// A new group starts when the name stops matching the current one-letter label; "abc",
			// "axe", "bee" give group "A" with two brands and group "B" with one.
			if (currentLabel == null || !pinyinName.startsWith(currentLabel)) {
				currentLabel = pinyinName.substring(0, 1);
				sub = null;
			}
			if (sub == null) {
				sub = new BrandTypeBase$LabelList<VehicleBrand>(currentLabel);
				groups.add(sub);
			}
			sub.add(brand);
		}
		return groups;
	}

	@Override
	protected BrandTypeAdapter<VehicleBrand> createAdapter(List<BrandTypeBase$LabelList<VehicleBrand>> labelLists) {
		return new BrandListAdapter(this, this, labelLists);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		VehicleBrand brand = listAdapter.getChild(groupPosition, childPosition);
		// Kept so onActivityResult can attach it to the type screen's result.
		selectedBrand = brand;
		Intent intent = new Intent(this, ChooseVehicleType.class);
		intent.putExtra("extra_brand_id", brand.getBrand_id());
		startActivityForResult(intent, 106);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 106) {
			// The caller receives both the type from ChooseVehicleType and this brand in one
			// intent.
			data.putExtra("extra_result_brand", selectedBrand);
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Returns RESULT_OK without an intent, so the caller gets no brand extra.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected int getEnterAnimation() {
		return 2130968613;
	}

}

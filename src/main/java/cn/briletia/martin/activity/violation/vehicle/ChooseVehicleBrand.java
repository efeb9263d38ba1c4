/*
 * First step of a two-step vehicle picker. It sorts brands by pinyin, groups them under their
 * first letter and shows each brand's image and name in an expandable list. Tapping a brand opens
 * ChooseVehicleType with the brand id under request code 106. When that screen returns OK, the
 * chosen brand is added to the returned intent and this screen finishes with OK, so the caller
 * gets the brand and type together. An optional delete button finishes with OK and no data.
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

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.martin.task.request.BrandRequestTask;
import cn.briletia.martin.util.CityResetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseVehicleBrand extends BrandTypeBase<VehicleBrand> {

    @Override
    protected List<LabelList<VehicleBrand>> groupByLabel(List<VehicleBrand> brands) {
        // A null pinyin sorts as the empty string, so those brands come first. Case is ignored, so
        // "audi" and "AODI" sort as if both were upper case.
        Collections.sort(brands, Comparator.comparing((VehicleBrand brand) -> brand.getName_pinyin() == null ? "" : brand.getName_pinyin().toUpperCase()));
        List<LabelList<VehicleBrand>> labelLists = new ArrayList<>();

        LabelList<VehicleBrand> brandList = null;
        String currentLabel = null;

        for (VehicleBrand brand : brands) {
            // 1.get char of pinyin
            String namePinyin = brand.getName_pinyin();
            // A space stands in for a missing pinyin so substring(0, 1) below never fails. Since
            // such brands sort first, they form a leading group labelled " ".
            if (namePinyin == null || namePinyin.length() == 0) namePinyin = " ";
            namePinyin = namePinyin.toUpperCase();

            // 2. find if the list is not build yet.
            if (currentLabel == null || !namePinyin.startsWith(currentLabel)) {
                currentLabel = namePinyin.substring(0, 1);
                // Clearing the list makes the next check create a fresh group under the new label.
                // The first brand also creates one, because brandList starts as null.
                brandList = null;
            }

            if (brandList == null) {
                brandList = new LabelList<>(currentLabel);
                labelLists.add(brandList);
            }

            brandList.add(brand);
        }
        return labelLists;
    }

    /**
     * Resource for the animation used when this screen leaves, sliding out to the right.
     */
    protected int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    protected List<VehicleBrand> loadLocalItems() {
        return CityResetHelper.getInstance().getBrands();
    }

    @Override
    protected BaseTask createFetchTask() {
        return new BrandRequestTask(this);
    }

    @Override
    protected LabelListAdapter<VehicleBrand> createAdapter(List<LabelList<VehicleBrand>> labelLists) {
        return new BrandAdapter(this, labelLists);
    }

    /**
     * Uses the base row from list_item_brand_type, then fills in the brand's image URL and name.
     */
    private class BrandAdapter extends LabelListAdapter<VehicleBrand> {
        public BrandAdapter(Context context, List<LabelList<VehicleBrand>> objects) {
            super(context, objects, R.layout.list_item_brand_type);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            VehicleBrand brand = getChild(groupPosition, childPosition);

            AsyncImageView image = view.findViewById(R.id.image);
            TextView text = view.findViewById(R.id.text);

            image.setImageUrl(brand.getImage_url());
            text.setText(brand.getName());
            return view;
        }
    }

    /**
     * Set on a tap and read when the type screen returns, so the brand is kept across that round
     * trip.
     */
    private VehicleBrand selectedBrand;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 106 is handled. data is the intent that ChooseVehicleType
        // set, which already holds extra_result_type.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 106) {
                data.putExtra("extra_result_brand", selectedBrand);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
        // Runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Remembered before launching, because onActivityResult needs it to build the final
        // result.
        selectedBrand = adapter.getChild(groupPosition, childPosition);

        Intent i = new Intent(this, ChooseVehicleType.class);
        i.putExtra("extra_brand_id", selectedBrand.getBrand_id());
        startActivityForResult(i, 106);

        // Returning true marks the click as handled.
        return true;
    }

    private void initTitleAndDeleteButton() {
        setTitle("选择车辆品牌");
        // Defaults to false, so the button appears only when the caller asks for it.
        showDeleteButton = getIntent().getBooleanExtra("extra_show_delete", false);

        if (showDeleteButton) {
            addIconButton(R.id.delete, R.drawable.dianping_ic_delete).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.delete:
                // OK with no data, which the caller can tell apart from a real pick because
                // neither result extra is present.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the base screen is built before the title and button are
        // set.
        initTitleAndDeleteButton();
    }

    /**
     * Read from the launching intent in initTitleAndDeleteButton.
     */
    private boolean showDeleteButton;

}

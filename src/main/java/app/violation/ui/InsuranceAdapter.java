/*
 * Lists insurance companies for a single choice in an AdapterView; each row shows an icon, the
 * name with the phone number, and a radio button. The list is what InsuranceCompany.defaultList()
 * returns, with six more entries appended in the constructor. The selection is kept as an index
 * plus the matching item and changes only through setSelectedPosition. Every change redraws the
 * rows, so only the row at selectedIndex shows checked.
 */
package app.violation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.InsuranceCompany;

import java.util.List;

public class InsuranceAdapter extends BaseAdapter {

    private List<InsuranceCompany> items;

    private final Context context;

    /**
     * -1 means nothing is selected. selectedItem is kept in step with it and is null whenever the
     * index is out of range.
     */
    private int selectedIndex = -1;
    private InsuranceCompany selectedItem;

    public InsuranceAdapter(Context context) {
        this.context = context;

        // Appends to the list object that defaultList returns, so the six extra companies follow
        // its entries in display order.
        this.items = InsuranceCompany.defaultList();
        this.items.add(new InsuranceCompany("中银保险", "4006995566", R.drawable.ic_insurance_zhongyin, 20, 0, 1, ""));
        this.items.add(new InsuranceCompany("中意保险 ", "4006002700", R.drawable.ic_insurance_zhongyi, 21, 0, 1, ""));
        this.items.add(new InsuranceCompany("紫金保险 ", "4008280018", R.drawable.ic_insurance_zijing, 22, 0, 1, ""));
        this.items.add(new InsuranceCompany("中煤保险 ", "4006536888", R.drawable.ic_insurance_zhongmei, 23, 0, 1, ""));
        this.items.add(new InsuranceCompany("浙商保险 ", "4008666777", R.drawable.ic_insurance_zheshang, 24, 0, 1, ""));
        this.items.add(new InsuranceCompany("美亚保险  ", "4008208858", R.drawable.ic_insurance_meiya, 25, 0, 1, ""));
    }

    private void bindItem(View view, int position) {
        InsuranceCompany item = (InsuranceCompany) getItem(position);
        if (item == null) {
            return;
        }

        ImageView ivIcon = view.findViewById(R.id.iv_insurance);
        TextView tvName = view.findViewById(R.id.tv_insurance_title);
        RadioButton radioButton = view.findViewById(R.id.radio_btn);

        ivIcon.setImageResource(item.getIconResId());
        tvName.setText(item.getName() + " " + item.getPhone());
        // The radio button only mirrors selectedIndex. Making it unclickable keeps a tap on it
        // from checking it apart from the adapter's own selection.
        radioButton.setClickable(false);

        radioButton.setChecked(position == selectedIndex);
    }

    public InsuranceCompany getSelectedItem() {
        return selectedItem;
    }

    public void selectByName(String prefer) {
        // Compares with String.equals, so case and spaces must match exactly. The first match
        // wins, and a blank name or no match keeps the current selection.
        if (StringUtils.isNotBlank(prefer)) {
            for (int i = 0; i < items.size(); i++) {
                if (prefer.equals(items.get(i).getName())) {
                    setSelectedPosition(i);
                    return;
                }
            }
        }
    }

    public void selectItem(int position) {
        setSelectedPosition(position);
    }


    public void setSelectedPosition(int position) {
        selectedIndex = position;
        // An out-of-range position still sets selectedIndex but leaves selectedItem null because
        // getItem returns null, e.g. position 99 in a shorter list.
        selectedItem = (InsuranceCompany) getItem(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A recycled convertView skips inflation. A new row is inflated without a parent and
            // then bound like a recycled one.
            convertView = inflater.inflate(R.layout.item_select_insurance, null, false);
        }
        bindItem(convertView, position);
        return convertView;
    }
}

/*
 * Filters vehicles by country. Items are CountryItem values with a blank-named one as the default,
 * shown as text cells whose border and text colour mark the selected cell.
 */
package cn.briletia.martin.activity.life.quote.vehiclefilter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

public class CountryFilterFragment extends BaseVehicleFilterFragment {
    @Override
    protected FilterAdapter2 createAdapter() {
        return new CountryFilterAdapter();
    }

    @Override
    protected DropDownMenu.NamedItem createDefaultItem() {
        return new CountryItem(null);
    }

    /**
     * Wraps each name as is. The list must be non-null, and blank names give items equal to the
     * default, which setItems would drop.
     */
    public List<CountryItem> toItems(List<String> countryNameList) {
        List<CountryItem> items = new ArrayList<>();
        for (String c : countryNameList) {
            items.add(new CountryItem(c));
        }
        return items;
    }

    private class CountryFilterAdapter extends FilterAdapter2<TextViewHolder> {
        @Override
        public void bindViewHolder(TextViewHolder holder, int position) {
            CountryItem item = (CountryItem) getItem(position);
            holder.nameView.setText(item.name());
            // The cell background must be a GradientDrawable. Its 1 dp stroke uses the BaseOrange
            // colour when selected and the fixed colour 0xFFB5B5B5 otherwise.
            GradientDrawable bg = (GradientDrawable) holder.containerView.getBackground();
            if(position == getSelectedPosition()) {
                bg.setStroke(ScreenUtils.dpToPx(AppContext.getContext(), 1), getResources().getColor(R.color.BaseOrange));
                holder.nameView.setTextColor(getResources().getColor(R.color.BaseOrangeHL));
            }else {
                bg.setStroke(ScreenUtils.dpToPx(AppContext.getContext(), 1), 0xFFB5B5B5);
                holder.nameView.setTextColor(getResources().getColor(R.color.TextSecondaryColor));
            }
        }

        @Override
        public TextViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's layout parameters from XML are not applied.
            View itemView = View.inflate(getActivity(), R.layout.textview_filter_item, null);
            return new TextViewHolder(itemView);
        }
    }
}

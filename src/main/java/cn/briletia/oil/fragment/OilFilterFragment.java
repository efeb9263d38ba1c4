/*
 * Drop-down filter panel whose options are FilterItem values shown by FilterAdapter2. The selected
 * option and its divider are painted in the theme colour, and the others in the secondary text
 * colour and light grey. The column width can arrive before or after the views are built;
 * applyItemWidth runs on both paths, so whichever comes last applies it.
 */
package cn.briletia.oil.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.AdapterViewFilterFragment;
import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.martin.widget.DropDownMenu;

public class OilFilterFragment extends AdapterViewFilterFragment {
    private int itemWidth;

    /**
     * An option's width (the grid's column width); it may be set before the views exist.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        applyItemWidth();
    }

    /**
     * Does nothing until a positive width is set and the base class's listView is a GridView; any
     * other list keeps its own item width.
     */
    private void applyItemWidth() {
        if (itemWidth > 0 && listView instanceof GridView) {
            ((GridView) listView).setColumnWidth(itemWidth);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Re-applies a width that was set before the views existed.
        applyItemWidth();
    }

    /**
     * An option: the value sent to the server (null for all) and the name shown.
     */
    public static class FilterItem implements DropDownMenu.NamedItem {
        public final String value;
        private final String name;

        public FilterItem(String value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public String name() {
            return name;
        }
    }

    @Override
    protected ItemAdapter createAdapter() {
        return new FilterAdapter2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_filter_drop_menu;
    }

    private class FilterViewHolder extends BaseViewHolderAdapter.ViewHolder {
        TextView titleView;
        View dividerView;

        public FilterViewHolder(View v) {
            super(v);
            titleView = v.findViewById(com.kwad.sdk.R.id.text);
            dividerView = v.findViewById(org.android.agoo.huawei.R.id.divider);
        }
    }

    public class FilterAdapter2 extends ItemAdapter<FilterViewHolder> {

        @Override
        protected void onSelectionChanged(int position) {
            // Rebinds every row so the previously selected option loses its highlight and the new
            // one gains it.
            super.onSelectionChanged(position);
            notifyDataSetChanged();
        }

        @Override
        public void bindViewHolder(FilterViewHolder holder, int pos) {
            // The selection state decides both colours below: theme colour for text and divider
            // when selected, otherwise secondary text and a light grey divider.
            boolean selected = isSelected(pos);
            Resources resources = holder.itemView.getResources();
            int colorThemePrimary = resources.getColor(R.color.theme_main_color);
            int colorTextSecondary = resources.getColor(R.color.text_color_secondary);

            DropDownMenu.NamedItem item = getItem(pos);
            holder.titleView.setTextColor(selected ? colorThemePrimary : colorTextSecondary);
            holder.titleView.setText(item.name());
            holder.dividerView.setBackgroundColor(selected ? colorThemePrimary : Color.LTGRAY);
            // The last option has no divider below it. For example, with four options, only
            // position 3 hides it.
            holder.dividerView.setVisibility(pos == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, falling back to the application context when the fragment
            // is detached.
            View v = View.inflate(getActivity() == null ? AppContext.getContext()
                    : getActivity(), R.layout.layout_oil_filter_item, null);
            return new FilterViewHolder(v);
        }
    }
}

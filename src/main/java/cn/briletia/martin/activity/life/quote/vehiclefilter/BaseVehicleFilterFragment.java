/*
 * Base for drop-down filter panels whose item list always starts with a default entry supplied by
 * the subclass. setItems drops items equal to that default, and a missing selection reads as the
 * default. FilterAdapter2 tracks the selected position and redraws when it changes.
 */
package cn.briletia.martin.activity.life.quote.vehiclefilter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.AdapterViewFilterFragment;
import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.martin.widget.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVehicleFilterFragment extends AdapterViewFilterFragment {
    public BaseVehicleFilterFragment() {
        // Runs createDefaultItem during construction, before subclass fields are set, so
        // implementations must not rely on them.
        setItems(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_filter_extended;
    }

    @Override
    abstract protected FilterAdapter2 createAdapter();

    protected abstract DropDownMenu.NamedItem createDefaultItem();

    @Override
    public Object getSelectedItem() {
        Object selected = super.getSelectedItem();
        return selected == null ? createDefaultItem() : selected;
    }

    @Override
    public void setItems(List<? extends DropDownMenu.NamedItem> allItems) {
        DropDownMenu.NamedItem defaultItem = createDefaultItem();
        List<DropDownMenu.NamedItem> mergedAllItems = new ArrayList<>();
        mergedAllItems.add(defaultItem);

        if(allItems != null) {
            for (DropDownMenu.NamedItem i : allItems) {
                // Equal items are dropped so the default appears once, for example a blank
                // CountryItem among country items.
                if(!defaultItem.equals(i)) {
                    mergedAllItems.add(i);
                }
            }
        }

        super.setItems(mergedAllItems);
    }

    public void setSelected(Object selected) {
        if(adapter == null) {
            // Built here if missing, so a selection can be set before the list is shown.
            adapter = createAdapter();
        }
        ((FilterAdapter2) adapter).selectItem(selected);
    }

    class TextViewHolder extends BaseViewHolderAdapter.ViewHolder {
        TextView nameView;
        View containerView;

        public TextViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text);
            // Without a separate container, the stroke is drawn on the text view's own background.
            containerView = nameView;
        }
    }

    class ImageViewHolder extends TextViewHolder {
        ImageView iconView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.container);
            iconView = itemView.findViewById(com.kwad.sdk.R.id.image);
        }
    }

    abstract class FilterAdapter2<T extends BaseViewHolderAdapter.ViewHolder> extends ItemAdapter<T> {
        @Override
        public void setSelectedPosition(int position) {
            super.setSelectedPosition(position);
            notifyDataSetChanged();
        }

        public void selectItem(Object item) {
            int oldSelectedIndex = this.selectedPosition;
            if(item != null) {
                // Linear search by equals; with no match, the previous selection stays. Null
                // selects position 0, the default entry that setItems puts first.
                for (int i = 0; i < getCount(); i++) {
                    if(item.equals(getItem(i))) {
                        this.selectedPosition = i;
                        break;
                    }
                }
            }else {
                this.selectedPosition = 0;
            }

            // Redraws only when the position actually moved, so selecting the already selected
            // item does nothing.
            if(this.selectedPosition != oldSelectedIndex) {
                notifyDataSetChanged();
            }
        }
    }
}

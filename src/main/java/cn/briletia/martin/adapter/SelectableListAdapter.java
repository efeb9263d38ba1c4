/*
 * Base for single-choice lists, where subclasses fill each row's title and subtitle in bindView
 * and react to choices in onItemSelected. The selection is a row index stored in selectedPosition.
 * Tapping a row's title updates that index, redraws every row and then notifies the subclass,
 * while setItems picks a default index and notifies at once. Rows reuse a ViewHolder stored as the
 * tag of the item_selectable view.
 */
package cn.briletia.martin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableListAdapter<T> extends BaseAdapter {
    private Context context;
    private int normalColor;
    private int selectedColor;
    private List<T> items = new ArrayList<>();
    /**
     * A value of -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public SelectableListAdapter(Context ctx) {
        context = ctx;
        normalColor = ctx.getResources().getColor(R.color.list_item_text_normal);
        selectedColor = ctx.getResources().getColor(R.color.list_item_selected);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Changes only the highlight; onItemSelected is not called here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public abstract void onItemSelected(T t);

    /**
     * A null list becomes an empty one. onItemSelected runs before the refresh and can receive
     * null, because getItem returns null for an out-of-range index, such as a default of -1 or any
     * index into an empty list.
     */
    public void setItems(List<T> list, int defaultSelectedIndex) {
        if (list != null) {
            items = list;
        } else {
            items = new ArrayList<>();
        }
        selectedPosition = defaultSelectedIndex;
        onItemSelected(getItem(defaultSelectedIndex));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and getView relies on this when it compares against
        // selectedPosition.
        return position;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
    }

    public abstract void bindView (int position, ViewHolder holder, T t);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cv = convertView;
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.item_selectable, null, false);
        }
        // A freshly inflated view has no tag yet, so the holder is built once and stored on the
        // view for later reuse.
        ViewHolder viewHolder = (ViewHolder) cv.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = cv.findViewById(R.id.text);
            viewHolder.subtitleView = cv.findViewById(R.id.time_text);
            cv.setTag(viewHolder);
        }

        boolean selected = getSelectedPosition() == getItemId(position);
        viewHolder.titleView.setBackgroundResource(selected?R.drawable.selectable_selected_bg:R.drawable.selectable_normal_bg);
        viewHolder.titleView.setTextColor(selected?selectedColor:normalColor);
        // A new listener is set on each bind so that it captures this row's position. Only the
        // title view reacts to taps, and it updates the selection and redraws before the subclass
        // is told.
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                onItemSelected(getItem(position));
            }
        });

        T t = getItem(position);
        bindView(position, viewHolder, t);

        return cv;
    }
}

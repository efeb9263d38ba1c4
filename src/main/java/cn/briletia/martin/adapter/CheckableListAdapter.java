/*
 * Lists items as checkable text rows and ticks each row whose item is in the selected set. Callers
 * add to or clear that set, but no method here notifies the list, so a refresh is needed before
 * changes show.
 */
package cn.briletia.martin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.briletia.martin.R;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckableListAdapter<T> extends BaseAdapter {
    /**
     * Membership uses the items' equals and hashCode, so equal items are ticked together and a
     * duplicate add is held only once.
     */
    protected Set<T> selected = new HashSet<>();
    private List<T> items;
    protected Context context;

    public CheckableListAdapter(Context context, List<T> items) {
        super();
        this.items = items;
        this.context = context;
    }

    /**
     * A null item is ignored.
     */
    public void addSelected(T selected) {
        if (selected != null) {
            this.selected.add(selected);
        }
    }

    public void clearSelected() {
        if (selected.size() > 0) selected.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_checkable , null);
        }
        // The row is cast to CheckedTextView, so the item layout's root must be one. The label
        // comes from the item's toString.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        T item = getItem(position);
        checkedTextView.setText(item.toString());
        checkedTextView.setChecked(selected.contains(item));
        return view;
    }
}

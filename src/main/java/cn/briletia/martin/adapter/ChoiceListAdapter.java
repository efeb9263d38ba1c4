package cn.briletia.martin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Single-choice list: each row shows its item's text, the chosen one checked.
 */
public class ChoiceListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private String selectedItem;

    public ChoiceListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedItem(String item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    public void setChecked(T item) {
        setSelectedItem(item == null ? null : item.toString());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        String text = String.valueOf(getItem(position));
        view.setText(text);
        view.setChecked(text.equals(selectedItem));
        return view;
    }
}

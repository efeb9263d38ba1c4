/*
 * Holder that shows a String item as the text of one TextView in the item_string layout. label is
 * assigned in createView, so bindData must follow createView.
 */
package cn.briletia.violation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.adapter2.ItemViewHolder;

public class StringViewHolder extends ItemViewHolder<String, Void> {
    private TextView label;

    public StringViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Because the parent is null, the inflater ignores the layout_ attributes on the layout's
        // root element.
        View view = inflater.inflate(R.layout.item_string, null);
        label = view.findViewById(R.id.title_view);
        return view;
    }

    @Override
    public void bindData(String item) {
        label.setText(item);
    }
}

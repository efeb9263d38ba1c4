/*
 * Holds a swipeable list row with a checkbox and text, bound once in the constructor. resetItem
 * returns a recycled row to unchecked and closed.
 */
package app.newcar.holder.chart;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.swipelayout.SwipeLayout;

public class SwipeViewHolder extends RecyclerView.ViewHolder {
    public SwipeLayout swipeLayout;
    public CheckBox itemCheckBox;
    public TextView itemText;

    public SwipeViewHolder(View itemView) {
        super(itemView);

        swipeLayout = itemView.findViewById(R.id.item_layout);
        itemCheckBox = itemView.findViewById(R.id.item_cb);
        itemText = itemView.findViewById(R.id.item_tv);
    }

    public void resetItem() {
        // The listener is cleared before unchecking. Otherwise setChecked(false) would fire the
        // previous item's listener for a box that was checked.
        itemCheckBox.setOnCheckedChangeListener(null);
        itemCheckBox.setChecked(false);
        swipeLayout.close();
    }
}

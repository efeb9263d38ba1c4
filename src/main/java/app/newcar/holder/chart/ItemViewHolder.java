/*
 * Holds a chart header item with an icon, title, subtitle, price, tag and divider. The constructor
 * calls initView right after super, so all six fields are bound once construction finishes.
 */
package app.newcar.holder.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.newcar.widget.chartview.ChartHeaderHolder;

public class ItemViewHolder extends ChartHeaderHolder {
    public ImageView iconImage;
    public TextView titleText;

    public TextView priceText;

    public TextView subtitleText;
    public TextView tagText;
    public View divider;

    public ItemViewHolder(View itemView) {
        super(itemView);

        initView();
    }

    @Override
    protected void initView() {
        titleText = itemView.findViewById(R.id.item_title_text);
        iconImage = itemView.findViewById(R.id.icon_image);
        subtitleText = itemView.findViewById(R.id.item_subtitle_text);
        // priceText is bound to the view whose id is value_text.
        priceText = itemView.findViewById(R.id.value_text);
        tagText = itemView.findViewById(R.id.item_tag_text);
        divider = itemView.findViewById(R.id.item_divider);
    }

}

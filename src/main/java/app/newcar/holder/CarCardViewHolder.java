/*
 * Holds a car card's views, looked up once by id in the constructor, so an adapter can bind brand
 * and series logos, title, tag, price, subtitle, detail and a divider without repeated lookups.
 */
package app.newcar.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.BaseViewHolderAdapter;

public class CarCardViewHolder extends BaseViewHolderAdapter.ViewHolder {
    public ImageView brandLogo;
    public ImageView seriesLogo;
    public TextView titleText;
    public TextView tagText;
    public TextView priceText;
    public View divider;
    public TextView subtitleText;
    public TextView detailText;

    public CarCardViewHolder(View itemView) {
        super(itemView);
        brandLogo = itemView.findViewById(R.id.brand_logo);
        // seriesLogo is bound to the view with id model_logo.
        seriesLogo = itemView.findViewById(R.id.model_logo);
        titleText = itemView.findViewById(R.id.title_text);
        priceText = itemView.findViewById(R.id.price_text);
        tagText = itemView.findViewById(R.id.tag_text);
        divider = itemView.findViewById(R.id.divider);
        subtitleText = itemView.findViewById(R.id.subtitle_text);
        detailText = itemView.findViewById(R.id.detail_text);
    }
}

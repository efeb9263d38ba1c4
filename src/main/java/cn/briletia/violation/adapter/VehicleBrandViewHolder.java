/*
 * Holder for one vehicle brand row. It inflates item_vehicle_brand, and on each bind it sets the
 * brand name, loads the logo from the brand's image URL and shows or hides a divider. All three
 * child views are looked up in createView, so bindData relies on createView having run first.
 */
package cn.briletia.violation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;

import com.kwad.sdk.R;

public class VehicleBrandViewHolder extends ItemViewHolder<VehicleBrand, Void> {
    private ImageView imageView;
    private TextView nameText;
    private View dividerView;

    public VehicleBrandViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_vehicle_brand, null);
        imageView = view.findViewById(R.id.image);
        nameText = view.findViewById(R.id.text);
        dividerView = view.findViewById(R.id.divider_view);
        return view;
    }

    @Override
    public void bindData(VehicleBrand item) {
        nameText.setText(item.getName());
        // The same placeholder drawable shows while the image loads and stays in place if loading
        // fails.
        ImageLoader.loadUrl(AppContext.getContext(), item.getImage_url())
                .placeholder(R.drawable.vehicle_brand_placeholder)
                .error(R.drawable.vehicle_brand_placeholder)
                .into(imageView);

        // The divider is hidden when isSelected() is true and shown otherwise. Its visibility is
        // set only here, so a change in selection appears only after the next bind.
        boolean isHide = isSelected();
        dividerView.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }
}

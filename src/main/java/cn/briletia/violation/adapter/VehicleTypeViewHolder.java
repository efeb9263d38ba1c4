/*
 * Holder for one vehicle type row. createView inflates item_vehicle_type and keeps its image, name
 * and divider views, and bindData fills them from a VehicleType. Since the views are looked up in
 * createView, binding before creation would hit null fields.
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
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;

import com.kwad.sdk.R;

public class VehicleTypeViewHolder extends ItemViewHolder<VehicleType, Void> {
    private ImageView imageView;
    private TextView nameText;
    private View dividerView;

    public VehicleTypeViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_vehicle_type, null);
        imageView = view.findViewById(R.id.image);
        nameText = view.findViewById(R.id.text);
        dividerView = view.findViewById(R.id.divider_view);
        return view;
    }

    @Override
    public void bindData(VehicleType item) {
        nameText.setText(item.getName());
        // The type picture loads from its URL into the ImageView, with the same placeholder shown
        // during loading and kept when the load fails.
        ImageLoader.loadUrl(AppContext.getContext(), item.getImage_url())
                .placeholder(R.drawable.vehicle_type_placeholder)
                .error(R.drawable.vehicle_type_placeholder)
                .into(imageView);

        // A selected holder hides the divider and an unselected one shows it. This is decided only
        // at bind time, so it does not follow later selection changes until the row is bound
        // again.
        boolean isHide = isSelected();
        dividerView.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }
}

/*
 * Filters vehicles by level, shown as cells with a name and an icon. The selected cell gets the
 * highlight border, text colour and its checked image, and other cells get the unchecked image.
 * The default item is a level built with a null argument.
 */
package cn.briletia.martin.activity.life.quote.vehiclefilter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleLevel;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.DropDownMenu;

public class LevelFilterFragment extends BaseVehicleFilterFragment {
    @Override
    protected FilterAdapter2 createAdapter() {
        return new LevelFilterAdapter();
    }

    @Override
    protected DropDownMenu.NamedItem createDefaultItem() {
        return new CarQuoteVehicleLevel(null);
    }

    private class LevelFilterAdapter extends FilterAdapter2<ImageViewHolder> {
        @Override
        public void bindViewHolder(ImageViewHolder holder, int position) {
            CarQuoteVehicleLevel item = (CarQuoteVehicleLevel) getItem(position);
            holder.nameView.setText(item.name());
            // containerView here is the separate container view, so the border goes around icon
            // and text together.
            GradientDrawable bg = (GradientDrawable) holder.containerView.getBackground();
            if (position == getSelectedPosition()) {
                bg.setStroke(ScreenUtils.dpToPx(AppContext.getContext(), 1), getResources().getColor(R.color.BaseOrange));
                holder.nameView.setTextColor(getResources().getColor(R.color.BaseOrangeHL));
                // Selected cells load the checked image URL, with the regular placeholder used
                // both while loading and on error.
                ImageLoader.loadUrl(getContext(), item.getChecked_image_url())
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .into(holder.iconView);
            } else {
                bg.setStroke(ScreenUtils.dpToPx(AppContext.getContext(), 1), 0xFFB5B5B5);
                holder.nameView.setTextColor(getResources().getColor(R.color.TextSecondaryColor));
                // Unselected cells use the unchecked image and the light placeholder, so each
                // rebinding after a selection change swaps the icon.
                ImageLoader.loadUrl(getContext(), item.getUnchecked_image_url())
                        .placeholder(R.drawable.image_placeholder_light)
                        .error(R.drawable.image_placeholder_light)
                        .into(holder.iconView);
            }
        }

        @Override
        public ImageViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // Uses the image item layout, which must provide the container and image views that
            // ImageViewHolder looks up.
            View itemView = View.inflate(getActivity(), R.layout.imageview_filter_item, null);
            return new ImageViewHolder(itemView);
        }
    }
}

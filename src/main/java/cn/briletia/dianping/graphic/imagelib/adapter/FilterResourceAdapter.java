/*
 * Shows a list of filter resources, each with a thumbnail and a name, and highlights one selected
 * entry. The selected index starts at 0, so the first entry is highlighted before any tap. Tapping
 * another entry moves the highlight through setSelectedPosition, which rebinds the old row and the
 * new row. The chosen resource is then reported to the listener, if one is set.
 */
package cn.briletia.dianping.graphic.imagelib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.graphic.filterlibrary.glfilter.resource.bean.ResourceData;

import app.dianping.core.media.image.util.ImageFileUtils;

import java.util.List;

public class FilterResourceAdapter extends RecyclerView.Adapter<FilterResourceAdapter.ResourceViewHolder> {
    private Context context;
    private List<ResourceData> resources;
    private OnResourceSelectedListener resourceSelectedListener;
    /**
     * Index of the highlighted row, read on every bind. Outside the constructor it only changes
     * through setSelectedPosition.
     */
    private int selectedPosition = 0;

    public FilterResourceAdapter(Context context, List<ResourceData> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setOnResourceSelectedListener(OnResourceSelectedListener listener) {
        resourceSelectedListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder resourceViewHolder, final int position) {
        ResourceData data = resources.get(position);
        if (data.thumbPath.startsWith("assets://")) {
            // Strip the "assets://" prefix to get the asset path
            Bitmap bitmap = ImageFileUtils.getAssetBitmap(context, data.thumbPath.substring(9));
            resourceViewHolder.image.setImageBitmap(bitmap);
        } else {
            // Thumbnails from any other source are cleared rather than loaded, so a recycled row
            // never keeps the image of a previous resource.
            resourceViewHolder.image.setImageDrawable(null);
        }
        resourceViewHolder.label.setText(resources.get(position).name);
        if (position == selectedPosition) {
            resourceViewHolder.background.setBackgroundResource(R.drawable.shape_select_effect_border);
        } else {
            // Resource id 0 removes the background, which clears any highlight left on a recycled
            // row.
            resourceViewHolder.background.setBackgroundResource(0);
        }
        resourceViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-tapping the highlighted row does nothing and does not notify the listener.
                // The position used is the one captured at bind time.
                if (selectedPosition == position) return;
                setSelectedPosition(position);
                if (resourceSelectedListener != null) {
                    resourceSelectedListener.onResourceSelected(resources.get(position));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base class, so every row has the default view type and shares one
        // layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cnf_image_filter_option_item, viewGroup, false);
        ResourceViewHolder rootHolder = new ResourceViewHolder(view);
        rootHolder.container = view.findViewById(R.id.option_item);
        rootHolder.background = view.findViewById(R.id.item_background);
        rootHolder.label = view.findViewById(R.id.item_text);
        rootHolder.image = view.findViewById(R.id.image);
        return rootHolder;
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout background;
        public ImageView image;
        public LinearLayout container;
        public TextView label;

        public ResourceViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Moves the highlight and rebinds both the old row and the new row; moving from 0 to 3
     * refreshes rows 0 and 3. The non-empty payload lets the default item animator update the same
     * holder in place. The payload overload of onBindViewHolder is not overridden, so each row
     * still gets a full bind.
     */
    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPos, 0);
        notifyItemChanged(selectedPosition, 0);
    }

    public interface OnResourceSelectedListener {
        void onResourceSelected(ResourceData resource);
    }
}

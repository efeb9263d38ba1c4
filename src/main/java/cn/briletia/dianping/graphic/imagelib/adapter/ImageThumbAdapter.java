/*
 * Shows a strip of image thumbnails in which the selected entry is drawn larger, and puts a badge
 * on items reported as edited. Tapping an unselected thumbnail moves the selection and rebinds the
 * old row and the new row so that their sizes swap. The listener is told after that. Tapping the
 * selected thumbnail does nothing.
 */
package cn.briletia.dianping.graphic.imagelib.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.martin.util.ImageLoader;

import java.util.List;

public class ImageThumbAdapter extends RecyclerView.Adapter<ImageThumbAdapter.ThumbnailViewHolder> {
    private Context context;
    private List<ImageItem> images;
    /**
     * Index of the enlarged thumbnail; the first item starts out selected.
     */
    private int selectedPosition = 0;
    private OnThumbSelectedListener listener;

    public ImageThumbAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, final int position) {
        final ImageItem item = images.get(position);
        Uri uri = item.getUri();
        // The selected thumbnail is drawn larger than the others
        if (selectedPosition == position) {
            ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            params.height = ScreenUtils.dpToPx(context, 90.0F);
            params.width = ScreenUtils.dpToPx(context, 90.0F);
        } else {
            // Both branches set the size on every bind because holders are recycled, so a holder
            // last used for the selected item shrinks back to 80dp.
            ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            params.height = ScreenUtils.dpToPx(context, 80.0F);
            params.width = ScreenUtils.dpToPx(context, 80.0F);
        }
        // When the item holds a bitmap in memory it is shown in place of the URI.
        if (item.getBitmap() == null) {
            ImageLoader.loadUri(context, uri).into(holder.thumbnail);
        } else {
            ImageLoader.loadBitmap(context, item.getBitmap()).into(holder.thumbnail);
        }
        // The badge is hidden with GONE, so it takes no space when the item is not edited.
        holder.setBadgeVisible(item.isEdited());
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If item 0 is selected and item 2 is tapped, rows 0 and 2 are rebound: row 0
                // shrinks to 80dp and row 2 grows to 90dp, and then the listener receives position
                // 2. The position used is the one captured at bind time.
                if (position != selectedPosition) {
                    int oldPos = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(oldPos);
                    notifyItemChanged(selectedPosition);
                    if (listener != null) {
                        listener.onItemClicked(position, item);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cnf_image_thumbnail_layout, viewGroup, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return images == null ? 0 : images.size();
    }

    public void setOnItemClickListener(OnThumbSelectedListener listener) {
        this.listener = listener;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView badge;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.crop_thumbnail);
            badge = itemView.findViewById(R.id.iv_badge);
        }

        public void setBadgeVisible(boolean isDoodle) {
            badge.setVisibility(isDoodle ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnThumbSelectedListener {
        void onItemClicked(int position, ImageItem item);
    }
}

/*
 * Shows a grid of images followed by one trailing add cell, and reloads the grid whenever a
 * FilterModel event is posted on EventBus. Image cells load the item's in-memory bitmap, or else
 * its URI, with a rounded centre-crop, and they report clicks to the listener. The last cell only
 * triggers onAddImage. The EventBus subscription is taken at construction and then kept in step
 * with the RecyclerView: it is dropped on window detach or adapter detach and taken again on
 * re-attach.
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

import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.dianping.graphic.imagelib.model.data.FilterModel;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageGridViewHolder> {
    private Context context;
    private List<ImageItem> images = new ArrayList<>();
    private ImageGridListener listener;

    public ImageAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
        // Registration happens on construction; it is dropped when the RecyclerView leaves the
        // window or the adapter is detached, and restored when either comes back.
        EventBus.getDefault().register(this);
    }

    /**
     * Follows the RecyclerView's window attachment. The isRegistered checks are needed because
     * EventBus throws when the same subscriber is registered twice.
     */
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (!EventBus.getDefault().isRegistered(ImageAdapter.this)) {
                EventBus.getDefault().register(ImageAdapter.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (EventBus.getDefault().isRegistered(ImageAdapter.this)) {
                EventBus.getDefault().unregister(ImageAdapter.this);
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is added so that a later window detach can unregister the adapter.
        // Registration is repeated here because an earlier detach may have removed it.
        recyclerView.addOnAttachStateChangeListener(attachListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removing the listener stops a RecyclerView that no longer uses this adapter from
        // registering it again on its next window attach.
        recyclerView.removeOnAttachStateChangeListener(attachListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void bindImage(@NonNull ImageGridViewHolder holder, final int position) {
        final ImageItem item = images.get(position);
        Uri uri = item.getUri();
        // The in-memory bitmap takes priority, and the URI is only loaded when there is no bitmap.
        if (item.getBitmap() == null) {
            ImageLoader.loadUri(context, uri).transform(new RoundedCenterCrop(5.0F)).into(holder.thumbnail);
        } else {
            ImageLoader.loadBitmap(context, item.getBitmap()).transform(new RoundedCenterCrop(5.0F)).into(holder.thumbnail);
        }
        // The handler captures the bind-time position. setImages rebinds every cell through
        // notifyDataSetChanged, so the handlers are replaced after each list change.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClicked(position, item);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ImageGridViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            bindImage(holder, position);
        } else {
            // The add cell gets no image load here; only its click handler is set.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddImage();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ImageGridViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cnf_image_grid_layout, viewGroup, false);
        return new ImageGridViewHolder(view);
    }

    public void setImages(List<ImageItem> images) {
        // Clears and refills the list that was passed to the constructor, so the caller's list
        // object is changed in place rather than replaced.
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    // One extra slot at the end for the "add image" item
    @Override
    public int getItemCount() {
        return images.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 images the item count is 4: positions 0 to 2 return 1 (an image) and position 3
        // returns 0 (the add cell). With no images, position 0 is the add cell.
        return position == getItemCount() - 1 ? 0 : 1;
    }

    public void setListener(ImageGridListener listener) {
        this.listener = listener;
    }

    public interface ImageGridListener {
        void onAddImage();

        void onImageClicked(int position, ImageItem item);
    }

    public class ImageGridViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        public ImageGridViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.crop_thumbnail);
        }
    }


    @Subscribe
    public void onImageCacheChanged(FilterModel event) {
        // The contents of the event are not used; the full list is read again from
        // ImageCacheManager.
        setImages(ImageCacheManager.getInstance().getImages());
    }
}

/*
 * Binds a cursor of media rows to a grid of MediaItemLayout cells and tracks which items the user
 * has picked. The number of picks is capped by a limit that is reduced by the images already in
 * ImageCacheManager. Each bind turns a row into a MediaItem and swaps in an earlier instance with
 * the same id, so selection state carries across rebinds. A cell is marked selectable only while
 * the pick count is below the limit. Selections come back through onItemSelected, which updates
 * the ordered pick list, tells the listener and rebinds everything. changeCursor must succeed
 * before any bind, because it creates both collections and resets them on each cursor change.
 */
package cn.briletia.dianping.graphic.imagelib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.dianping.graphic.imagelib.model.AlbumItem;
import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager;
import cn.briletia.dianping.graphic.imagelib.model.MediaItem;
import cn.briletia.dianping.graphic.imagelib.widget.MediaItemLayout;

import media.graphic.lib.modules.image.scan.config.ThumbnailConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaSelectionAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> implements MediaItemLayout.OnItemSelectListener {
    private RecyclerView recyclerView;
    /**
     * Picked items in the order they were picked. An item's index in this list is the number each
     * cell shows.
     */
    private List<MediaItem> selectedItemList;
    /**
     * Every MediaItem bound since the last cursor change, picked and unpicked alike. It is
     * searched by id to reuse an existing instance.
     */
    private Set<MediaItem> selectedItems;
    private SelectionListener selectionListener;
    private final Drawable placeholder;
    private ThumbnailConfig thumbnailConfig;
    /**
     * Cell edge in pixels. It stays 0 until first computed and is then cached.
     */
    private int itemSize;
    private int maxSelectable, selectionLimit;


    class MediaItemViewHolder extends RecyclerView.ViewHolder {
        private MediaItemLayout itemLayout;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (MediaItemLayout) itemView;
        }
    }

    public MediaSelectionAdapter(Context context, RecyclerView recyclerView, int maxSelectable) {
        super(null);
        this.maxSelectable = maxSelectable;
        // Images already cached count against the limit
        selectionLimit = maxSelectable - ImageCacheManager.getInstance().getImages().size();
        placeholder = context.getResources().getDrawable(R.drawable.cnf_image_placeholder);
        thumbnailConfig = ThumbnailConfig.getInstance();
        this.recyclerView = recyclerView;
    }

    private int computeItemSize(Context context) {
        // Computed once, on the first bind, from the grid's span count. For example, a 1080px
        // screen, 4 spans and a 6px margin give (1080 - 6*3) / 4 = 265. The compound multiply by
        // thumbnailScale then truncates the result back to an int. The layout manager must be a
        // GridLayoutManager, or the cast fails.
        if (itemSize == 0) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            int span = manager.getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int margin = ScreenUtils.dpToPx(context, 2.0F);
            int availableWidth = screenWidth - margin * (span - 1);
            itemSize = availableWidth / span;
            itemSize *= thumbnailConfig.thumbnailScale;
        }
        return itemSize;
    }

    @Override
    public void onItemSelected(ImageView thumbnail, MediaItem item, RecyclerView.ViewHolder holder) {
        if (item.isSelected()) {
            if (selectionListener != null) {
                selectedItemList.add(item);
                selectionListener.onSelectionChanged(null, item, holder.getAdapterPosition());
            }
        } else {
            if (selectionListener != null) {
                selectedItemList.remove(item);
                selectionListener.onSelectionChanged(null, item, holder.getAdapterPosition());
            }
        }
        // Rebinds every cell so that all selectable flags and pick indices match the new pick
        // count.
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (holder instanceof MediaItemViewHolder) {
            MediaItemViewHolder viewHolder = (MediaItemViewHolder) holder;
            MediaItem item = MediaItem.fromCursor(cursor);
            // Reuse the known instance for this id so selection state is kept
            boolean exists = false;
            // Linear scan over every bound item, matching on id rather than on object identity.
            for (MediaItem i : selectedItems) {
                if (i.id == item.id) {
                    exists = true;
                    item = i;
                    break;
                }
            }
            if (!exists) {
                selectedItems.add(item);
            }
            int size = computeItemSize(viewHolder.itemLayout.getContext());
            viewHolder.itemLayout.setItemBindInfo(new MediaItemLayout.ItemBindInfo(
                    size, placeholder, holder));
            viewHolder.itemLayout.setMediaItem(item);
            viewHolder.itemLayout.setSelectListener(this);
            boolean selectable = true;
            // Once the picks reach the limit, every cell, picked or not, is bound with selectable
            // set to false. A limit of 0 or less gives false from the first bind.
            if (selectedItemList.size() >= selectionLimit) {
                selectable = false;
            }
            viewHolder.itemLayout.setSelectable(selectable);
            // indexOf gives the item's order among the picks, or -1 when it is not picked.
            viewHolder.itemLayout.setSelectedIndex(selectedItemList.indexOf(item));
        }
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        // Every row uses the single media cell type, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public boolean changeCursor(Cursor cursor) {
        // The collections are created or cleared only when the base class accepts the new cursor,
        // and picks made under the previous cursor are dropped.
        if (super.changeCursor(cursor)) {
            if (selectedItems == null) {
                selectedItems = new HashSet<>();
            } else {
                selectedItems.clear();
            }
            if (selectedItemList == null) {
                selectedItemList = new ArrayList<>();
            } else {
                selectedItemList.clear();
            }
            return true;
        } else {
            return false;
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cnf_media_item_layout, parent, false);
        return new MediaItemViewHolder(view);

    }

    public interface SelectionListener {
        void onSelectionChanged(AlbumItem album, MediaItem item, int position);
    }
}

/*
 * Renders one grid cell of a media picker: a thumbnail, a selection checkbox and a mask that
 * covers the cell when it cannot be selected. The caller must call setItemBindInfo before
 * setMediaItem, because the thumbnail load reads the bind position and placeholder. Clicks on the
 * thumbnail or checkbox toggle the item's selected flag and report to the listener with the bound
 * view holder.
 */
package cn.briletia.dianping.graphic.imagelib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.dianping.graphic.imagelib.model.MediaItem;

import media.graphic.lib.modules.image.scan.config.ThumbnailConfig;

public class MediaItemLayout extends SquareFrameLayout implements View.OnClickListener {
    private ImageView thumbnail;
    private View selectMask;
    private CheckBox checkBox;
    private ItemBindInfo bindInfo;
    private MediaItem mediaItem;
    private OnItemSelectListener selectListener;

    public MediaItemLayout(Context context) {
        super(context);
        initView(context);
    }

    public MediaItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the cell into this layout and routes clicks from all three children to onClick.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_media_selectable, this, true);
        thumbnail = findViewById(R.id.iv_media_bg);
        checkBox = findViewById(R.id.cb_media_select);
        selectMask = findViewById(R.id.view_mask_selected);
        thumbnail.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        selectMask.setOnClickListener(this);
    }

    /**
     * Picks the video or image thumbnail loader from the item type and passes the bind position
     * and placeholder.
     */
    private void loadThumbnail() {
        if (mediaItem.isVideo()) {
            ThumbnailConfig.getInstance().imageEngine.loadVideoThumbnail(getContext(), bindInfo.position, bindInfo.placeholder, thumbnail, mediaItem.getPath());
        } else {
            ThumbnailConfig.getInstance().imageEngine.loadImageThumbnail(getContext(), bindInfo.position, bindInfo.placeholder, thumbnail, mediaItem.getPath());
        }
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_media_select:
            case R.id.iv_media_bg:
                // A CheckBox toggles itself on click, so without a listener it is set back to the
                // item's state and nothing changes.
                if (selectListener == null) {
                    checkBox.setChecked(mediaItem.isSelected());
                    return;
                }
                // Clicks on the mask match no case and do nothing.
                boolean selected = !mediaItem.isSelected();
                mediaItem.setSelected(selected);
                checkBox.setChecked(selected);
                selectListener.onItemSelected(thumbnail, mediaItem, bindInfo.holder);
                break;
        }
    }

    public void setItemBindInfo(ItemBindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        checkBox.setChecked(mediaItem.isSelected());
        loadThumbnail();
    }

    public void setSelectable(boolean selectable) {
        if (selectable) {
            selectMask.setVisibility(View.GONE);
        } else {
            selectMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a 1-based selection number and hides the mask; a negative index clears the text but
     * leaves the mask as it is.
     */
    public void setSelectedIndex(int idx) {
        if (idx >= 0) {
            checkBox.setText(idx + 1 + "");
            selectMask.setVisibility(View.GONE);
        } else {
            checkBox.setText("");
        }
    }

    /**
     * Per-bind data: position and placeholder go to the thumbnail loader, and the holder is handed
     * back to the select listener.
     */
    public static class ItemBindInfo {
        int position;
        Drawable placeholder;
        RecyclerView.ViewHolder holder;

        public ItemBindInfo(int position, Drawable placeholder, RecyclerView.ViewHolder holder) {
            this.position = position;
            this.placeholder = placeholder;
            this.holder = holder;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(ImageView imageView, MediaItem item, RecyclerView.ViewHolder holder);
    }
}

package media.graphic.lib.modules.image.scan.config;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import media.graphic.lib.modules.image.scan.engine.ImageEngine;

/**
 * Stand-in for the picker library's shared settings (the vendor camera/picker library is served by
 * no registry): how the album grid shows thumbnails and where the picked images go.
 */
public final class ThumbnailConfig {
    private static final ThumbnailConfig INSTANCE = new ThumbnailConfig();

    public ImageEngine imageEngine;
    public OnSelectionCallback selectionCallback;
    public Set<?> mimeTypes = Collections.emptySet();
    public boolean captureEnabled = false;
    public boolean showImage = true;
    public boolean showVideo = false;
    public boolean singleSelect = false;
    public int spanCount = 4;
    /** Thumbnails are decoded at this share of the cell size. */
    public float thumbnailScale = 0.5F;

    private ThumbnailConfig() {
    }

    public static ThumbnailConfig getInstance() {
        return INSTANCE;
    }

    public interface OnSelectionCallback {
        void onSelected(ArrayList<Uri> uris, ArrayList<String> paths, boolean isOriginal);
    }
}

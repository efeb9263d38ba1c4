package vendor.media.capture.core.picker.gallery.engine;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Set;

import media.graphic.lib.modules.image.scan.config.ThumbnailConfig;
import media.graphic.lib.modules.image.scan.engine.ImageEngine;
import vendor.media.capture.core.picker.gallery.listener.OnMediaSelectedListener;

/**
 * Stand-in for the picker library's set-up (the vendor camera/picker library is served by no
 * registry): each call writes the shared ThumbnailConfig that the album screen reads; the listener
 * receives what the album screen confirms.
 */
public final class MediaPicker {
    private final Activity activity;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker from(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker mimeTypes(Set<?> mimeTypes) {
        ThumbnailConfig.getInstance().mimeTypes = mimeTypes;
        return this;
    }

    public MediaPicker imageLoader(ImageEngine imageEngine) {
        ThumbnailConfig.getInstance().imageEngine = imageEngine;
        return this;
    }

    public MediaPicker spanCount(int spanCount) {
        ThumbnailConfig.getInstance().spanCount = spanCount;
        return this;
    }

    public MediaPicker showCapture(boolean show) {
        ThumbnailConfig.getInstance().captureEnabled = show;
        return this;
    }

    public MediaPicker showImage(boolean show) {
        ThumbnailConfig.getInstance().showImage = show;
        return this;
    }

    public MediaPicker showVideo(boolean show) {
        ThumbnailConfig.getInstance().showVideo = show;
        return this;
    }

    public MediaPicker singleSelect(boolean single) {
        ThumbnailConfig.getInstance().singleSelect = single;
        return this;
    }

    /**
     * The confirmed images reach the listener; the picker lists no videos, so that list is empty.
     */
    public MediaPicker setOnMediaSelectedListener(final OnMediaSelectedListener listener) {
        ThumbnailConfig.getInstance().selectionCallback = listener == null ? null : new ThumbnailConfig.OnSelectionCallback() {
            @Override
            public void onSelected(ArrayList<Uri> uris, ArrayList<String> paths, boolean isOriginal) {
                listener.onMediaSelected(uris, new ArrayList<String>(), isOriginal);
            }
        };
        return this;
    }
}

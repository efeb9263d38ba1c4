package media.graphic.lib.modules.camera.listener;

import android.net.Uri;

/**
 * Stand-in for the camera library's listener of saved pictures (see
 * media.graphic.lib.modules.camera.engine.render.PreviewRenderer).
 */
public interface OnPreviewCaptureListener {
    void onPictureCaptured(Uri fileUri);
}

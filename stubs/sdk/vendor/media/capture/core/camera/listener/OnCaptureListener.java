package vendor.media.capture.core.camera.listener;

import android.net.Uri;

import cn.briletia.dianping.graphic.cameralibrary.engine.model.GalleryType;

/**
 * Stand-in for the capture library's listener (see CameraLauncher): the saved picture or video.
 */
public interface OnCaptureListener {
    void onCapture(Uri uri, GalleryType galleryType);
}

package vendor.media.capture.core.camera.engine;

import android.app.Activity;
import android.net.Uri;

import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.GalleryType;

import media.graphic.lib.modules.camera.engine.camera.CameraParam;
import vendor.media.capture.core.camera.listener.OnCaptureListener;

/**
 * Stand-in for the capture library's camera set-up (the vendor camera/picker library is served by
 * no registry): each call writes the shared CameraParam that the camera screen reads; the capture
 * listener receives the pictures the camera screen saves.
 */
public final class CameraLauncher {
    private final Activity activity;

    private CameraLauncher(Activity activity) {
        this.activity = activity;
    }

    public static CameraLauncher from(Activity activity) {
        return new CameraLauncher(activity);
    }

    public CameraLauncher setAspectRatio(AspectRatio aspectRatio) {
        CameraParam.getInstance().setAspectRatio(aspectRatio);
        return this;
    }

    public CameraLauncher showFacePoints(boolean show) {
        CameraParam.getInstance().showFacePoints = show;
        return this;
    }

    public CameraLauncher showFps(boolean show) {
        CameraParam.getInstance().showFps = show;
        return this;
    }

    public CameraLauncher useBackCamera(boolean back) {
        CameraParam.getInstance().backCamera = back;
        return this;
    }

    public CameraLauncher setOnCaptureListener(final OnCaptureListener listener) {
        CameraParam.getInstance().captureCallback = listener == null ? null : new CameraParam.OnMediaCaptureCallback() {
            @Override
            public void onMediaCaptured(Uri uri, GalleryType type) {
                listener.onCapture(uri, type);
            }
        };
        return this;
    }
}

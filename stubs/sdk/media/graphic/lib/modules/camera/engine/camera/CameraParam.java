package media.graphic.lib.modules.camera.engine.camera;

import android.net.Uri;

import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.GalleryType;
import cn.briletia.graphic.effects.core.camera.param.ZoomParam;

/**
 * Stand-in for the camera library's shared camera settings (the vendor camera/picker library is
 * served by no registry; see PreviewRenderer): the screens and the renderer read and write them.
 */
public final class CameraParam {
    private static final CameraParam INSTANCE = new CameraParam();

    /** Height to width of the preview. */
    public float currentRatio = AspectRatio.RATIO_4_3.getHeightToWidth();
    public AspectRatio aspectRatio = AspectRatio.RATIO_4_3;
    public boolean backCamera = true;
    public boolean supportFlash = false;
    public boolean showFps = false;
    public boolean showFacePoints = false;
    public boolean touchTakePicture = false;
    public boolean delayedCapture = false;
    public boolean audioPermitted = false;
    public boolean brightnessBoost = false;
    /** Screen brightness 0..255, -1 for the system's. */
    public int brightness = -1;
    public GalleryType galleryType = GalleryType.PICTURE;
    public final ZoomParam zoomParam = new ZoomParam();
    public OnMediaCaptureCallback captureCallback;

    private CameraParam() {
    }

    public static CameraParam getInstance() {
        return INSTANCE;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.currentRatio = aspectRatio.getHeightToWidth();
    }

    public interface OnMediaCaptureCallback {
        void onMediaCaptured(Uri uri, GalleryType type);
    }
}

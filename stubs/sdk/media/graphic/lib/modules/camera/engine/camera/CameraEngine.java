package media.graphic.lib.modules.camera.engine.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the camera library's camera engine (the vendor camera/picker library is served by
 * no registry; see PreviewRenderer): opens the front or back camera through android.hardware.Camera
 * and sets its focus, flash and zoom.
 */
public final class CameraEngine {
    private static final CameraEngine INSTANCE = new CameraEngine();

    private Camera camera;
    private int cameraId = -1;
    private float zoomLevel = -1F;

    private CameraEngine() {
    }

    public static CameraEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the back or the front camera; with none of that side, the first camera. Returns null
     * when the device has no camera or it can't be opened.
     */
    public synchronized Camera openCamera(boolean back) {
        releaseCamera();
        int wanted = back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int count = Camera.getNumberOfCameras();
        if (count == 0) return null;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
            return null;
        }
        cameraId = id;
        zoomLevel = -1F;
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        CameraParam.getInstance().supportFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        return camera;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized Camera.CameraInfo getCameraInfo() {
        if (cameraId < 0) return null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cameraId = -1;
    }

    /**
     * The area around a point of the preview, in the camera's -1000..1000 coordinates.
     */
    public static Rect getFocusArea(int x, int y, int width, int height, int focusSize) {
        int centerX = width == 0 ? 0 : x * 2000 / width - 1000;
        int centerY = height == 0 ? 0 : y * 2000 / height - 1000;
        int left = clamp(centerX - focusSize / 2);
        int top = clamp(centerY - focusSize / 2);
        return new Rect(left, top, clamp(left + focusSize), clamp(top + focusSize));
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    public synchronized void setFocusArea(Rect area) {
        if (camera == null || area == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        try {
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.autoFocus(null);
        } catch (RuntimeException ignored) {
            // the camera refused the area; focusing stays as it was
        }
    }

    public synchronized void setFlashLight(boolean on) {
        if (camera == null || !CameraParam.getInstance().supportFlash) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Zoom from 0 to 1 of the camera's largest zoom; the camera is touched only when it changes.
     */
    public synchronized void setZoom(float level) {
        if (camera == null || level == zoomLevel) return;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) return;
        zoomLevel = level;
        parameters.setZoom(Math.round(Math.max(0F, Math.min(1F, level)) * parameters.getMaxZoom()));
        camera.setParameters(parameters);
    }
}

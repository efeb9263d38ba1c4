package cn.briletia.martin.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;

import cn.briletia.common.util.ScreenUtils;

/**
 * Camera set-up shared by the scanner and the camera view: opening the back camera, the preview
 * size, focus, scene mode and zoom, and the frame the scanner draws and decodes in.
 */
public class CameraUtils {

    /**
     * Opens the first back-facing camera, or camera 0 when there is none; null when it can't be
     * opened (no camera, or another app holds it).
     */
    public static Camera openDefaultCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        int index = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                index = i;
                break;
            }
        }
        try {
            return Camera.open(index);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Picks the focus mode: with autoFocus, continuous picture focus unless disableContinuous (or
     * safeMode), then auto; without it, or when none is supported, macro or extended depth of field.
     */
    public static void applyFocusMode(Camera.Parameters parameters, boolean autoFocus, boolean disableContinuous, boolean safeMode) {
        List<String> modes = parameters.getSupportedFocusModes();
        String mode = null;
        if (autoFocus) {
            if (safeMode || disableContinuous) {
                mode = firstSupported(modes, Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                mode = firstSupported(modes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        if (!safeMode && mode == null) {
            mode = firstSupported(modes, Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (mode != null && !mode.equals(parameters.getFocusMode())) {
            parameters.setFocusMode(mode);
        }
    }

    public static void setBarcodeSceneMode(Camera.Parameters parameters) {
        if (Camera.Parameters.SCENE_MODE_BARCODE.equals(parameters.getSceneMode())) {
            return;
        }
        String mode = firstSupported(parameters.getSupportedSceneModes(), Camera.Parameters.SCENE_MODE_BARCODE);
        if (mode != null) {
            parameters.setSceneMode(mode);
        }
    }

    /**
     * Sets the largest zoom step whose ratio does not pass the one asked (2.5 = 2.5x); no change
     * when the camera can't zoom.
     */
    public static void setZoomRatio(Camera.Parameters parameters, double ratio) {
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return;
        }
        int target = (int) (ratio * 100.0);
        int index = 0;
        for (int i = 0; i < ratios.size() && i <= parameters.getMaxZoom(); i++) {
            if (ratios.get(i) <= target) {
                index = i;
            }
        }
        parameters.setZoom(index);
    }

    /**
     * The supported preview size closest in aspect ratio to the screen (given landscape, width
     * first), the larger one on a tie; an exact match wins. The current preview size when the
     * camera lists none.
     */
    public static Point getBestPreviewSize(Camera.Parameters parameters, Point screenSize) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return size == null ? new Point(screenSize) : new Point(size.width, size.height);
        }
        double screenRatio = (double) screenSize.x / screenSize.y;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width == screenSize.x && size.height == screenSize.y) {
                return new Point(size.width, size.height);
            }
            double diff = Math.abs((double) size.width / size.height - screenRatio);
            if (best == null || diff < bestDiff - 0.001
                    || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }

    /**
     * The square the scanner frames: 5/8 of the screen's width, centred across, its top a quarter
     * down the screen.
     */
    public static Rect getFramingRect(Context context) {
        Point screen = ScreenUtils.getScreenSize(context);
        int side = Math.min(screen.x, screen.y) * 5 / 8;
        int left = (screen.x - side) / 2;
        int top = screen.y / 4;
        return new Rect(left, top, left + side, top + side);
    }

    private static String firstSupported(List<String> supported, String... wanted) {
        if (supported == null) {
            return null;
        }
        for (String mode : wanted) {
            if (supported.contains(mode)) {
                return mode;
            }
        }
        return null;
    }
}

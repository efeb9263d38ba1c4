/*
 * Shows a live camera preview inside this FrameLayout. open() opens the default camera through
 * CameraUtils, sets its display orientation and adds a fresh SurfaceView whose holder calls back
 * into this view. The preview itself starts only in surfaceChanged, which attaches the surface,
 * applies a preview size matched to the view and starts focusing. release() detaches the callback,
 * stops and releases the camera and clears the field, and open() calls it first when a camera is
 * already held. onAutoFocus reposts autoFocus after autoFocusDelay, but only while
 * autoFocusEnabled is true.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import cn.briletia.martin.util.CameraUtils;

/**
 * Camera Preview component.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    private SurfaceView surfaceView;
    /**
     * Null whenever no camera is held; the callbacks and helpers below check it before use.
     */
    private Camera camera;

    /**
     * Gates the repeating focus loop in onAutoFocus; autoFocusDelay is the wait in milliseconds
     * passed to postDelayed.
     */
    private boolean autoFocusEnabled = false;
    private long autoFocusDelay;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after the surface is created and again on each size or format change, so one
        // restart path serves both cases.
        if(camera == null || holder.getSurface() == null)
            return;

        try {
            // Stopping first lets the display and parameters be changed; startPreview then runs
            // with the new size.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            applyPreviewSize();
            camera.startPreview();
            autoFocus();
        }catch (IOException ex) {
            // Do nothing.
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private boolean hasCameraFeature() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private boolean isScreenPortrait() {
        return getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    private void applyPreviewSize() {
        if(camera == null)
            return;

        Camera.Size previewSize = getOptimalPreviewSize();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(previewSize.width, previewSize.height);
        CameraUtils.applyFocusMode(params, true, true, false);
        camera.setParameters(params);
    }

    private Camera.Size getOptimalPreviewSize() {
       if(camera == null)
            return null;

        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

        int width = getWidth();
        int height = getHeight();

        // Preview sizes are given in the camera's landscape orientation, so in portrait the view's
        // sides are swapped before comparing.
        if (isScreenPortrait()) {
            int temp = width;
            width = height;
            height = temp;
        }

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // First pass: among sizes whose aspect ratio is within 0.1 of the view's, take the height
        // nearest the view's. For a portrait 1080x1920 view (swapped to 1920x1080, ratio 1.78),
        // 640x480 (1.33) is skipped and 1920x1080 beats 1280x720 with a height difference of 0.
        // Before layout both sides are 0, so targetRatio is NaN and no ratio test is true; no size
        // is skipped, and the smallest height wins.
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
               continue;
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // Second pass, used when no size matched the ratio: the nearest height alone decides.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }


    private PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    private int getScreenOrientation() {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation;

        // Equal sides report SQUARE, which isScreenPortrait treats like landscape.
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void open() {
        if(camera != null)
            release();

        try {
            if(!hasCameraFeature())
                return;

            if(camera == null)
                camera = CameraUtils.openDefaultCamera();

            // 90 degrees turns the landscape preview upright on a portrait screen.
            camera.setDisplayOrientation(isScreenPortrait() ? 90 : 0);
            surfaceView = new SurfaceView(getContext());
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Drops the SurfaceView from any earlier open() so the new one is the only child.
            removeAllViews();
            addView(surfaceView);

        } catch (Exception ex) {
            // Any failure, including one from openDefaultCamera, leaves camera null.
            release();
        }
    }

    public void release() {
        if(camera == null)
            return;

        // detach the preview and release the camera
        try{
            // Exceptions are swallowed so that camera is still cleared below.
            camera.setPreviewCallback(null);
            surfaceView.getHolder().removeCallback(this);
            camera.stopPreview();
            camera.release();
        }catch(Exception ex) {}
        camera = null;
    }

    public void autoFocus() {
        if(camera != null) {
            try{
                // This view is the callback, so onAutoFocus continues the loop; any exception from
                // the camera is ignored.
                camera.autoFocus(this);
            } catch (Exception ex) {}
        }
    }

    public void cancelAutoFocus() {
        if(camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            autoFocus();
        }
    };

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The focus result is not used; each completion schedules the next attempt.
        if(!autoFocusEnabled)
            return;

        postDelayed(autoFocusRunnable, autoFocusDelay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight still hold the size from the last layout, so that is the size
        // applyPreviewSize matches.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            applyPreviewSize();
        } catch (RuntimeException ex) {
            // The preview is running; surfaceChanged applies the size when it restarts the preview.
        }
    }
}

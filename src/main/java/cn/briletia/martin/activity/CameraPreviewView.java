package cn.briletia.martin.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.briletia.common.util.Logger;

import java.io.IOException;

/**
 * Shows the preview of the camera it is handed, turned to the activity's screen rotation; the
 * preview runs while both the camera and the surface are there.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private final Activity activity;
    private Camera camera;
    private boolean surfaceReady;

    public CameraPreviewView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    /**
     * A null camera stops the preview of the previous one, which the caller then releases.
     */
    public void setCamera(Camera camera) {
        if (this.camera != null) {
            this.camera.stopPreview();
        }
        this.camera = camera;
        startPreview();
    }

    /**
     * Width over height of the camera's preview, e.g. 1.333 for 640x480; the view's own ratio
     * without a camera.
     */
    public float getAspectRatio() {
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null && size.height > 0) {
                return 1.0F * size.width / size.height;
            }
        }
        return getHeight() > 0 ? 1.0F * getWidth() / getHeight() : 1.0F;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.errorWithThrowable("CameraPreviewView", "preview failed", e);
        }
    }

    // the back camera's image is turned 90 degrees from the natural portrait screen
    private int getDisplayOrientation() {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        return (90 - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}

package cn.briletia.violation.ocr.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机预览：initCamera 之后在画面准备好时打开相机并预览，getCameraControl 控制闪光灯
 * （0 关闭，1 常亮），takePicture 拍照。画面销毁时释放相机。
 */
public class Camera2View extends FrameLayout implements SurfaceHolder.Callback {

    public static final int FLASH_MODE_OFF = 0;
    public static final int FLASH_MODE_TORCH = 1;

    private final SurfaceView surfaceView;
    private final CameraControl cameraControl = new CameraControl();
    private Camera camera;
    private int cameraId = -1;
    private int orientation;
    private boolean surfaceReady;

    public Camera2View(Context context) {
        this(context, null);
    }

    public Camera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * @param cameraId 相机编号，-1 为默认的后置相机
     */
    public void initCamera(int cameraId, Context context) {
        this.cameraId = cameraId;
        if (surfaceReady) {
            openCamera();
        }
    }

    /**
     * @param orientation 0 竖屏，其余为横屏
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (camera != null) {
            camera.setDisplayOrientation(orientation == 0 ? 90 : 0);
        }
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    /**
     * 拍一张照片写入 file 并回调这张照片，之后继续预览；相机没打开或写入失败时回调 null
     */
    public void takePicture(final File file, final OnTakePictureCallback callback) {
        if (camera == null) {
            callback.onPictureTaken(null);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                Bitmap bitmap = null;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException | RuntimeException ignored) {
                }
                c.startPreview();
                callback.onPictureTaken(bitmap);
            }
        });
    }

    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(orientation == 0 ? 90 : 0);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            cameraControl.applyFlashMode();
        } catch (RuntimeException | IOException e) {
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    public class CameraControl {
        private int flashMode = FLASH_MODE_OFF;

        public int getFlashMode() {
            return flashMode;
        }

        public void setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            applyFlashMode();
        }

        private void applyFlashMode() {
            if (camera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(flashMode == FLASH_MODE_TORCH
                        ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } catch (RuntimeException ignored) {
                // 没有闪光灯的设备
            }
        }
    }
}

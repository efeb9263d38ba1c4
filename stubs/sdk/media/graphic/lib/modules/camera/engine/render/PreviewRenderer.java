package media.graphic.lib.modules.camera.engine.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import cn.briletia.dianping.graphic.cameralibrary.widget.CainSurfaceView;
import cn.briletia.graphic.effects.core.filter.model.FilterData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import media.graphic.lib.modules.camera.engine.camera.CameraEngine;
import media.graphic.lib.modules.camera.engine.camera.CameraParam;
import media.graphic.lib.modules.camera.engine.listener.OnCaptureListener;
import media.graphic.lib.modules.camera.engine.listener.OnFpsListener;
import media.graphic.lib.modules.camera.engine.listener.OnPreviewCallback;

/**
 * Stand-in for the camera library's preview renderer (the vendor camera/picker library that the
 * photo screens use is served by no registry). It hands the drawing on to GPUImage 2.1.0: camera
 * frames go to GPUImage, which draws them with the chosen filter on the CainSurfaceView; a picture
 * is the last frame with the filter applied.
 */
public final class PreviewRenderer {
    private static final PreviewRenderer INSTANCE = new PreviewRenderer();

    private Context context;
    private GPUImage gpuImage;
    private CainSurfaceView surfaceView;
    private SurfaceTexture dummyTexture;
    private OnPreviewCallback previewCallback;
    private OnCaptureListener captureListener;
    private OnFpsListener fpsListener;
    private GPUImageFilter filter = new GPUImageFilter();
    private String vertexShader = GPUImageFilter.NO_FILTER_VERTEX_SHADER;
    private String fragmentShader = GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    private byte[] lastFrame;
    private int previewWidth;
    private int previewHeight;
    private int frameCount;
    private long fpsStart;

    private PreviewRenderer() {
    }

    public static PreviewRenderer getInstance() {
        return INSTANCE;
    }

    public PreviewRenderer setPreviewCallback(OnPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        return this;
    }

    public PreviewRenderer setCaptureListener(OnCaptureListener captureListener) {
        this.captureListener = captureListener;
        return this;
    }

    public PreviewRenderer setFpsListener(OnFpsListener fpsListener) {
        this.fpsListener = fpsListener;
        return this;
    }

    public void initRenderer(Context context) {
        this.context = context.getApplicationContext();
        gpuImage = new GPUImage(this.context);
        gpuImage.setFilter(filter);
    }

    /**
     * The preview starts when the surface is created and stops when it goes away.
     */
    public void setSurfaceView(CainSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        gpuImage.setGLSurfaceView(surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopPreview();
            }
        });
    }

    private void startPreview() {
        CameraParam param = CameraParam.getInstance();
        Camera camera = CameraEngine.getInstance().openCamera(param.backCamera);
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(), param.currentRatio);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        Camera.CameraInfo info = CameraEngine.getInstance().getCameraInfo();
        boolean front = info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        gpuImage.setRotation(toRotation(info == null ? 90 : info.orientation), front, false);

        try {
            // The camera needs a target to run its preview; the frames themselves come through
            // the preview callback.
            dummyTexture = new SurfaceTexture(10);
            camera.setPreviewTexture(dummyTexture);
        } catch (IOException e) {
            CameraEngine.getInstance().releaseCamera();
            return;
        }
        frameCount = 0;
        fpsStart = SystemClock.elapsedRealtime();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                lastFrame = data;
                gpuImage.updatePreviewFrame(data, previewWidth, previewHeight);
                countFrame();
                if (previewCallback != null) {
                    previewCallback.onPreviewFrame(data);
                }
            }
        });
        camera.startPreview();
    }

    private void stopPreview() {
        CameraEngine.getInstance().releaseCamera();
        if (dummyTexture != null) {
            dummyTexture.release();
            dummyTexture = null;
        }
        if (previewCallback != null) {
            previewCallback.onPreviewStopped();
        }
    }

    private void countFrame() {
        frameCount++;
        long elapsed = SystemClock.elapsedRealtime() - fpsStart;
        if (elapsed >= 1000) {
            if (fpsListener != null) {
                fpsListener.onFpsUpdate(frameCount * 1000F / elapsed);
            }
            frameCount = 0;
            fpsStart = SystemClock.elapsedRealtime();
        }
    }

    /** The supported size whose ratio is closest to the wanted height-to-width, largest first. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, float heightToWidth) {
        if (sizes == null || sizes.isEmpty()) return null;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Camera sizes are landscape: width is the long side.
            float ratio = (float) size.width / size.height;
            float diff = Math.abs(ratio - Math.max(heightToWidth, 1F / heightToWidth));
            if (diff < bestDiff || (diff == bestDiff && best != null && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static Rotation toRotation(int degrees) {
        switch (degrees) {
            case 90:
                return Rotation.ROTATION_90;
            case 180:
                return Rotation.ROTATION_180;
            case 270:
                return Rotation.ROTATION_270;
            default:
                return Rotation.NORMAL;
        }
    }

    /**
     * Called for each frame: applies a changed zoom and draws the next frame.
     */
    public void requestRender() {
        CameraEngine.getInstance().setZoom(CameraParam.getInstance().zoomParam.level);
        if (gpuImage != null) {
            gpuImage.requestRender();
        }
    }

    public void restartPreview() {
        if (surfaceView == null) return;
        stopPreview();
        startPreview();
    }

    /**
     * GPUImage fits the frame to the view itself; this only draws again at the new size.
     */
    public void changePreviewSize(int width, int height) {
        if (gpuImage != null) {
            gpuImage.requestRender();
        }
    }

    public void switchCamera() {
        CameraParam param = CameraParam.getInstance();
        param.backCamera = !param.backCamera;
        restartPreview();
    }

    /**
     * A filter with the resource's shaders; without a vertex shader the plain one is used.
     */
    public void changeFilter(FilterData data) {
        if (data == null || gpuImage == null) return;
        vertexShader = data.vertexShader != null ? data.vertexShader : GPUImageFilter.NO_FILTER_VERTEX_SHADER;
        fragmentShader = data.fragmentShader;
        filter = new GPUImageFilter(vertexShader, fragmentShader);
        gpuImage.setFilter(filter);
    }

    /**
     * The last preview frame, turned upright, with the current filter, handed to the capture
     * listener as RGBA pixels. Nothing happens before the first frame.
     */
    public void takePicture() {
        byte[] frame = lastFrame;
        if (frame == null || captureListener == null) return;
        YuvImage yuv = new YuvImage(frame, ImageFormat.NV21, previewWidth, previewHeight, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 95, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return;
        Camera.CameraInfo info = CameraEngine.getInstance().getCameraInfo();
        Matrix matrix = new Matrix();
        matrix.postRotate(info == null ? 90 : info.orientation);
        if (info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // A filter belongs to one drawing context, so the picture gets its own copy.
        GPUImage offscreen = new GPUImage(context);
        offscreen.setFilter(new GPUImageFilter(vertexShader, fragmentShader));
        Bitmap filtered = offscreen.getBitmapWithFilterApplied(upright);
        ByteBuffer buffer = ByteBuffer.allocate(filtered.getByteCount());
        filtered.copyPixelsToBuffer(buffer);
        buffer.rewind();
        captureListener.onCapture(buffer, filtered.getWidth(), filtered.getHeight());
    }

    public void destroyRenderer() {
        stopPreview();
        if (gpuImage != null) {
            gpuImage.deleteImage();
        }
        surfaceView = null;
        previewCallback = null;
        captureListener = null;
        fpsListener = null;
        lastFrame = null;
    }
}

/*
 * Scans QR codes with the legacy Camera API and checks a valid payment code against a fuel
 * station. onResume asks the handler to open the camera; openCamera configures it and adds a
 * SurfaceView, whose callbacks attach the preview, start it, trigger autofocus and ask for a
 * single frame. Each frame goes to a DecodeTask on a single-thread executor, which runs ZXing and
 * posts a success or failure message to the handler. The camera, previewSize and decodeFuture are
 * shared state between these paths. handleResult validates a decoded string by prefix and runs
 * CheckOilStationTask, with dialogs for errors.
 */
package cn.briletia.martin.activity.oil.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.task.CheckOilStationTask;
import cn.briletia.martin.util.CameraUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.WeixinConfig;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.ScannerView;
import cn.briletia.martin.widget.dialog.MessageDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class OilScannerActivity extends BaseActivity
        implements Camera.AutoFocusCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * The what codes posted to the ScannerHandler, which is created in the constructor so it
     * exists before any lifecycle callback.
     */
    private static final int MSG_AUTO_FOCUS = 1;
    private static final int MSG_DECODE_SUCCESS = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_OPEN_CAMERA = 4;
    private static final int MSG_CLOSE_CAMERA = 5;

    private View translucentBg;

    Handler handler;
    private SurfaceView surfaceView;
    private ScannerView scannerView;
    private FrameLayout cameraContainer;
    private View permissionHint;
    private SoundPool soundPool;
    private int scanSoundId;

    private Camera camera;
    private ExecutorService executor;
    private Future<?> decodeFuture;
    private DecodeTask decodeTask;
    Context context;

    private Point previewSize;


    public OilScannerActivity() {
        handler = new ScannerHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single thread means at most one decode runs at a time.
        executor = Executors.newSingleThreadExecutor();
        // Up to 2 simultaneous streams. The scan sound is loaded once here and replayed for each
        // decoded result.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        scanSoundId = soundPool.load(this, R.raw.scanner, 1);
    }

    @Override
    protected void initViews() {
        context = this;
        cameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        scannerView.setFrameRect(CameraUtils.getFrameRect(this));
        findViewById(R.id.help).setOnClickListener(this);
        permissionHint = findViewById(R.id.tv_permission_hint);
        translucentBg = findViewById(R.id.view_bg_translucent);
        translucentBg.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An open request is only queued when no camera is held.
        if (camera == null) {
            handler.sendEmptyMessage(MSG_OPEN_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Autofocus is cancelled at once, while closing the camera is queued through the handler
        // 10 ms later.
        cancelAutoFocus();
        handler.sendEmptyMessageDelayed(MSG_CLOSE_CAMERA, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close request is sent first and MSG_CLOSE_CAMERA is not among the messages removed
        // below, so it stays queued. shutdownNow interrupts a decode that is still running.
        handler.sendEmptyMessage(MSG_CLOSE_CAMERA);
        executor.shutdownNow();
        handler.removeMessages(MSG_AUTO_FOCUS);
        handler.removeMessages(MSG_DECODE_SUCCESS);
        handler.removeMessages(MSG_DECODE_FAILED);
        handler.removeMessages(MSG_OPEN_CAMERA);
        scannerView.release();
        soundPool.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the camera here if openCamera has not already done so.
            if (camera == null) {
                camera = CameraUtils.open();
            }
            // If opening failed, camera stays null and no preview is attached. Exceptions are
            // swallowed, so the screen simply shows no preview.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception ioe) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // With no surface behind the holder, starting the preview would fail, so the method
            // returns.
            if (holder.getSurface() == null) {
                return;
            }
            try {
                // Order matters: the preview must run before autofocus and before asking for a
                // frame.
                camera.startPreview();
                autoFocus();
                requestOneShotPreview();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ignore
    }

    final void releaseCamera() {
        if (camera != null) {
            try {
                if (surfaceView != null) {
                    // The surface callback is detached first, so surface events no longer reach a
                    // camera being released.
                    surfaceView.getHolder().removeCallback(this);
                }
                // The preview callback is cleared before stopPreview and release, so no frame is
                // delivered during teardown.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                // ignore;
            }
            // Set to null even if release threw, so a later openCamera or onResume will open a
            // fresh camera.
            camera = null;
        }
    }

    /**
     * A one-shot callback delivers at most the next preview frame to onPreviewFrame; every further
     * frame needs another request.
     */
    final void requestOneShotPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.help:
                EventTracker.onEvent(context, "SCAN_PAGE_HELP");
                RedirectUtils.redirect(context, "http://link.example/CU", "扫码支付", 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    final void openCamera() {
        if (camera != null) {
            releaseCamera();
        }

        try {
            // Returning inside the try exits openCamera entirely, so without a camera feature no
            // SurfaceView is created.
            if (!hasCamera()) {
                return;
            }

            if (camera == null) {
                camera = CameraUtils.open();
                // initialize preview size.
                previewSize = ScreenUtils.getScreenSize(this);
                // The screen size is swapped to match the rotated preview; for example 1080×1920
                // becomes 1920×1080. configureCamera then replaces it with the best supported
                // size.
                previewSize.set(previewSize.y, previewSize.x);
            }
            configureCamera(camera);
            camera.setDisplayOrientation(90);
        } catch (Exception ioe) {
            // Any failure while opening or configuring shows the permission hint, but the
            // SurfaceView below is still added.
            permissionHint.setVisibility(View.VISIBLE);
        }

        try {
            surfaceView = new SurfaceView(this);
            surfaceView.getHolder().addCallback(this);
            // Push buffers were needed for camera preview before Android 3.0; later versions
            // ignore this setting.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Old surface views are removed so that repeated opens do not stack previews.
            cameraContainer.removeAllViews();
            cameraContainer.addView(surfaceView);
        } catch (Exception e) {
            releaseCamera();
        }
    }

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Point screenResolution = ScreenUtils.getScreenSize(this);
        // swap the screen size for the rotated preview
        screenResolution.set(screenResolution.y, screenResolution.x);
        previewSize = CameraUtils.findBestPreviewSize(parameters, screenResolution);

        Camera.Parameters currentParameters = camera.getParameters();
        // The current parameters are flattened to a string before the full settings are tried, so
        // they can be restored if the camera rejects them.
        String parametersFlattened = currentParameters == null ? null : currentParameters.flatten(); // Save these, temporarily
        try {
            applyParameters(camera, false);
        } catch (RuntimeException re) {
            // On rejection, the saved parameters are restored and the settings are applied again
            // in safe mode. A second failure is ignored, leaving the restored parameters.
            if (parametersFlattened != null) {
                parameters = camera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    camera.setParameters(parameters);
                    applyParameters(camera, true);
                } catch (RuntimeException re2) {
                }
            }
        }
    }

    /**
     * Applies focus, default settings, zoom 2.5 and the chosen preview size in one setParameters
     * call. A null parameters object leaves the camera untouched.
     */
    private void applyParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        CameraUtils.setFocus(parameters, true, true, safeMode);
        CameraUtils.applyDefaultSettings(parameters);
        CameraUtils.setZoom(parameters, 2.5);
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(parameters);

        // The preview size is read back because the driver may apply a different one. previewSize
        // is updated so DecodeTask reads frames with their real width and height.
        Camera.Parameters afterParameters = camera.getParameters();
        Camera.Size afterSize = afterParameters.getPreviewSize();
        if (afterSize != null && (previewSize.x != afterSize.width || previewSize.y != afterSize.height)) {
            previewSize.x = afterSize.width;
            previewSize.y = afterSize.height;
        }
    }

    final void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(this);
            } catch (Exception re) {
                // If autofocus throws, another attempt is requested through the handler 2 seconds
                // later.
                handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 2000);
            }
        }
    }

    private void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode is still running are dropped; a new decode starts only
        // when no future exists or the last one is done.
        if (decodeFuture == null || decodeFuture.isDone()) {
            if (previewSize == null) {
                // A null previewSize means the camera was never configured, so it is reopened
                // instead of decoding a frame of unknown size.
                openCamera();
            } else {
                if (decodeTask == null) {
                    decodeTask = new DecodeTask();
                } else {
                    // The single DecodeTask is reused. Cancelling here only affects a future that
                    // has already completed, because of the check above.
                    cancelDecode();
                }
                decodeTask.data = data;
                permissionHint.setVisibility(View.GONE);
                if (previewSize == null) {
                    configureCamera(this.camera);
                    this.camera.setDisplayOrientation(90);
                }
                // Width and height must match the frame data, which is why applyParameters keeps
                // previewSize in line with the driver.
                decodeTask.height = previewSize.y;
                decodeTask.width = previewSize.x;
                decodeFuture = executor.submit(decodeTask);
            }
        }
    }

    private void cancelDecode() {
        if (decodeFuture != null && !decodeFuture.isCancelled()) {
            try {
                decodeFuture.cancel(true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Each finished focus attempt, whether or not it succeeded, schedules another
        // MSG_AUTO_FOCUS 2 seconds later.
        Message message = handler.obtainMessage();
        message.what = MSG_AUTO_FOCUS;
        handler.sendMessageDelayed(message, 2000);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scanner;
    }

    private boolean isValidCode(String code) {
        // Only strings starting with the payment URL prefix from WeixinConfig are accepted; null
        // is rejected.
        return code != null && code.startsWith(WeixinConfig.getPayUrlPrefix());
    }

    private void handleResult(String code) {
        // The sound plays before validation, so invalid codes also get the scan sound before the
        // error dialog.
        soundPool.play(scanSoundId, 1, 1, 0, 0, 1);

        if (!isValidCode(code)) {
            showError("请扫描易行支付二维码");
            return;
        }
        // The task shows its own progress, and its listeners hold this activity to handle a
        // matched or failed station check.
        CheckOilStationTask task = new CheckOilStationTask(this, code);
        task.setShowProgress(true);
        task.setOnSuccessListener(new CheckStationSuccessListener(this, task));
        task.setOnFailListener(new CheckStationFailListener(this));
        task.execute();
    }

    final void showError(String message) {
        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
        builder.setMessage(message).setPositiveButton("好的", new ErrorDialogClickListener(this));
        builder.show();
    }

    /**
     * One instance is reused; onPreviewFrame sets its fields just before each submit, and only
     * when no decode is running.
     */
    private class DecodeTask implements Runnable {
        public int width, height;
        public byte[] data;

        @Override
        public void run() {
            // Covers the whole frame from (0,0) to width×height, and the reverse-horizontal flag
            // is set to true.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, true);
            MultiFormatReader reader = new MultiFormatReader();
            BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.i(source));
            Result rawResult = null;
            try {
                // A frame with no readable code throws ReaderException, which leaves rawResult
                // null and leads to a failure message.
                rawResult = reader.a(binaryBitmap);
            } catch (ReaderException ignored) {
            } finally {
                // The reader is reset in finally, whether or not decoding succeeded.
                reader.reset();
            }

            // Once onDestroy has shut the executor down, the result is dropped and no message is
            // posted to the handler.
            if (executor.isShutdown()) {
                return;
            }
            if (rawResult != null) {
                String result = rawResult.a();
                Message message = handler.obtainMessage();
                message.obj = result;
                message.what = MSG_DECODE_SUCCESS;
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage();
                message.what = MSG_DECODE_FAILED;
                handler.sendMessage(message);
            }
        }
    }

}

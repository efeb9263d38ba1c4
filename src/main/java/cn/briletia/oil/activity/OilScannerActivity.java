/*
 * Runs a camera QR scanner: once the permission flow succeeds, startCamera opens and configures
 * the camera and adds a SurfaceView whose callbacks start the preview. Frames are requested one at
 * a time, and onPreviewFrame hands each to a DecodeRunnable on a single-thread executor. The
 * runnable posts success (what 2) or failure (what 3) back to the main-thread handler, and a
 * failure or a finished lookup asks for the next frame, so scanning runs as a loop. A decoded text
 * containing the expected host goes to QrLocationTask, whose location is then opened; the camera
 * is released through what 5 on pause and on destroy.
 */
package cn.briletia.oil.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.CameraUtils;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.ScannerView;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.task.QrLocationTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import permissions.dispatcher.PermissionRequest;

public final class OilScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback {
  @Nullable private SurfaceView surfaceView;
  private Camera camera;
  private boolean permissionBlocked = false;

  private SoundPool soundPool;
  private int soundId;

  private ScannerView scannerView;

  private ExecutorService executor;
  private Future<?> decodeFuture;
  private DecodeRunnable decodeRunnable;

  private Context context;
  private FrameLayout previewContainer;

  /**
   * Message codes: 1 refocus, 2 decode succeeded with the text in obj, 3 decode failed so request
   * the next frame, 4 request permissions unless a dialog already blocks it, 5 release the camera.
   * Routing through this main-thread handler keeps camera and view calls off the decode thread.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          requestAutoFocus();
          break;
        case 2:
          Logger.debugWithTag("OilScannerActivity", "decode success");
          String result = (String) msg.obj;
          handleScanResult(result);
          break;
        case 3:
          Logger.debugWithTag("OilScannerActivity", "decode fail");
          requestOneShotPreview();
          break;
        case 4:
          Logger.debug("on mesg permission");
          if (!permissionBlocked) {
            ScannerPermissionHelper.requestCameraAndStorage(OilScannerActivity.this);
          }
          break;
        case 5:
          releaseCamera();
          break;
      }
      msg.arg1 = 0;
    }
  };

  /**
   * A one-shot callback delivers a single frame to onPreviewFrame and then unregisters, so no
   * further frame arrives until this is called again; this keeps at most one frame being decoded.
   */
  private void requestOneShotPreview() {
    if (camera != null) {
      camera.setOneShotPreviewCallback(this);
    }
  }


  /**
   * After setting focus, barcode scene, 2.5x zoom and the chosen size, the size the driver
   * actually accepted is read back into previewSize, because DecodeRunnable uses previewSize as
   * the frame width and height and must match the buffer the camera delivers. hasParameters is
   * passed straight to applyFocusMode: false on the first attempt, true on the retry after
   * restoring parameters.
   */
  private void configureCamera(Camera mCamera, boolean hasParameters) {
    Camera.Parameters parameters = mCamera.getParameters();
    if (parameters == null) {
      return;
    }

    CameraUtils.applyFocusMode(parameters, true, true, hasParameters);

    CameraUtils.setBarcodeSceneMode(parameters);

    CameraUtils.setZoomRatio(parameters, 2.5);

    parameters.setPreviewSize(previewSize.x, previewSize.y);

    mCamera.setParameters(parameters);

    Camera.Size aCamera = mCamera.getParameters().getPreviewSize();
    if (aCamera != null) {
      if ((previewSize.x != aCamera.width || previewSize.y != aCamera.height)) {
        previewSize.x = aCamera.width;
        previewSize.y = aCamera.height;
      }
    }
  }

  private View permissionView;
  private View actionView;

  /**
   * While the dialog is open no frame is requested, so scanning pauses; pressing the button
   * schedules what 3 one second later to resume it.
   */
  private void showErrorDialog(String message) {
    AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
    builder.setMessage(message).setPositiveButton("好的", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        handler.sendEmptyMessageDelayed(3, 1000);
      }
    });
    builder.show();
  }

  /**
   * autoFocus can throw if the camera is not previewing; retrying in two seconds keeps the focus
   * loop alive instead of ending it.
   */
  private void requestAutoFocus() {
    if (camera != null) {
      try {
        camera.autoFocus(this);
      } catch (Exception e) {
        handler.sendEmptyMessageDelayed(1, 2000);
      }
    }
  }

  private void cancelFocus() {
    if (camera != null) {
      camera.cancelAutoFocus();
    }
  }

  /**
   * cancel(true) may interrupt the decode thread; any exception from cancelling is ignored.
   */
  private void cancelDecode() {
    if (decodeFuture != null && !decodeFuture.isCancelled()) {
      try {
        decodeFuture.cancel(true);
      } catch (Exception e) {
      }
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ScannerPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
  }

  private boolean hasCamera() {
    return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  private Point previewSize;

  /**
   * The screen size is swapped because the preview is shown rotated by 90 degrees: a 1080x1920
   * portrait screen becomes a 1920x1080 target for picking the preview size. The flattened
   * original parameters let a failed configureCamera be undone and retried once with hasParameters
   * true; a second failure is ignored, leaving the restored parameters in place.
   */
  private void setupPreviewSize(Camera aCamera) {
    Camera.Parameters parameters = aCamera.getParameters();
    Point screenSize = ScreenUtils.getScreenSize(this);
    screenSize.set(screenSize.y, screenSize.x);
    previewSize = CameraUtils.getBestPreviewSize(parameters, screenSize);

    // Keep the original parameters so they can be restored if configuring fails
    Camera.Parameters parameters1 = aCamera.getParameters();
    String originalCameraParameters = parameters1 == null ? null : parameters1.flatten();
    try {
      configureCamera(aCamera, false);
    } catch (RuntimeException re) {
      if (originalCameraParameters != null) {
        parameters = aCamera.getParameters();
        parameters.unflatten(originalCameraParameters);
        try {
          aCamera.setParameters(parameters);
          configureCamera(aCamera, true);
        } catch (RuntimeException re2) {
        }
      }
    }
  }

  /**
   * Any null text, or text without the expected host substring, is treated as invalid and gets the
   * error dialog.
   */
  private boolean isValidQrCode(String result) {
    return result != null && result.contains("scanpay.example");
  }

  /**
   * The beep plays for every decoded code, valid or not. An invalid code returns early and relies
   * on the dialog to resume scanning; a valid one starts the lookup, and the finish listener
   * schedules the next frame a second later whatever the outcome.
   */
  private void handleScanResult(String content) {
    soundPool.play(soundId, 1, 1, 0, 0, 1);
    if (!isValidQrCode(content)) {
      showErrorDialog("请扫描畅行支付二维码");
      return;
    }
    final QrLocationTask task = new QrLocationTask(this, content);
    task.setShowProgress(true);
    task.setTaskListener(new BaseTask.TaskListener() {
      @Override public void onSuccess(BaseTask baseTask, Object result) {
        LogManager.getInstance(AppContext.getContext()).logEvent("1524");
        RedirectUtils.openUrl(context, task.getLocation2());
      }

      @Override public void onFailure(BaseTask baseTask, Object result) {
        if (NetUtil.isNetworkAvailable(AppContext.getContext())) {
          showErrorDialog("信息有误，请重新扫码");
        } else {
          ToastUtils.makeText(OilScannerActivity.this, "抱歉，网络不在线了，请重新扫码哦").show();
        }
      }
    });
    task.addTaskListener(new BaseTask.TaskListener() {
      @Override public void onFinished(BaseTask baseTask, Object result) {
        // handler is set to null in onDestroy, so a lookup finishing after the activity is gone
        // must not post to it.
        if (handler != null) {
          handler.sendEmptyMessageDelayed(3, 1000);
        }
      }
    });
    task.execute();
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_oil_scanner;
  }

  @Override protected void initViews() {
    // Cached so the anonymous task listeners can pass it to RedirectUtils.
    context = this;
    previewContainer = findViewById(R.id.container);
    scannerView = findViewById(R.id.scanner);
    scannerView.setFrameRect(CameraUtils.getFramingRect(this));
    findViewById(R.id.help).setOnClickListener(this);
    permissionView = findViewById(R.id.layout_permission);
    actionView = findViewById(R.id.action_title);
    actionView.setOnClickListener(this);
  }

  @Override protected Class getBackPage() {
    return MainActivity.class;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Back from the app settings page: ask for the permissions again
    if (requestCode == 2) {
      ScannerPermissionHelper.requestCameraAndStorage(this);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * The focus result is ignored; another focus is queued two seconds later, giving continuous
   * refocusing while the camera is open.
   */
  @Override public void onAutoFocus(boolean success, Camera camera) {
    Message message = handler.obtainMessage();
    message.what = 1;
    handler.sendMessageDelayed(message, 2000);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_back) {
      onBackPressed();
    } else if (id == R.id.help) {
      AnalyticsHelper.addEvent(context, "SCAN_PAGE_HELP");
      RedirectUtils.openUrl(context, "http://u.scanpay.example/CU", "扫码支付", 1);
    } else {
      super.onClick(v);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A single-thread executor runs decodes one after another, never in parallel.
    executor = Executors.newSingleThreadExecutor();
    soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    soundId = soundPool.load(this, R.raw.qrcode, 1);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Message 5 is queued and not removed below, so the camera release still runs after the field
    // is cleared: the queued message keeps its own reference to the handler.
    handler.sendEmptyMessage(5);
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.removeMessages(3);
    handler.removeMessages(4);
    executor.shutdownNow();
    scannerView.releaseBitmap();
    soundPool.release();
    handler = null;
  }

  void onNeverAskAgain() {
    // Setting permissionBlocked stops onResume's what 4 from asking again while this dialog is up.
    // The positive button opens settings with request code 2, which re-requests on return;
    // cancelling shows the permission placeholder.
    permissionBlocked = true;
    PermissionDialog.showPermissionDialog(this, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        FileUtils.openAppSettingsForResult(OilScannerActivity.this, 2);
      }
    }, new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialogInterface) {
        permissionView.setVisibility(View.VISIBLE);
      }
    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Override protected void onPause() {
    super.onPause();
    cancelFocus();
    // The camera is released via the handler; onResume then finds camera null and posts what 4 to
    // go through the permission flow again.
    handler.sendEmptyMessageDelayed(5, 10);
  }

  void onPermissionDenied() {
    // Clearing the flag lets the next onResume request the permissions again.
    permissionBlocked = false;
    permissionView.setVisibility(View.VISIBLE);
  }

  @Override public void onPreviewFrame(byte[] data, Camera camera) {

    // A frame arriving while a decode is still running is dropped; that decode will post what 2 or
    // 3, which leads to the next frame being requested. The one runnable is reused, with its data,
    // width and height overwritten for each frame.
    if (decodeFuture != null && !decodeFuture.isDone()) {
      return;
    } else if (previewSize == null) {
      ScannerPermissionHelper.requestCameraAndStorage(this);
      return;
    } else if (decodeRunnable == null) {
      decodeRunnable = new DecodeRunnable();
    } else {
      cancelDecode();
    }
    decodeRunnable.data = data;
    permissionView.setVisibility(View.GONE);
    if (previewSize == null) {
      setupPreviewSize(this.camera);
      this.camera.setDisplayOrientation(90);
    }

    // previewSize holds the driver-confirmed size from configureCamera, so these match the layout
    // of data.
    decodeRunnable.height = previewSize.y;
    decodeRunnable.width = previewSize.x;

    decodeFuture = executor.submit(decodeRunnable);
  }

  @Override protected void onResume() {
    super.onResume();
    if (camera == null) {
      // No open camera means the permission flow must run; what 4 skips it while a permission
      // dialog has set permissionBlocked.
      handler.sendEmptyMessage(4);
    }
  }

  void onShowRationale(final PermissionRequest request) {
    // Blocks repeat requests from onResume while the rationale dialog is shown; proceeding
    // continues the system request, cancelling aborts it and shows the placeholder.
    permissionBlocked = true;

    PermissionDialog.showPermissionDialog(this, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        request.proceed();
      }
    }, new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialogInterface) {
        request.cancel();
        permissionView.setVisibility(View.VISIBLE);
      }
    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Once the surface is ready this starts the preview, the autofocus loop and the first one-shot
   * frame, which begins the decode loop.
   */
  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (camera != null && holder.getSurface() != null) {
      try {
        camera.startPreview();
        requestAutoFocus();
        requestOneShotPreview();
      } catch (Exception e) {
        // If anything went wrong we have no options, so just ignore it:
      }
    }
  }

  /**
   * Opens the camera only if startCamera did not already, then binds the preview to the surface;
   * errors are ignored and the preview simply does not start.
   */
  @Override public void surfaceCreated(SurfaceHolder holder) {
    try {
      if (camera == null) {
        camera = CameraUtils.openDefaultCamera();
      }
      if (camera == null) {
        return;
      }

      camera.setPreviewDisplay(holder);
    } catch (Exception ioe) {
      // If anything went wrong we have no options, so just ignore it:
    }
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {

  }

  /**
   * Order matters: clear the block flag, release any open camera, hide the placeholder, open a new
   * camera, seed previewSize with the swapped screen size, configure and rotate, then add a fresh
   * SurfaceView whose callbacks start the preview. If building the view fails, the camera is
   * released.
   */
  protected void startCamera() {
    permissionBlocked = false;
    if (camera != null) {
      releaseCamera();
    }
    permissionView.setVisibility(View.GONE);

    if (!hasCamera()) {
      return;
    }

    if (camera == null) {
      camera = CameraUtils.openDefaultCamera();
      previewSize = ScreenUtils.getScreenSize(this);
      previewSize.set(previewSize.y, previewSize.x);
    }
    if (camera == null) {
      return;
    }
    setupPreviewSize(camera);
    camera.setDisplayOrientation(90);

    boolean success = true;
    try {
      surfaceView = new SurfaceView(this);
      surfaceView.getHolder().addCallback(this);
      surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      previewContainer.removeAllViews();
      previewContainer.addView(surfaceView);
    } catch (Exception ioe) {
      success = false;
    }

    if (!success) {
      releaseCamera();
    }
  }


  /**
   * Surface callbacks are detached first so surfaceChanged cannot restart a released camera.
   * camera is set to null even if release threw, so the null checks elsewhere treat it as closed.
   */
  private void releaseCamera() {
    if (camera == null) {
      return;
    }

    try {
      if (surfaceView != null) {
        surfaceView.getHolder().removeCallback(this);
      }
      camera.setPreviewCallback((Camera.PreviewCallback) null);
      camera.stopPreview();
      camera.release();
    } catch (Exception e) {
    }

    camera = null;
  }

  /**
   * Runs on the executor thread with fields set by onPreviewFrame on the main thread. The
   * luminance source covers the whole frame (offset 0,0, full width and height) and mirrors it
   * horizontally; a ReaderException leaves result null, which posts what 3. reset in finally
   * clears the reader's state whether or not decoding succeeded.
   */
  private class DecodeRunnable implements Runnable {
    public int width;
    public int height;
    public byte[] data;

    @Override public void run() {
      PlanarYUVLuminanceSource source =
          new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, true);
      MultiFormatReader reader = new MultiFormatReader();
      BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
      Result result = null;
      try {
        result = reader.decodeWithState(bitmap);
      } catch (ReaderException re) {
      } finally {
        reader.reset();
      }
      if (result != null) {
        Message msg = handler.obtainMessage();
        msg.obj = result.getText();
        msg.what = 2;
        handler.sendMessage(msg);
      } else {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);
      }
    }
  }

}

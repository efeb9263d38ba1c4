/*
 * Runs a barcode-scanning screen that also locates the user and offers nearby fuel stations to pay
 * at. onCreate starts a location request, and searchNearbyStations sends the position to
 * NearbyOilStationTask; updateNearbyStations filters the results, and showFoundStation and
 * showStationList lay out the panel. The camera path runs openCamera, which builds a SurfaceView,
 * then surfaceCreated attaches the preview, and surfaceChanged starts the preview, autofocus and
 * the first one-shot frame. onPreviewFrame hands each frame to FrameDecodeTask on a single-thread
 * executor, and onCodeScanned either rejects the code or sends it to ScanCodeTask. The handler,
 * listExpanded and previewSize are shared by both paths, and an open station list pauses decoding.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationClient;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.location.LocationRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.martin.animation.PayAnimator;
import cn.briletia.martin.model.json.oil.OilStation;
import cn.briletia.martin.task.ScanCodeTask;
import cn.briletia.martin.task.oil.NearbyOilStationTask;
import cn.briletia.martin.util.CameraUtils;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ScanUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.MaxHeightListView;
import cn.briletia.martin.widget.ScannerView;
import cn.briletia.martin.widget.WaveImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Camera focus, preview frames and surface lifecycle callbacks all arrive in this one object, so
 * they share the camera field directly.
 */
public final class ScannerActivity extends BaseActivity2 implements Camera.AutoFocusCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Read in onCreate with a default of true, so the help video opens on the first launch only.
     */
    private static final String firstScannerKey = PrefKeys.buildKey("key_first_scanner");
    static final String firstLocateKey = PrefKeys.buildKey("key_first_locate_oil_station");
    private ExecutorService executor;
    /**
     * Holds the most recently submitted decode, so cancelDecode can interrupt it before the next
     * frame is submitted.
     */
    private Future<?> decodeFuture;
    private SoundPool soundPool;
    private int beepSoundId;
    private LocationClient locationService;
    private PayAnimator payAnimator;
    Context context;
    Location location;
    NearbyOilStationTask oilSearchTask;
    private TextView titleText;
    View listPanel;
    View hintPanel;
    WaveImageView waveView;
    TextView statusText;
    MaxHeightListView stationList;
    ImageView actionButton;
    ImageView infoIcon;
    AsyncImageView stationIcon;
    TextView stationNameText;
    private TextView hintText;
    View dimOverlay;
    Handler handler;
    private ScannerView scannerView;
    private View cameraErrorView;
    private FrameLayout previewContainer;
    private Camera camera;
    private SurfaceView previewSurface;
    /**
     * Starts as the screen resolution in openCamera, is replaced by the best supported preview
     * size, then is overwritten with the size the camera actually accepted. The decoder's width
     * and height come from it.
     */
    private Point previewSize;
    private FrameDecodeTask frameDecoder;
    private View multiStationPanel;
    private View listContainer;
    private View dropdownMask;
    private LocationListener locationListener;
    private View bottomDivider;
    /**
     * True while the station dropdown is open. onPreviewFrame drops frames during that time.
     */
    private boolean listExpanded = false;
    private OilStationAdapter stationAdapter;
    /**
     * Number of stations within 60 of the user. A value above 1 switches showStationList to the
     * multi-station layout with no preselection.
     */
    private int closeStationCount = 0;
    /**
     * Filled only by updateNearbyStations. Element 0 is the station shown by showFoundStation and
     * the one selected by default.
     */
    final List<OilStation> nearbyStations = new ArrayList<>();
    View changeHintView;

    /**
     * These helpers take this activity so their callbacks can reach its package-private fields and
     * methods.
     */
    public ScannerActivity() {
        stationAdapter = new OilStationAdapter(this);
        handler = new ScannerMessageHandler(this);
        locationListener = new ScannerLocationListener(this);
    }

    private void cancelFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    private void cancelDecode() {
        // cancel(true) interrupts a running decode. Any exception from the cancel is ignored,
        // because a new frame is submitted right after.
        if (decodeFuture != null && !decodeFuture.isCancelled()) {
            try {
                decodeFuture.cancel(true);
            } catch (Exception exception) {
            }
        }
    }

    private void showScanHintDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage("请扫描乐行支付二维码")
                .setPositiveButton("知道了", new DialogOkListener(this));
        builder.show();
    }

    private void startLocating() {
        statusText.setText("正在定位油站");
        waveView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        waveView.startWave();
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setMode(2);
        // The location request gives up after 20000 ms.
        locationRequest.setTimeout(20000L);
        locationRequest.setInterval(0L);
        locationService.requestLocation(locationRequest, locationListener);
    }

    final void searchNearbyStations() {
        waveView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setClickable(false);
        waveView.startWave();
        statusText.setText("正在定位油站");
        // With a usable fix, the station query runs directly. Otherwise a new location request is
        // made first.
        if (location != null && location.isValid()) {
            // Cancels a query still running, so a slower earlier response cannot replace the list
            // this one produces.
            TaskUtils.cancelTask(oilSearchTask);
            oilSearchTask = new NearbyOilStationTask(context, -1, location.getLatitude(),
                    location.getLongitude(), 0, 10, "distance", null, "weiche");
            // The task shows no toast or progress dialog because the wave animation and the status
            // text already report progress.
            oilSearchTask.setShowErrorToast(false);
            oilSearchTask.setShowProgress(false);
            oilSearchTask.setCallback(new OilSearchCallback(this));
            oilSearchTask.execute();
        } else {
            startLocating();
        }
    }

    final void resetLocateButton() {
        waveView.setVisibility(View.INVISIBLE);
        actionButton.setImageResource(2130837918);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setClickable(true);
    }

    /**
     * Needs nearbyStations to be non-empty, since get(0) throws on an empty list.
     */
    final void showFoundStation() {
        waveView.stopWave();
        stationAdapter.notifyDataSetChanged();
        OilStation station = nearbyStations.get(0);
        stationIcon.setImageUrl(station.getIcon_url());
        stationNameText.setText(station.getName());
        actionButton.setImageResource(2130837887);
        statusText.setVisibility(View.INVISIBLE);
        playPayAnimation();
    }

    private void playPayAnimation() {
        payAnimator.play(waveView, actionButton, new PayAnimationCallback(this));
    }

    /**
     * There are three layouts. If more than one station is within 60, nothing is preselected and
     * the left-aligned multi-station hint appears. Otherwise, with several stations within 500,
     * the centred hint invites a change. A single station hides the change hint. For example,
     * distances of 40, 120 and 300 give closeStationCount 1 and size 3, so the second branch runs.
     */
    final void showStationList() {
        if (!nearbyStations.isEmpty()) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    2130968607);
            animation.setAnimationListener(new SlideInListener(this));
            animation.setDuration(300);
            if (closeStationCount > 1) {
                // Several stations are close by, so none is preselected
                stationAdapter.selectedIndex = -1;
                multiStationPanel.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                hintText.setText("附近有多家油站，点击选择");
                ((LinearLayout.LayoutParams) hintText.getLayoutParams()).gravity = 19;
                hintText.setVisibility(View.VISIBLE);
            } else if (nearbyStations.size() > 1) {
                hintPanel.setVisibility(View.VISIBLE);
                hintText.setText("不在这个油站？点击修改");
                changeHintView.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) hintText.getLayoutParams()).gravity = 17;
                hintText.setVisibility(View.VISIBLE);
            } else {
                changeHintView.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                hintPanel.setVisibility(View.VISIBLE);
            }
            listContainer.setAnimation(animation);
            animation.start();
        }
    }

    final void showNoStationHint() {
        statusText.setText("附近500米内暂无合作油站，点击重试");
        resetLocateButton();
    }

    /**
     * Opens the list if it is closed and closes it if it is open. When it closes,
     * requestPreviewFrame restarts scanning, because onPreviewFrame dropped frames and requested
     * none while the list was open. The arrow drawable and hint text follow the new state. The
     * flag flips last, so the branches read the old state.
     */
    private void toggleStationList() {
        Drawable drawable;
        if (listExpanded) {
            drawable = getResources()
                    .getDrawable(2130837715);
            slideInList();
            if (closeStationCount <= 1) {
                hintText.setText("不在这个油站？点击修改");
            }
            requestPreviewFrame();
            dropdownMask.setVisibility(View.INVISIBLE);
        } else {
            drawable = getResources().getDrawable(2130837714);
            slideOutList();
            if (closeStationCount <= 1) {
                hintText.setText("选择您当前所在油站");
            }
            dropdownMask.setVisibility(View.VISIBLE);
        }
        hintText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
                null);
        listExpanded = !listExpanded;
    }

    /**
     * Slides the panel down from its place by the list height in absolute pixels, which hides the
     * list. SlideOutListener runs when the slide finishes.
     */
    private void slideInList() {
        Animation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1,
                0.0f, 0, stationAdapter.getListHeight());
        listPanel.setAnimation(animation);
        animation.setDuration(400);
        animation.setAnimationListener(new SlideOutListener(this));
        animation.start();
    }

    /**
     * The list is made visible before the slide so it is seen moving up from list-height pixels
     * below into place. clearAnimation stops a slide that is still running.
     */
    private void slideOutList() {
        stationList.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 0,
                stationAdapter.getListHeight(), 1, 0.0f);
        listPanel.clearAnimation();
        listPanel.setAnimation(animation);
        animation.setDuration(400);
        animation.start();
    }

    /**
     * With no selected station, the hint flashes red for one second and the list opens so the user
     * can choose. Otherwise the order screen opens with the selected station.
     */
    private void onActionButtonClick() {
        OilStation station = stationAdapter.getSelectedStation();
        if (station == null) {
            flashTextColor(hintText, Color.RED);
            if (!listExpanded) {
                toggleStationList();
            }
        } else {
            openRefuelOrder(station);
        }
    }

    /**
     * Picks the best preview size for the screen and then applies the scanning settings. If that
     * throws, the parameters captured in flattened form are restored and the settings are applied
     * again in safe mode. A second failure is ignored, which leaves the camera on the restored
     * parameters.
     */
    private void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewSize = CameraUtils.findBestPreviewSize(parameters,
                ScreenUtils.getScreenResolution(this));
        parameters = camera.getParameters();
        String systemParams = parameters == null ? null : parameters.flatten();
        try {
            applyCameraParams(camera, false);
        } catch (RuntimeException re) {
            // Restore the original parameters and retry in safe mode
            if (systemParams != null) {
                parameters = camera.getParameters();
                parameters.unflatten(systemParams);
                try {
                    camera.setParameters(parameters);
                    applyCameraParams(camera, true);
                } catch (RuntimeException re2) {

                }
            }
        }
    }

    /**
     * Applies focus, scanning options, 2.5 zoom and the chosen preview size, then reads the
     * parameters back. If the camera kept a different size, for example 1280x720 after 1920x1080
     * was asked for, previewSize becomes 1280x720 so decoding uses the real frame dimensions.
     */
    private void applyCameraParams(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null) {
            CameraUtils.setFocus(parameters, true, true, safeMode);
            CameraUtils.configureForScanning(parameters);
            CameraUtils.setZoom(parameters, 2.5d);
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            camera.setParameters(parameters);
            Camera.Parameters actualParameters = camera.getParameters();
            Camera.Size size = actualParameters.getPreviewSize();
            if (size != null) {
                if (previewSize.x != size.width
                        || previewSize.y != size.height) {
                    previewSize.x = size.width;
                    previewSize.y = size.height;
                }
            }
        }
    }

    /**
     * Captures the current colour before changing it, and the handler puts it back 1000 ms later.
     */
    private void flashTextColor(TextView textView, int color) {
        int originalColor = textView.getCurrentTextColor();
        textView.setTextColor(color);
        handler.postDelayed(new TextColorRestorer(this, textView, originalColor), 1000);
    }

    /**
     * The chosen station is removed and then inserted at index 0, so it appears once, at the head.
     * For example, [A, B, C] with B chosen becomes [B, A, C]. remove matches by equals, and the
     * list is passed as a Serializable extra.
     */
    private void openRefuelOrder(OilStation defaultStation) {
        List<OilStation> stationsToPass = new ArrayList<>(nearbyStations.size());
        stationsToPass.addAll(nearbyStations);
        stationsToPass.remove(defaultStation);
        stationsToPass.add(0, defaultStation);
        Intent intent = new Intent(context, RefuelOrderActivity.class);
        intent.putExtra("extra_oil_stations", (Serializable) stationsToPass);
        startActivity(intent);
    }

    private static final int MAX_STATION_DISTANCE = 500;
    private static final int CLOSE_STATION_DISTANCE = 60;

    // Keeps stations within 500 m and counts those within 60 m as close
    private void updateNearbyStations(List<OilStation> stations) {
        nearbyStations.clear();
        closeStationCount = 0;
        if (stations != null) {
            for (OilStation station : stations) {
                // Reads location, so that field must be set before this runs.
                long distance = MapUtils.getDistance(location.getLatitude(), location.getLongitude(), station.getLatitude(), station.getLongitude());
                // For example, distances of 40, 120 and 700 keep the first two stations and give
                // closeStationCount 1.
                if (distance <= MAX_STATION_DISTANCE) {
                    nearbyStations.add(station);
                    if (distance <= CLOSE_STATION_DISTANCE) {
                        closeStationCount++;
                    }
                }
            }
        }
    }

    private boolean isAppQrCode(String code) {
        // A null code or a code without the pay prefix returns false.
        return code != null && code.startsWith(ScanUtils.getPayCodePrefix());
    }

    /**
     * The beep plays for every decoded code, before any check. A code from outside this app only
     * shows a dialog. An app code goes to a cancelable ScanCodeTask, whose callbacks handle the
     * result and any error.
     */
    final void onCodeScanned(String code) {
        soundPool.play(beepSoundId, 1, 1, 0, 0, 1);
        if (!isAppQrCode(code)) {
            showScanHintDialog();
        } else {
            ScanCodeTask task = new ScanCodeTask(this, code);
            task.setCancelable(true);
            task.setCallback(new ScanResultCallback(this, task));
            task.setOnErrorListener(new ScanErrorCallback(this));
            task.execute();
        }
    }

    /**
     * The preview callback is cleared and the surface callback is removed first, so no frame or
     * surface event reaches a camera being released. Preview stops before release. Exceptions are
     * swallowed, and camera is set to null regardless, so the next open starts fresh.
     */
    final void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                if (previewSurface != null) {
                    previewSurface.getHolder().removeCallback(this);
                }
                camera.stopPreview();
                camera.release();
            } catch (Exception exception) {
            }
            camera = null;
        }
    }

    /**
     * A one-shot callback delivers a single frame to onPreviewFrame, so each call here produces at
     * most one decode.
     */
    final void requestPreviewFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void openHelpVideo() {
        Intent intent = new Intent(context, RefuelVideoActivity.class);
        startActivity(intent);
    }

    /**
     * Releases any open camera. The method returns early, with no error view and no surface, when
     * the device has no camera. Opening or configuring failures show cameraErrorView, but a fresh
     * SurfaceView still replaces the container's children. If building it fails, the camera is
     * released.
     */
    final void openCamera() {
        if (camera != null) {
            releaseCamera();
        }
        try {
            if (!hasCameraFeature()) {
                return;
            }
            if (camera == null) {
                camera = CameraUtils.openCamera();
                previewSize = ScreenUtils.getScreenResolution(this);
            }
            configureCamera(camera);
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            cameraErrorView.setVisibility(View.VISIBLE);
        }
        try {
            previewSurface = new SurfaceView(this);
            previewSurface.getHolder().addCallback(this);
            // PUSH_BUFFERS is required on older Android versions for camera preview surfaces and
            // is ignored on newer ones.
            previewSurface.getHolder().setType(
                    SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            previewContainer.removeAllViews();
            previewContainer.addView(previewSurface);
        } catch (Exception exception) {
            releaseCamera();
        }
    }

    private boolean hasCameraFeature() {
        return getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    final void requestAutoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                // A failed autofocus call posts the same message 1, after the same 2000 ms, that
                // onAutoFocus posts. Both paths then lead to the same delayed step.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return 2130903124;
    }

    @Override
    protected void initViews() {
        // context is assigned here, so code that uses it has to run after initViews.
        context = this;
        previewContainer = (FrameLayout) findViewById(R.id.ll_preview);
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        // The overlay's frame matches the framing rectangle that CameraUtils computes for this
        // screen.
        scannerView.setFrameRect(CameraUtils.getFramingRect(this));
        findViewById(R.id.tv_refuel_video).setOnClickListener(this);
        listPanel = findViewById(R.id.ll_pull_panel);
        hintPanel = findViewById(R.id.station_info_panel);
        stationIcon = ((AsyncImageView) findViewById(R.id.riv_station_icon));
        titleText = ((TextView) findViewById(R.id.tv_title));
        stationNameText = ((TextView) findViewById(R.id.tv_station_name));
        waveView = ((WaveImageView) findViewById(R.id.wiv_wave));
        statusText = ((TextView) findViewById(R.id.tv_status_text));
        hintText = ((TextView) findViewById(R.id.tv_hint));
        stationList = ((MaxHeightListView) findViewById(R.id.lv_station_list));
        // Limits the list to 3 visible rows. The adapter's getListHeight sets the slide distance.
        stationList.setMaxVisibleItemCount(3);
        stationList.setAdapter(stationAdapter);
        // The adapter also handles item clicks, so tapping a row changes the selection that
        // onActionButtonClick reads.
        stationList.setOnItemClickListener(stationAdapter);
        infoIcon = ((ImageView) findViewById(R.id.iv_info));
        actionButton = ((ImageView) findViewById(R.id.iv_start_point));
        dimOverlay = findViewById(R.id.fl_dim_overlay);
        cameraErrorView = findViewById(R.id.rl_camera_error);
        dropdownMask = findViewById(R.id.station_list_mask);
        listContainer = findViewById(R.id.ll_station_info_panel_container);
        multiStationPanel = findViewById(R.id.ll_multi_hint);
        changeHintView = findViewById(R.id.tv_change_hint);
        bottomDivider = findViewById(R.id.iv_bottom_divider);
    }

    @Override
    protected Class getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessageDelayed(message, 2000);
    }

    @Override
    public void onClick(View view) {
        // Any click first dismisses the dim overlay and the dropdown mask, then it is dispatched
        // by view id.
        if (dimOverlay.getVisibility() == View.VISIBLE) {
            dimOverlay.setVisibility(View.INVISIBLE);
            dropdownMask.setVisibility(View.INVISIBLE);
        }
        switch (view.getId()) {
            case R.id.tv_hint:
                toggleStationList();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_refuel_video:
                Analytics.logEvent(context, "SCAN_PAGE_HELP");
                RedirectUtils.openWebPage(context, "http://u.pay-help.example/CU", "扫码支付", 1);
                break;
            case R.id.ll_how_to_refuel:
                Analytics.logEvent(context, "SCAN_PAGE_HOW_TO_USE");
                openHelpVideo();
                break;
            // Tapping the mask outside the open list closes the list.
            case R.id.station_list_mask:
                if (listExpanded) {
                    toggleStationList();
                }
                break;
            // The locate button restarts the station search, which is how the user retries after a
            // failure.
            case R.id.iv_start_point:
                searchNearbyStations();
                break;
            case R.id.iv_info:
                onActionButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (PreferenceUtils.getBoolean(firstScannerKey, true)) {
            openHelpVideo();
            PreferenceUtils.putBoolean(firstScannerKey, false);
        }
        // A single thread means decodes never run concurrently.
        executor = Executors.newSingleThreadExecutor();
        // Up to 2 simultaneous streams on stream type 3 (AudioManager.STREAM_MUSIC).
        soundPool = new SoundPool(2, 3, 0);
        beepSoundId = soundPool.load(this, 2131099653, 1);
        payAnimator = new PayAnimator(this, 200, Color.TRANSPARENT);
        locationService = LocationClient.getInstance(context);
        // Locating starts immediately. The camera is opened separately, through the handler, in
        // onResume.
        startLocating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.sendEmptyMessage(5);
        handler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts a decode still running, and no further frames can be submitted.
        executor.shutdownNow();
        scannerView.release();
        soundPool.release();
        waveView.release();
        payAnimator.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelFocus();
        handler.sendEmptyMessageDelayed(5, 10);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // While the list is open, the frame is dropped and no new one is requested, so scanning
        // pauses until toggleStationList requests one.
        if (!listExpanded) {
            // A missing previewSize means the camera was never configured, so the camera is
            // rebuilt instead of decoding.
            if (previewSize == null) {
                openCamera();
            } else {
                // Only one frame is decoded at a time; a pending decode is cancelled
                if (frameDecoder == null) {
                    frameDecoder = new FrameDecodeTask(this);
                } else {
                    cancelDecode();
                }
                frameDecoder.data = data;
                cameraErrorView.setVisibility(View.GONE);
                if (previewSize == null) {
                    configureCamera(this.camera);
                    this.camera.setDisplayOrientation(90);
                }
                // Width and height come from the size the camera accepted, matching the layout of
                // data.
                frameDecoder.height = previewSize.y;
                frameDecoder.width = previewSize.x;
                decodeFuture = executor.submit(frameDecoder);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Message 4 is posted only when no camera is held, so resuming with a live camera does not
        // reopen it.
        if (camera == null) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (camera != null) {
            // Without a surface there is nothing to preview into, so nothing starts.
            if (holder.getSurface() == null) {
                return;
            }
            try {
                // Starting the preview starts the focus loop and requests the first frame, which
                // begins the decode chain. Failures are ignored.
                camera.startPreview();
                requestAutoFocus();
                requestPreviewFrame();
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Reuses the camera opened in openCamera, or opens one if none is held, before
            // attaching the preview display.
            if (camera == null) {
                camera = CameraUtils.openCamera();
            }
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}

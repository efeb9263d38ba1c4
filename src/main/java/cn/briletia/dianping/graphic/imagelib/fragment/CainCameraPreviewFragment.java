/*
 * Runs a camera preview with filters, zoom, aspect ratio, flash and tap-to-focus or tap-to-shoot,
 * and saves captured pictures to files. onAttach reads the permissions and screen brightness and
 * creates uiHandler. onCreate wires the preview, capture and fps listeners into the
 * PreviewRenderer singleton. onActivityCreated builds the views only once camera permission is
 * held, and otherwise asks for it first. Camera settings live in the shared CameraParam singleton,
 * which the ratio, zoom, brightness and audio code read and write. Engine callbacks post their UI
 * work to uiHandler, and a saved picture's file Uri goes to the listener given to
 * setCameraListener.
 */
package cn.briletia.dianping.graphic.imagelib.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.core.R;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.GalleryType;
import cn.briletia.dianping.graphic.cameralibrary.engine.recorder.PreviewRecorder;
import cn.briletia.dianping.graphic.cameralibrary.widget.AspectFrameLayout;
import cn.briletia.dianping.graphic.cameralibrary.widget.CainSurfaceView;
import cn.briletia.dianping.graphic.imagelib.adapter.FilterResourceAdapter;
import cn.briletia.dianping.graphic.imagelib.widget.RatioImageView;
import cn.briletia.dianping.graphic.imagelib.widget.ShutterButton;
import cn.briletia.graphic.effects.core.camera.param.ZoomParam;
import cn.briletia.graphic.effects.core.filter.model.FilterData;
import cn.briletia.graphic.effects.core.resource.ResourceDecoder;
import cn.briletia.graphic.effects.core.resource.ResourceHelper;
import cn.briletia.graphic.filterlibrary.glfilter.resource.bean.ResourceData;
import cn.briletia.graphic.utils.system.BrightnessUtils;
import cn.briletia.graphic.utils.system.PermissionUtils;
import cn.briletia.graphic.utilslibrary.fragment.PermissionConfirmDialogFragment;
import cn.briletia.graphic.utilslibrary.fragment.PermissionErrorDialogFragment;

import media.graphic.lib.modules.camera.engine.camera.CameraEngine;
import media.graphic.lib.modules.camera.engine.camera.CameraParam;
import media.graphic.lib.modules.camera.engine.listener.OnCaptureListener;
import media.graphic.lib.modules.camera.engine.listener.OnFpsListener;
import media.graphic.lib.modules.camera.engine.listener.OnPreviewCallback;
import media.graphic.lib.modules.camera.engine.render.PreviewRenderer;
import media.graphic.lib.modules.camera.listener.OnPreviewCaptureListener;
import media.graphic.lib.modules.camera.utils.CameraPathUtils;
import app.dianping.core.media.image.util.ImageFileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class CainCameraPreviewFragment extends Fragment implements View.OnClickListener {
    private Activity activity;

    private View rootView;
    private AspectFrameLayout previewContainer;
    /**
     * Created in initViews and handed to PreviewRenderer, so it stays null until camera permission
     * is granted.
     */
    private CainSurfaceView surfaceView;
    private OnPreviewCaptureListener cameraListener;
    private TextView fpsView;
    private AppCompatSeekBar zoomSeekBar;
    private View galleryButton;
    private View filterButton;
    private View zoomButton;
    private ImageView flashIcon;
    private RatioImageView ratioButton;
    private RecyclerView filterList;
    private FilterResourceAdapter filterAdapter;
    /**
     * Bound to the main looper in onAttach; every listener below posts its view work through it.
     */
    private Handler uiHandler;
    private CameraParam cameraParam = CameraParam.getInstance();

    /**
     * Filled in onAttach and set to true when a request is granted. The camera flag decides
     * whether views are built, and the storage flag decides whether the shutter can save.
     */
    private boolean cameraGranted = false;
    private boolean storageGranted = false;
    private boolean filterListVisible = false;
    private boolean zoomBarVisible = false;
    /**
     * True only while a delayed capture is pending; cleared right before that capture fires.
     */
    private boolean focusLocked = false;
    private boolean flashOn = false;
    private ShutterButton shutterButton;
    /**
     * Passed to the ratio button in initViews and kept across recreation through
     * onSaveInstanceState and onCreate.
     */
    private boolean pictureOnly;

    public CainCameraPreviewFragment() {
    }

    public CainCameraPreviewFragment(boolean pictureOnly) {
        this.pictureOnly = pictureOnly;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back, so a recreated fragment keeps the
        // flag that its no-arg constructor cannot set.
        outState.putBoolean("pictureOnly", pictureOnly);
    }

    private CainSurfaceView.OnTouchGestureListener focusListener = new CainSurfaceView.OnTouchGestureListener() {
        @Override
        public void onSingleTap(float x, float y) {
            // In touch-to-shoot mode a tap goes through the same checks as the shutter button,
            // including the storage permission and the delay.
            if (cameraParam.touchTakePicture) {
                handleShutterPress();
            } else {
                // Focus runs only when the camera is open and lists FOCUS_MODE_AUTO. On other
                // cameras the tap does nothing.
                if (CameraEngine.getInstance().getCamera() != null) {
                    List<String> focusModeList = CameraEngine.getInstance().getCamera().getParameters().getSupportedFocusModes();
                    if (focusModeList != null && focusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        // The focus area is built from the tap point relative to the surface size,
                        // so the same tap maps to the same region whatever the view's pixel size.
                        CameraEngine.getInstance().setFocusArea(CameraEngine.getFocusArea((int) x, (int) y, surfaceView.getWidth(), surfaceView.getHeight(), 100));
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                surfaceView.showFocusAnimation();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onDoubleTap(float x, float y) {
            resetPreviewLayout();
        }
    };

    private RatioImageView.OnRatioChangedListener ratioListener = new RatioImageView.OnRatioChangedListener() {
        @Override
        public void onRatioChanged(AspectRatio aspectRatio) {
            // The ratio goes into CameraParam first, because the posted block reads
            // cameraParam.currentRatio back from it.
            cameraParam.setAspectRatio(aspectRatio);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Resizes the container, restarts the preview, recolours the shutter and gives
                    // the renderer the new surface size, in that order.
                    previewContainer.setAspectRatio(cameraParam.currentRatio);
                    PreviewRenderer.getInstance().restartPreview();
                    updateBackgroundColor();
                    PreviewRenderer.getInstance().changePreviewSize(surfaceView.getWidth(), surfaceView.getHeight());
                    // Clearing flashOn before updateFlashIcon also turns the torch off through
                    // CameraEngine.
                    flashOn = false;
                    updateFlashIcon();
                }
            });
        }
    };

    private OnFpsListener fpsListener = new OnFpsListener() {
        @Override
        public void onFpsUpdate(final float fps) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // showFps is checked on each update, so turning it off hides the counter at
                    // the next frame-rate report.
                    if (cameraParam.showFps) {
                        fpsView.setText("fps = " + fps);
                        fpsView.setVisibility(View.VISIBLE);
                    } else {
                        fpsView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    private OnCaptureListener captureListener = new OnCaptureListener() {
        @Override
        public void onCapture(final ByteBuffer bytes, final int width, final int height) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Called with the renderer's pixel buffer and size. Saving runs on the main
                    // thread through uiHandler, and the listener gets the file's Uri only after
                    // saveImage returns.
                    String dest = CameraPathUtils.getImagePath(activity);
                    ImageFileUtils.saveImage(dest, bytes, width, height);
                    if (cameraListener != null) {
                        cameraListener.onPictureCaptured(Uri.fromFile(new File(dest)));
                    }
                }
            });
        }
    };

    private OnPreviewCallback recordListener = new OnPreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] byteBuffer) {
            // onResume and onPause disable the shutter, and the first preview frame after that
            // enables it again, so a shot cannot be taken before the camera delivers frames.
            if (shutterButton != null && !shutterButton.isEnableOpened()) {
                shutterButton.setEnableOpened(true);
            }
            // Each preview frame asks the renderer for another render.
            resumePreview();
        }

        @Override
        public void onPreviewStopped() {

        }
    };

    public void setCameraListener(OnPreviewCaptureListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // rootView was set in onCreateView, which runs earlier in the lifecycle, so initViews can
        // find its children here.
        super.onActivityCreated(savedInstanceState);
        if (cameraGranted) {
            initViews(rootView);
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

        // A brightness mode of 1 stores -1 instead of the current level. applyScreenBrightness
        // passes whatever is stored on to BrightnessUtils in onResume.
        if (BrightnessUtils.getBrightnessMode(activity) == 1) {
            cameraParam.brightness = -1;
        } else {
            cameraParam.brightness = BrightnessUtils.getScreenBrightness(activity);
        }
        uiHandler = new Handler(context.getMainLooper());
        // Permissions are read once per attach. Later grants reach these fields only through
        // onRequestPermissionsResult.
        cameraGranted = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
        storageGranted = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraParam.audioPermitted = PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatch is by view id. The gallery button runs resetPreviewLayout, and the filter and
        // zoom buttons toggle their panels.
        if (id == R.id.camera_back) {
            activity.finish();
            // The exit animation must be set right after finish so that it replaces the default
            // transition.
            activity.overridePendingTransition(0, R.anim.camera_slide_down);
        } else if (id == R.id.camera_gallery_button) {
            resetPreviewLayout();
        } else if (id == R.id.camera_flash_icon) {
            toggleFlash();
        } else if (id == R.id.camera_filter_icon) {
            if (filterListVisible) {
                hideFilterList();
            } else {
                showFilterList();
            }
        } else if (id == R.id.btn_shutter) {
            handleShutterPress();
        } else if (id == R.id.camera_zoom_button) {
            if (zoomBarVisible) {
                hideZoomBar();
            } else {
                showZoomBar();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag written in onSaveInstanceState, falling back to the constructor's
        // value.
        if (savedInstanceState != null) {
            pictureOnly = savedInstanceState.getBoolean("pictureOnly", pictureOnly);
        }
        // activity is already set here because onAttach runs before onCreate. All three listeners
        // are registered before initRenderer is called.
        PreviewRenderer.getInstance().setPreviewCallback(recordListener)
                .setCaptureListener(captureListener)
                .setFpsListener(fpsListener)
                .initRenderer(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cain_camera_preview, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before the renderer is destroyed.
        cameraListener = null;
        PreviewRenderer.getInstance().destroyRenderer();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver();
        // shutterButton is non-null only after initViews has run, and that guards the panel views
        // used by hideFilterList and hideZoomBar.
        if (shutterButton != null) {
            hideFilterList();
            hideZoomBar();
            shutterButton.setEnableOpened(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes match the requests made here: 1 for camera, 2 for storage and 3 for audio.
        // Each asks for one permission, so any result that is not exactly one grant, including an
        // empty array from a cancelled request, counts as a denial.
        if (requestCode == 1) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionErrorDialogFragment.newInstance(getString(R.string.camera_permission_denied), 1, true).show(getChildFragmentManager(), "dialog");
            } else {
                cameraGranted = true;
                // A late camera grant builds the views here instead of in onActivityCreated.
                initViews(rootView);
            }
        } else if (requestCode == 2) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionErrorDialogFragment.newInstance(getString(R.string.storage_permission_denied), 2).show(getChildFragmentManager(), "dialog");
            } else {
                storageGranted = true;
            }
        } else if (requestCode == 3) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionErrorDialogFragment.newInstance(getString(R.string.audio_permission_denied), 3).show(getChildFragmentManager(), "dialog");
            } else {
                cameraParam.audioPermitted = true;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and unregistered in onPause, so home-key handling is active
        // only while the fragment is resumed.
        registerHomeKeyReceiver();
        applyScreenBrightness();
        if (shutterButton != null) {
            // The shutter stays disabled until recordListener sees the first preview frame.
            shutterButton.setEnableOpened(false);
        }
    }

    private void applyScreenBrightness() {
        int brightnessLevel = cameraParam.brightness;
        // The boost overrides the stored level with 255 and leaves cameraParam.brightness
        // unchanged.
        if (cameraParam.brightnessBoost) {
            brightnessLevel = 255;
        }
        BrightnessUtils.setScreenBrightness(activity, brightnessLevel);
    }

    private void hideZoomBar() {
        zoomSeekBar.setVisibility(View.GONE);
        zoomBarVisible = false;
    }

    private void hideFilterList() {
        filterList.setVisibility(View.GONE);
        filterListVisible = false;
    }

    /**
     * Creates the surface view in code, adds it to the ratio-sized container and gives it to the
     * renderer. Then it binds every control. rootView must be non-null.
     */
    private void initViews(View rootView) {
        previewContainer = rootView.findViewById(R.id.camera_container);
        previewContainer.setAspectRatio(cameraParam.currentRatio);

        surfaceView = new CainSurfaceView(activity);
        surfaceView.addOnTouchGestureListener(focusListener);

        previewContainer.addView(surfaceView);
        previewContainer.requestLayout();

        PreviewRenderer.getInstance().setSurfaceView(surfaceView);

        rootView.findViewById(R.id.camera_back).setOnClickListener(this);
        fpsView = rootView.findViewById(R.id.camera_fps_info);

        galleryButton = rootView.findViewById(R.id.camera_gallery_button);
        galleryButton.setOnClickListener(this);

        filterButton = rootView.findViewById(R.id.camera_filter_icon);
        filterButton.setOnClickListener(this);

        flashIcon = rootView.findViewById(R.id.camera_flash_icon);
        flashIcon.setOnClickListener(this);

        zoomButton = rootView.findViewById(R.id.camera_zoom_button);
        zoomButton.setOnClickListener(this);

        ratioButton = rootView.findViewById(R.id.camera_ratio_button);
        ratioButton.addRatioChangedListener(ratioListener);
        ratioButton.setPictureOnly(pictureOnly);

        shutterButton = rootView.findViewById(R.id.btn_shutter);
        shutterButton.setOnClickListener(this);

        zoomSeekBar = rootView.findViewById(R.id.zoom_seekbar);
        filterList = rootView.findViewById(R.id.filter_list);

        // The seek bar and filter list must be looked up first, because both setup methods use
        // them.
        setupZoomBar();
        setupFilterList();

        // Runs last because it uses shutterButton, which was looked up above.
        updateBackgroundColor();
    }

    /**
     * Keeps the icon and the real torch state in step with flashOn.
     */
    private void updateFlashIcon() {
        if (!flashOn) {
            flashIcon.setImageResource(R.drawable.camera_flash_off);
            CameraEngine.getInstance().setFlashLight(false);
        } else {
            flashIcon.setImageResource(R.drawable.camera_flash_on);
            CameraEngine.getInstance().setFlashLight(true);
        }
    }

    private void updateBackgroundColor() {
        // Ratios below 4:3 pick the landscape colour. For example, 1:1 gives 1.0, which is below
        // 1.3333334, so landscape. 16:9 gives about 1.78, so portrait.
        boolean landscape = cameraParam.currentRatio < 1.3333334f;
        shutterButton.setOuterBackgroundColor(landscape ? R.color.shutter_outer_landscape : R.color.shutter_outer_portrait);
    }

    private void unregisterHomeKeyReceiver() {
        if (activity != null) {
            activity.unregisterReceiver(homeKeyReceiver);
        }
    }

    private void registerHomeKeyReceiver() {
        if (activity != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            activity.registerReceiver(homeKeyReceiver, filter);
        }
    }

    // Stops a running recording when the home key closes the system dialogs.
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        private final String reasonKey = "reason";
        private final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a non-empty "homekey" reason acts. Then, if a recording is running, it stops,
            // the shutter shows the recorded duration as an int, a split mark is added and the
            // button is reset.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.isEmpty(reason)) {
                    return;
                }
                if (reason.equals(homeKeyReason)) {
                    if (PreviewRecorder.getInstance().isRecording()) {
                        PreviewRecorder.getInstance().stopRecord();
                        shutterButton.setProgress((int) PreviewRecorder.getInstance().getDuration());
                        shutterButton.addSplit();
                        shutterButton.reset();
                    }
                }
            }
        }
    };

    private void requestCameraPermission() {
        // The rationale dialog and the direct request both use request code 1, which
        // onRequestPermissionsResult handles for the camera.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            PermissionConfirmDialogFragment
                    .newInstance(getString(R.string.camera_permission_denied), 1, true)
                    .show(getChildFragmentManager(), "dialog");
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    private void requestStoragePermission() {
        // Code 2 routes the result to the storage branch of onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionConfirmDialogFragment
                    .newInstance(getString(R.string.storage_permission_denied), 2)
                    .show(getChildFragmentManager(), "dialog");
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    private void resumePreview() {
        PreviewRenderer.getInstance().requestRender();
    }

    /**
     * Without camera permission this only asks for it. Otherwise it turns the flash off before
     * switching cameras and posts the same layout refresh as a ratio change.
     */
    private void resetPreviewLayout() {
        if (!cameraGranted) {
            requestCameraPermission();
            return;
        }
        flashOn = false;
        updateFlashIcon();
        PreviewRenderer.getInstance().switchCamera();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                previewContainer.setAspectRatio(cameraParam.currentRatio);
                PreviewRenderer.getInstance().restartPreview();
                updateBackgroundColor();
                PreviewRenderer.getInstance().changePreviewSize(surfaceView.getWidth(), surfaceView.getHeight());
            }
        });
    }

    private void toggleFlash() {
        // On a camera without flash the icon is forced off and flashOn stays false whatever its
        // earlier value.
        if (cameraParam.supportFlash) {
            flashOn = !flashOn;
        } else {
            flashIcon.setImageResource(R.drawable.camera_flash_off);
            flashOn = false;
        }
        updateFlashIcon();
    }

    private void handleShutterPress() {
        // Storage permission is required because every capture is saved to a file; without it the
        // press only asks for permission.
        if (storageGranted) {
            // Only the PICTURE gallery type captures here; other types ignore the press.
            if (cameraParam.galleryType == GalleryType.PICTURE) {
                if (cameraParam.delayedCapture && !focusLocked) {
                    focusLocked = true;
                    // The delayed shot fires 3000 ms after the press on the main looper, and
                    // focusLocked is cleared just before it.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusLocked = false;
                            PreviewRenderer.getInstance().takePicture();
                        }
                    }, 3000);
                } else {
                    PreviewRenderer.getInstance().takePicture();
                }
            }
        } else {
            requestStoragePermission();
        }
    }

    private void showZoomBar() {
        // The zoom bar and the filter list are never shown together; showing one hides the other.
        hideFilterList();
        zoomSeekBar.setVisibility(View.VISIBLE);
        zoomBarVisible = true;
    }

    private void showFilterList() {
        filterList.setVisibility(View.VISIBLE);
        hideZoomBar();
        filterListVisible = true;
    }

    private void setupZoomBar() {
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100. For example, progress 50 gives level 0.5.
                setZoomLevel(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        // A horizontal strip of the entries from ResourceHelper.getResourceList.
        filterAdapter = new FilterResourceAdapter(activity, ResourceHelper.getResourceList());
        filterList.setAdapter(filterAdapter);

        filterAdapter.setOnResourceSelectedListener(new FilterResourceAdapter.OnResourceSelectedListener() {
            @Override
            public void onResourceSelected(ResourceData data) {
                // The filter is loaded from a folder named by the entry's dirName under the
                // resource directory. Any decode or apply failure is printed and the current
                // filter stays as it was.
                String resFilePath = ResourceHelper.getResourceDirectory(getContext()) + File.separator + data.dirName;
                try {
                    FilterData filter = ResourceDecoder.decodeFilterData(resFilePath);
                    PreviewRenderer.getInstance().changeFilter(filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setZoomLevel(float level) {
        // Writes into the shared zoomParam, setting the secondary level to half the main one. For
        // example, level 0.5 gives secondaryLevel 0.25.
        ZoomParam zoom = cameraParam.zoomParam;
        zoom.secondaryLevel = level / 2f;
        zoom.level = level;
    }
}

/*
 * Runs a full-screen camera recorder: it opens the default camera onto a SurfaceView preview,
 * records MP4 clips with MediaRecorder, takes photos, and shows a date clock and elapsed recording
 * time. Lifecycle callbacks and button clicks post numbered messages to a RecorderHandler. The
 * fields camera, mediaRecorder, recording and startTime are shared by all these paths: a recorder
 * is only prepared on an open camera, releasing the camera releases the recorder first, and
 * startTime is reset to 0 on release. Video quality comes from a list of device-supported profile
 * positions stored in preferences and picked by the quality mode setting.
 */
package cn.briletia.martin.activity.recorder;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.model.RecordFileManager;
import cn.briletia.martin.util.RecordStorage;
import cn.briletia.martin.util.TypefaceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class DrvRecorder extends BaseActivity2 implements SurfaceHolder.Callback, View.OnClickListener {
    private MediaRecorder mediaRecorder;
    private SimpleDateFormat dateFormat;
    /**
     * Ordered from lowest to highest resolution; quality_spec stores positions in this array, not
     * the profile constants, and getCamcorderProfile maps a position back through it.
     */
    private static final int[] qualityLevels =new int[]{
            CamcorderProfile.QUALITY_QCIF,//2
            CamcorderProfile.QUALITY_CIF,//3
            CamcorderProfile.QUALITY_480P,//4
            CamcorderProfile.QUALITY_720P,//5
            CamcorderProfile.QUALITY_1080P//6
    };
    private Context appContext;
    /**
     * Rotation in degrees set on captured photos and, from API 9, given as the recording's
     * orientation hint; computed in openCamera and updateCameraRotation.
     */
    private int cameraRotation;
    private Animation showAnimation;
    Animation fadeOutAnimation;
    View captureButton;
    private View galleryButton;
    private View recordButton;
    private View preferenceButton;
    private FrameLayout previewContainer;
    View recordingIndicator;
    private TextView dateText;
    private TextView timeText;
    Camera camera;
    private SurfaceView previewSurface;
    private OrientationEventListener orientationListener;
    Handler handler = new RecorderHandler(this);
    private Timer timer;
    RecordFileManager recordFileManager;
    RecorderSettings settings;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Decides whether a release stops the recorder and whether the clock shows elapsed time; calls
     * with type 65535 neither set nor clear it.
     */
    public boolean recording = false;
    /**
     * Set when a recorder is prepared and reset to 0 on release; while it is 0 the clock shows
     * zeros.
     */
    long startTime = 0;
    private AudioManager audioManager;
    SoundPool soundPool;
    int shutterSoundId;

    @Override
    protected int getLayoutResId() {
        return R.layout.drv_recorder;
    }

    @Override
    protected void initialize() {
        super.initialize();

        appContext = this;
        // The pattern has no seconds, so the date text changes only once a minute and updateClock
        // skips setText in between.
        dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm");
        timer = new Timer();
        recordFileManager = RecordFileManager.getInstance(this);
        recordFileManager.load();
        settings = RecorderSettings.getInstance(this);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");
        recordStorage = RecordStorage.getInstance(this);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // At most two sounds play at once on the system stream; the third argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 10);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        // Loading is asynchronous; the returned id names the sound, and SoundLoadListener receives
        // the load completion.
        shutterSoundId = soundPool.load(appContext, R.raw.camer_click, 1);

        captureButton = findViewById(R.id.capture_button);
        galleryButton = findViewById(R.id.current_video_button);
        recordButton = findViewById(R.id.mode_video_button);
        preferenceButton = findViewById(R.id.preference_button);
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        recordingIndicator = findViewById(R.id.recording_indicator);

        Typeface typeface = TypefaceManager.getInstance(appContext).getTypeface("ds-digit.ttf");
        showAnimation = AnimationUtils.loadAnimation(appContext, R.anim.show);
        fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out_slowly);

        dateText = (TextView) findViewById(R.id.date);
        timeText = (TextView) findViewById(R.id.time);
        if (typeface != null) {
            dateText.setTypeface(typeface);
            timeText.setTypeface(typeface);
        }

        orientationListener = new OrientationChangeListener(this, this);

        // Runs last because it reads the settings object obtained above.
        initQualitySpec();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the slide-down pair replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.recorder_push_bottom_in, R.anim.recorder_push_bottom_out);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                // The isFinishing check keeps a second back press from running while the activity
                // is already closing.
                if (!isFinishing())
                    onBackPressed();
                break;
            case R.id.current_video_button:
                startActivity(new Intent(appContext, DrvRecorderGallery.class));
                break;
            case R.id.capture_button:
                takePhoto();
                break;
            case R.id.preference_button:
                startActivity(new Intent(appContext, DrvRecorderPreference.class));
                break;
            case R.id.mode_video_button:
                toggleRecording();
                break;
        }
    }

    private void takePhoto() {
        if (camera == null) {
            Toast.makeText(appContext, "抱歉，当前照相机无法使用.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the shot so repeated taps cannot issue another takePicture while one is
        // in progress.
        setViewEnabled(captureButton, false);
        try {
            camera.takePicture(shutterCallback, null, pictureCallback);
        } catch (RuntimeException e) {
            Toast.makeText(appContext, "抱歉，当前照相机无法使用.", Toast.LENGTH_SHORT).show();
        }
    }

    private Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
    private Camera.ShutterCallback shutterCallback = new ShutterCallbackImpl(this);


    final void showRecordingIndicator() {
        // The listener is attached before the animation starts so it receives that animation's
        // events.
        showAnimation.setAnimationListener(new FadeAnimationListener(this));
        recordingIndicator.setVisibility(View.VISIBLE);
        recordingIndicator.startAnimation(showAnimation);
    }

    private RecordStorage recordStorage;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same codes 1 and 5 that onPause sends, here posted without delay.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(5);
        recordStorage.unregister(this);
        orientationListener.disable();
        setKeyguardDisabled(false);
        soundPool.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.sendEmptyMessage(1);
        // Staggered by 10 ms so the handler processes codes 1, 5 and 9 in that order.
        handler.sendEmptyMessageDelayed(5, 10);
        handler.sendEmptyMessageDelayed(9, 20);
        recordStorage.unregister(this);
        orientationListener.disable();
        // A cancelled java.util.Timer cannot schedule again, which is why onResume builds a new
        // one.
        this.timer.cancel();
        this.timer.purge();
        this.setKeyguardDisabled(false);
        this.setKeepScreenOn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without mounted storage holding at least 3 MB, onResume stops here, leaving keyguard,
        // screen-on, orientation, camera, clock and storage listener unset until a later resume
        // passes.
        if (!canRecord(false))
            return;
        settings = RecorderSettings.getInstance(this);
        setKeyguardDisabled(true);
        setKeepScreenOn(true);
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // The camera is requested through handler code 4 only when none is held.
        if (camera == null)
            handler.sendEmptyMessage(4);
        timer = new Timer();
        // ClockTask runs at once and then every 1000 ms.
        timer.schedule(new ClockTask(this, 1000), 0, 1000);

        recordStorage.register(this);
        recordStorage.setListener(new StorageStateListener(this));
        showControls();
    }

    /**
     * Restarts the preview whenever the surface reports a change, provided both a camera and a
     * surface exist; failures are only logged.
     */
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        if (camera == null || surfaceholder.getSurface() == null) {
            return;
        }
        try {
            camera.startPreview();
        } catch (Exception e) {
            Log.e("DrvRecorder", "message:", e);
        }
        Log.d("DrvRecorder", "Camera changed preview. cam=" + camera);
    }

    /**
     * Opens a camera if none is held and attaches it to the new surface; the preview itself starts
     * in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            if (camera == null)
                return;
            camera.setPreviewDisplay(surfaceholder);
        } catch (Exception e) {
            Log.d("DrvRecorder", "Error setting camera preview: " + e.getMessage());
        }
        Log.d("DrvRecorder", "Camera start preview. cam=" + camera);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d("DrvRecorder", "Camera destroy preview. cam=" + camera);
    }

    final void onPreviewReady() {
    }

    @SuppressLint("NewApi")
    final boolean openCamera() {
        boolean status = false;
        try {
            if (camera != null)
                releaseCamera();
            camera = Camera.open();
            if (camera == null) {
                return status;
            }
            // 90 is the sensor orientation assumed below API 9, where CameraInfo is not available.
            int orientation = 90;
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(0, info);
                orientation = info.orientation;
            }
            // Example: display rotation 0 and sensor orientation 90 give (0 - 90 + 360) % 360 =
            // 270, so the preview is turned 360 - 270 = 90 degrees.
            int device_rotation = ((getWindowManager().getDefaultDisplay().getRotation())
                    * 90 - orientation + 360) % 360;
            // This local shadows the field; the % 360 on the next line turns 360, from a
            // device_rotation of 0, into 0.
            int cameraRotation = 360 - device_rotation;
            camera.setDisplayOrientation(cameraRotation % 360);
            Camera.Parameters params = camera.getParameters();
            // Adds 90 degrees per rotationSteps to the sensor orientation: sensor 90 with
            // rotationSteps 1 gives 180.
            this.cameraRotation = (orientation + 90 * this.rotationSteps) % 360;
            params.setRotation(this.cameraRotation);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            camera.setParameters(params);
        } catch (Exception e) {
            Log.e("DrvRecorder", "message:", e);
        }

        try {
            previewSurface = new SurfaceView(this);
            previewSurface.getHolder().addCallback(this);
            previewSurface.getHolder().setType(3);
            // Old preview views are removed so only the new SurfaceView sits in the container.
            this.previewContainer.removeAllViews();
            previewContainer.addView(previewSurface);
        } catch (Exception e) {
            Log.e("DrvRecorder", "message:", e);
            releaseCamera();
            return status;
        }

        Log.d("DrvRecorder", "Camera inited. cam=" + camera);
        return true;
    }

    /**
     * The recorder is released first because it uses the camera; the camera field is cleared even
     * when stopPreview or release throws.
     */
    final void releaseCamera() {
        if (this.mediaRecorder != null)
            releaseRecorder();
        if (camera != null) {
            try {
                //prevent hardware to call previewCallback.
                camera.setPreviewCallback(null);
                if (previewSurface != null) {
                    // Detaching keeps later surface events from reaching surfaceCreated, which
                    // opens a camera whenever this field is null.
                    previewSurface.getHolder().removeCallback(this);
                }
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                Log.e("DrvRecorder", "message:", e);
            }
            Log.d("DrvRecorder", "Camera released. cam=" + camera);
            camera = null;
        }
    }

    @SuppressLint("NewApi")
    final boolean prepareRecorder() {
        boolean status = false;
        if (camera == null) {
            Log.d("DrvRecorder", "Init mediarecoder, but camera is null.");
            return status;
        }
        try {
            if (mediaRecorder != null)
                releaseRecorderState(65535);
            // MediaRecorder can use the camera only after the app unlocks it; releaseRecorderState
            // locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // Audio is recorded unless the switch is stored as false; a missing setting counts as
            // on.
            boolean audioOff = !settings.getBoolean("audio_record_switch", true);
            configureRecorder(getCamcorderProfile(), audioOff);
            startTime = System.currentTimeMillis();
            File recordFile = RecordFileManager.createFile(".mp4", startTime);
            mediaRecorder.setOutputFile(recordFile.toString());
            mediaRecorder.setPreviewDisplay(previewSurface.getHolder().getSurface());
            mediaRecorder.setMaxDuration(settings.getMaxDuration());
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                mediaRecorder.setOrientationHint(cameraRotation);
            }
            mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));
            status = true;
        } catch (Exception e) {
            Log.e("DrvRecorder", "message:", e);
        }
        return status;
    }

    private boolean releaseRecorder() {
        return releaseRecorderState(0);
    }

    @SuppressLint("NewApi")
    final void updateCameraRotation() {
        if (camera != null) {
            int orientationSteps = 90;
            try {

                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(0, info);
                    orientationSteps = info.orientation;
                }
                Camera.Parameters params = camera.getParameters();
                this.cameraRotation = (orientationSteps + 90 * this.rotationSteps) % 360;
                params.setRotation(this.cameraRotation);
                camera.setParameters(params);
            } catch (Exception e) {
                Log.e("DrvRecorder", "message:", e);
            }
        }
    }

    /**
     * Number of 90-degree steps added to the sensor orientation when computing cameraRotation.
     */
    int rotationSteps = 0;

    /**
     * The record button is not among these, so it stays usable while the other controls are
     * disabled.
     */
    private void hideControls() {
        setViewEnabled(galleryButton, false);
        setViewEnabled(preferenceButton, false);
        setViewEnabled(captureButton, false);
    }

    private void showControls() {
        setViewEnabled(galleryButton, true);
        setViewEnabled(preferenceButton, true);
        setViewEnabled(captureButton, true);
    }

    private int getAvailableStorageMb() {
        int availSize = 0;
        try {
            File targetDir = Environment.getExternalStorageDirectory();
            StatFs targetStat = new StatFs(targetDir.getPath());
            long blockSize = targetStat.getBlockSize();
            // Result is whole MB; any exception yields 0, which canRecord treats as too little
            // space.
            availSize = (int) (targetStat.getAvailableBlocks() * blockSize / 1024L / 1024L);
        } catch (Exception localException) {
        }
        return availSize;
    }

    /**
     * Example: 3725000 ms is 3725 s, giving hour 1, minute 125 / 60 = 2 and second 125 % 60 = 5,
     * so 01:02:05; hours past 99 simply get more digits.
     */
    private String formatDuration(long milliseconds) {
        long seconds = milliseconds / 1000L;
        long hour = seconds / 60L / 60L;
        long minute = (seconds % (60L * 60L) / 60L);
        long second = (seconds % (60L * 60L) % 60L);
        return (hour < 10L ? "0" : "") + hour + ":"
                + (minute < 10L ? "0" : "") + minute + ":"
                + (second < 10L ? "0" : "") + second;
    }

    /**
     * MediaRecorder requires sources before the output format and size, rate and encoders after
     * it, so this order must stay; with audio off no audio source or encoder is set at all.
     */
    private void configureRecorder(CamcorderProfile profile, boolean audioOff) {
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (!audioOff) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoEncoder(profile.videoCodec);
        if (!audioOff) {
            mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mediaRecorder.setAudioChannels(profile.audioChannels);
            mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            mediaRecorder.setAudioEncoder(profile.audioCodec);
        }
    }

    /**
     * The handler gets the view in obj and the delay in arg1 under code 8.
     */
    private void setEnabledDelayed(View view, int delayed) {
        Message message = Message.obtain();
        message.obj = view;
        message.arg1 = delayed;
        message.what = 8;
        handler.sendMessageDelayed(message, delayed);
    }

    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Type 65535 starts without setting the recording flag or hiding controls. If prepare or start
     * throws, the recorder is released and false returned.
     */
    private boolean startRecording(int type) {
        boolean status = true;
        if (camera == null || mediaRecorder == null) {
            Log.d("DrvRecorder", "start mediarecoder, but camera or mediarecoder is null");
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception localException) {
            Log.e("DrvRecorder", "message:", localException);
            releaseRecorder();
            return false;
        }
        if (type != 65535) {
            this.recording = true;
            hideControls();
        }
        muteSound(false);
        return status;
    }

    /**
     * Stops the recorder only while recording, then resets, releases, relocks the camera and
     * clears the field. The finally block runs on every path past the camera check, failed ones
     * included, so startTime is reset and, for types other than 65535, controls come back even
     * when stopping throws. On failure the field keeps the old recorder and a code 1 message with
     * arg1 65535 is posted after 300 ms.
     */
    private boolean releaseRecorderState(int type) {
        boolean status = true;
        if (mediaRecorder != null) {
            if (camera == null) {
                Log.d("DrvRecorder", "release mediarecoder, but camera is null");
                return false;
            }
            try {
                if (recording)
                    mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                camera.lock();
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = 65535;
                handler.sendMessageDelayed(message, 300);
                return false;
            } finally {
                startTime = 0;
                if (type != 65535) {
                    recording = false;
                    showControls();
                }
                releaseFileManager();
            }
            mediaRecorder = null;
        }
        return status;
    }

    final void muteSound(boolean mute) {
        audioManager.setStreamMute(1, mute);
    }

    /**
     * With checkSize false only the mount and a 3 MB floor are checked. With true, the clip
     * estimate is seconds times total bit rate, in MB with a 10% margin: 300000 ms at 8000000
     * bit/s gives 300 * 8000000 / 8 / 1048576 * 1.1, about 314 MB.
     */
    final boolean canRecord(boolean checkSize) {
        boolean status = false;
        if (!Environment.getExternalStorageState().equals("mounted")) {
            showToast("SD卡未插入,行车记录仪暂不可用");
        } else {
            int storageSize = getAvailableStorageMb();
            if (storageSize < 3) {
                showToast("存储空间不足,记录仪功能暂无法使用");
            } else if (checkSize) {
                CamcorderProfile profle = getCamcorderProfile();
                int maxDuration = settings.getMaxDuration();
                int bitrate = profle.videoBitRate + profle.audioBitRate;
                int expectedSize = (int) ((maxDuration / 1000.0D) * bitrate / 8D / 1024D
                        / 1024D * 1.1D);
                if (storageSize < expectedSize) {
                    showToast("存储空间不足,摄像功能暂无法使用");
                } else {
                    status = true;
                }
            } else {
                status = true;
            }
        }
        return status;
    }

    final void releaseFileManager() {
        recordFileManager.release();
    }

    /**
     * Disabling lasts until reenableKeyguard; onPause and onDestroy both re-enable it.
     */
    public void setKeyguardDisabled(boolean disabled) {
        if (disabled) {
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }
    }

    public void setKeepScreenOn(boolean keep) {
        if (keep) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    final void updateClock() {
        long currentTime = System.currentTimeMillis();
        String dateString = this.dateFormat.format(new Date(currentTime));
        // Compares before setting so unchanged text is not set again.
        if (!dateText.getText().equals(dateString)) {
            dateText.setText(dateString);
        }

        // Elapsed time shows only while recording with a known start; otherwise the counter reads
        // 00:00:00.
        if ((recording) && (startTime != 0)) {
            timeText.setText(formatDuration(currentTime - startTime));
        } else {
            if (!"00:00:00".equals(timeText.getText())) {
                timeText.setText("00:00:00");
            }
        }
    }


    public void toggleRecording() {
        // The record button is re-enabled 1000 ms later through handler code 8, so a quick second
        // tap cannot reach this method.
        setViewEnabled(recordButton, false);
        setEnabledDelayed(recordButton, 1000);
        if (recording) {
            long duration = System.currentTimeMillis() - startTime;
            // A stop within 1000 ms of the start is ignored and the clip keeps running; after a
            // stop the camera is released and code 4 follows 500 ms later.
            if (duration >= 1000) {
                releaseRecorder();
                releaseCamera();
                DrvRecorder.this.handler.sendEmptyMessageDelayed(4, 500);
            }
        } else {
            if (canRecord(true)) {
                // The camera is fully released and, after 200 ms, reopened before a recorder is
                // prepared on it; code 2 then goes to the handler.
                releaseCamera();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                openCamera();
                this.prepareRecorder();
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Runs only while quality_spec is empty. Each level that CamcorderProfile.get accepts adds its
     * array position, so supporting the first three gives ,0,1,2,; a device with none stores a
     * lone comma, which is still non-empty and stops later probing.
     */
    void initQualitySpec() {
        String qualityStr = settings.getPreferences().getString("quality_spec", "");
        if (qualityStr == null || qualityStr.length() == 0) {
            qualityStr = ",";
            for (int i = 0; i < qualityLevels.length; ++i) {
                CamcorderProfile profile = null;
                try {
                    profile = CamcorderProfile.get(qualityLevels[i]);
                } catch (Exception e) {
                }

                if (profile != null) {
                    qualityStr += i + ",";
                }
            }
            SharedPreferences.Editor editor = settings.getPreferences().edit();
            editor.putString("quality_spec", qualityStr);
            editor.commit();
            Log.d("DrvRecorder", "Device support display spec: " + qualityStr);
        }
    }

    /**
     * A negative index falls back to QUALITY_LOW and an index past the array end to QUALITY_HIGH.
     */
    CamcorderProfile getCamcorderProfile() {
        int qualityIndex = getQualityLevel();
        if (qualityIndex < 0)
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (qualityIndex >= qualityLevels.length) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
        return CamcorderProfile.get(qualityLevels[qualityIndex]);
    }

    /**
     * Mode 0 takes the lowest stored position, 1 the middle entry of the split array and 2 the
     * highest; any other mode gives -1. Example: ,0,1,2, splits into an empty entry then 0, 1, 2,
     * so len is 4, entry 2 is 1, low is 0 and high is 2. A lone comma splits into an empty array
     * and takes the len == 0 branch.
     */
    int getQualityLevel() {
        int lowIndex = 100, highIndex = 0;
        int midIndex;
        int qualityMode = settings.getQualityMode();
        int level = -1;
        String qualitySpec = settings.getPreferences().getString("quality_spec", "");
        if (qualitySpec == null || qualitySpec.length() == 0) {
            // For mode 2 or above this returns the array length, which getCamcorderProfile maps to
            // QUALITY_HIGH; otherwise -1, mapped to QUALITY_LOW.
            if (qualityMode >= 2)
                return qualityLevels.length;
            else
                return level;
        }
        String[] qualityLevelStr = qualitySpec.split(",");
        int len = qualityLevelStr.length;
        if (len == 0) {
            if (qualityMode >= 2)
                return qualityLevels.length;
            else
                return level;
        }
        for (int i = 0; i < len; ++i) {
            if (qualityLevelStr[i].length() == 0)
                continue;
            int qv = Integer.valueOf(qualityLevelStr[i]);
            if (qv < lowIndex)
                lowIndex = qv;
            if (qv > highIndex)
                highIndex = qv;
        }
        // The leading empty entry counts in len, so the middle is taken over the whole split
        // array; an empty middle entry falls back to the low index.
        String midIndexStr = qualityLevelStr[len / 2];
        if (midIndexStr.length() != 0) {
            midIndex = Integer.valueOf(midIndexStr);
        } else {
            midIndex = lowIndex;
        }
        if (qualityMode == 0) {
            level = lowIndex;
        } else if (qualityMode == 1) {
            level = midIndex;
        } else if (qualityMode == 2) {
            level = highIndex;
        }
        return level;
    }
}

/*
 * Drives a dashcam-style screen that shows a camera preview, records video in fixed-length
 * segments, takes still photos and keeps an on-screen clock and elapsed-time readout. Much of the
 * camera and recorder work goes through mHandler as numbered messages, so lifecycle callbacks, the
 * once-per-second TickTask, recorder info events and delayed re-enabling of buttons all run their
 * steps on the handler's thread in queue order. The recorder depends on the camera:
 * prepareRecorder unlocks mCamera and hands it to a new MediaRecorder, startRecording prepares and
 * starts it, and releaseRecorder stops, releases and relocks the camera before releaseCamera frees
 * it. When a segment reaches its maximum duration the recorder is torn down and rebuilt after
 * short delays, with mIsRecording left set so the session carries on.
 */
package cn.briletia.martin.activity.life.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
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

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.driving.DrivingDataManager;
import cn.briletia.martin.util.FontManager;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.martin.util.ProximitySensorManager;
import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns the camera, the MediaRecorder and the record, shutter, gallery and settings
 * controls; it also acts as the SurfaceHolder callback for the preview surface it creates in
 * initCamera.
 */
public class DrvRecorder
        extends BaseActivity
        implements android.view.View.OnClickListener, SurfaceHolder.Callback {

    public static final String TAG = "DrvRecorder";
    /**
     * Becomes true only when a recording is started with a release mask other than 65535, and
     * false when the recorder is released with such a mask, so segment rollovers, which pass
     * 65535, leave it set.
     */
    public boolean mIsRecording = false;
    private Context mContext;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private SurfaceView mSurfaceView;
    private DrivingDataManager mRecordingFiles;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private KeyguardManager mKeyguardManager;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private int mShutterSoundId;
    private DrvRecorderPreference.RecorderSettings mSettings;
    private ProximitySensorManager mSensorMonitor;

    /**
     * Stamped in prepareRecorder for each new segment and cleared to 0 in releaseRecorder; 0 makes
     * updateTimeDisplay show 00:00:00, and because it is reset per segment the elapsed readout
     * restarts at every rollover.
     */
    private long mRecordStartTime = 0L;
    /**
     * Degrees in the range 0 to 359, built from the sensor orientation plus 90 times
     * mOrientationIndex; used both for still-picture rotation and as the recorder's orientation
     * hint.
     */
    private int mRotation;
    /**
     * Quarter-turn count from the orientation listener, set to 0, 1 or 3.
     */
    private int mOrientationIndex = 0;

    private Timer mTimer;

    private View mShutterButton;
    private View mGalleryButton;
    private View mSettingsButton;
    private View mRecordButton;
    private View mFlashView;
    private TextView mDateText;
    private TextView mElapsedText;
    private FrameLayout mPreviewContainer;
    private Animation mFlashInAnim;
    private Animation mFlashOutAnim;

    /**
     * Ordered from lowest to highest quality; the "quality_spec" preference stores indices into
     * this array, and getQualityIndex returns either such an index, -1 for QUALITY_LOW or the
     * array length for QUALITY_HIGH.
     */
    private static final int PROFILE_IDS[] = new int[]{
            CamcorderProfile.QUALITY_QCIF,
            CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_1080P,
    };


    /**
     * Set while a permission dialog is on screen so handler message 4 does not start another
     * request; cleared in initCamera and onPermissionDenied.
     */
    private boolean mPermissionRequesting = false;

    /**
     * 拍照快门
     */
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            // The system stream may still be muted from a segment rollover, so it is unmuted
            // before the shutter sound plays on it.
            setStreamMuted(false);
            mSoundPool.play(mShutterSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    };

    private SimpleDateFormat mDateFormat;
    private OrientationEventListener mOrientationListener;
    /**
     * Created with no Looper, so it runs on the thread that builds the activity. Codes: 0 prepares
     * a recorder, 1 and 2 release or start it with arg1 as the release mask, 4 requests
     * permissions, 5 releases the camera, 7 is a timer tick, 8 re-enables the view in obj, 9 saves
     * thumbnails.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    prepareRecorder();
                    break;
                case 1:
                    // Messages posted with sendEmptyMessage carry arg1 0, which makes this a full
                    // stop that clears mIsRecording and re-enables the controls.
                    releaseRecorder(msg.arg1);
                    break;
                case 2:
                    startRecording(msg.arg1);
                    break;
                case 4:
                    // Skipped while a rationale or settings dialog is already showing, so repeated
                    // posts of code 4 do not stack requests.
                    if (!mPermissionRequesting) RecorderPermissions.requestRecordPermissions(DrvRecorder.this);
                    break;
                case 5:
                    releaseCamera();
                    break;
                case 7:
                    // arg1 carries the TickTask code; 1000 refreshes the clock and elapsed time
                    // once per second.
                    if (msg.arg1 == 1000)
                        updateTimeDisplay();
                    else if (msg.arg1 == 100)
                        onIdle();
                    break;
                case 8:
                    if (msg.obj instanceof View) setViewEnabled((View) msg.obj, true);
                    break;
                case 9:
                    // Thumbnail saving runs only on API level 10 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                        mRecordingFiles.saveThumbnailsAsync();
            }
            msg.arg1 = 0;
        }
    };

    /**
     * 拍照回调
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] pictureData, Camera camera) {
            // A null file means no output file could be made, and the callback returns without
            // writing the picture.
            File pictureFile = DrivingDataManager.createVideoFile(".png");

            if (pictureFile == null) {
                Log.d(TAG, "Error creating media file, check storage permissions: ");
                return;
            }

            // The inner try/finally closes the stream even when write throws; both failure kinds
            // are only logged.
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(pictureData);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            } finally {
                // The camera stops its preview after takePicture, so it is restarted here; the
                // shutter button, disabled in takePicture, comes back 400 ms later through handler
                // code 8.
                mCamera.startPreview();
                /** 400ms 后重新启用拍照按钮 */
                enableViewDelayed(mShutterButton, 400);
                updateRecordState();
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it only posts message 7 with its code and leaves all view
     * updates to mHandler.
     */
    private class TickTask extends TimerTask {

        int mTickCode;

        public TickTask(int tickCode) {
            mTickCode = tickCode;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.arg1 = mTickCode;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the bottom-in and top-out animations.
        overridePendingTransition( R.anim.bottom_in,  R.anim.top_out);
    }

    /**
     * Returns false with a toast when external storage is not mounted, has under 3 MB free, or,
     * when doCheckRecordSpace is set, has less room than one segment is estimated to need;
     * onResume checks without the segment estimate, recording paths check with it.
     */
    private boolean checkStorage(final boolean doCheckRecordSpace) {
        // check free storage
        String sdStatus = Environment.getExternalStorageState();

        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            showToast("SD卡未插入,行车记录仪暂不可用");
            return false;
        }

        int freeSpaceMb = getAvailableStorageMb();

        if (freeSpaceMb < 3) {
            showToast("存储空间不足,记录仪功能暂无法使用");
            return false;
        }

        if (doCheckRecordSpace) {
            int length = mSettings.getSegmentDurationMillis();

            CamcorderProfile profile = getCamcorderProfile();

            // CamcorderProfile bit rates are in bits per second, so their sum is the combined
            // stream rate.
            int total = profile.videoBitRate + profile.audioBitRate;

            // Segment size in MB with 10 percent headroom. Example: 60000 ms, 12000000 + 128000
            // bps gives 60 * 12128000 / 8 = 90960000 bytes, which is 86.75 MB, times 1.1 is 95.4,
            // truncated to 95.
            int needMb = (int) (length / 1000.0 * total / 8 / 1024 / 1024 * 1.1);

            if (freeSpaceMb < needMb) {
                showToast("存储空间不足,摄像功能暂无法使用");
                return false;
            }
        }

        return true;
    }

    /**
     * Called once a second through message 7; each label is set only when its text changes,
     * avoiding needless redraws.
     */
    private void updateTimeDisplay() {
        long currentTimeMillis = System.currentTimeMillis();
        String currentTimeString = mDateFormat.format(new Date(currentTimeMillis));

        if (!mDateText.getText().equals(currentTimeString))
            mDateText.setText(currentTimeString);

        if (!mIsRecording || mRecordStartTime == 0) {
            if (!"00:00:00".equals(mElapsedText.getText()))
                mElapsedText.setText("00:00:00");

            return;
        }

        // Measured from the current segment's start, not from when the user pressed record.
        String elapsedTimeString = formatDuration(currentTimeMillis - mRecordStartTime);

        mElapsedText.setText(elapsedTimeString);
    }

    /**
     * Builds HH:MM:SS with zero padding. Example: 3725000 ms is 3725 s, which is 1 hour, 125 % 60
     * gives 2 minutes and 5 seconds, so "01:02:05"; hours are not capped, so 100 hours gives
     * "100:00:00".
     */
    private String formatDuration(long durationMillis) {
        long tempSeconds = durationMillis / 1000;
        long tempHours = tempSeconds / 60 / 60;
        long tempMinutes = (tempSeconds % 3600) / 60;
        tempSeconds = (tempSeconds % 3600) % 60;

        String elapsedTimeString = (tempHours < 10 ? "0" : "") + tempHours +
                ":" + (tempMinutes < 10 ? "0" : "") + tempMinutes +
                ":" + (tempSeconds < 10 ? "0" : "") + tempSeconds;
        return elapsedTimeString;
    }

    /**
     * @return size in mega bytes
     */
    private int getAvailableStorageMb() {
        // Stays 0 when anything in the try throws, such as a null directory, and checkStorage then
        // treats storage as full.
        int freeSpaceMb = 0;

        try {
            File externalDir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            StatFs fs = new StatFs(externalDir.getPath());
            // Block size is widened to long before the multiply so block count times size cannot
            // overflow int on large volumes.
            long freeSpace = (long) fs.getBlockSize() * fs.getAvailableBlocks() / 1024 / 1024;

            freeSpaceMb = (int) freeSpace;
        } catch (Exception e) {
        }

        return freeSpaceMb;
    }

    private void updateRecordState() {
        // Called after every saved photo and every recorder release, so the data manager's cleanup
        // runs after each new file.
        mRecordingFiles.cleanAll();
    }


    /**
     * Builds a new MediaRecorder on the open camera in the order the MediaRecorder state machine
     * needs: unlock the camera, attach it, set sources and format, then output file, preview
     * surface and limits. Returns false when there is no camera or any step throws; nothing is
     * started here.
     */
    @SuppressLint("NewApi")
    private boolean prepareRecorder() {
        if (mCamera == null) {
            Log.d(TAG, "Init mediarecoder, but camera is null.");
            return false;
        }

        try {
            // An existing recorder is released with mask 65535, so mIsRecording and the controls
            // keep their state.
            if (mMediaRecorder != null)
                releaseRecorder(65535);

            // The camera must be unlocked before MediaRecorder.setCamera, otherwise the recorder
            // cannot take it over.
            mCamera.unlock();

            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setCamera(mCamera);

            boolean hasAudio = mSettings.getBoolean("audio_record_switch", true);
            // Inverse of the "audio_record_switch" preference, which defaults to true, so audio is
            // recorded unless it is turned off.
            boolean noAudio = hasAudio != true;
            configureRecorder(getCamcorderProfile(), noAudio);

            // Set the output file and preview display
            File filePath = DrivingDataManager.createThumbFile(
                    ".mp4", mRecordStartTime = System.currentTimeMillis());

            mMediaRecorder.setOutputFile(filePath.toString());
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            // Limits each segment to the configured length; reaching it fires the
            // MAX_DURATION_REACHED event handled below.
            mMediaRecorder.setMaxDuration(mSettings.getSegmentDurationMillis());

            // setOrientationHint exists only from API level 9, so older devices record without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                mMediaRecorder.setOrientationHint(mRotation);

            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    switch (what) {
                        // Segment rollover: if storage is short, onRecButtonClick stops the
                        // session instead. Otherwise the system stream is muted, the recorder is
                        // released with mask 65535, a new one is prepared 300 ms later and started
                        // at 500 ms; the 300 before 500 ordering is what makes prepare run first,
                        // and startRecording unmutes the stream.
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                            if (!checkStorage(true)) {
                                onRecButtonClick();
                                return;
                            }
                            setStreamMuted(true);
                            releaseRecorder(65535);
                            mHandler.sendEmptyMessageDelayed(0, 300);
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.arg1 = 65535;
                            mHandler.sendMessageDelayed(msg, 500);
                            mHandler.sendEmptyMessage(3);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
            return false;
        }

        return true;
    }

    /**
     * The record button is left out because it stops the recording; it has its own one-second
     * lockout in onRecButtonClick.
     */
    private void disableControls() {
        setViewEnabled(mGalleryButton, false);
        setViewEnabled(mSettingsButton, false);
        setViewEnabled(mShutterButton, false);
    }

    /**
     * Mutes or unmutes the device-wide system stream through AudioManager, not only this
     * activity's sounds.
     */
    private void setStreamMuted(boolean muted) {
        mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
    }

    /**
     * The shutter button stays disabled until mPictureCallback re-enables it, so a second tap
     * cannot start another capture.
     */
    private void takePicture() {
        if (mCamera == null) {
            Toast.makeText(mContext, "抱歉，当前照相机无法使用.", Toast.LENGTH_SHORT).show();
        } else {
            setViewEnabled(mShutterButton, false);

            try {
                mCamera.takePicture(mShutterCallback, null, mPictureCallback);
            } catch (RuntimeException exception) {
                Toast.makeText(mContext, "抱歉，当前照相机无法使用.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showToast(String strToast) {
        Toast.makeText(this, strToast, Toast.LENGTH_SHORT).show();
    }


    /**
     * 释放相机，防止泄漏
     */
    private void releaseCamera() {
        if (mMediaRecorder != null)
            stopRecording();

        if (mCamera == null)
            return;

        try {
            mCamera.setPreviewCallback(null);

            if (mSurfaceView != null)
                mSurfaceView.getHolder().removeCallback(this);

            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
        }
        Log.d(TAG, "Camera released. cam=" + (mCamera));
        mCamera = null;
    }

    private void onIdle() {
    }

    /**
     * Mask 0 makes this a full stop that clears mIsRecording and re-enables the controls.
     */
    private boolean stopRecording() {
        return releaseRecorder(0);
    }

    /*
     * 释放内存，防止泄漏（在语句执行的最后一步finally中执行其他代码）.
     */
    private boolean releaseRecorder(int releaseMask) {
        if (mMediaRecorder == null)
            return true;

        if (mCamera == null) {
            Log.d(TAG, "release mediarecoder, but camera is null");
            return false;
        }

        try {
            // stop is called only while mIsRecording is set; a recorder that was prepared but not
            // started goes straight to reset.
            if (mIsRecording)
                mMediaRecorder.stop();

            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Takes the camera back from the recorder so later camera calls, such as takePicture,
            // work again.
            mCamera.lock();
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = 65535;
            mHandler.sendMessageDelayed(msg, 300);
            return false;
        } finally {
            mRecordStartTime = 0L;

            // Mask 65535 marks a rollover release, which keeps mIsRecording set and the controls
            // disabled.
            if (releaseMask != 65535) {
                mIsRecording = false;
                enableControls();
            }

            updateRecordState();
        }

        mMediaRecorder = null;
        return true;
    }

    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /**
     * Recomputes mRotation from camera 0's sensor orientation, or 90 below API level 9, plus the
     * quarter-turns. Example: sensor 90 with index 1 gives 180, with index 3 gives 360 % 360 = 0.
     */
    @SuppressLint("NewApi")
    private void updateCameraRotation() {
        if (mCamera == null)
            return;

        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                Camera.getCameraInfo(0, info);
            int degrees = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 90 : info.orientation;
            Camera.Parameters params = mCamera.getParameters();
            mRotation = (degrees + 90 * mOrientationIndex) % 360;
            params.setRotation(mRotation);

            mCamera.setParameters(params);
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
        }
    }

    /**
     * Copies the profile into the recorder; audio source and every audio setting are applied only
     * when audio is wanted, and output format is set after the sources, as MediaRecorder requires.
     */
    private void configureRecorder(CamcorderProfile profile, boolean noAudio) {
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        if (!noAudio)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoEncoder(profile.videoCodec);

        if (!noAudio) {
            mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mMediaRecorder.setAudioChannels(profile.audioChannels);
            mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            mMediaRecorder.setAudioEncoder(profile.audioCodec);
        }
    }

    /**
     * The delay is also stored in arg1, but the handler's code 8 uses only obj to find the view.
     */
    private void enableViewDelayed(View view, int delayMillis) {
        Message msg = Message.obtain();

        msg.obj = view;
        msg.arg1 = delayMillis;
        msg.what = 8;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Prepares and starts the recorder. Mask 0, from sendEmptyMessage(2), marks a user start that
     * sets mIsRecording and disables the controls; 65535 marks a rollover where the flag is
     * already set. On failure the recorder is fully released and false is returned; the system
     * stream is unmuted on both paths.
     */
    private boolean startRecording(int releaseMask) {
        // The null check only logs; a null recorder makes prepare throw below, and the catch
        // handles it.
        if (mCamera == null || mMediaRecorder == null)
            Log.d(TAG, "start mediarecoder, but camera or mediarecoder is null");


        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
            stopRecording();
            setStreamMuted(false);
            return false;
        }

        if (releaseMask != 65535) {
            mIsRecording = true;
            disableControls();
        }

        setStreamMuted(false);
        return true;
    }

    /**
     * Shows the flash overlay and fades it in; when that ends the view is hidden and the fade-out
     * animation plays. The listener is replaced on each call.
     */
    private void playFlashAnimation() {
        mFlashInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFlashView.setVisibility(View.GONE);
                mFlashView.startAnimation(mFlashOutAnim);
            }
        });

        mFlashView.setVisibility(View.VISIBLE);
        mFlashView.startAnimation(mFlashInAnim);
    }

    private void enableControls() {
        setViewEnabled(mGalleryButton, true);
        setViewEnabled(mSettingsButton, true);
        setViewEnabled(mShutterButton, true);
    }

    /**
     * Maps the quality index to a profile. Example: -1 gives QUALITY_LOW, 3 gives QUALITY_720P,
     * and 5, the array length, gives QUALITY_HIGH.
     */
    CamcorderProfile getCamcorderProfile() {
        int select = getQualityIndex();

        if (select < 0)
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        else if (select < PROFILE_IDS.length)
            return CamcorderProfile.get(PROFILE_IDS[select]);
        else
            return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }

    /**
     * Turns the stored quality mode into a PROFILE_IDS index using the comma list of supported
     * indices. Mode 0 takes the lowest, 1 the middle entry, 2 the highest, anything else -1.
     * Without a list, mode 2 or more gives QUALITY_HIGH and lower modes QUALITY_LOW.
     */
    int getQualityIndex() {
        // profile取值範圍为{0,1,2,3,4}
        int mode = mSettings.getQualityIndex();
        String spec = mSettings.getPreferences().getString("quality_spec", "");

        if (spec == null || spec.length() == 0)
            return mode >= 2 ? PROFILE_IDS.length : -1;

        // get display spec ids
        String[] names = spec.split(",");

        // A stored "," means no profile was supported, and it splits into an empty array.
        if (names.length == 0)
            return mode >= 2 ? PROFILE_IDS.length : -1;

        int midIndex, minIndex, maxIndex;
        minIndex = 100;
        maxIndex = 0;

        for (int i = 0; i < names.length; ++i) {
            if (names[i].length() == 0)
                continue;

            int value = Integer.valueOf(names[i]);

            if (value < minIndex)
                minIndex = value;

            if (value > maxIndex)
                maxIndex = value;
        }

        // Picks the element at half the array length, counting the leading empty entry. Example:
        // ",0,1,2,3," has 5 parts, index 2 is "1", so the middle choice is CIF; an empty middle
        // entry falls back to minIndex.
        String midName = names[names.length / 2];

        midIndex = midName.length() != 0 ? Integer.valueOf(midName) : minIndex;

        if (mode == 0) {
            return minIndex;
        } else if (mode == 1) {
            return midIndex;
        } else if (mode == 2) {
            return maxIndex;
        } else {
            return -1;
        }
    }

    /**
     * Reopens the default camera and sets its display orientation, picture rotation and infinity
     * focus, then puts a fresh SurfaceView into the preview container; surfaceCreated attaches the
     * preview to it and surfaceChanged starts the preview. Camera errors are logged, and a failure
     * building the surface releases the camera.
     */
    @SuppressLint("NewApi")
    protected void initCamera() {
        mPermissionRequesting = false;

        try {
            if (mCamera != null)
                releaseCamera();

            mCamera = Camera.open();

            if (mCamera == null)
                return;

            Camera.CameraInfo orientation = new Camera.CameraInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                Camera.getCameraInfo(0, orientation);

            int degres = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 90 : orientation.orientation;

            // Display orientation from screen rotation and sensor angle. Example: rotation 0 and
            // sensor 90 gives 360 - (0 - 90 + 360) % 360 = 90; rotation 1 gives 360 - 0 = 360,
            // reduced to 0 on the next line.
            int result = 360 - (90 * getWindowManager().getDefaultDisplay().getRotation() - degres + 360) % 360;
            mCamera.setDisplayOrientation(result % 360);
            Camera.Parameters params = mCamera.getParameters();

            mRotation = (degres + 90 * mOrientationIndex) % 360;
            params.setRotation(mRotation);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);

            mCamera.setParameters(params);
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
        }

        try {
            mSurfaceView = new SurfaceView(this);

            mSurfaceView.getHolder().addCallback(this);
            mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            mPreviewContainer.removeAllViews();
            mPreviewContainer.addView(mSurfaceView);

            Log.d(TAG, "Camera inited. cam=" + mCamera);
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
            releaseCamera();
        }
    }

    /**
     * Runs only while "quality_spec" is empty, probing each PROFILE_IDS entry and storing the
     * supported indices. Example: all five supported gives ",0,1,2,3,4,"; a profile whose get
     * throws or returns null is left out, and none supported stores ",".
     */
    void initQualitySpec() {
        String spec = mSettings.getPreferences().getString("quality_spec", "");

        if (spec != null && spec.length() != 0)
            return;

        String name = ",";

        for (int i = 0; i < PROFILE_IDS.length; i++) {
            CamcorderProfile profile = null;

            try {
                profile = CamcorderProfile.get(PROFILE_IDS[i]);
            } catch (Exception e) {
            }

            if (profile != null)
                name += i + ",";
        }

        SharedPreferences.Editor editor = mSettings.getPreferences().edit();

        editor.putString("quality_spec", name);
        // commit writes synchronously, so getQualityIndex sees the list as soon as this returns.
        editor.commit();

        Log.d(TAG, "Device support display spec: " + name);
    }

    /**
     * Sets up helpers, sound, views, fonts and the orientation listener, then fills in the quality
     * list; the listener is only enabled later in onResume.
     */
    @Override
    protected void initViews() {
        super.initViews();

        mContext = this;
        mDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm");
        mTimer = new Timer();
        mRecordingFiles = DrivingDataManager.getInstance(this);
        mRecordingFiles.cleanCacheDefault();
        mSettings = DrvRecorderPreference.RecorderSettings.getInstance(this);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mSensorMonitor = ProximitySensorManager.getInstance(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 10);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });

        // The shutter sound's sample id is shared by the shutter callback and the proximity
        // trigger in onResume.
        mShutterSoundId = mSoundPool.load(mContext, R.raw.camera, 1);
        mShutterButton = findViewById(R.id.button_shutter);
        mGalleryButton = findViewById(R.id.button_gallery);
        mRecordButton = findViewById(R.id.button_rec);
        mSettingsButton = findViewById(R.id.button_settings);
        mPreviewContainer = findViewById(R.id.view_frame);
        mFlashView = findViewById(R.id.view_flash);
        Typeface typeFace = FontManager.getInstance(mContext).getTypeface("ds-digit.ttf");

        mFlashInAnim = AnimationUtils.loadAnimation(mContext, R.anim.flash_in);
        mFlashOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.flash_out);
        mDateText = findViewById(R.id.label_date);
        mElapsedText = findViewById(R.id.label_elapsed);

        if (typeFace != null) {
            mDateText.setTypeface(typeFace);
            mElapsedText.setTypeface(typeFace);
        }

        // Maps the sensor angle to quarter-turns: 46 to 179 gives 1, 181 to 314 gives 3, below 45
        // or above 315 gives 0, including the unknown value -1; exactly 45, 180 and 315 keep the
        // current index.
        mOrientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                int index = mOrientationIndex;

                if (orientation >= 45 && orientation <= 315) {
                    if ((orientation > 45 && orientation < 180))
                        index = 1;
                    else if ((orientation > 180 && orientation < 315))
                        index = 3;
                } else {
                    index = 0;
                }


                // Rotation changes are ignored while recording, so a segment keeps the orientation
                // it started with.
                if (mOrientationIndex != index && !mIsRecording) {
                    mOrientationIndex = index;

                    if (mCamera != null && !isFinishing()) {
                        updateCameraRotation();
                    }
                }
            }
        };

        initQualitySpec();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drv_activity_recorder;
    }

    /**
     * Starts the preview once the surface has a size; surfaceCreated has already attached the
     * preview display.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null)
            return;

        try {
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
        }
        Log.d(TAG, "Camera changed preview. cam=" + (mCamera));
    }

    /**
     * true disables the keyguard while the recorder is in the foreground; false re-enables it on
     * pause and destroy.
     */
    public void disableKeyGuard(boolean enable) {
        if (enable)
            mKeyguardLock.disableKeyguard();
        else
            mKeyguardLock.reenableKeyguard();
    }

    public void keepScreenOn(boolean enable) {
        if (enable)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 101 is the request code used when onNeverAskAgain opens the app settings; on return the
     * permissions are requested again whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101)
            RecorderPermissions.requestRecordPermissions(DrvRecorder.this);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes each control to its action; the record button toggles recording and the back button
     * is ignored once the activity is finishing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.button_shutter:
                takePicture();
                break;
            case R.id.button_gallery:
                startActivity(new Intent(mContext, DrvRecorderGallery.class));
                break;
            case R.id.button_rec:
                onRecButtonClick();
                break;

            case R.id.button_settings:
                startActivity(new Intent(mContext, DrvRecorderPreference.class));
                break;
            case R.id.action_bar_back:
                if (!isFinishing()) {
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Release runs through the handler, with code 1 queued before 5, so the recorder is fully
     * stopped before the camera is freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessage(5);
        mSensorMonitor.stop(this);
        mOrientationListener.disable();
        disableKeyGuard(false);
        mSoundPool.release();
    }

    /**
     * Shows a dialog for permanently denied permissions; confirming opens the app settings with
     * request code 101, cancelling calls onPermissionDenied, which closes the screen.
     */
    void onNeverAskAgain() {
        mPermissionRequesting = true;
        PermissionDialog.showPermissionDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.openAppSettingsForResult(DrvRecorder.this, 101);

                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onPermissionDenied();
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Release is queued as recorder now, camera after 10 ms, thumbnails after 20 ms, keeping that
     * order. The cancelled Timer cannot be scheduled again, which is why onResume creates a new
     * one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessageDelayed(5, 10);
        mHandler.sendEmptyMessageDelayed(9, 20);
        mSensorMonitor.stop(this);
        mOrientationListener.disable();
        mTimer.cancel();
        mTimer.purge();
        disableKeyGuard(false);
        keepScreenOn(false);
    }

    /**
     * Clears the dialog flag, shows the denial message and closes the activity.
     */
    void onPermissionDenied() {
        mPermissionRequesting = false;
        ToastUtils.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.record_permission_denied)).show();
        finish();
    }

    /**
     * Toggles recording. The record button is locked for one second against double taps. Stopping
     * is ignored within the first second of the current segment: 800 ms elapsed gives 0. Starting
     * checks space for one segment, releases the camera, waits 200 ms, asks for permissions, then
     * prepares a recorder and posts code 2 with mask 0, marking a user start.
     */
    public void onRecButtonClick() {
        setViewEnabled(mRecordButton, false);
        enableViewDelayed(mRecordButton, 1000);

        if (mIsRecording) {
            long timeElapsed = (System.currentTimeMillis() - mRecordStartTime) / 1000;

            /* wait for seconds at least */
            if (timeElapsed < 1)
                return;

            stopRecording();
            releaseCamera();
            // After stopping, code 4 is posted 500 ms later to request permissions again.
            mHandler.sendEmptyMessageDelayed(4, 500);
        } else {
            if (!checkStorage(true)) return;

            releaseCamera();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) { }
            RecorderPermissions.requestRecordPermissions(this);

            prepareRecorder();
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RecorderPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * A failed storage check returns at once, leaving the keyguard, orientation listener, timer
     * and proximity sensor untouched.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // check free space
        if (!checkStorage(false)) return;

        // Settings are fetched again so changes made on the preference screen apply on return.
        mSettings = DrvRecorderPreference.RecorderSettings.getInstance(this);
        disableKeyGuard(true);
        keepScreenOn(true);

        if (mOrientationListener != null && mOrientationListener.canDetectOrientation())
            mOrientationListener.enable();

        // With no camera open, code 4 asks for permissions instead of opening the camera directly
        // here.
        if (mCamera == null)
            mHandler.sendEmptyMessage(4);

        // First tick fires at once, then every 1000 ms.
        mTimer = new Timer();
        mTimer.schedule(new TickTask(1000), 0, 1000);
        mSensorMonitor.start(this);
        // While recording with "auto_dim_switch" on, a near reading stores the current time with
        // the segment start through putDuration, then plays the shutter sound and the flash.
        mSensorMonitor.setListener(new ProximitySensorManager.SensorValuesListener() {
            @Override
            public void onValuesChanged(Sensor sensor, float[] values) {
                if (values == null || !mIsRecording)
                    return;

                float maxRange = 3;

                if (sensor != null) maxRange = sensor.getMaximumRange();

                float distance = values[0];

                boolean autoShot = mSettings.getBoolean("auto_dim_switch", true);

                if (!autoShot)
                    return;

                // A reading counts as near only when it is below both 3 and the sensor's maximum
                // range. Example: range 5 with reading 0 triggers; reading 5 is ignored.
                if (distance >= 3 || distance >= maxRange)
                    return;

                long millis = System.currentTimeMillis();
                mRecordingFiles.putDuration(millis, mRecordStartTime);

                mSoundPool.play(mShutterSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                playFlashAnimation();
            }
        });

        enableControls();
    }

    /**
     * Rationale dialog with no cancel option; confirming calls request.proceed to continue the
     * pending permission request.
     */
    void onShowRationale(final PermissionRequest request) {
        mPermissionRequesting = true;
        PermissionDialog.showPermissionDialogNoCancel(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the camera if none is held, then attaches the preview to this surface; any error is
     * logged and the preview is not attached.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera == null) mCamera = Camera.open();

            if (mCamera == null) return;

            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }

        Log.d(TAG, "Camera start preview. cam=" + (mCamera));
    }

    /**
     * Only logs; the camera itself is freed in releaseCamera, which also removes this callback.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Camera destroy preview. cam=" + (mCamera));
    }
}

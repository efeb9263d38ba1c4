package cn.briletia.dianping.graphic.cameralibrary.engine.recorder;

import android.os.SystemClock;

/**
 * Keeps the state of a video recording of the preview: whether one runs and how long it lasted.
 */
public final class PreviewRecorder {
    private static final PreviewRecorder INSTANCE = new PreviewRecorder();

    private boolean recording;
    private long startTime;
    private long duration;

    private PreviewRecorder() {
    }

    public static PreviewRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void startRecord() {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        duration = 0;
    }

    public synchronized void stopRecord() {
        if (recording) {
            duration = SystemClock.elapsedRealtime() - startTime;
        }
        recording = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * 录制时长，毫秒
     */
    public synchronized long getDuration() {
        return recording ? SystemClock.elapsedRealtime() - startTime : duration;
    }
}

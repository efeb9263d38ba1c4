/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu:gsyVideoPlayer, not served by any registry).
 * Written from the app's calls only: it keeps the one player view that currently plays, so that pages can
 * pause, resume and release it, leave its full-screen copy, and mute it.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {
    /** What the manager needs from the player view that plays now. */
    public interface Playback {
        void onVideoPause();

        void onVideoResume();

        void releaseVideo();

        void applyMute(boolean mute);

        /** Leaves full screen; false when the player was not in full screen. */
        boolean backFromFull(Context context);
    }

    private static GSYVideoManager instance;

    private Playback current;
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public Playback getCurrent() {
        return current;
    }

    /** A new player that starts playing releases the one before it. */
    public void setCurrent(Playback playback) {
        if (current != null && current != playback) {
            current.releaseVideo();
        }
        current = playback;
        if (playback != null) {
            playback.applyMute(needMute);
        }
    }

    public void clearCurrent(Playback playback) {
        if (current == playback) {
            current = null;
        }
    }

    /** Stops and drops the player that plays now. */
    public void releaseMediaPlayer() {
        releaseAllVideos();
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (current != null) {
            current.applyMute(needMute);
        }
    }

    public static void onPause() {
        Playback playback = instance().current;
        if (playback != null) {
            playback.onVideoPause();
        }
    }

    public static void onResume() {
        Playback playback = instance().current;
        if (playback != null) {
            playback.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        Playback playback = manager.current;
        manager.current = null;
        if (playback != null) {
            playback.releaseVideo();
        }
    }

    /** True when a full-screen player was closed (so the back press is consumed). */
    public static boolean backFromWindowFull(Context context) {
        Playback playback = instance().current;
        return playback != null && playback.backFromFull(context);
    }
}

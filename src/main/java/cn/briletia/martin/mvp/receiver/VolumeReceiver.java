/*
 * Reacts to volume-change broadcasts by telling the VideoPlayerHelper whether the music stream is
 * silent, so the player's mute state follows the hardware volume.
 */
package cn.briletia.martin.mvp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import cn.briletia.martin.util.VideoPlayerHelper;

/**
 * 音量变化监听
 */

public class VolumeReceiver extends BroadcastReceiver {

    private VideoPlayerHelper listener;

    private boolean muted;

    public VolumeReceiver(VideoPlayerHelper listener) {
        this.listener = listener;
    }

    public boolean getMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched as a literal string, and any other intent is ignored.
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Only the music stream is read, so changing another stream still reports the
                // music level. A level of 0 calls syncMuteState(true) and a level of 3 calls
                // syncMuteState(false). The two checks are complementary, so each matching event
                // makes exactly one call when a listener and AudioManager exist.
                int stream = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (stream <= 0 && listener != null) {
                    listener.syncMuteState(true);
                }
                if (stream > 0 && listener != null) {
                    listener.syncMuteState(false);
                }
            }
        }
    }
}

package cn.briletia.martin.util;

import android.content.Context;
import android.content.IntentFilter;

import cn.briletia.martin.mvp.receiver.VolumeReceiver;
import cn.briletia.martin.video.CustomVideoPlayer;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * Runs one inline video player of a feed card or detail page. While registered, the volume
 * receiver keeps the player's mute state with the music stream: silent means muted.
 */
public class VideoPlayerHelper {
    private final Context context;
    private final CustomVideoPlayer videoPlayer;
    private VolumeReceiver volumeReceiver;

    public VideoPlayerHelper(Context context, CustomVideoPlayer videoPlayer) {
        this.context = context;
        this.videoPlayer = videoPlayer;
    }

    public void registerVolumeReceiver() {
        if (volumeReceiver == null) {
            volumeReceiver = new VolumeReceiver(this);
            context.registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }
    }

    public void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    public void syncMuteState(boolean muted) {
        if (volumeReceiver != null) {
            volumeReceiver.setMuted(muted);
        }
        GSYVideoManager.instance().setNeedMute(muted);
        if (videoPlayer != null) {
            videoPlayer.updateMuteIcons(muted);
        }
    }
}

package cn.briletia.martin.mvp.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import cn.briletia.martin.util.VideoPlayerHelper;
import cn.briletia.martin.video.CustomVideoPlayer;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An inline video follows the phone's volume: turned down to silence it plays muted, turned up
 * again it plays with sound; once the card lets go of the receiver, volume changes are ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeReceiverTest {

    private static void changeVolume(Activity activity, AudioManager audio, int level) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void silenceMutesTheVideoAndSoundUnmutesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        VideoPlayerHelper helper = new VideoPlayerHelper(activity, new CustomVideoPlayer(activity));
        helper.registerVolumeReceiver();

        changeVolume(activity, audio, 0);
        assertTrue(GSYVideoManager.instance().isNeedMute());

        changeVolume(activity, audio, 5);
        assertFalse(GSYVideoManager.instance().isNeedMute());

        helper.unregisterVolumeReceiver();
        changeVolume(activity, audio, 0);
        assertFalse(GSYVideoManager.instance().isNeedMute());
    }
}

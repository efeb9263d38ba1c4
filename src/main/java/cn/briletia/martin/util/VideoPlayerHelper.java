package cn.briletia.martin.util;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.widget.ImageView;

import cn.briletia.martin.mvp.input.PlayerEventListener;
import cn.briletia.martin.mvp.receiver.VolumeReceiver;
import cn.briletia.martin.video.CustomVideoPlayer;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * 文章视频播放：设置播放器和封面，把播放器事件交给页面，按文章记下的进度起播，
 * 静音跟随系统音量，离开时释放。
 */
public class VideoPlayerHelper {
    private final Context context;
    private final CustomVideoPlayer player;
    private final ImageView coverImage;
    private PlayerEventListener listener;
    private VolumeReceiver volumeReceiver;

    public VideoPlayerHelper(Context context, CustomVideoPlayer player) {
        this.context = context;
        this.player = player;
        this.coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 列表里不响应滑动手势，全屏时横放；事件转给 setPlayerListener 设的监听
     */
    public void setupPlayer() {
        player.setThumbImageView(coverImage);
        player.setIsTouchWiget(false);
        player.setRotateViewAuto(false);
        player.setLockLand(true);
        player.setShowFullAnimation(false);
        player.setNeedLockFull(true);
        player.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onClickStartThumb(String url, Object... objects) {
                if (listener != null) listener.onClickStartThumb(url, objects);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                if (listener != null) listener.onPrepared(url, objects);
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                if (listener != null) listener.onEnterFullscreen(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                if (listener != null) listener.onQuitFullscreen(url, objects);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                if (listener != null) listener.onPlayError(url, objects);
            }
        });
    }

    public void init() {
        setupPlayer();
    }

    public void setPlayerListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setVideoCallback(PlayerEventListener listener) {
        setPlayerListener(listener);
    }

    /**
     * 下次起播从 progress 毫秒处开始；0 为从头
     */
    public void setPlayProgress(int position, long progress) {
        player.setPlayPosition(position);
        player.setSeekOnStart(progress > 0 ? progress : -1);
    }

    public void startPlay(int position, long progress) {
        setPlayProgress(position, progress);
        player.startPlayLogic();
    }

    public void loadThumbnail(String url) {
        ImageLoader.loadUrl(context, url).into(coverImage);
    }

    public void setCoverImage(String url) {
        loadThumbnail(url);
    }

    /**
     * 只释放本播放器（或它的全屏副本）正在放的视频
     */
    public void releasePlayer() {
        GSYVideoManager.Playback current = GSYVideoManager.instance().getCurrent();
        if (current != null && (current == player || current == player.getCurrentPlayer())) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    public void releaseIfPlaying() {
        if (player.getCurrentState() == CustomVideoPlayer.CURRENT_STATE_PLAYING
                || player.getCurrentState() == CustomVideoPlayer.CURRENT_STATE_PLAYING_BUFFERING_START) {
            releasePlayer();
        }
    }

    /**
     * 换文章前：停掉上一个视频，进度清零
     */
    public void reset() {
        releasePlayer();
        player.setSeekOnStart(-1);
    }

    public void destroy() {
        releasePlayer();
        unregisterVolumeReceiver();
    }

    public void registerVolumeReceiver() {
        if (volumeReceiver != null) {
            return;
        }
        volumeReceiver = new VolumeReceiver(this);
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(volumeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(volumeReceiver, filter);
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            syncMuteState(am.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0);
        }
    }

    public void unregisterVolumeReceiver() {
        if (volumeReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(volumeReceiver);
        } catch (IllegalArgumentException e) {
            // 已经注销
        }
        volumeReceiver = null;
    }

    /**
     * 系统音量为 0 时静音播放，调大音量后恢复声音
     */
    public void syncMuteState(boolean muted) {
        if (volumeReceiver != null) {
            volumeReceiver.setMuted(muted);
        }
        GSYVideoManager.instance().setNeedMute(muted);
        player.updateMuteIcons(muted);
    }
}

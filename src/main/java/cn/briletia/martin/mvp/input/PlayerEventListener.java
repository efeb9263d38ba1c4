/*
 * Player event callbacks, each given the media URL and optional extra arguments.
 */
package cn.briletia.martin.mvp.input;

/**
 * Description: 播放器事件回调
 */
public interface PlayerEventListener {
    void onClickStartThumb(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}

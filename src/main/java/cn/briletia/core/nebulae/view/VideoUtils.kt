/*
 * Sets up playback of a Nebulae video ad: play attaches an AdControlView to the controller,
 * registers click, progress, volume, state and window-lifecycle listeners, then sets the URL and
 * starts the player. Every listener writes into the same NebulaeAd before calling
 * NebulaeAdHelper.reportVideoState, so each report carries the fields set just before it. Callers
 * hear of clicks and skips through VideoProgressListener.
 */
package cn.briletia.core.nebulae.view

import android.content.Context
import android.view.View

import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.view.video.AdControlView
import xyz.doikki.videocontroller.StandardVideoController
import cn.briletia.core.view.video.player.VideoView

object VideoUtils {
    interface VideoProgressListener {
        fun onAdClick()
        fun onSkipAd()
    }

    /**
     * With hadSkip true the skip control is hidden from the start; the detail and play controls
     * are always hidden.
     */
    fun play(
        context: Context,
        player: VideoView<*>,
        mController: StandardVideoController,
        nebulaeAd: NebulaeAd,
        listener: VideoProgressListener,
        hadSkip: Boolean = false
    ) {
        val view = AdControlView(context)
        mController.addControlComponent(view)
        if (hadSkip) {
            view.setSkipState(View.GONE)
        }
        //记录用户手动点击后的播放状态，可见时据此恢复播放
        var isPlay = false
        view.setDetailState(View.GONE)
        view.setPlayState(View.GONE)
        //控制点击事件回调
        view.setListener(object : AdControlView.AdControlListener {
            override fun onAdClick() {
                listener.onAdClick()
                view.togglePlay()
                // isPlay is read after togglePlay, so it holds the state the click left the player
                // in; onIsVisible resumes only when it is true.
                isPlay = player.isPlaying
                NebulaeAdHelper.reportVideoState(nebulaeAd, 8)
            }

            override fun onSkipAd(hasVoice: Int) {
                // A hasVoice of 1 ignores the skip; any other value releases the player before
                // notifying the caller and reporting event 7.
                if (hasVoice != 1) {
                    player.release()
                    listener.onSkipAd()
                    NebulaeAdHelper.reportVideoState(nebulaeAd, 7)
                }
            }
        })
        view.setProgressListener { position, duration ->
            nebulaeAd.play_ms = position
            if (duration == 0) {
                //从头播放：重置首尾帧标记并上报
                nebulaeAd.play_begin_time = 0
                nebulaeAd.play_last_frame = 0
                nebulaeAd.play_first_frame = 1
                NebulaeAdHelper.reportVideoState(nebulaeAd, 0)
            } else {
                // These checks use exact integer equality, so an event fires only on a tick that
                // matches; position 8000 with duration 2000 gives 8000/4 = 2000 and reports event
                // 1, while duration 2001 reports nothing.
                when (duration) {
                    position / 4 -> NebulaeAdHelper.reportVideoState(nebulaeAd, 1) //event:1,首四分之一
                    position / 2 -> NebulaeAdHelper.reportVideoState(nebulaeAd, 2) //event:2,首二分之一
                    position / 4 * 3 -> NebulaeAdHelper.reportVideoState(nebulaeAd, 3) //event:3,首四分之三
                }

                when (duration) {
                    0 -> {
                    }
                    // is_replay stays true after this, so the next state 1 reports event 10.
                    position -> {
                        //播放结束，标记为重播
                        nebulaeAd.is_replay = true
                        nebulaeAd.play_last_frame = 1
                        nebulaeAd.play_end_time = 1

                        NebulaeAdHelper.reportVideoState(nebulaeAd, 4)
                    }
                    else -> {
                    }
                }
            }

        }

        view.setVolumeListener { volume ->
            if (volume) {  //开启静音
                NebulaeAdHelper.reportVideoState(nebulaeAd, 5)
            } else { //关闭静音
                NebulaeAdHelper.reportVideoState(nebulaeAd, 6)
            }
        }

        player.addOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                super.onPlayStateChanged(playState)
                // States -1, 3 and 1 set play_status to 2, 0 and 1; state 5 also notifies the
                // caller through onSkipAd, as the skip button does.
                when (playState) {
                    -1 -> nebulaeAd.play_status = 2
                    3 -> nebulaeAd.play_status = 0
                    5 -> {
                        listener.onSkipAd()
                    }
                    1 -> {
                        nebulaeAd.play_status = 1
                        //重播开始且未处于播放完成状态时上报
                        if (nebulaeAd.is_replay && player.currentPlayState != 5) {
                            nebulaeAd.play_type = 3
                            NebulaeAdHelper.reportVideoState(nebulaeAd, 10)
                        }
                    }
                }
            }
        })
        //随窗口挂载及可见性变化暂停、恢复或释放播放器
        player.setOnLifeChangeListener(object : VideoView.OnLifeChangeListener {
            override fun onAttachedToWindow() {
                // A reattached player resumes unless its state is 5 or 0.
                if (player.currentPlayState != 5 && player.currentPlayState != 0) {
                    nebulaeAd.play_type = 2
                    player.resume()
                }
            }

            override fun onDetachedFromWindow() {
                if (player.isPlaying) player.pause()
                if (player.currentPlayState == 5) {
                    player.release()
                }
            }

            override fun onIsVisible(isVisible: Boolean) {
                if (isVisible) {
                    // Only a player that the last ad click left playing, and that is in state 4,
                    // resumes when visible again.
                    if (isPlay && player.currentPlayState == 4) {
                        nebulaeAd.play_type = 2
                        player.resume()
                    }
                } else {
                    if (player.isPlaying) player.pause()
                    if (player.currentPlayState == 5) player.release()
                }
            }
        })

        // Listeners are registered before start so the first callbacks reach them; play_type 1
        // marks this initial start, against 2 for resumes and 3 for replays.
        player.setUrl(nebulaeAd.video_url)
        nebulaeAd.play_type = 1
        player.start()
    }
}

package cn.briletia.core.view.video

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent

/**
 * 视频广告上的控件：跳过（带剩余秒数）、静音开关、了解详情、播放/暂停。
 * 播放进度按 (总时长, 当前位置) 毫秒交给 progressListener。
 */
class AdControlView(context: Context) : FrameLayout(context), IControlComponent {

    interface AdControlListener {
        fun onAdClick()

        /** hasVoice 为 1 时表示只是切换声音，不是跳过 */
        fun onSkipAd(hasVoice: Int)
    }

    private var mControlWrapper: ControlWrapper? = null
    private var mListener: AdControlListener? = null
    private var mProgressListener: ((Int, Int) -> Unit)? = null
    private var mVolumeListener: ((Boolean) -> Unit)? = null
    private var mMute = false

    private val tvSkip = TextView(context)
    private val tvVolume = TextView(context)
    private val tvDetail = TextView(context)
    private val tvPlay = TextView(context)

    init {
        val density = resources.displayMetrics.density
        val pad = (6 * density).toInt()
        listOf(tvSkip, tvVolume, tvDetail, tvPlay).forEach {
            it.setTextColor(Color.WHITE)
            it.setBackgroundColor(0x80000000.toInt())
            it.setPadding(pad * 2, pad, pad * 2, pad)
        }
        tvSkip.text = "跳过"
        tvVolume.text = "静音"
        tvDetail.text = "了解详情"
        tvPlay.text = "暂停"
        addView(tvSkip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(tvVolume, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        addView(tvDetail, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        addView(tvPlay, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        tvSkip.setOnClickListener { mListener?.onSkipAd(0) }
        tvVolume.setOnClickListener {
            mMute = !mMute
            mControlWrapper?.setMute(mMute)
            tvVolume.text = if (mMute) "打开声音" else "静音"
            mVolumeListener?.invoke(mMute)
        }
        tvDetail.setOnClickListener { mListener?.onAdClick() }
        tvPlay.setOnClickListener { togglePlay() }
        setOnClickListener { mListener?.onAdClick() }
    }

    fun setListener(listener: AdControlListener) {
        mListener = listener
    }

    fun setProgressListener(listener: (Int, Int) -> Unit) {
        mProgressListener = listener
    }

    fun setVolumeListener(listener: (Boolean) -> Unit) {
        mVolumeListener = listener
    }

    fun setSkipState(visibility: Int) {
        tvSkip.visibility = visibility
    }

    fun setDetailState(visibility: Int) {
        tvDetail.visibility = visibility
    }

    fun setPlayState(visibility: Int) {
        tvPlay.visibility = visibility
    }

    fun togglePlay() {
        mControlWrapper?.togglePlay()
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        tvPlay.text = if (mControlWrapper?.isPlaying == true) "暂停" else "播放"
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {
        if (duration > 0) {
            tvSkip.text = "跳过 ${(duration - position + 999) / 1000}s"
        }
        mProgressListener?.invoke(duration, position)
    }

    override fun onLockStateChanged(isLocked: Boolean) {}
}

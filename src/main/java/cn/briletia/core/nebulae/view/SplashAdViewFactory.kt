/*
 * Builds a splash ad inside a caller's container. getAdView picks a layout from the ad's style and
 * video flag, inflates and attaches it, then hands it to a fill routine for that type. The three
 * image variants load the picture, register the view for tracking, start a countdown and wire the
 * click and skip buttons. The video variant sets up a player instead. getAdView must store the
 * listener and provider type before any fill runs, and stopCountDown carries the remaining
 * countdown time across focus changes and clicks.
 */
package cn.briletia.core.nebulae.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.core.R
import cn.briletia.core.base.imageloader.DefaultImageLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.util.CountDownTimerUtil
import cn.briletia.core.nebulae.view.SplashAdViewFactory.SplashAdViewType.*
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.nebulae.view.VideoUtils
import cn.briletia.core.utils.ext.gone
import cn.briletia.core.utils.ext.visible
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.PrepareView
import cn.briletia.core.view.video.player.VideoView
import kotlin.math.roundToInt

object SplashAdViewFactory {
    /**
     * Remaining countdown time in milliseconds. start resets it to maxFetchDelay. It is
     * overwritten with what CountDownTimerUtil.stopCountDown() returns when window focus is lost
     * or the ad is clicked (except ad_type 4). When focus returns, the countdown restarts from it
     * only if it is non-zero.
     */
    private var stopCountDown: Long = NebulaeProvider.Splash.maxFetchDelay.toLong()
    /**
     * Set by getAdView before filling; reading it earlier throws
     * UninitializedPropertyAccessException. Because this is a singleton, callbacks from earlier
     * views read whichever listener the latest getAdView stored.
     */
    private lateinit var mListener: SplashListener
    /**
     * Passed back in every listener callback. Like mListener, it is replaced on each getAdView
     * call.
     */
    private lateinit var adProviderType: String

    enum class SplashAdViewType {
        VERTICAL_FULL, VERTICAL_HALF, VIDEO, VERTICAL_CENTER
    }

    /**
     * Any non-zero is_video_ad gives VIDEO whatever the style. For example, style "VERTICAL_HALF"
     * with is_video_ad 1 maps to VIDEO, and an unknown style with 0 maps to VERTICAL_FULL.
     */
    private fun getViewType(ad: NebulaeAd): SplashAdViewType {
        return when (ad.ad_style) {
            "VERTICAL_FULL" -> if (ad.is_video_ad == 0) VERTICAL_FULL else VIDEO
            "VERTICAL_HALF" -> if (ad.is_video_ad == 0) VERTICAL_HALF else VIDEO
            "VERTICAL_CENTER" -> if (ad.is_video_ad == 0) VERTICAL_CENTER else VIDEO
            else -> {
                if (ad.is_video_ad == 0) {
                    VERTICAL_FULL
                } else
                    VIDEO
            }
        }
    }

    /**
     * Exhaustive over the enum, so adding a type without a layout fails compilation here.
     */
    private fun getLayoutByType(type: SplashAdViewType): Int {
        return when (type) {
            VERTICAL_FULL -> R.layout.item_view_nebulae_splash_full
            VERTICAL_HALF -> R.layout.item_view_nebulae_splash_half
            VERTICAL_CENTER -> R.layout.item_view_nebulae_splash_center
            VIDEO -> R.layout.item_view_nebulae_splash_video
        }
    }

    private fun getViewByType(
        inflater: LayoutInflater,
        type: SplashAdViewType,
        group: ViewGroup
    ): View {
        // attachToRoot is false, so the group only supplies layout params; getAdView adds the view
        // itself.
        return inflater.inflate(getLayoutByType(type), group, false)
    }

    /**
     * Unlike the image variants, this starts no countdown and sends no onAdExposure. Dismissal
     * comes only from the player's skip callback.
     */
    private fun fillVideo(view: View, ad: NebulaeAd) {
        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        val player = view.findViewById<VideoView<*>>(R.id.player)

        val mController = StandardVideoController(view.context)
        val prepareView = PrepareView(view.context)        //准备播放界面
        mController.addControlComponent(prepareView)
        player.setVideoController(mController)
        // The !! throws NullPointerException when no image loader is configured, whereas the image
        // variants use ?. and simply skip loading.
        val imageLoader = NebulaeAdConfig.mImageLoader!!
        // The ad image becomes the thumbnail shown by PrepareView before playback.
        imageLoader.loadImage(
            view.context,
            prepareView.findViewById(R.id.thumb) as ImageView,
            ad.image_url
        )
        VideoUtils.play(view.context, player, mController, ad, object : VideoUtils.VideoProgressListener {
            override fun onAdClick() {
                // onAdClicked is reported on every click, even when the player is not playing.
                mListener.onAdClicked(adProviderType)
                //只有广告播放的情况下，才会上传广告的点击点位
                if (player.isPlaying) {
                    NebulaeAdMonitorManager.onAdClick(view)
                }
            }

            override fun onSkipAd() {
                mListener.onAdDismissed(adProviderType)
            }
        })
    }

    /**
     * Draws the image at screen width over a blurred copy of the same URL in bkg.
     */
    private fun fillCenterAd(view: View, ad: NebulaeAd) {
        val imgView = view.findViewById<ImageView>(R.id.image)
        val bkg = view.findViewById<ImageView>(R.id.bkg)
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            imgView,
            ad.image_url,
            ScreenUtils.getScreenWidth(NebulaeManager.mContext)
        )
        // The blur always goes through DefaultImageLoader, not the configured mImageLoader.
        DefaultImageLoader().loadBlur(view.context, bkg, ad.image_url)
        // Only the value 1 shows the ad tip; any other value hides it.
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        // Runs before onAdExposure, so the countdown is already ticking when exposure is reported.
        start(view)
        mListener.onAdExposure(adProviderType)
        view.findViewById<TextView>(R.id.tv_jump_to_ad_target).setOnClickListener {
            // When the root is a CoordinateView, its touch points are copied onto the ad before
            // the click is passed to the monitor.
            if (view is CoordinateView) {
                val downPoint = view.getDownPoint()
                val upPoint = view.getUpPoint()
                val downAdPoint = view.getDownAdPoint()
                val upAdPoint = view.getUpAdPoint()
                ad.setPoint(downPoint, upPoint, downAdPoint, upAdPoint)
            }
            mListener.onAdClicked(adProviderType)
            NebulaeAdMonitorManager.onAdClick(view)
            // For ad_type 4 the countdown keeps running after a click. Other types pause it and
            // keep the remaining time, which a later focus gain resumes.
            if (ad.ad_type != 4) {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_skip).setOnClickListener {
            // The returned time is discarded, so stopCountDown keeps its earlier value.
            CountDownTimerUtil.stopCountDown()
            mListener.onAdDismissed(adProviderType)
        }
    }

    /**
     * Same flow as fillCenterAd, but the image is sized to both screen width and height and there
     * is no blurred background.
     */
    private fun fillFullAd(view: View, ad: NebulaeAd) {
        val imgView = view.findViewById<ImageView>(R.id.image)
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context, imgView, ad.image_url,
            ScreenUtils.getScreenWidth(NebulaeManager.mContext),
            ScreenUtils.getScreenHeight(NebulaeManager.mContext)
        )
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        start(view)
        mListener.onAdExposure(adProviderType)
        view.findViewById<TextView>(R.id.tv_jump_to_ad_target).setOnClickListener {
            if (view is CoordinateView) {
                val downPoint = view.getDownPoint()
                val upPoint = view.getUpPoint()
                val downAdPoint = view.getDownAdPoint()
                val upAdPoint = view.getUpAdPoint()
                ad.setPoint(downPoint, upPoint, downAdPoint, upAdPoint)
            }
            mListener.onAdClicked(adProviderType)
            NebulaeAdMonitorManager.onAdClick(view)

            if (ad.ad_type != 4) {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_skip).setOnClickListener {
            CountDownTimerUtil.stopCountDown()
            mListener.onAdDismissed(adProviderType)
        }
    }

    /**
     * Same flow as the other image variants, plus the configured logo layout placed into fl_logo.
     */
    private fun fillHalfAd(view: View, ad: NebulaeAd) {
        val flLogo = view.findViewById<FrameLayout>(R.id.fl_logo)

        val imgView = view.findViewById<ImageView>(R.id.image)
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            imgView,
            ad.image_url,
            ScreenUtils.getScreenWidth(NebulaeManager.mContext)
        )
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        //设定的额外 logo 穿件
        val splash = NebulaeAdConfig.Splash
        // A View can have only one parent. Clearing the previous parent lets addView succeed when
        // the same logo layout is reused across ads, but it also drops any siblings of the logo.
        splash.logLayout?.run {
            if (this.parent is ViewGroup) {
                (this.parent as ViewGroup).removeAllViews()
            }
            flLogo.addView(this)
        }
        NebulaeAdMonitorManager.regAdView(view, ad, mListener)
        start(view)
        mListener.onAdExposure(adProviderType)
        view.findViewById<TextView>(R.id.tv_jump_to_ad_target).setOnClickListener {
            if (view is CoordinateView) {
                val downPoint = view.getDownPoint()
                val upPoint = view.getUpPoint()
                val downAdPoint = view.getDownAdPoint()
                val upAdPoint = view.getUpAdPoint()
                ad.setPoint(downPoint, upPoint, downAdPoint, upAdPoint)
            }
            // Here the monitor is told before the listener, the reverse of the other two image
            // variants.
            NebulaeAdMonitorManager.onAdClick(view)
            mListener.onAdClicked(adProviderType)
            if (ad.ad_type != 4) {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_skip).setOnClickListener {
            CountDownTimerUtil.stopCountDown()
            mListener.onAdDismissed(adProviderType)
        }
    }

    private fun fillAdContent(view: View, type: SplashAdViewType, ad: NebulaeAd) {
        when (type) {
            VERTICAL_FULL -> fillFullAd(view, ad)

            VERTICAL_HALF -> fillHalfAd(view, ad)

            VERTICAL_CENTER -> fillCenterAd(view, ad)

            VIDEO -> fillVideo(view, ad)
        }
    }

    /**
     * Used by the three image variants only.
     */
    private fun start(view: View) {
        //开始倒计时
        stopCountDown = NebulaeProvider.Splash.maxFetchDelay.toLong()
        CountDownTimerUtil.startToCountDown(
            NebulaeProvider.Splash.maxFetchDelay.toLong(),
            object : CountDownTimerUtil.OnCountDownTimerListener {
                override fun onNext(time: Long) {
                    // Milliseconds are shown as rounded seconds. For example, 2600 ms gives 2.6,
                    // which rounds to 3, and 400 ms gives 0.
                    view.findViewById<TextView>(R.id.time).text =
                        (time / 1000f).roundToInt().toString()
                }

                override fun onFinish() {
                    // Reaching zero dismisses the ad through the listener.
                    mListener.onAdDismissed(adProviderType)
                }
            })
        // A new focus listener is added on each start call. Losing focus pauses the timer and
        // saves the remainder; regaining it resumes from that remainder.
        view.getViewTreeObserver().addOnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                // A zero remainder means there is nothing left to resume, so no timer is
                // restarted.
                if (stopCountDown != 0L) {
                    CountDownTimerUtil.startToCountDown(
                        stopCountDown,
                        object : CountDownTimerUtil.OnCountDownTimerListener {
                            override fun onFinish() {
                                mListener.onAdDismissed(adProviderType)
                            }

                            override fun onNext(time: Long) {
                                view.findViewById<TextView>(R.id.time).text =
                                    (time / 1000f).roundToInt().toString()
                            }
                        })
                }
            } else {
                stopCountDown = CountDownTimerUtil.stopCountDown()
            }
        }
    }

    /**
     * Returns the container, not the inflated ad view. Any views already in the container are
     * removed first.
     */
    fun getAdView(
        container: ViewGroup,
        ad: NebulaeAd,
        adProviderType: String,
        listener: SplashListener
    ): View {
        container.removeAllViews()
        val viewType = getViewType(ad)
        val view = getViewByType(LayoutInflater.from(container.context), viewType, container)
        // Must be set before fillAdContent, since the fill routines and their callbacks read these
        // fields.
        mListener = listener
        this.adProviderType = adProviderType
        container.addView(view)
        //填充广告内容
        fillAdContent(view, viewType, ad)
        // The ad view is already attached here, so callers can use the returned container
        // directly.
        return container

    }
}

/*
 * Builds native feed ad views. getAdView picks one of seven layouts from the ad's style string and
 * video flag, inflates it, adds it to the given container and hands it to the fill method for that
 * layout. Each non-video fill method binds whichever of title, description, source mark and images
 * its layout shows, and toggles the ad tip. It then registers the view with
 * NebulaeAdMonitorManager, reports onAdRenderSuccess and installs a click handler that records
 * touch points and reports the click. The video path instead registers the player, attaches a
 * controller with prepare and complete components, and starts playback through VideoUtils.
 */
package cn.briletia.core.nebulae.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.core.R
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.core.nebulae.view.VideoUtils
import cn.briletia.core.utils.ext.gone
import cn.briletia.core.utils.ext.visible
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.PrepareView
import cn.briletia.core.view.video.player.VideoView

/**
 * A single shared instance: listener and adProviderType are fields, but each view it builds keeps
 * the values current when it was filled, so later getAdView calls do not change earlier views.
 */
object FeedAdViewFactory {

    /**
     * The first six names match the ad_style strings that getViewType accepts; FEED_VIDEO has no
     * style string and is chosen only by the video flag.
     */
    enum class FeedAdViewType {
        //左侧文字+右侧图片
        LEFT_TEXT_RIGHT_IMAGE,

        //上图下文
        TOP_IMAGE_BOTTOM_TEXT,

        //左图右文
        LEFT_IMAGE_RIGHT_TEXT,

        //上文下图
        TOP_TEXT_BOTTOM_IMAGE,

        //三图广告（上文下3图）
        THREE_IMAGE_DOUBLE_TEXT,

        //横幅大图
        HORIZONTAL_FULL_IMAGE,

        //视频广告
        FEED_VIDEO
    }

    /**
     * Maps each type to exactly one layout. The when covers the whole enum, so adding a type
     * without a layout here fails to compile.
     */
    private fun getLayoutByType(type: FeedAdViewType): Int{
        return when(type){
            FeedAdViewType.LEFT_TEXT_RIGHT_IMAGE -> {R.layout.item_view_nebulae_feed_left_text_right_image}
            FeedAdViewType.TOP_IMAGE_BOTTOM_TEXT -> {R.layout.item_view_nebulae_feed_top_image_botton_text}
            FeedAdViewType.LEFT_IMAGE_RIGHT_TEXT -> {R.layout.item_view_nebulae_feed_left_image_right_text}
            FeedAdViewType.TOP_TEXT_BOTTOM_IMAGE -> {R.layout.item_view_nebulae_feed_top_text_botton_image}
            FeedAdViewType.THREE_IMAGE_DOUBLE_TEXT -> {R.layout.item_view_nebulae_feed_text_three_image}
            FeedAdViewType.HORIZONTAL_FULL_IMAGE -> {R.layout.item_view_nebulae_feed_horizontal_image}
            FeedAdViewType.FEED_VIDEO -> {R.layout.item_view_nebulae_feed_video}
        }
    }

    private fun getViewByType(inflater: LayoutInflater,type: FeedAdViewType):View{
        // Inflating with a null root drops the layout params declared on the XML root element;
        // container.addView in getAdView then gives the view the container's default params
        // instead.
        return inflater.inflate(getLayoutByType(type),null,false)
    }

    /**
     * Any non-zero is_video_ad overrides the style and yields FEED_VIDEO. A style not listed here
     * falls back to HORIZONTAL_FULL_IMAGE for non-video ads. Example: style
     * "TOP_IMAGE_BOTTOM_TEXT" with is_video_ad 1 gives FEED_VIDEO, and an unknown style with
     * is_video_ad 0 gives HORIZONTAL_FULL_IMAGE.
     */
    private fun getViewType(ad: NebulaeAd): FeedAdViewType {
        return when (ad.ad_style) {
            "LEFT_TEXT_RIGHT_IMAGE" -> if (ad.is_video_ad == 0) {
                FeedAdViewType.LEFT_TEXT_RIGHT_IMAGE
            } else {
                FeedAdViewType.FEED_VIDEO
            }
            "THREE_IMAGE_DOUBLE_TEXT" -> if (ad.is_video_ad == 0) {
                FeedAdViewType.THREE_IMAGE_DOUBLE_TEXT
            } else {
                FeedAdViewType.FEED_VIDEO
            }
            "TOP_IMAGE_BOTTOM_TEXT" -> if (ad.is_video_ad == 0) {
                FeedAdViewType.TOP_IMAGE_BOTTOM_TEXT
            } else {
                FeedAdViewType.FEED_VIDEO
            }
            "HORIZONTAL_FULL_IMAGE" -> if (ad.is_video_ad == 0) {
                FeedAdViewType.HORIZONTAL_FULL_IMAGE
            } else {
                FeedAdViewType.FEED_VIDEO
            }
            "LEFT_IMAGE_RIGHT_TEXT" -> if (ad.is_video_ad == 0) {
                FeedAdViewType.LEFT_IMAGE_RIGHT_TEXT
            } else {
                FeedAdViewType.FEED_VIDEO
            }
            "TOP_TEXT_BOTTOM_IMAGE" -> if (ad.is_video_ad == 0) {
                FeedAdViewType.TOP_TEXT_BOTTOM_IMAGE
            } else {
                FeedAdViewType.FEED_VIDEO
            }
            else -> {
                if (ad.is_video_ad == 0) {
                    FeedAdViewType.HORIZONTAL_FULL_IMAGE
                } else {
                    FeedAdViewType.FEED_VIDEO
                }
            }
        }
    }



    /**
     * Every fill method reads this, and each getAdView call overwrites it. It is lateinit, so any
     * read before the first getAdView throws UninitializedPropertyAccessException.
     */
    internal lateinit var listener: NativeExpressListener
    /**
     * The provider name passed back in every listener callback and wrapped into each
     * NebulaeNativeAd; it stays empty until the first getAdView call.
     */
    internal var adProviderType = ""

    /**
     * The returned view is already a child of container. Adding it to another parent without
     * removing it first throws IllegalStateException.
     */
    fun getAdView(
        container: ViewGroup,
        ad: NebulaeAd,
        adProviderType: String,
        listener: NativeExpressListener
    ): View {
        val type = getViewType(ad)
        val inflater = LayoutInflater.from(container.context)
        val view = getViewByType(inflater,type)
        // Both fields must be set before fillAdContent reads them. Setting them afterwards would
        // make this view report through the previous call's listener and provider.
        this. listener = listener
        this. adProviderType = adProviderType
        // The view joins the container before its content is bound, so if a fill step throws, the
        // partly filled view stays attached.
        container.addView(view)
        fillAdContent(view, type, ad)
        return view
    }


    private fun fillHFullImageAd(view: View, ad: NebulaeAd) {
        // The fields are copied into locals so the click lambda keeps this call's listener and
        // provider, even after a later getAdView replaces the fields.
        val listener = this.listener
        val adProviderType = this.adProviderType
        // With no image loader configured, the load is skipped and the view renders without its
        // image, yet it still reports render success.
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.image), ad.image_url)
        // Only is_show_icon == 1 shows the tip; 0 or any other value calls gone() instead.
        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }

        // Registration and the render callback both happen before the click handler is installed,
        // so a click can only be reported for a view that is already registered.
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(adProviderType, NebulaeNativeAd(ad, adProviderType))

        view.setOnClickListener {
            // Touch coordinates are copied onto the ad only when the inflated root is a
            // CoordinateView; otherwise the ad keeps whatever points it already had. They are set
            // before onAdClick, so the ad carries them when the click is reported.
            if (view is CoordinateView) {
                ad.setPoint(
                    view.downPoint,
                    view.upPoint,
                    view.downAdPoint,
                    view.upAdPoint
                )
            }
            NebulaeAdMonitorManager.onAdClick(view)
            // Each click builds a new NebulaeNativeAd wrapper, separate from the one passed to
            // onAdRenderSuccess.
            listener.onAdClicked(
                adProviderType, NebulaeNativeAd(ad, adProviderType)
            )
        }
    }

    /**
     * The type came from getViewType and the view from the matching layout, so each fill method
     * looks up ids only in the layout it is paired with.
     */
    private fun fillAdContent(view:View,type: FeedAdViewType, ad: NebulaeAd){
        return when (type) {
            FeedAdViewType.LEFT_TEXT_RIGHT_IMAGE -> {
                fillLefTextAd(view,ad)
            }
            FeedAdViewType.TOP_IMAGE_BOTTOM_TEXT -> {
                fillTopImageAd(view,ad)
            }
            FeedAdViewType.LEFT_IMAGE_RIGHT_TEXT -> {
                fillLeftImageAd(view,ad)
            }
            FeedAdViewType.TOP_TEXT_BOTTOM_IMAGE -> {
                fillTopTextAd(view,ad)
            }
            FeedAdViewType.THREE_IMAGE_DOUBLE_TEXT -> {
                fillThreeImageAd(view,ad)
            }
            FeedAdViewType.HORIZONTAL_FULL_IMAGE -> {
                fillHFullImageAd(view,ad)
            }
            FeedAdViewType.FEED_VIDEO ->  {
                fillVideoAd(view,ad)
            }
            else -> {
            }
        }
    }

    /**
     * Like the other fill methods, this one calls onAdRenderSuccess.
     */
    private fun fillLefTextAd(view: View,ad: NebulaeAd) {
        // Same capture as in fillHFullImageAd, so clicks on this view report this call's listener
        // and provider.
        val listener = this.listener
        val adProviderType = this.adProviderType
        //图片
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.image_url)
        //描述
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        //标题
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        //广告名
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark

        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }

        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(
            adProviderType, NebulaeNativeAd(ad, adProviderType)
        )
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(
                    view.downPoint,
                    view.upPoint,
                    view.downAdPoint,
                    view.upAdPoint
                )
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(
                adProviderType, NebulaeNativeAd(ad, adProviderType)
            )
        }
    }

    /**
     * Binds the same ids as fillLefTextAd, only in a different order. Its layout must declare
     * iv_ad_left_image, tv_right_content, tv_right_title, tv_ad_source and tv_ad_tip, because a
     * missing TextView id makes the text assignment throw NullPointerException.
     */
    private fun fillLeftImageAd(view: View,ad: NebulaeAd) {
        val listener = this.listener
        val adProviderType = this.adProviderType
        //图片
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.image_url)

        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }
        //描述
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        //标题
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        //广告名
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark

        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(
            adProviderType, NebulaeNativeAd(ad, adProviderType)
        )
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(
                    view.downPoint,
                    view.upPoint,
                    view.downAdPoint,
                    view.upAdPoint
                )
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(
                adProviderType, NebulaeNativeAd(ad, adProviderType)
            )
        }
    }

    /**
     * The title and source mark go into tv_title and tv_ad_marker here, not the tv_right_title and
     * tv_ad_source ids used by the other text layouts; there is no description.
     */
    private fun fillThreeImageAd(view: View, ad: NebulaeAd) {
        val listener = this.listener
        val adProviderType = this.adProviderType
        //标题
        view.findViewById<TextView>(R.id.tv_title).text = ad.title
        //广告名
        view.findViewById<TextView>(R.id.tv_ad_marker).text = ad.ad_source_mark

        // Each slot is cleared first, so a slot without a URL stays empty instead of showing any
        // drawable the layout set.
        view.findViewById<ImageView>(R.id.iv_image_1).setImageResource(0)
        view.findViewById<ImageView>(R.id.iv_image_2).setImageResource(0)
        view.findViewById<ImageView>(R.id.iv_image_3).setImageResource(0)
        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }

        // getOrNull returns null past the end instead of throwing. With two URLs, slots 1 and 2
        // load and iv_image_3 stays cleared; any URLs beyond the third are ignored.
        ad.image_urls.getOrNull(0)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(
                view.context,
                view.findViewById(R.id.iv_image_1),
                it
            )
        }
        ad.image_urls.getOrNull(1)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(
                view.context,
                view.findViewById(R.id.iv_image_2),
                it
            )
        }
        ad.image_urls.getOrNull(2)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(
                view.context,
                view.findViewById(R.id.iv_image_3),
                it
            )
        }

        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(
            adProviderType, NebulaeNativeAd(ad, adProviderType)
        )
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(
                    view.downPoint,
                    view.upPoint,
                    view.downAdPoint,
                    view.upAdPoint
                )
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(
                adProviderType, NebulaeNativeAd(ad, adProviderType)
            )
        }
    }

    /**
     * Uses the same ids and binding as fillTopTextAd; the two differ only in which layout was
     * inflated, so both layouts must declare these ids.
     */
    private fun fillTopImageAd(view: View, ad: NebulaeAd) {
        val listener = this.listener
        val adProviderType = this.adProviderType
        //描述
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        //标题
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        //广告名
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        //图片
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.image_url)

        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }

        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(
            adProviderType, NebulaeNativeAd(ad, adProviderType)
        )
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(
                    view.downPoint,
                    view.upPoint,
                    view.downAdPoint,
                    view.upAdPoint
                )
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(
                adProviderType, NebulaeNativeAd(ad, adProviderType)
            )
        }
    }

    /**
     * The binding is identical to fillTopImageAd, and only the inflated layout differs.
     */
    private fun fillTopTextAd(view: View,ad: NebulaeAd) {
        val listener = this.listener
        val adProviderType = this.adProviderType
        //描述
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        //标题
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        //广告名
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark
        //图片
        NebulaeAdConfig.mImageLoader?.loadImage(view.context, view.findViewById(R.id.iv_ad_left_image), ad.image_url)

        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }

        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        listener.onAdRenderSuccess(
            adProviderType, NebulaeNativeAd(ad, adProviderType)
        )
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(
                    view.downPoint,
                    view.upPoint,
                    view.downAdPoint,
                    view.upAdPoint
                )
            }
            NebulaeAdMonitorManager.onAdClick(view)
            listener.onAdClicked(
                adProviderType, NebulaeNativeAd(ad, adProviderType)
            )
        }
    }

    /**
     * Unlike the other fill methods, this reads listener and adProviderType straight from the
     * fields and sets no click handler. Both reads happen synchronously within this call.
     */
    private fun fillVideoAd(view: View,ad: NebulaeAd) {

        if (ad.is_show_icon == 1) {
            view.findViewById<TextView>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<TextView>(R.id.tv_ad_tip).gone()
        }
        //广告名
        view.findViewById<TextView>(R.id.tv_ad_source).text = ad.ad_source_mark

        // The layout must hold a VideoView with id player; it is this player, not the root view,
        // that is registered with NebulaeAdMonitorManager.
        val vp = view.findViewById<VideoView<*>>(R.id.player)

        NebulaeAdMonitorManager.regAdView(vp, ad, listener)
        // Render success is reported before the controller is built and playback starts, so it
        // does not wait on the video.
        listener.onAdRenderSuccess(
            adProviderType, NebulaeNativeAd(ad, adProviderType)
        )

        // The PrepareView is added and the controller attached before the thumbnail load, because
        // that load targets the thumb view inside this PrepareView.
        val controller = StandardVideoController(view.context)
        val prepareView = PrepareView(view.context)
        controller.addControlComponent(prepareView)
        vp.setVideoController(controller)

        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            prepareView.findViewById(R.id.thumb),
            ad.image_url
        )
        // CompleteView is added after the controller is set on the player. Playback then starts
        // with a FillVideoAdListener bound to this ad and player.
        controller.addControlComponent(CompleteView(view.context))
        VideoUtils.play(view.context, vp, controller, ad, FillVideoAdListener(ad, vp), true)
    }

}

/*
 * Builds a looping, auto-playing banner from a list of native ads and routes each page's events to
 * a BannerListener. getAdView inflates the outer layout, sets up the BannerViewPager with an
 * AdBannerAdapter that holds the listener and type, hands it the ad list, and reports the banner
 * as loaded. For every page, the adapter calls fillAdView, which registers the page for SDK
 * interaction, fills its texts and images, and wires the close button.
 */
package cn.briletia.core.ks.view

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.briletia.core.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.widget.AdjustableImageView
import cn.briletia.core.nebulae.widget.CoordinateImageView

import com.kwad.sdk.api.KsNativeAd

/**
 * Listener and type are also kept by each banner's adapter, so callbacks of a banner go to the
 * listener and type it was created with.
 */
object KsBannerAdFactory {

    /**
     * These are fallbacks for an adapter whose own fields are null. Each getAdView call overwrites
     * them, so the latest call wins.
     */
    private lateinit var adProviderType: String
    private lateinit var listener: BannerListener

    private fun fillAdView(activity: Activity, adView: View, ad: KsNativeAd, listener: BannerListener, adProviderType: String) {
        // The whole page is registered as the clickable view, so a tap anywhere on it is reported
        // as a click with the type passed in here.
        ad.registerViewForInteraction(activity, adView.findViewById(R.id.mix_container), listOf(adView), object : KsNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, nativeAd: KsNativeAd) {
                listener.onAdClicked(adProviderType)
            }

            override fun onAdShow(nativeAd: KsNativeAd) {
                listener.onAdExpose(adProviderType)
            }

            override fun onDownloadTipsDialogDismiss() {

            }

            override fun onDownloadTipsDialogShow() {

            }

            override fun handleDownloadDialog(dialogListener: DialogInterface.OnClickListener): Boolean = false

        })

        // The ad description goes into the title view and the action description into the content
        // view.
        adView.findViewById<TextView>(R.id.tv_right_title).text = ad.adDescription
        adView.findViewById<TextView>(R.id.tv_right_content).text = ad.actionDescription

        // A missing or empty image list just leaves the left image unset.
        if ((ad.imageList?.size ?: 0) >= 1){
            // Only the first image is used, and no images are loaded at all while mImageLoader is
            // null.
            NebulaeAdConfig.mImageLoader?.loadImage(
                adView.context,
                adView.findViewById<CoordinateImageView>(R.id.iv_ad_left_image),
                ad.imageList!![0].imageUrl
            )
        }
        // Only the logo at index 0 is requested, and a null URL leaves the logo view unset.
        ad.getAdSourceLogoUrl(0)?.let {
            NebulaeAdConfig.mImageLoader?.loadImage(
                adView.context,
                adView.findViewById<AdjustableImageView>(R.id.iv_logo),
                it
            )
        }
        // Close only notifies the listener, and the page stays in place until the caller removes
        // it.
        adView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            listener.onAdClose(adProviderType)
        }
    }

    fun getAdView(
        activity: Activity,
        ad: List<KsNativeAd>,
        adProviderType: String,
        listener: BannerListener
    ): View {
        // These are assigned before any page can bind, so the fallbacks already match this call.
        KsBannerAdFactory.listener = listener
        KsBannerAdFactory.adProviderType = adProviderType
        // The layout is inflated without a parent, so its root layout params are not applied and
        // must be set by hand.
        val adView = LayoutInflater.from(activity).inflate(R.layout.item_view_nebulae_banner, null, false)
        adView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val viewPager = adView.findViewById<BannerViewPager<KsNativeAd>>(R.id.bannerView)
        viewPager.apply {
            setCanLoop(true)
            setAutoPlay(true)
            setIndicatorGravity(4)
            setIndicatorSliderRadius(10)
            setIndicatorStyle( 0)
            setIndicatorSlideMode( 4)
            setInterval(NebulaeProvider.Banner.slideIntervalTime)
            setIndicatorMargin(0, 0,  5, 2)
            // Each adapter gets its own copies, so its pages keep this call's listener even after
            // another getAdView call replaces the shared fields.
            setAdapter(AdBannerAdapter(activity).also {
                it.listener = listener
                it.adProviderType = adProviderType
            })
            create()
            refreshData(ad)
        }
        // Loaded is reported as soon as the data is handed over, before any page is bound or
        // shown, and even when the list is empty.
        listener.onAdLoaded(adProviderType)
        return adView
    }


    class AdBannerAdapter(
        val activity: Activity
    ) : BaseBannerAdapter<KsNativeAd>() {
        internal var listener: BannerListener? = null
        internal var adProviderType: String? = null
        /**
         * Each page uses its own layout, and fillAdView looks up its ids inside that page view,
         * not the outer banner layout.
         */
        override fun getLayoutId(viewType: Int): Int = R.layout.item_view_ks_bannner_common
        override fun bindData(
            holder: BaseViewHolder<KsNativeAd>,
            data: KsNativeAd,
            position: Int,
            pageSize: Int
        ) {
            // If the adapter's own fields are null, the shared fields from the latest getAdView
            // call are used.
            fillAdView(
                activity,
                holder.itemView,
                data,
                listener ?: KsBannerAdFactory.listener,
                adProviderType ?: KsBannerAdFactory.adProviderType
            )
        }
    }
}

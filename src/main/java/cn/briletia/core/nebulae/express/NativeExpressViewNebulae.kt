/*
 * Shows a Nebulae native express ad inside the given container. Only a NebulaeAd payload is
 * handled; any other payload is logged and skipped. H5-type ads go to NebulaeAdHelper, and other
 * ads get a feed view from FeedAdViewFactory whose close button reports the close and, for video
 * ads, releases the player.
 */
package cn.briletia.core.nebulae.express

import android.view.ViewGroup
import android.widget.ImageView
import cn.briletia.core.R
import cn.briletia.core.base.express.BaseNativeExpressView
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.provider.NebulaeProviderNativeExpress
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.view.FeedAdViewFactory
import cn.briletia.core.utils.ext.logi
import cn.briletia.core.view.video.player.VideoView

class NativeExpressViewNebulae : BaseNativeExpressView() {

    override fun showNativeExpress(adProviderType: String, adObject: NebulaeNativeAd, container: ViewGroup) {
        val advertising = adObject.advertising
        if (advertising !is NebulaeAd) {
            logi("advertising：$advertising")
            return
        }
        // Throws if the provider's listener was not set before this call.
        val mListener = NebulaeProviderNativeExpress.mListener!!
        if (advertising.ad_type == NebulaeAdType.H5_SOURCE.value) {
            NebulaeAdHelper.initH5Ad(container, advertising, mListener)
        } else {
            val adView = FeedAdViewFactory.getAdView(container, advertising, adProviderType, mListener)
            adView.findViewById<ImageView>(R.id.iv_close).let {
                it.setOnClickListener {
                    mListener.onAdClosed(adProviderType, adObject)
                    // Any nonzero is_video_ad value counts as a video ad.
                    if (advertising.is_video_ad != 0) {
                        val player = adView.findViewById<VideoView<*>>(R.id.player)
                        player.release()
                    }
                }
            }
        }
    }
}

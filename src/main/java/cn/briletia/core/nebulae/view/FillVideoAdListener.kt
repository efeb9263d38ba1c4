/*
 * Reports clicks on a video ad through FeedAdViewFactory's shared listener, wrapped as a
 * NebulaeNativeAd with the shared provider type.
 */
package cn.briletia.core.nebulae.view

import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.view.VideoUtils
import cn.briletia.core.view.video.player.VideoView

//视频广告的点击监听
class FillVideoAdListener(private val ad: NebulaeAd, private val player: VideoView<*>) :
    VideoUtils.VideoProgressListener {


    override fun onSkipAd() {

    }

    override fun onAdClick() {
        FeedAdViewFactory.listener.onAdClicked(
            FeedAdViewFactory.adProviderType,
            NebulaeNativeAd(ad, FeedAdViewFactory.adProviderType)
        )
        // The monitor hears of the click only while the player is playing, but the listener is
        // always told.
        if (player.isPlaying) {
            NebulaeAdMonitorManager.onAdClick(player)
        }
    }

}

package cn.briletia.core.listener

import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import com.qq.e.comm.util.AdError

/**
 * 原生模板（信息流）广告回调；ad 为对应的一条广告。
 */
interface NativeExpressListener : BaseListener {
    fun onNativeAdLoaded(providerType: String, list: MutableList<NebulaeNativeAd>?) {}

    fun onAdRenderSuccess(providerType: String, ad: NebulaeNativeAd?) {}

    fun onAdRenderFail(providerType: String, ad: NebulaeNativeAd?) {}

    fun onAdShow(providerType: String, ad: NebulaeNativeAd?) {}

    fun onAdClicked(providerType: String, ad: NebulaeNativeAd?) {}

    fun onAdClosed(providerType: String, ad: NebulaeNativeAd?) {}

    fun onVideoInit(providerType: String?, ad: NebulaeNativeAd?) {}

    fun onVideoLoading(providerType: String?, ad: NebulaeNativeAd?) {}

    fun onVideoReady(providerType: String?, l: Long, ad: NebulaeNativeAd?) {}

    fun onVideoCached(providerType: String?, ad: NebulaeNativeAd?) {}

    fun onVideoStart(providerType: String?, ad: NebulaeNativeAd?) {}

    fun onVideoPause(providerType: String?, ad: NebulaeNativeAd?) {}

    fun onVideoComplete(providerType: String?, ad: NebulaeNativeAd?) {}

    fun onVideoError(providerType: String?, e: AdError?, ad: NebulaeNativeAd?) {}
}

/*
 * Loads banner ad data for an alias through NebulaeRepository, keeps the returned list, and later
 * hands that list to BannerAdViewFactory to build the view. Events from the built view are
 * forwarded through the base-class callback helpers to the listener saved during loading.
 * loadBannerAd has to run before showBannerAd, because the forwarding code dereferences the saved
 * listener with !!.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.view.BannerAdViewFactory
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderBanner : BaseAdProvider() {
    private var mListener: BannerListener? = null
    /**
     * Holds the list from the last non-empty load. An empty result leaves the previous list in
     * place, and nothing else resets it.
     */
    private var mNebulaeAd: ArrayList<NebulaeAd> = ArrayList()
    private var mAlias = ""
    private var mAdProviderType = ""

    override fun loadBannerAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        container: ViewGroup,
        listener: BannerListener
    ) {
        mAlias = alias
        mListener = listener
        mAdProviderType = adProviderType
        // destroyBannerAd has an empty body, so clearing the container is what removes the
        // previous banner's views.
        destroyBannerAd()
        container.removeAllViews()
        callbackBannerStartRequest(adProviderType, alias, listener)

        // An empty result sends onAdFailed and keeps the stored list. A non-empty one is stored
        // and reported with a direct onAdLoaded call. callbackBannerLoaded only runs later, when
        // the factory view reports loaded.
        NebulaeRepository.getNebulaeAd(aliasId, adProviderType, listener) {
            if (it.isEmpty()) {
                "返的广告数据为空".logd()
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            mNebulaeAd = it
            listener.onAdLoaded(adProviderType)
        }
    }

    override fun showBannerAd(container: ViewGroup) {

        // Each event from the factory view is relayed to the listener saved by loadBannerAd via
        // the matching callbackBanner helper. If showBannerAd is called without a prior load, the
        // !! throws.
        BannerAdViewFactory.getAdView(
            container,
            mNebulaeAd,
            mAdProviderType,
            object : BannerListener {
                override fun onAdExpose(providerType: String) {
                    super.onAdExpose(providerType)
                    callbackBannerExpose(providerType, mListener!!)
                }

                override fun onAdClicked(providerType: String) {
                    super.onAdClicked(providerType)
                    callbackBannerClicked(providerType, mListener!!)
                }
                override fun onAdClose(providerType: String) {
                    super.onAdClose(providerType)
                    // The container is emptied before the close is reported to the caller.
                    container.removeAllViews()
                    callbackBannerClosed(providerType, mListener!!)
                }
                override fun onAdLoaded(providerType: String) {
                    super.onAdLoaded(providerType)
                    callbackBannerLoaded(providerType, mAlias, mListener!!)

                }
            }
        )
    }

    override fun destroyBannerAd() {
    }

}

/*
 * Loads one splash ad from NebulaeRepository and later draws it into a caller's container.
 * loadOnlySplashAd stores the alias, listener and provider type, fires the start-request callback
 * and keeps only the first ad returned. showSplashAd must follow a successful load, because it
 * reads that stored state. H5 ads are handed to NebulaeAdHelper with the caller's listener. Every
 * other ad is built by SplashAdViewFactory with a wrapper listener that forwards click, dismiss,
 * exposure and loaded events through the callbackSplash helpers.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.view.SplashAdViewFactory
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderSplash : NebulaeProviderReward() {

    /**
     * Stays null until a load returns a non-empty list, and a failed load leaves any earlier ad in
     * place.
     */
    internal var mNebulaeAd: NebulaeAd? = null
    private var mListener: SplashListener? = null
    private var mAdProviderType: String? = null
    /**
     * Given to callbackSplashLoaded when the drawn view reports loaded; it is empty before the
     * first load.
     */
    private var mAlias: String = ""

    override fun loadOnlySplashAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        showDialog: Boolean?,
        listener: SplashListener
    ) {
        // Saved before the request so that events raised later by showSplashAd reach this call's
        // listener and type; a second load overwrites all three.
        mAlias = alias
        mListener = listener
        mAdProviderType = adProviderType
        callbackSplashStartRequest(adProviderType, alias, listener)
        NebulaeRepository.getNebulaeAd(aliasId, adProviderType, listener) {
            // An empty list becomes onAdFailed. Otherwise only index 0 is kept, so with three ads
            // returned the first is stored and the other two are dropped.
            if (it.isEmpty()) {
                logd("返的广告数据为空")
                listener.onAdFailed(adProviderType, "返的广告数据为空")
            } else {
                mNebulaeAd = it[0]
                listener.onAdLoaded(adProviderType)
            }
        }
    }

    /**
     * Requires a prior successful load, since the ad, listener and type are read with !!.
     */
    override fun showSplashAd(container: ViewGroup): Boolean {
        if (mNebulaeAd?.ad_type == NebulaeAdType.H5_SOURCE.value) {
            // The caller's listener is passed straight through here, so H5 events skip the
            // callbackSplash helpers.
            NebulaeAdHelper.initH5Ad(container, mNebulaeAd!!, mListener!!)
        } else {
            SplashAdViewFactory.getAdView(
                container, mNebulaeAd!!, mAdProviderType!!, object :
                    SplashListener {
                    // Only clicked, dismissed, exposure and loaded are forwarded; the other
                    // overrides just run the interface defaults.
                    override fun onAdClicked(providerType: String) {
                        super.onAdClicked(providerType)
                        // mListener is read when the event fires, so a load made in the meantime
                        // redirects these events to the newer listener.
                        callbackSplashClicked(providerType, listener = mListener!!)
                    }

                    override fun onAdDismissed(providerType: String) {
                        super.onAdDismissed(providerType)
                        callbackSplashDismiss(providerType, listener = mListener!!)
                    }

                    override fun onAdExposure(providerType: String) {
                        super.onAdExposure(providerType)
                        callbackSplashExposure(providerType, listener = mListener!!)
                    }

                    override fun onAdFailed(providerType: String, msg: String?) {
                        super.onAdFailed(providerType, msg)
                    }

                    override fun onAdFailedAll(msg: String?) {
                        super.onAdFailedAll(msg)
                    }

                    override fun onAdLoaded(providerType: String) {
                        super.onAdLoaded(providerType)
                        // Uses the alias from the most recent load.
                        callbackSplashLoaded(providerType, mAlias, mListener!!)
                    }

                    override fun onAdStartRequest(providerType: String) {
                        super.onAdStartRequest(providerType)
                    }

                    override fun onFinishDownload(providerType: String) {
                        super.onFinishDownload(providerType)
                    }

                    override fun onFinishInstall(providerType: String) {
                        super.onFinishInstall(providerType)
                    }

                    override fun onLeftApp(providerType: String) {
                        super.onLeftApp(providerType)
                    }

                    override fun onStartDownload(providerType: String) {
                        super.onStartDownload(providerType)
                    }

                    override fun onStartInstall(providerType: String) {
                        super.onStartInstall(providerType)
                    }

                })
        }
        // Returns true on both branches.
        return true
    }

}

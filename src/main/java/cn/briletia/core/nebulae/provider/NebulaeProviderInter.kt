/*
 * Requests interstitial ad data through NebulaeRepository, keeps only the first ad, and shows it
 * in an AdDialog. Show and close are reported to the saved listener. requestInterAd must run
 * before showInterAd, because show uses !! on the saved listener and provider type.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.widget.AdDialog
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderInter : NebulaeProviderBanner() {


    private var mListener: InterListener? = null
    private var mAdProviderType: String? = null
    private var mNebulaeAd: NebulaeAd? = null

    override fun destroyInterAd() {
        mNebulaeAd = null
    }

    override fun requestInterAd(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        listener: InterListener
    ) {
        destroyInterAd()
        mListener = listener
        mAdProviderType = adProviderType
        callbackFullVideoStartRequest(adProviderType, alias, listener)
        NebulaeRepository.getNebulaeAd(aliasId, adProviderType, listener) {
            if (it.isEmpty()) {
                "返的广告数据为空".logd()
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            // Only the first returned ad is kept. onAdLoaded and onAdVideoCached are then fired
            // back to back.
            mNebulaeAd = it[0]
            listener.onAdLoaded(adProviderType)
            listener.onAdVideoCached(adProviderType)

        }
    }

    override fun showInterAd(activity: Activity) {
        val dialog = AdDialog(activity, mAdProviderType!!, mListener!!)
        dialog.show()

        // The data is set after show(). It is null if no request has succeeded since the last
        // destroyInterAd.
        dialog.setData(mNebulaeAd)
        mListener!!.onAdShow(mAdProviderType!!)
        // Close is reported from the dismiss listener, so any dismissal of the dialog counts as a
        // close.
        dialog
            .setOnDismissListener {
                mListener!!.onAdClose(mAdProviderType!!)
            }
    }
}

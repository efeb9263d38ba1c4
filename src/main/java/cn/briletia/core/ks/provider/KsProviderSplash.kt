/*
 * Requests one splash ad through the com.kwad SDK and later shows it in a caller-supplied
 * container. loadOnlySplashAd stores the activity, alias, provider type and listener in fields,
 * then keeps any non-null ad it receives in mSplashScreenAd. showSplashAd uses those stored fields
 * to build the ad view and to report display events to the listener from the most recent load. If
 * no ad has loaded, showSplashAd never touches the lateinit fields and returns false.
 */
package cn.briletia.core.ks.provider

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.KsSetting

import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.kwad.sdk.api.model.SplashAdExtraData

abstract class KsProviderSplash : KsProviderReward() {
    private var mSplashScreenAd: KsSplashScreenAd? = null
    private lateinit var mActivity: Activity
    private lateinit var mAlias: String
    private lateinit var mAdProviderType: String
    private lateinit var mListener: SplashListener

    override fun loadOnlySplashAd(activity: Activity, adProviderType: String, alias: String, id: String, disableShakeStatus: Boolean?, listener: SplashListener) {
        mListener = listener
        mActivity = activity
        mAlias = alias
        mAdProviderType = adProviderType
        // The fields are set before this check, so an empty id still replaces them, and the
        // listener gets a failure without any start-request callback.
        if (id.isEmpty()) {
            callbackSplashFailed(adProviderType, alias, listener, null, "请求id为空")
            return
        }
        callbackSplashStartRequest(adProviderType, alias, listener)
        val splashExtraData = SplashAdExtraData()
        // One argument drives both the shake and the rotate flags, and null turns both off.
        splashExtraData.disableShakeStatus = disableShakeStatus ?: false
        splashExtraData.disableRotateStatus = disableShakeStatus ?: false
        // The id must be a decimal number, because toLong throws for anything else.
        val scene = KsScene.Builder(id.toLong()).setBackUrl("ksad://returnback").setSplashExtraData(splashExtraData).build();
        KsSetting.mKsManager?.loadSplashScreenAd(scene, object : KsLoadManager.SplashScreenAdListener {
            override fun onError(code: Int, msg: String?) {
                callbackSplashFailed(adProviderType, alias, listener, code, msg)
            }

            override fun onRequestResult(adNumber: Int) {}

            override fun onSplashScreenAdLoad(ad: KsSplashScreenAd?) {
                // A null ad counts as a failure and leaves any earlier mSplashScreenAd in place.
                if (ad == null) {
                    callbackSplashFailed(adProviderType, alias, listener, null, "请求成功，但是返回的广告为null")
                    return
                }
                mSplashScreenAd = ad
                callbackSplashLoaded(adProviderType, alias, listener)
            }
        })
    }

    override fun showSplashAd(container: ViewGroup): Boolean {
        // These callbacks read the fields at the moment they fire, so a later load redirects them
        // to the newer listener and alias.
        val view: View? = mSplashScreenAd?.getView(mActivity, object : KsSplashScreenAd.SplashScreenAdInteractionListener {
            override fun onAdClicked() {
                callbackSplashClicked(mAdProviderType, mListener)
            }

            // Both a normal end of display and a skip are reported as a dismiss.
            override fun onAdShowEnd() {
                callbackSplashDismiss(mAdProviderType, mListener)
            }

            override fun onAdShowError(code: Int, extra: String) {
                callbackSplashFailed(mAdProviderType, mAlias, mListener, code, extra)
            }

            override fun onAdShowStart() {
                callbackSplashExposure(mAdProviderType, mListener)
            }

            override fun onDownloadTipsDialogCancel() {

            }

            override fun onDownloadTipsDialogDismiss() {

            }

            // Only the showing of the download tips dialog is reported, as a download start, while
            // cancel and dismiss are ignored.
            override fun onDownloadTipsDialogShow() {
                callbackStartDownload(mAdProviderType, mListener)
            }

            override fun onSkippedAd() {
                callbackSplashDismiss(mAdProviderType, mListener)
            }

        }) ?: return false
        container.addView(view)
        return true
    }
}

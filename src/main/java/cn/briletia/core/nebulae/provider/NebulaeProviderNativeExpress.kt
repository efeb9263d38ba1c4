/*
 * Requests native express ads through NebulaeRepository and passes every returned NebulaeAd to the
 * base loaded callback. An empty result is reported as a failure. It decides that an ad object
 * belongs to this provider by its type alone.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.Dog
import cn.briletia.core.utils.ext.logd

abstract class NebulaeProviderNativeExpress : NebulaeProviderInter() {


    companion object {
        /**
         * The listener lives in the companion, so all instances share it, and each
         * getNativeExpressAdList call replaces it.
         */
        var mListener: NativeExpressListener? = null
    }

    override fun getNativeExpressAdList(
        activity: Activity,
        adProviderType: String,
        alias: String,
        aliasId: String,
        count: Int,
        listener: NativeExpressListener
    ) {
        mListener = listener;
        callbackNativeExpressStartRequest(adProviderType, alias, listener)
        NebulaeRepository.getNebulaeAd(aliasId, adProviderType, listener) {
            if (it.isEmpty()) {
                "返的广告数据为空".logd()
                listener.onAdFailed(adProviderType, "返的广告数据为空")
                return@getNebulaeAd
            }
            callbackNativeExpressLoaded(adProviderType, alias, listener, it)
        }
    }


    /**
     * Any NebulaeAd counts as belonging here; any other object is logged and rejected.
     */
    override fun nativeExpressAdIsBelongTheProvider(adObject: Any): Boolean {
        val isNebulaeAd = adObject is NebulaeAd
        if (!isNebulaeAd) Dog.e("当前广告不是NebulaAd类型广告")
        return isNebulaeAd
    }

    override fun destroyNativeExpressAd(adObject: Any) {
    }
}

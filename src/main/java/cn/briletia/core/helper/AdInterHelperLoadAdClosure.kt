package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup

/**
 * Callback for the ad config request. A ConfigsGroup result triggers loading. Any other value is
 * treated as a failed request.
 */
internal class AdInterHelperLoadAdClosure(
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val listener: InterListener?
) : (Any) -> Unit {

    override fun invoke(configsGroup: Any) {
        AdInterHelper.cancelConfigTimer()
        // Once the config timeout has fired, a late result is dropped so the listener is not
        // notified twice.
        if (AdInterHelper.configTimeout) return
        if (configsGroup is ConfigsGroup) {
            AdInterHelper.mConfigsGroup = AConfigsGroup(configsGroup, false)
            // Register every config whose SDK has an available provider
            configsGroup.forEach {
                val loadAdProvider = AdProviderLoader.loadAdProvider(it.sdk)
                if (loadAdProvider != null) {
                    // Only SDKs with a provider enter the weight map, so realLoad never picks an
                    // SDK it cannot load.
                    ratioMap[it.sdk] = it.weight
                    AdInterHelper.mInterAdId[it.sdk] = it.position
                    AdInterHelper.mProviderConfigsGroup[it.sdk] = loadAdProvider
                }
            }
            AdInterHelper.realLoad(activity, ratioMap, listener)
        } else {
            AdInterHelper.upInfoFail(AdInterHelper.mAdId)
            // A failed result is still stored, with the flag set to true, so mConfigsGroup is
            // never left holding an earlier group.
            AdInterHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}

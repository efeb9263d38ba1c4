package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.listener.InterListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup

/**
 * Same behaviour as AdInterHelperLoadAdClosure. A change to one should be made to both.
 */
internal class AdInterHelperLoadAdClosure2(
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val listener: InterListener?
) : (Any) -> Unit {

    override fun invoke(configsGroup: Any) {
        AdInterHelper.cancelConfigTimer()
        // A result that arrives after the config timeout is ignored, which stops a second round of
        // callbacks.
        if (AdInterHelper.configTimeout) return
        if (configsGroup is ConfigsGroup) {
            AdInterHelper.mConfigsGroup = AConfigsGroup(configsGroup, false)
            // Register every config whose SDK has an available provider
            configsGroup.forEach {
                val loadAdProvider = AdProviderLoader.loadAdProvider(it.sdk)
                if (loadAdProvider != null) {
                    // SDKs without a provider get no weight, so realLoad chooses only among
                    // loadable SDKs.
                    ratioMap[it.sdk] = it.weight
                    AdInterHelper.mInterAdId[it.sdk] = it.position
                    AdInterHelper.mProviderConfigsGroup[it.sdk] = loadAdProvider
                }
            }
            AdInterHelper.realLoad(activity, ratioMap, listener)
        } else {
            AdInterHelper.upInfoFail(AdInterHelper.mAdId)
            // Stores an empty group with the flag set to true so later reads see the failure.
            AdInterHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}

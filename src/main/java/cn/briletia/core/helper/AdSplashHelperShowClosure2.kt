package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup


/**
 * Callback for the splash config request. A ConfigsGroup result fills the ratio map and provider
 * tables and starts loading; any other value counts as a failed request.
 */
class AdSplashHelperShowClosure2(private val activity: Activity,
                         private val mRatioMap: LinkedHashMap<String, Int>,
                         private val container: ViewGroup,
                         private val listener: SplashListener?) : (Any) -> Unit {
    override fun invoke(it: Any) {
        AdSplashHelper.cancelConfigTimer()
        // Once the one-second config timer has fired, a late result is dropped so the timeout path
        // and this callback never both proceed.
        if (AdSplashHelper.configTimeout) return
        if (it is ConfigsGroup){
            AdSplashHelper.mConfigsGroup = AConfigsGroup(it,false)
            // Configs whose sdk has no loadable provider are skipped, so they get no weight,
            // position or provider entry.
            it.forEach { config->
                //根据后台配置拿配置对应spId
                AdProviderLoader.loadAdProvider(config.sdk)?.let { provider ->
                    mRatioMap[config.sdk] = config.weight
                    AdSplashHelper.mSplashId[config.sdk] = config.position
                    AdSplashHelper.mRequestingProvider[config.sdk] = provider
                }
            }
            AdSplashHelper.realLoad(activity, mRatioMap, container,listener)
        }else{
            AdSplashHelper.upInfoFail(AdSplashHelper.mAliasId)
            // An empty group marked as already uploaded, so later upInfo calls send nothing more.
            AdSplashHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(),true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}

package cn.briletia.core.manager

import android.content.Context
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.entity.AdProviderEntity
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager

/**
 * 快手广告来源：登记应用在快手的 id 及其 provider，取 SDK 的请求管理器。
 */
object KsSetting {

    var mKsManager: KsLoadManager? = null

    fun init(context: Context, adProviderType: String, appId: String, appName: String) {
        AdProviderLoader.addProvider(AdProviderEntity(adProviderType, appId, "cn.briletia.core.ks.provider.KsProvider"))
        mKsManager = KsAdSDK.getLoadManager()
    }
}

package cn.briletia.core.manager

import android.content.Context
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.entity.AdProviderEntity

/**
 * 广点通广告来源：登记应用在广点通的 id 及其 provider。
 */
object GdtSetting {

    fun init(context: Context, adProviderType: String, appId: String) {
        AdProviderLoader.addProvider(AdProviderEntity(adProviderType, appId, "cn.briletia.core.gdt.provider.GdtProvider"))
    }
}

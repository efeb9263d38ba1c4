package cn.briletia.core.base.express

import cn.briletia.core.cjs.express.NativeExpressViewCsj
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.nebulae.express.NativeExpressViewNebulae

/**
 * 按广告来源取显示原生模板广告的视图。
 */
class NativeExpressTemplate {
    fun getNativeExpressView(providerType: String): BaseNativeExpressView =
        if (providerType == AdProviderType.CSJ.value) NativeExpressViewCsj() else NativeExpressViewNebulae()
}

package cn.briletia.core.base.express

import android.view.ViewGroup
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd

/**
 * 把一条原生模板广告显示到容器里，每个广告来源一种。
 */
abstract class BaseNativeExpressView {
    abstract fun showNativeExpress(adProviderType: String, adObject: NebulaeNativeAd, container: ViewGroup)
}

package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * 原生侠广告
 */
data class NebulaeNativeAd(
    var advertising: Any,//具体广告对象(广点通...)
    var adProviderType: String,//ad provider 的名称
    var tracker: Tracker? = null //手动埋点
) : Serializable

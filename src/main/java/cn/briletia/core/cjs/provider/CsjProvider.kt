package cn.briletia.core.cjs.provider

/**
 * 穿山甲广告来源（CsjSetting 登记）。各类广告沿用 BaseAdProvider 的默认行为：不提供，回调失败。
 */
open class CsjProvider : CsjProviderNativeExpress()

package cn.briletia.core.ks.provider

/**
 * 快手广告来源（KsSetting 登记）：开屏广告由 KsProviderSplash 请求，其余沿用 BaseAdProvider 的默认行为。
 */
open class KsProvider : KsProviderSplash()

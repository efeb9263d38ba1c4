package cn.briletia.core.ks.provider

import cn.briletia.core.base.provider.BaseAdProvider

/**
 * 快手广告来源的激励视频：沿用 BaseAdProvider 的默认行为，不提供，回调失败。
 */
abstract class KsProviderReward : BaseAdProvider()

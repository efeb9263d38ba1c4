package cn.briletia.core.entity

/**
 * 一个广告来源：类型、在该来源的应用 id，以及实现它的 provider 类名。
 */
data class AdProviderEntity(
    val type: String,
    val appId: String,
    val className: String
)

package cn.briletia.core.config

/**
 * 广告来源（SDK）类型，value 与服务端配置中的 sdk 字段一致。
 */
enum class AdProviderType(val value: String) {
    Nebula("nebula"),
    CSJ("csj"),
    GDT("gdt"),
    KS("ks")
}

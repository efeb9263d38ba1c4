package cn.briletia.core.nebulae.model.bean

/**
 * 广告类型（NebulaeAd.ad_type）：决定点击后的去向。
 */
enum class NebulaeAdType(val value: Int) {
    PIC(1),
    VIDEO(2),
    DOWNLOAD(3),
    DEEPLINK(4),
    WEIXIN(5),
    H5_SOURCE(6)
}

package cn.briletia.dianping.model

import cn.briletia.ad.model.SatelLinkAd
import java.io.Serializable

/**
 * Every property has a default, so a config missing fields still builds with empty lists and blank
 * strings.
 */
data class DianPingConfig(
    var groupTags: List<GroupTag> = emptyList(),
    var operateTabs: List<OperateTab> = emptyList(),
    var shopListConf: ShopListConf? = null,
    var topIcons: List<TopIcon> = emptyList(),
    /**
     * 微信号
     */
    var weixin_num: String = "",
    /**
     * 搜索按钮placeholder
     */
    var search_placeholder: String = "",
    var selection_banner: String = "",
    var default_payment: Int = 2,

    var banners_ads: List<SatelLinkAd> = emptyList(),

    var cooperation_window: CooperationWindow? = null
): Serializable {
    /**
     * Sets isShowed, isClicked and isDpReported on every banner ad at once, so each is treated as
     * already shown, clicked and reported. Does nothing when banners_ads is empty.
     */
    fun markAdTimeOut() {
        banners_ads.forEach {
            it.isShowed = true
            it.isClicked = true
            it.isDpReported = true
        }
    }
}

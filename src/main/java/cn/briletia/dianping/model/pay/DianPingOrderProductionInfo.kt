/*
 * Bundles an order product with its shop and selection banner as one serializable record.
 */
package cn.briletia.dianping.model.pay

import cn.briletia.dianping.model.DianPingShopInfo
import java.io.Serializable

/**
 * All three fields are nullable but have no defaults, so each must be passed.
 */
data class DianPingOrderProductionInfo(
        var product: DianPingOrderProduction?,
        var shop: DianPingShopInfo?,
        var selection_banner: DianPingSelectionBanner?
) : Serializable {

}

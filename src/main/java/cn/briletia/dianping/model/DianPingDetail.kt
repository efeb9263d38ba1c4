/*
 * Pairs a DianPingInfo with a DianPingShopInfo; both default to null.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class DianPingDetail(
    var info: DianPingInfo? = null,
    var shop: DianPingShopInfo? = null
) : Serializable

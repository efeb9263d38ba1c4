/*
 * Bundles orders with optional status counts and card data; orders defaults to a new object, while
 * status_count and wcard default to null.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingUserOrderInfo(
        var orders: DianPingOrderInfos? = DianPingOrderInfos(),
        var status_count: DianPingUserOrderCountInfo? = null,
        var wcard_count: Int = 0,
        var show_wcard: Int = 0,
        var wcard: WeicheCard? = null
) : Serializable

/*
 * Holds the answer to a payment status check: a status code, a message, issued tickets, banner
 * tabs and any activity info for the order.
 */
package cn.briletia.dianping.model.pay

import cn.briletia.dianping.model.RollingBanner
import java.io.Serializable

/**
 * A bare instance has payment_status -2, empty lists and null activity_info.
 */
data class DianPingOrderPayStatus(var payment_status: Int = -2,
                                  var msg: String = "",
                                  var order_product_tickets: List<DianPingOrderProductTicket> = emptyList(),
                                  var operation_tabs: List<RollingBanner> = emptyList(),
                                  var activity_info: DianPingOrderActivityInfo? = null) : Serializable

/*
 * Holds one ticket issued for an ordered product: its status, number and QR code text.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingOrderProductTicket(var status: Int = 0,
                                      var ticket_num: String = "",
                                      var ticket_qr_code: String = "") : Serializable

/*
 * A serializable refund reason: numeric id plus display text.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingOrderRefundReason(var id: Int = 0, var txt: String = "") : Serializable

/*
 * Serializable holder of a mutable orderSn, compared by reference since it is not a data class.
 */
package cn.briletia.dianping.model.event.order

import java.io.Serializable

class DianPingOrderPayFailedEvent(var orderSn: String) : Serializable

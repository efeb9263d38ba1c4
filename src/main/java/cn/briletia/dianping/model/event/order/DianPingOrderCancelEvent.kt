/*
 * Serializable data class, so equals, hashCode and copy all follow the mutable orderSn.
 */
package cn.briletia.dianping.model.event.order

import java.io.Serializable

data class DianPingOrderCancelEvent(var orderSn: String) : Serializable

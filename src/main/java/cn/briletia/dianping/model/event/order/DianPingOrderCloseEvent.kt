/*
 * Serializable carrier of a mutable orderSn; not a data class, so equality is by reference.
 */
package cn.briletia.dianping.model.event.order

import java.io.Serializable

class DianPingOrderCloseEvent(var orderSn: String) : Serializable

/*
 * Serializable holder of a mutable orderSn, with reference equality as a plain class.
 */
package cn.briletia.dianping.model.event.order

import java.io.Serializable

class DianPingOrderRepayFailedEvent(var orderSn: String) : Serializable

/*
 * Serializable holder of a mutable orderSn; two instances with the same orderSn still compare
 * unequal.
 */
package cn.briletia.dianping.model.event.order

import java.io.Serializable

class DianPingOrderRefundEvent(var orderSn: String) : Serializable

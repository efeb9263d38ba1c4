/*
 * Serializable holder of a mutable orderSn; equality is by reference, unlike the cancel event.
 */
package cn.briletia.dianping.model.event.order

import java.io.Serializable

class DianPingOrderPaySuccessEvent(var orderSn: String) : Serializable

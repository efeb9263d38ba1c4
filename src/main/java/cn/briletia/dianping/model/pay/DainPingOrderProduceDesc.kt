/*
 * Serializable data class of two mutable strings, both defaulting to empty, which gives it a
 * no-argument constructor.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DainPingOrderProduceDesc(
    var txt: String = "",
    var value: String = "",
) : Serializable

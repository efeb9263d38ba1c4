/*
 * Holds four integer order counts, each zero by default, as a Serializable value.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingUserOrderCountInfo(
        var unpaid: Int = 0,
        var unused: Int = 0,
        var finished: Int = 0,
        var refunding: Int = 0
) : Serializable

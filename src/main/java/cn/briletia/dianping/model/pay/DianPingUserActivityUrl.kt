/*
 * Wraps one activity URL string, empty by default, as a serializable object.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingUserActivityUrl(var activity_url: String = "") : Serializable

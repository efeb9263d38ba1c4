/*
 * Pairs a banner picture URL with a target string, both empty by default.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingSelectionBanner(var pic_url: String = "", var target: String = "") : Serializable

/*
 * Serializable pair of display text and target string, both defaulting to empty.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class DianPingTip(var txt: String = "", var target: String = "") : Serializable

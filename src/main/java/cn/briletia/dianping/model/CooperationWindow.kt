/*
 * Serializable icon, target and txt strings, each defaulting to empty.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class CooperationWindow(var icon: String = "", var target: String = "", var txt: String = "") : Serializable

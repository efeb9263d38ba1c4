/*
 * Serializable title and content pair; both fields default to empty strings.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class BaseInfo(var title: String = "", var content: String = "") : Serializable

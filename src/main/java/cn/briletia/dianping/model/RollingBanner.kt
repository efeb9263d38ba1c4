/*
 * Holds four string fields, each defaulting to empty, as a Java-serializable value.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class RollingBanner(
    var flag: String = "",
    var img_url: String = "",
    var target: String = "",
    var title: String = ""
) : Serializable

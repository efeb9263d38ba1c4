/*
 * Serializable record linking a tag id and name to a shop, with a count.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class DianPingTag(
    var num: Int = 0,
    var shop_id: Int = 0,
    var tag_id: Int = 0,
    var tag_name: String = ""
) : Serializable

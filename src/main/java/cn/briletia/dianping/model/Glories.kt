/*
 * Serializable per-shop record with a title, description and two picture URLs.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class Glories(
    var id: Int = 0,
    var shop_id: Int = 0,
    var title: String = "",
    var desc: String = "",
    var big_pic_url: String = "",
    var pic_url: String = ""
) : Serializable

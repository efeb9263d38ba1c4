/*
 * Serializable per-shop item record with picture and text fields; defaults on every field give the
 * JVM a no-argument constructor.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class Equipments(
    var id: Int = 0,
    var shop_id: Int = 0,
    var title: String = "",
    var big_pic_url: String = "",
    var pic_url: String = "",
    var desc: String = "",
    var detail_url: String = "",
    var use: String = "",
    var import_country: String = "",
    var advantage: String = ""
) : Serializable

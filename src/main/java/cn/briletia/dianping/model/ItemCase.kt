/*
 * Serializable data record for one case belonging to a shop, linked by shop_id.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * All fields have defaults, so a no-argument constructor exists; total_time and price are strings,
 * not numbers.
 */
data class ItemCase(var id: Int = 0,
                    var shop_id: Int = 0,
                    var title: String = "",
                    var before_pic_url: String = "",
                    var later_pic_url: String = "",
                    var total_time: String = "",
                    var price: String = "",
                    var detail_url: String = "") : Serializable

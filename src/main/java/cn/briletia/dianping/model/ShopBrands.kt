/*
 * Every property defaults to zero or an empty string, giving a no-argument constructor; instances
 * are Java-serializable.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class ShopBrands(
    var id: Int = 0,
    var shop_id: Int = 0,
    var title: String = "",
    var big_pic_url: String = "",
    var pic_url: String = "",
    var detail_url: String = "",
    var detail_type: Int = 0
) : Serializable

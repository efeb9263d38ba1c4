/*
 * Holds one item's id, text fields and sale count, all defaulted, as a Java-serializable value.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class ShopItem(
    var id: Int = 0,
    var title: String = "",
    var tag: String = "",
    var url: String = "",
    var target: String = "",
    var discount_tag: String = "",
    var price_str: String = "",
    var del_price_str: String = "",
    var sale_count: Int = 0
) : Serializable {
    /**
     * An empty companion lets ShopItem itself receive companion extension functions.
     */
    companion object
}

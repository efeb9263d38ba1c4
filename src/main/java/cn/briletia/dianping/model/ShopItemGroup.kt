/*
 * Names a group and holds its ShopItem list; serializing works because ShopItem is Serializable
 * too.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class ShopItemGroup (
    var id: Int = 0,
    var group_name: String = "",
    var item: List<ShopItem> = listOf()
) : Serializable

/*
 * Bundles three SortItem lists, each defaulting to empty, into one serializable value.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class ShopListConf (
    var area: List<SortItem> = listOf(),
    var category: List<SortItem> = listOf(),
    var sort: List<SortItem> = listOf()
) : Serializable

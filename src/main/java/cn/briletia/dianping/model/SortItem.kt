/*
 * A node in a tree of sort options; an empty item list marks a leaf.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class SortItem(
        var item: List<SortItem> = emptyList(),
        var txt: String = "",
        var value : String = ""
):Serializable

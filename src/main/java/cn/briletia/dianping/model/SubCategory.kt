/*
 * A mutable, serializable subcategory record whose fields default to zero or empty text.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class SubCategory(
        var value: Int = 0,
        var parent_id: Int = 0,
        var is_primary: Int = 0,
        var txt: String = ""
):Serializable

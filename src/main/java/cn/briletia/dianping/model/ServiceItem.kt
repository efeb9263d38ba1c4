/*
 * Pairs an integer id with a name; both defaults allow no-argument construction.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class ServiceItem(
    var id: Int = 0,
    var item_name: String = ""
) : Serializable

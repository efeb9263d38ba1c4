/*
 * Serializable search result that bundles a list of shops with its target string.
 */
package cn.briletia.dianping.model.search

import cn.briletia.dianping.model.DianPingShopInfo
import java.io.Serializable

class SearchResult(

        var shopList: ArrayList<DianPingShopInfo>,
        var target: String = ""

) : Serializable

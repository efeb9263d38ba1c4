/*
 * Pairs a selection banner string with an optional shop list configuration, null by default.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class MainPageDianPingConfig(var selection_banner: String = "",
                                  var items_conf: ShopListConf? = null) : Serializable

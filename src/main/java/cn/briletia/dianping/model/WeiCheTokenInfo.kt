/*
 * Serializable holder for a token offer's texts, link target, nested content and two prices.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * Every field has a default, so a no-argument instance exists.
 */
data class WeiCheTokenInfo(var tips :String = "",
                           var banner :String = "",
                           var txt :String = "",
                           var btn_txt :String = "",
                           var target :String = "",
                           var mid_info :WeiCheTokenContent? = null,
                           var price : Float = 0f,
                           var del_price : Float = 0f
                           ):Serializable

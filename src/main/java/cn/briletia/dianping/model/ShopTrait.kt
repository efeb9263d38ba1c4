/*
 * Holds one shop tag's name, description and icon address as read-only, serializable strings
 * defaulting to empty.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class ShopTrait(
        /**
         * 标签名
         */
        val trait_name:String = "",
        /**
         * 标签描述
         */
        val trait_desc:String = "",
        /**
         * 标签图片地址
         */
        val trait_icon:String = ""
):Serializable

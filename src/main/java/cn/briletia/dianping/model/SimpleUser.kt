/*
 * Holds a short user profile as mutable, serializable fields, each defaulting to zero or an empty
 * string.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * A plain class, not a data class, so instances compare by reference and get no generated copy or
 * toString.
 */
class SimpleUser(
        
        /**
         * 用户ID
         */
        var id :Int = 0,
        
        /**
         * 所在城市
         */
        var city :String = "",
        
        /**
         * 用户昵称
         */
        var nickname :String = "",
        
        /**
         * 用户头像
         */
        var head_img_url :String = "",
        
        /**
         * 性别
         *
         * @type Int == 1:男性   == 2:女性     == 0:保密
         */
        var sex :Int = 0,
        
        /**
         * 用户个人签名
         */
        var slogan :String = ""
):Serializable{
        
        
}

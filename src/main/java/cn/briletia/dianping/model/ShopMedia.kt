package cn.briletia.dianping.model

import java.io.Serializable

/**
 * @Description 商户信息资源类
 */
data class ShopMedia(

        /**
         * 商户信息资源id
         */
        var id : Int = 0,

        /**
         * 商户id
         */
        var shop_id : Int = 0,

        /**
         * 缩略图地址
         */
        var thumb_pic_url : String = "",

        /**
         * 大图地址
         */
        var big_pic_url : String = "",

        /**
         * 资源地址
         * 图片为450*300，视频为自适应尺寸
         */
        var media_url : String = "",

        /**
         * 类型
         * 1：图片地址
         * 2：视频地址
         */
        var media_type : Int = 1

):Serializable

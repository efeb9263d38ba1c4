package cn.briletia.dianping.model

import java.io.Serializable

/**
 * @Description 美食检测结果中的简要商户信息
 */
data class SimpleDianPingShopInfo(
        /**
         * 商户id
         */
        var id : Int = 0,
        /**
         * 商户名称
         */
        var name : String = "",
        /**
         * 商户主图
         */
        var pic_url : String = "",
        /**
         * 商户地址
         */
        var address : String = "",
        /**
         * 商户距离
         */
        var distance : String = "",
        /**
         * 美食检测图片地址
         */
        var icon_url : String = "",
        /**
         * 类型名
         */
        var type_name : String = ""
): Serializable{
}

package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 类型：数据模型
 * 功能：门店标签
 */
data class Tag(
    //标签ID
    var id:Int=0,
    //标签分组
    var tag_group:Int=0,
//标签名称
    var tag_name:String=""
):Serializable

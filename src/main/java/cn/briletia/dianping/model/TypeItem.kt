package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 类型：数据模型
 * 功能：保养类别ITem
 */
data class TypeItem(
    //item的id
    var id:Int = 0,
    //对应category_id的ID
    var category_id:Int=0,
    //Item的名称
    var item_name:String=""
): Serializable

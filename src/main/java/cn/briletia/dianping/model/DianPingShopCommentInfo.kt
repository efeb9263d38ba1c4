package cn.briletia.dianping.model

import java.io.Serializable

//标签选项列表
data class DianPingShopCommentInfo(
        var id: Int = 0,
        var name: String = "",
        var typeItems: List<TypeItem> = listOf()
) : Serializable

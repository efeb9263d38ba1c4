package cn.briletia.dianping.model

import java.io.Serializable

//点评列表
data class DianPingShopDianPingList(
        //标签
        var tags: ArrayList<DianPingTag> = arrayListOf(),
        //点评集合
        var dpList: List<DianPingInfo> = listOf()
) : Serializable

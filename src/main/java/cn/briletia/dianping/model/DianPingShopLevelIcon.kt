package cn.briletia.dianping.model

import java.io.Serializable

//点评商家等级
data class DianPingShopLevelIcon(
        var level_icon: String = "",
        var icon_scale: Float = 0f
) : Serializable

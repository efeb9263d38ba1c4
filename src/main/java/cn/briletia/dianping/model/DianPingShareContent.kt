package cn.briletia.dianping.model

import java.io.Serializable

//分享
data class DianPingShareContent(
        var picurl: String = "",
        var picurls: List<String> = listOf(),
        var imgurl: String = "",
        var link: String = "",
        var summary: String = "",
        var title: String = ""
) : Serializable

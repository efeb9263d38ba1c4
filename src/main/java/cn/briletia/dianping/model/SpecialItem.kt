package cn.briletia.dianping.model

import java.io.Serializable

/**
 * @Description 团购专题
 */
data class SpecialItem(
        var img_url: String = "",
        var target: String = "",
        var title: String = ""
):Serializable

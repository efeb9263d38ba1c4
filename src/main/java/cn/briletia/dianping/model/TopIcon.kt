package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 类型：数据模型
 * 功能：权益顶部图标
 */
data class TopIcon(
    //图标上方文案
    var caption:String = "",
    //文案标志
    var flag:String="",
    //图标地址
    var icon:String="",
    //点击icon后跳转的链接地址
    var target:String="",
    //图标下方文案
    var title:String="",
):Serializable

package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 类型：数据模型
 * 功能：点评的提问问题
 */
data class WeiCheTokenContent(
    //点评问题图标
    var img:String="",
    //点评问题
    var txt:String="",
    //点评问题说明
    var desc:String="",
):Serializable

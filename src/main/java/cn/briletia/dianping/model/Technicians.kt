package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 类型：数据模型
 * 功能：技师
 */
data class Technicians(
    //技师ID
    var id:Int=0,
    //门店ID
    var shop_id:Int=0,
    //技师名称
    var name:String="",
    //头像路径
    var head_img_url:String="",
    //擅长
    var adept:String="",
    //等级
    var grade:String="",
    //资历
    var seniority:String="",
    //描述
    var desc:String="",
    //详情地址
    var detail_url:String="",

): Serializable

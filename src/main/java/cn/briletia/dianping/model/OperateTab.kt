package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 首页运营入口配置
 */
data class OperateTab(var icon: String = "" , var subhead: String = "" , var target: String = "" , var title: String = "") : Serializable

package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 父级分类
 */
data class ParentCategory(var value: Int = 0 , var is_primary: Int = 0 , var txt: String = "") : Serializable

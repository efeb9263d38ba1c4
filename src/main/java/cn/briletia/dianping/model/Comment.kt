/*
 * Serializable comment data holding a list of Reply items; all properties have defaults, so it can
 * be built with no arguments.
 */
package cn.briletia.dianping.model

import java.io.Serializable
import java.util.ArrayList

data class Comment(var id: Int = 0, var head_img: String = "", var user_name: String = ""
              , var user_id: Int = 0, var praise_num: Int = 0, var reply_num: Int = 0
              , var content: String = "", var time_str: String = "", var praised: Int = 0
              , var replys: ArrayList<Reply> = ArrayList()) : Serializable

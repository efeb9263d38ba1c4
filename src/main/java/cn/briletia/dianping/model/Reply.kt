/*
 * Serializable reply record tied to a review by dp_id and comment_id, naming both the sending and
 * the receiving user.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * is_author and praised are Int fields that default to 0, not Booleans.
 */
data class Reply(var id: Int = 0,
            var dp_id: Int = 0,//点评 id
            var comment_id: Int = 0,//评论 id
            var content: String = "",
            var from_userid: Int = 0,
            var user_name: String = "",
            var head_img: String = "",
            var to_userid: Int = 0,
            var to_username: String = "",
            var time_str: String = "",
            var praise_num: Int = 0,
            var is_author: Int = 0,
            var praised: Int = 0) : Serializable

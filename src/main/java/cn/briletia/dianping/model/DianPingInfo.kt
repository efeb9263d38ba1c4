/*
 * Holds one entry's author details, text, praise and comment counts, score, service items, media,
 * an optional comment and share content, all mutable.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * Numeric fields default to zero except dp_type, which defaults to 1; nested values must also be
 * Serializable.
 */
data class DianPingInfo(
    var id: Int = 0,
    var shop_id: Int = 0,
    var user_id: Int = 0,
    var dp_type: Int = 1,
    var head_img: String = "",
    var user_name: String = "",
    var content: String = "",
    var praise_num: Int = 0,
    var praised: Int = 0,
    var comment_num: Int = 0,
    var global_score: Float = 0f,
    var time_str: String = "",
    var service_project: List<ServiceItem> = emptyList(),
    var imgs: List<ShopMedia> = emptyList(),
    var comment: Comment? = null,
    var share: DianPingShareContent? = null
) : Serializable

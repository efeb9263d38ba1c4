/*
 * Serializable data class whose fields default to zero or empty, so it has a no-argument
 * constructor; is_sponsor is an Int.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingActivityJoiner(
    var id: Int = 0,

    var user_id: Int = 0,
    var head_img_url: String = "",
    var is_sponsor: Int = 0
) : Serializable

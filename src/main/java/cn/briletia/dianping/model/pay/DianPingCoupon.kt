package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * One coupon. coupon_type 1 and 2 take amount off the price, 3 pays discount tenths of it (8 means
 * 80%). took: 0 not yet taken, 1 taken, 2 used up.
 */
data class DianPingCoupon(
        var id: Int = 0,
        var title: String = "",
        var coupon_type: Int = 0,
        var amount: Double = 0.0,
        var amount_str: String = "",
        var discount: Double = 10.0,
        var took: Int = 0,
        var valid_start_time: String = "",
        var valid_end_time: String = "",
        var use_type_str: String = "",
        var coupon_type_limit_str: String = "",
        var unusable_desc: String = "",
        var target: String = ""
) : Serializable

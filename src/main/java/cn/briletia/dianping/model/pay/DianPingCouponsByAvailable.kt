package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * Coupons for one order, split into the ones it can use and the ones it can't.
 */
data class DianPingCouponsByAvailable(
        var valid: List<DianPingCoupon> = emptyList(),
        var unusable: List<DianPingCoupon> = emptyList()
) : Serializable {
    /**
     * 两个列表都没有优惠券
     */
    val isEmpty: Boolean
        get() = valid.isEmpty() && unusable.isEmpty()
}

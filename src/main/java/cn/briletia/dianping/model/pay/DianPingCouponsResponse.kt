package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * The coupons of a shop, of the home popup, or the ones just taken.
 */
data class DianPingCouponsResponse(var coupons: List<DianPingCoupon> = emptyList()) : Serializable

/*
 * Maps each kind of CouponAdapter row to the integer view type RecyclerView uses to pick its
 * holder.
 */
package cn.briletia.dianping.mvp.adapter.pay

enum class CouponViewType(val value: Int) {
    NONE(-1),
    AVAILABLE(0),
    DISABLE_INSPECTOR(1),
    DISABLE(2),
}

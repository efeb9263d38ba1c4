/*
 * Shows a titled, vertical list of coupons with a separate "do not use" action, and passes either
 * choice to listener. showCoupons hands the available coupons, the disabled coupons and the
 * selected index to CouponAdapter. In onViewInflated the view registers itself as the adapter's
 * selection listener, and onCouponSelected then forwards each pick. Tapping tvDoNotUse calls
 * onDoNotUseCoupon.
 */
package cn.briletia.dianping.mvp.view.pay

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.mvp.adapter.pay.CouponAdapter
import cn.briletia.martin.mvp.view.base.BaseFrameView

class DianPingCouponListView(private val context: Context) : BaseFrameView(context), CouponAdapter.CouponSelectedListener {
    private val rvList: RecyclerView by lazy { findViewById(R.id.rvList) }
    private val adapter = CouponAdapter()

    // region Public API
    interface OnCouponActionListener {
        fun onCouponSelected(coupon: DianPingCoupon)
        fun onDoNotUseCoupon()
    }

    /**
     * Read when each event fires; while it is null, selections and "do not use" taps are ignored.
     */
    var listener: OnCouponActionListener? = null

    fun showCoupons(availableCoupons: List<DianPingCoupon>, disableCoupons: List<DianPingCoupon>, selectedPosition: Int) {
        adapter.setCoupons(availableCoupons, disableCoupons, selectedPosition)
    }
    // endregion

    override fun getLayoutId(): Int = R.layout.dianping_coupon_list_view

    override fun onViewInflated() {
        super.onViewInflated()

        setTitle("我的优惠券")
        // Set at inflation so that selections made in the list reach onCouponSelected below.
        adapter.listener = this
        rvList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvList.adapter = adapter

        findViewById<View>(R.id.tvDoNotUse).setOnClickListener { onDoNotUseClick(this, it) }
    }

    override fun onCouponSelected(coupon: DianPingCoupon) {
        listener?.onCouponSelected(coupon)
    }

    /**
     * view is always this instance, and the clicked View is not used.
     */
    private fun onDoNotUseClick(view: DianPingCouponListView, couponListView: View) {
        view.listener?.onDoNotUseCoupon()
    }
}

/*
 * Shows a shop's coupon strip. bindCoupons copies the response's coupons into a list shared with
 * the inner adapter, hides the whole section when there are none, sets a summary count, picks a
 * grid or horizontal layout, refreshes the adapter and starts a wobble on ivRedPkg. CouponAdapter
 * picks one of three item layouts from the total coupon count. Each CouponViewHolder styles its
 * item by the coupon's took value and passes taps on the receive button to listener. The inherited
 * bind(info) does nothing here, so coupon data reaches this holder only through bindCoupons.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingCouponsResponse
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.MartinStringUtils

class DianPingShopReceiveShopCouponView(itemView: View) : ShopViewHolder(itemView) {

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopReceiveShopCouponView {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dianping_shop_detail_shop_coupon, parent, false)
            return DianPingShopReceiveShopCouponView(itemView)
        }
    }

    private val rvCoupons: RecyclerView by lazy { itemView.findViewById(R.id.rv_coupons) }

    private val tvAvailableCounts: TextView by lazy { itemView.findViewById(R.id.tv_available_counts) }

    private val ivRedPkg: ImageView by lazy { itemView.findViewById(R.id.iv_red_pkg) }

    private val contentContainer: View by lazy { itemView.findViewById<View>(cn.briletia.core.R.id.content_container) }

    private val couponAdapter = CouponAdapter()

    /**
     * Backing list read by CouponAdapter; bindCoupons clears and refills it in place, so the
     * adapter sees the current contents without being replaced.
     */
    private val coupons: ArrayList<DianPingCoupon> = arrayListOf()

    /**
     * Set by the owner; while it is null, taps on a receive button do nothing.
     */
    var listener: OnReceiveCouponListener? = null

    inner class CouponAdapter : RecyclerView.Adapter<CouponViewHolder>() {

        /**
         * These values only need to be distinct; onCreateViewHolder maps any value other than
         * typeOne and typeTwo to the third layout.
         */
        private val typeOne: Int = 0X0001
        private val typeTwo: Int = 0X0002
        private val typeDefault: Int = 0X0003

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = when (viewType) {
                typeOne -> {
                    inflater.inflate(R.layout.item_dianping_shop_coupon_one_web, parent, false)
                }
                typeTwo -> {
                    inflater.inflate(R.layout.item_dianping_shop_coupon_two_web, parent, false)
                }
                else -> {
                    inflater.inflate(R.layout.item_dianping_shop_coupon_thress_web, parent, false)
                }
            }
            return CouponViewHolder(itemView)
        }

        // The layout of every item depends on how many coupons are shown in total.
        override fun getItemViewType(position: Int): Int {
            // Because this depends on itemCount and not on position, all items share one type,
            // e.g. three coupons give typeDefault at every position.
            return when (itemCount) {
                1 -> typeOne
                2 -> typeTwo
                else -> typeDefault
            }
        }

        override fun getItemCount(): Int = coupons.size

        override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
            val dianPingCoupon = coupons[position]
            holder.bindCoupon(dianPingCoupon)
        }
    }

    inner class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        private val tvPriceLimit: TextView = itemView.findViewById(R.id.tv_price_limit)
        private val tvTypeLimit: TextView = itemView.findViewById(R.id.tv_type_limit)
        private val tvReceive: TextView = itemView.findViewById(R.id.tv_receive)
        private val llCouponInfo: View = itemView.findViewById(R.id.ll_coupon_info)

        fun bindCoupon(dianPingCoupon: DianPingCoupon) {
            // took 0 shows the receive button on the first background; 1 and 2 hide it and use the
            // second or third background.
            when (dianPingCoupon.took) {
                0 -> {
                    tvReceive.isVisible = true
                    llCouponInfo.setBackgroundResource(R.drawable.bg_dianping_coupon_one)
                }
                1 -> {
                    tvReceive.isVisible = false
                    llCouponInfo.setBackgroundResource(R.drawable.bg_dianping_coupon_two)
                }
                2 -> {
                    tvReceive.isVisible = false
                    llCouponInfo.setBackgroundResource(R.drawable.bg_dianping_coupon_three)
                }
                else -> {
                }
            }
            // amount_str is formatted through yuanSpannable, while the two limit strings are shown
            // as given.
            tvAmount.text = MartinStringUtils.yuanSpannable(dianPingCoupon.amount_str)
            tvPriceLimit.text = dianPingCoupon.coupon_type_limit_str
            tvTypeLimit.text = dianPingCoupon.use_type_str

            // The lambda captures this coupon and reads listener only at click time, so a listener
            // set after binding still gets the tap.
            tvReceive.setOnClickListener { listener?.onReceiveCoupon(dianPingCoupon) }
        }

    }

    override fun bind(info: DianPingShopInfo?) {

    }

    fun bindCoupons(dianPingCouponsResponse: DianPingCouponsResponse?) {
        // Clearing first means a null response or a null coupons list leaves the section empty
        // instead of keeping stale coupons.
        coupons.clear()
        dianPingCouponsResponse?.coupons?.let { coupons.addAll(it) }

        if (coupons.isEmpty()) {
            contentContainer.isVisible = false
        } else {
            contentContainer.isVisible = true
        }

        // Only took 0 and 1 are counted; coupons with took 2 or any other value add to neither
        // count.
        var canUsedCount = 0
        var hasUsedCount = 0
        coupons.forEach {
            when (it.took) {
                0 -> canUsedCount += 1
                1 -> hasUsedCount += 1
            }
        }

        when {
            canUsedCount > 0 -> {
                tvAvailableCounts.text = "可领取${canUsedCount}张券"
                tvAvailableCounts.isVisible = true
            }
            hasUsedCount > 0 -> {
                tvAvailableCounts.text = "已领取${hasUsedCount}张券"
                tvAvailableCounts.isVisible = true
            }
            else -> {
                tvAvailableCounts.text = ""
                tvAvailableCounts.isVisible = false
            }
        }

        // Two coupons sit side by side in a two-column grid, which matches typeTwo in
        // getItemViewType; one coupon, or three and more, scroll horizontally.
        if (coupons.size == 2) {
            rvCoupons.layoutManager = GridLayoutManager(itemView.context, 2)
        } else {
            rvCoupons.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        }
        // The layout manager and adapter are set again on every call; notifyDataSetChanged then
        // rebinds every item from the refilled list.
        rvCoupons.adapter = couponAdapter
        couponAdapter.notifyDataSetChanged()

        // Runs on every bindCoupons, even when the section is hidden; startAnimation replaces any
        // animation already running on the view.
        shakeView(ivRedPkg, 8f)
    }

    // Two endlessly reversing rotations with different periods make the view wobble.
    private fun shakeView(view: View?, degree: Float) {
        if (null == view) return

        // Both rotations turn about the view's centre (0.5 of its own width and height); with
        // degree 8, each swings between -8 and 8 degrees, in opposite directions.
        val rotationAnimation1 = RotateAnimation(
            -degree, degree, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        val rotationAnimation2 = RotateAnimation(
            degree, -degree, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // The periods differ (80 ms and 100 ms), so the two opposite swings drift in and out of
        // phase instead of cancelling each other.
        rotationAnimation1.duration = 80

        rotationAnimation1.repeatMode = Animation.REVERSE
        rotationAnimation1.repeatCount = Animation.INFINITE

        rotationAnimation2.duration = 100
        rotationAnimation2.repeatMode = Animation.REVERSE
        rotationAnimation2.repeatCount = Animation.INFINITE

        // false lets each rotation keep its own interpolator; the set applies both transforms
        // together.
        val animationSet = AnimationSet(false)
        with(animationSet) {
            addAnimation(rotationAnimation1)
            addAnimation(rotationAnimation2)
        }
        view.startAnimation(animationSet)
    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.AVAILABLE_COUPONS
    }

    /**
     * Implemented by the owner to act when the receive button of one coupon is tapped.
     */
    interface OnReceiveCouponListener {
        fun onReceiveCoupon(coupon: DianPingCoupon)
    }
}

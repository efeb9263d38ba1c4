/*
 * Lays out coupons as available ones first, then one header row and the disabled ones, with the
 * header present only when the disabled list is non-empty. Available rows allow a single
 * selection, tracked by position, coupon and the holder currently drawn as checked. A click
 * unchecks that holder directly instead of rebinding, then reports the coupon. setCoupons supplies
 * both lists and picks the preselected coupon by id.
 */
package cn.briletia.dianping.mvp.adapter.pay

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.mvp.adapter.pay.CouponViewType.AVAILABLE
import cn.briletia.dianping.mvp.adapter.pay.CouponViewType.DISABLE
import cn.briletia.dianping.mvp.adapter.pay.CouponViewType.DISABLE_INSPECTOR
import cn.briletia.dianping.mvp.adapter.pay.coupon.CouponViewHolder
import cn.briletia.dianping.mvp.adapter.pay.coupon.DisabledCouponViewHolder
import cn.briletia.dianping.mvp.adapter.pay.coupon.PlainCouponViewHolder
import cn.briletia.dianping.mvp.adapter.pay.coupon.SelectableCouponViewHolder

class CouponAdapter : RecyclerView.Adapter<CouponViewHolder>() {

    private var availableCoupons: List<DianPingCoupon> = emptyList()
    /**
     * -1 means no available coupon is selected.
     */
    private var selectedPosition = -1
    private var selectedCoupon: DianPingCoupon? = null
    private var disableCoupons: List<DianPingCoupon> = emptyList()
    var listener: CouponSelectedListener? = null
    /**
     * Kept so the next click can uncheck the old row without a notify call.
     */
    private var selectedHolder: SelectableCouponViewHolder? = null

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        // The header holder matches neither branch, so it is never bound with data.
        when (holder) {
            is SelectableCouponViewHolder -> {
                val coupon = availableCoupons[position]
                val selected = selectedPosition == position
                if (selected) {
                    // Rebinding the selected row refreshes the holder reference, so a recycled
                    // holder does not stay recorded as checked.
                    selectedHolder = holder
                }
                holder.bind(coupon, selected)
                holder.listener = object : SelectableCouponViewHolder.CouponClickListener {
                    override fun onClick() {
                        selectedHolder?.setChecked(false)
                        holder.setChecked(true)
                        selectedHolder = holder
                        // position and coupon are captured when the row is bound.
                        selectedPosition = position
                        selectedCoupon = coupon
                        listener?.onCouponSelected(coupon)
                    }
                }
            }
            is DisabledCouponViewHolder -> {
                holder.bind(getDisabledCoupon(position))
            }
        }
    }

    private fun getDisabledCoupon(position: Int): DianPingCoupon {
        // Skips the available rows and the header; with 3 available, position 4 gives index 0.
        val index = position - 1 - availableCoupons.size
        return disableCoupons[index]
    }


    override fun getItemCount(): Int {
        // With 3 available and 2 disabled this is 3 + 1 + 2 = 6, and with no disabled coupons it
        // is just 3.
        return availableCoupons.size + (if (disableCoupons.isNotEmpty()) 1 else 0) + disableCoupons.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position < availableCoupons.size -> AVAILABLE.value
            // Only reached when the disabled list is non-empty, because the count adds no header
            // row otherwise.
            position == availableCoupons.size -> DISABLE_INSPECTOR.value
            else -> DISABLE.value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val viewHolder = when (viewType) {
            AVAILABLE.value -> {
                SelectableCouponViewHolder.AvailableCouponViewHolderFactory.create(parent)
            }
            DISABLE_INSPECTOR.value -> {
                PlainCouponViewHolder.DisableInspectorViewHolderFactory.create(parent)
            }
            DISABLE.value -> {
                DisabledCouponViewHolder.DisabledCouponViewHolderFactory.create(parent)
            }
            else -> {
                // NONE: never returned by getItemViewType
                CouponViewHolder.create(parent)
            }
        }
        return viewHolder
    }

    fun setCoupons(
        availableCoupons: List<DianPingCoupon>,
        disableCoupons: List<DianPingCoupon>,
        selectedCouponId: Int,
    ) {
        this.availableCoupons = availableCoupons
        this.disableCoupons = disableCoupons

        // If several coupons share the id, the last one wins.
        availableCoupons.forEachIndexed { index, coupon ->
            if (coupon.id == selectedCouponId) {
                selectedPosition = index
                selectedCoupon = coupon
            }
        }

        notifyDataSetChanged()
    }

    interface CouponSelectedListener {
        fun onCouponSelected(coupon: DianPingCoupon)
    }
}

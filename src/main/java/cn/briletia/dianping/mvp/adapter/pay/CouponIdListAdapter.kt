/*
 * Lists coupons with CouponViewHolder2 and sends taps on each row's R.id.iv view to a listener.
 * The listener can only be set together with the list, in bindCoupons. updateCoupons swaps in a
 * new list but keeps that listener. joinCouponIds turns the current list into one comma-separated
 * id string.
 */
package cn.briletia.dianping.mvp.adapter.pay

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.mvp.adapter.pay.coupon.CouponViewHolder2

class CouponIdListAdapter : RecyclerView.Adapter<CouponViewHolder2>() {

    private var coupons: List<DianPingCoupon> = emptyList()

    /**
     * The comma goes before every id except the first, so ids 3, 5 and 9 give "3,5,9" with no
     * trailing comma.
     */
    fun joinCouponIds(): String {
        return StringBuilder().apply {
            coupons.forEachIndexed { index, coupon ->
                if (index == 0) {
                    append(coupon.id)
                } else {
                    append(",")
                    append(coupon.id)
                }
            }
        }.toString()
    }

    var listener: CouponClickListener? = null
        /**
         * A private setter means callers set the listener only through bindCoupons.
         */
        private set

    override fun onBindViewHolder(holder: CouponViewHolder2, position: Int) {
        val coupon = coupons[position]
        holder.bind(coupon)
        // The click reads listener when the tap happens, so a later bindCoupons callback also
        // applies to rows already bound.
        holder.itemView.findViewById<View>(R.id.iv).setOnClickListener {
            listener?.onCouponClick(coupon)
        }
    }

    override fun getItemCount(): Int {
        return coupons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder2 {
        return CouponViewHolder2.create(parent)
    }

    fun bindCoupons(coupons: List<DianPingCoupon>, callback: CouponClickListener) {
        this.coupons = coupons
        this.listener = callback
        notifyDataSetChanged()
    }

    fun updateCoupons(coupons: List<DianPingCoupon>) {
        this.coupons = coupons
        notifyDataSetChanged()
    }

    interface CouponClickListener {
        fun onCouponClick(coupon: DianPingCoupon)
    }
}

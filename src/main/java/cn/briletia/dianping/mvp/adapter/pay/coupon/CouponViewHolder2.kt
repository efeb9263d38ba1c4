/*
 * Binds one coupon to a list row: the factory inflates the row layout, the constructor looks up
 * the six text views once, and bind restyles and fills them for each coupon. The coupon's took
 * value picks the background, the title and amount colour, and whether the use label shows; the
 * other text comes straight from the coupon fields.
 */
package cn.briletia.dianping.mvp.adapter.pay.coupon

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.common.util.StringUtils
import cn.briletia.core.R
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.martin.util.MartinStringUtils

class CouponViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object Factory {
        /**
         * Inflates with attachToRoot false so the parent's layout params apply while the
         * RecyclerView, not this call, adds the row.
         */
        fun create(parent: ViewGroup): CouponViewHolder2 {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_coupon_item, parent, false)
            return CouponViewHolder2(view)
        }
    }

    /**
     * These lookups run when the holder is built, so a missing id fails here rather than later in
     * bind.
     */
    private val tvCouponName: TextView = itemView.findViewById(R.id.tv_coupon_name);
    private val tvUseLimit: TextView = itemView.findViewById(R.id.tv_use_limit);
    private val tvAvailableTime: TextView = itemView.findViewById(R.id.tv_available_time);
    private val tvDiscountAmount: TextView = itemView.findViewById(R.id.tv_discount_amount);
    private val tvTotalMoneyLimit: TextView = itemView.findViewById(R.id.tv_total_money_limit);
    private val tvToUse: TextView = itemView.findViewById(R.id.tv_to_use);

    fun bind(coupon: DianPingCoupon) {
        val resources: Resources = AppContext.getContext().resources
        val couponStatus = coupon.took
        // Only 0, 1 and 2 are handled. Any other value leaves the background, colours and
        // use-label visibility as the previously bound coupon set them, because rows are reused.
        when (couponStatus) {
            0 -> {
                itemView.background = AppContext.getContext().getDrawable(R.drawable.ic_coupon_back3)
                tvCouponName.setTextColor(resources.getColor(R.color.text_color_price))
                tvDiscountAmount.setTextColor(resources.getColor(R.color.text_color_price))
                tvToUse.visibility = View.GONE
            }
            1 -> {
                itemView.background = AppContext.getContext().getDrawable(R.drawable.ic_coupon_back1)
                tvCouponName.setTextColor(resources.getColor(R.color.text_color_price))
                tvDiscountAmount.setTextColor(resources.getColor(R.color.text_color_price))
                tvToUse.visibility = View.VISIBLE
            }
            // State 2 uses the additional text colour for title and amount where states 0 and 1
            // use the price colour.
            2 -> {
                tvCouponName.setTextColor(resources.getColor(R.color.text_color_additional))
                tvDiscountAmount.setTextColor(resources.getColor(R.color.text_color_additional))
                tvToUse.visibility = View.GONE
                itemView.background = AppContext.getContext().getDrawable(R.drawable.ic_coupon_back2)
            }
        }
        tvCouponName.text = coupon.title
        tvDiscountAmount.text = MartinStringUtils.yuanSpannable(coupon.amount_str)
        // Appends the first ten characters of valid_end_time to the "valid until" prefix. A value
        // shorter than ten characters throws StringIndexOutOfBoundsException.
        tvAvailableTime.text = "有效期至 " + coupon.valid_end_time.substring(0, 10)
        tvUseLimit.text = coupon.use_type_str
        // The limit text is shown only when it is non-blank and hidden otherwise, so a reused row
        // never keeps an earlier coupon's limit.
        if (StringUtils.isNotBlank(coupon.coupon_type_limit_str)) {
            tvTotalMoneyLimit.visibility = View.VISIBLE
            tvTotalMoneyLimit.text = coupon.coupon_type_limit_str
        } else {
            tvTotalMoneyLimit.visibility = View.GONE
        }

    }
}

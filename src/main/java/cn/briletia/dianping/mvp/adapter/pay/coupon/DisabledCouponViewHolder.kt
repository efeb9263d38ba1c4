/*
 * Fills a coupon row that cannot be chosen: title, amount, validity range and usage text, plus an
 * unusable reason and a limit line that appear only when their text is not blank. Instances come
 * from the companion's create, which inflates item_coupon_list_disabled, and all views are looked
 * up once in the constructor.
 */
package cn.briletia.dianping.mvp.adapter.pay.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.martin.util.MartinStringUtils
import org.android.agoo.huawei.R

class DisabledCouponViewHolder(itemView: View) : CouponViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_coupon_name)
    private val useLimitView: TextView = itemView.findViewById(R.id.tv_use_limit)
    private val validTimeView: TextView = itemView.findViewById(R.id.tv_available_time)
    private val amountView: TextView = itemView.findViewById(R.id.tv_discount_amount)
    private val limitView: TextView = itemView.findViewById(R.id.tv_total_money_limit)
    private val reasonView: TextView = itemView.findViewById(R.id.tv_disable_reason)
    private val reasonContainer: View = itemView.findViewById(R.id.disable_reason_container)

    fun bind(coupon: DianPingCoupon) {
        titleView.text = coupon.title
        amountView.text = MartinStringUtils.yuanSpannable(coupon.amount_str)
        // Each timestamp needs at least 16 characters or substring throws; a 19-character value
        // keeps its first 16 and drops the last 3.
        val startTime = coupon.valid_start_time.substring(0, 16)
        val endTime = coupon.valid_end_time.substring(0, 16)
        validTimeView.text = "$startTime - $endTime"
        useLimitView.text = coupon.use_type_str

        // Both branches set visibility because a recycled holder may still be showing the previous
        // coupon's reason.
        if (StringUtils.isNotBlank(coupon.unusable_desc)) {
            reasonView.text = coupon.unusable_desc
            reasonContainer.visibility = View.VISIBLE
        } else {
            reasonContainer.visibility = View.GONE
        }

        if (StringUtils.isNotBlank(coupon.coupon_type_limit_str)) {
            limitView.visibility = View.VISIBLE
            limitView.text = coupon.coupon_type_limit_str
        } else {
            limitView.visibility = View.GONE
        }
    }

    companion object DisabledCouponViewHolderFactory {
        fun create(parent: ViewGroup) = DisabledCouponViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coupon_list_disabled, parent, false)
        )
    }
}

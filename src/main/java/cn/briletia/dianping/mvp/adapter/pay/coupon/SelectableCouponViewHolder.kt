/*
 * Fills a coupon row the user can pick, with a checkbox beside the title, amount, validity range
 * and usage text. bind sets the starting check state and a row click handler that checks the box
 * and notifies a CouponClickListener. setChecked lets the owner change the box later without
 * rebinding.
 */
package cn.briletia.dianping.mvp.adapter.pay.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.martin.util.MartinStringUtils
import org.android.agoo.huawei.R

class SelectableCouponViewHolder(itemView: View) : CouponViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_coupon_name)
    private val useLimitView: TextView = itemView.findViewById(R.id.tv_use_limit)
    private val validTimeView: TextView = itemView.findViewById(R.id.tv_available_time)
    private val amountView: TextView = itemView.findViewById(R.id.tv_discount_amount)
    private val limitView: TextView = itemView.findViewById(R.id.tv_total_money_limit)
    private val checkBox: CheckBox = itemView.findViewById(R.id.cb_check)

    var listener: CouponClickListener? = null

    fun bind(coupon: DianPingCoupon, checked: Boolean) {
        // A tap only ever checks the box and never unchecks it; the listener is read at tap time
        // and may be null.
        itemView.setOnClickListener {
            checkBox.isChecked = true
            listener?.onClick()
        }
        // Set on every bind so a recycled holder shows this coupon's state, not the one it showed
        // before.
        checkBox.isChecked = checked
        titleView.text = coupon.title
        amountView.text = MartinStringUtils.yuanSpannable(coupon.amount_str)
        // Same rule as the disabled row: each timestamp needs at least 16 characters or substring
        // throws.
        val startTime = coupon.valid_start_time.substring(0, 16)
        val endTime = coupon.valid_end_time.substring(0, 16)
        validTimeView.text = "$startTime - $endTime"
        useLimitView.text = coupon.use_type_str

        if (StringUtils.isNotBlank(coupon.coupon_type_limit_str)) {
            limitView.visibility = View.VISIBLE
            limitView.text = coupon.coupon_type_limit_str
        } else {
            limitView.visibility = View.GONE
        }
    }

    fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    interface CouponClickListener {
        fun onClick()
    }

    companion object AvailableCouponViewHolderFactory {
        fun create(parent: ViewGroup) = SelectableCouponViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coupon_list_available, parent, false)
        )
    }
}

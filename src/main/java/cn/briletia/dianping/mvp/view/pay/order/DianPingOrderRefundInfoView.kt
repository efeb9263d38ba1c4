/*
 * Shows an order's refund time and amount only when its status maps to STATE_YITUIKUAN, and hides
 * the whole section otherwise.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.View
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingOrderRefundInfoView : BaseView() {
    override fun getLayoutId() = R.layout.dianping_order_detail_refund_info

    private val refundTimeView: TextView by lazy { findViewById(R.id.refund_time) }
    private val refundAmountView: TextView by lazy { findViewById(R.id.refund_amount) }

    fun bind(orderInfo: DianPingOrderInfo) {
        val orderState = DianPingOrderState.fromValue(orderInfo.order_status)
        // Visibility is set on every bind, so a reused view follows the latest order; in the
        // hidden case the text views keep their old values.
        if (orderState == DianPingOrderState.STATE_YITUIKUAN) {
            refundTimeView.text = orderInfo.refund_at
            refundAmountView.text = orderInfo.refund_amount
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
    }
}

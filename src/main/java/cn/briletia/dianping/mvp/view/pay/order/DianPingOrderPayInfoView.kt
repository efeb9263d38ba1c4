/*
 * Fills the payment section of an order detail with the order number, the creation time and a
 * payment channel label.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingOrderPayInfoView : BaseView() {
    override fun getLayoutId() = R.layout.dianping_order_detail_pay_info

    private val orderIdView: TextView by lazy { findViewById(R.id.order_id) }
    private val createTimeView: TextView by lazy { findViewById(R.id.create_time) }
    private val payChannelView: TextView by lazy { findViewById(R.id.pay_channel) }

    fun bind(orderInfo: DianPingOrderInfo) {
        orderIdView.text = orderInfo.order_sn
        createTimeView.text = orderInfo.created_at
        // A payment_way of 1 or 2 each maps to a channel name; any other value shows the
        // not-yet-paid label.
        payChannelView.text = when(orderInfo.payment_way) {
            1 -> "支付宝"
            2 -> "微信"
            else -> "待支付"
        }
    }
}

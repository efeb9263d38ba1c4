/*
 * Shows a pay-failed cell whose two text buttons, once inflated, call the matching listener method
 * on each click.
 */
package cn.briletia.dianping.mvp.view.pay

import android.widget.TextView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingPayFailedView : BaseView() {
    private val repayView: TextView by lazy { findViewById(R.id.repay_view) }
    private val alreadyPaidView: TextView by lazy { findViewById(R.id.already_paid_view) }

    /**
     * Clicks made while this is null do nothing, because each handler uses a safe call.
     */
    var listener: DianPingPayFailedListener? = null

    override fun getLayoutId() = R.layout.cell_order_pay_failed

    override fun onViewInflated() {
        super.onViewInflated()
        repayView.setOnClickListener { listener?.onRepay() }
        alreadyPaidView.setOnClickListener { listener?.onAlreadyPaid() }
    }

    fun setOrderSn(orderSn: String) {

    }

    interface DianPingPayFailedListener {
        fun onRepay()
        fun onAlreadyPaid()
    }
}

/*
 * Shows a bottom bar of up to five order action buttons and picks which ones are visible from the
 * order state. Each click goes to an optional listener along with the order it was bound to.
 * updateButtons first hides every button and binds all click handlers to the given order. It then
 * makes visible only the buttons for the state, unless order_type is 4. Each button is found
 * through findViewById the first time it is used.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.View
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingOrderDetailBottomView : BaseView() {

    /**
     * Every callback receives the orderInfo from the most recent updateButtons call that bound the
     * handlers.
     */
    interface BottomActionListener {
        fun onRequestRebound(order: DianPingOrderInfo)
        fun onCancelOrder(order: DianPingOrderInfo)
        fun onToPay(order: DianPingOrderInfo)
        fun onReOrder(order: DianPingOrderInfo)
        fun onCallPhone(order: DianPingOrderInfo)
    }

    /**
     * The listener is read when a click happens, so it can be set after updateButtons. While it is
     * null, clicks do nothing.
     */
    var listener: BottomActionListener? = null

    override fun getLayoutId2(): Int = R.layout.layout_dianping_order_detail_bottom
    private val mTvRequestRebound: TextView by lazy { findViewById<TextView>(R.id.request_rebound_button) }
    private val mTvCancelOrder: TextView by lazy { findViewById<TextView>(R.id.cancel_order_button) }
    private val mTvCallPhone: TextView by lazy { findViewById<TextView>(R.id.call_phone_button) }
    private val mTvToPay: TextView by lazy { findViewById<TextView>(R.id.to_pay_button) }
    private val mTvReOrder: TextView by lazy { findViewById<TextView>(R.id.re_order_button) }

    /**
     * Resets visibility so buttons from an earlier state don't stay on screen when updateButtons
     * runs again for a new state.
     */
    private fun hideAllButtons() {
        listOf(mTvRequestRebound, mTvCallPhone, mTvCancelOrder, mTvReOrder, mTvToPay).forEach {
            it.visibility = View.GONE
        }
    }

    /**
     * Each call replaces the earlier handlers, so the lambdas capture the latest orderInfo.
     * Handlers are set even on buttons that stay hidden.
     */
    private fun bindClickListeners(orderInfo: DianPingOrderInfo) {
        mTvRequestRebound.setOnClickListener { listener?.onRequestRebound(orderInfo) }
        mTvCancelOrder.setOnClickListener { listener?.onCancelOrder(orderInfo) }
        mTvToPay.setOnClickListener { listener?.onToPay(orderInfo) }
        mTvReOrder.setOnClickListener { listener?.onReOrder(orderInfo) }
        mTvCallPhone.setOnClickListener { listener?.onCallPhone(orderInfo) }
    }

    fun updateButtons(orderInfo: DianPingOrderInfo,
                      state: DianPingOrderState) {

        // Hiding and binding run before the type check, so a type 4 order ends with every button
        // gone but still bound.
        hideAllButtons()
        bindClickListeners(orderInfo)
        // Orders of type 4 show no bottom buttons
        if (orderInfo.order_type == 4) return
        // For example, STATE_DAIZHIFU shows to-pay and cancel, STATE_DAISHIYONG shows call-phone
        // and request-rebound, and STATE_YIGUANBI shows re-order. Four other listed states show
        // only call-phone, and any unlisted state leaves all buttons hidden.
        when (state) {
            DianPingOrderState.STATE_TUIKUANZHONG -> {
                mTvCallPhone.visibility = View.VISIBLE
            }
            DianPingOrderState.STATE_YIGUANBI -> {
                mTvReOrder.visibility = View.VISIBLE
            }
            DianPingOrderState.STATE_DAIZHIFU -> {
                mTvToPay.visibility = View.VISIBLE
                mTvCancelOrder.visibility = View.VISIBLE
            }
            DianPingOrderState.STATE_DAISHIYONG -> {
                mTvCallPhone.visibility = View.VISIBLE
                mTvRequestRebound.visibility = View.VISIBLE
            }
            DianPingOrderState.STATE_YIWANCHENG -> {
                mTvCallPhone.visibility = View.VISIBLE
            }
            DianPingOrderState.STATE_YITUIKUAN -> {
                mTvCallPhone.visibility = View.VISIBLE
            }
            DianPingOrderState.STATE_PINTUANZHONG -> {
                mTvCallPhone.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

}

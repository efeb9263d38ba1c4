/*
 * Shows the status panel of an order detail screen. updateState picks one of seven containers from
 * the given DianPingOrderState, fills it from the order and hides whichever container was shown
 * before. currentStateView remembers that last container, so switching states hides exactly one
 * panel. Containers that have never been shown keep the visibility set by the layout. The unpaid
 * and group panels each run a DianPingOrderCountDownTimerView whose finish comes back through this
 * class to StateListener.onTickFinish. Ticket, cancel, pay and invite taps are forwarded to the
 * same listener. onDestroyView drops the listener and cancels both timers.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.common.util.TimeUtils2
import cn.briletia.common.util.TimeUtils3
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.dianping.widget.DianPingOrderCountDownTimerView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.MartinStringUtils
import java.util.concurrent.TimeUnit

/**
 * Implements TickFinishListener so that both countdown timers can report completion to this view,
 * which relays it onward.
 */
class DianPingOrderStateView : BaseView(), DianPingOrderCountDownTimerView.TickFinishListener {
    interface StateListener {
        fun onTicketClick(ticket: DianPingOrderProductTicket)
        fun onInviteFriends(activityInfo: DianPingOrderActivityInfo)
        fun onCancelOrder(order: DianPingOrderInfo)
        fun onToPay(order: DianPingOrderInfo)
        fun onTickFinish()
    }

    /**
     * Read when a tap or tick happens. While it is null, those events are dropped.
     */
    var listener: StateListener? = null

    /**
     * Null until the first mapped updateState call, so the first panel shown hides nothing. After
     * that it names the container made visible most recently.
     */
    private var currentStateView: View? = null

    private val daiFuKuanContainer: ViewGroup by lazy { findViewById(R.id.dai_fu_kuan_container) }
    private val pinTuanZhongContainer: ViewGroup by lazy { findViewById(R.id.pin_tuan_zhong_container) }
    private val daiShiYongContainer: ViewGroup by lazy { findViewById(R.id.dai_shi_yong_container) }
    private val tuiKuanZhongContainer: ViewGroup by lazy { findViewById(R.id.tui_kuan_zhong_container) }
    private val yiTuiKuanContainer: ViewGroup by lazy { findViewById(R.id.yi_tui_kuan_container) }
    private val yiGuanBiContainer: ViewGroup by lazy { findViewById(R.id.yi_guan_bi_container) }
    private val yiWanChengContainer: ViewGroup by lazy { findViewById(R.id.yi_wan_cheng_container) }

    override fun getLayoutId2(): Int = R.layout.dianping_view_order_state

    /**
     * Builds one row per ticket inside the given container. An empty list hides the container, and
     * a non-empty list makes it visible.
     */
    private fun addTicketViews(tickets: List<DianPingOrderProductTicket>, layout: LinearLayout) {
        if (tickets.isEmpty()) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
        }
        val inflater = LayoutInflater.from(rootView.context)
        tickets.forEachIndexed { index, ticket ->
            val ticketView = inflater.inflate(R.layout.dianping_item_order_ticket, layout, false)
            val label: TextView = ticketView.findViewById(R.id.ticket_number_label)
            val state: TextView = ticketView.findViewById(R.id.ticket_state)
            val chevron: TextView = ticketView.findViewById(R.id.ticket_chevron)
            val divider: View = ticketView.findViewById(R.id.divider)
            label.text = "券码：${MartinStringUtils.formatCardNumber(ticket.ticket_num)}"
            // Only status 0 shows a chevron and gets a click handler. Statuses 1 and 2 show a
            // state text instead. Any other value touches neither view and sets no handler,
            // leaving the row as inflated.
            when (ticket.status) {
                0 -> {
                    state.visibility = View.GONE
                    chevron.visibility = View.VISIBLE
                    ticketView.setOnClickListener { onTicketClick2(this, ticket, it) }
                }
                1 -> {
                    chevron.visibility = View.GONE
                    state.visibility = View.VISIBLE
                    state.text = "已使用"
                }
                2 -> {
                    chevron.visibility = View.GONE
                    state.visibility = View.VISIBLE
                    state.text = "已失效"
                }
            }
            // The first row keeps its divider as inflated. For example, with three tickets, rows 1
            // and 2 get a visible divider.
            if (index > 0) {
                divider.visibility = View.VISIBLE
            }
            layout.addView(ticketView)
        }
    }

    private fun onTicketClick2(stateView: DianPingOrderStateView, ticket: DianPingOrderProductTicket, clickedView: View) {
        stateView.listener?.onTicketClick(ticket)
    }

    /**
     * Shows the pending-payment panel: a countdown, cancel and pay buttons, and the status text.
     */
    private fun showUnpaidState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        daiFuKuanContainer.visibility = View.VISIBLE
        currentStateView = daiFuKuanContainer
        // 倒数计时器
        val countdownTimerView = daiFuKuanContainer.findViewById<DianPingOrderCountDownTimerView>(R.id.countdown_timer_view)
        // Registering this view routes the timer's finish to listener.onTickFinish.
        countdownTimerView.mListener = this
        // created_at_timestamp is multiplied by 1000, so it is treated as seconds and converted to
        // milliseconds before being passed with 2 to TimeUtils3.addHours.
        val deadTimestamp = TimeUtils3.addHours(orderInfo.created_at_timestamp * 1000, 2)
        // leftTime is the deadline minus the current time on the server's clock in milliseconds.
        val leftTime = deadTimestamp - TimeUtils2.getCorrectedTime()
        // A remaining time of one second or less, including a deadline already past (say 800 ms or
        // minus 5 minutes), resets the display instead of starting a countdown.
        if (leftTime > TimeUnit.SECONDS.toMillis(1)) {
            countdownTimerView.startCountDown(leftTime)
        } else {
            countdownTimerView.resetDisplay()
        }
        // 取消订单
        daiFuKuanContainer.findViewById<View>(R.id.cancel_order).setOnClickListener { onCancelOrderClick(this, orderInfo, it) }
        daiFuKuanContainer.findViewById<View>(R.id.pay_order).setOnClickListener { onPayClick(this, orderInfo, it) }
        daiFuKuanContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
    }

    private fun onCancelOrderClick(stateView: DianPingOrderStateView, orderInfo: DianPingOrderInfo, view: View) {
        stateView.listener?.onCancelOrder(orderInfo)
    }

    private fun onPayClick(stateView: DianPingOrderStateView, orderInfo: DianPingOrderInfo, view: View) {
        stateView.listener?.onToPay(orderInfo)
    }

    /**
     * Shows the status text and the ticket rows of the order.
     */
    private fun showUsingState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        daiShiYongContainer.visibility = View.VISIBLE
        currentStateView = daiShiYongContainer
        daiShiYongContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
        val qrcodeContainer = daiShiYongContainer.findViewById<LinearLayout>(R.id.qr_code_container)
        addTicketViews(orderInfo.order_product_tickets, qrcodeContainer)
    }

    /**
     * Shows the group panel: a countdown, an invite button and the status text.
     */
    private fun showGroupState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        pinTuanZhongContainer.visibility = View.VISIBLE
        currentStateView = pinTuanZhongContainer
        val countdownTimerView = pinTuanZhongContainer.findViewById<DianPingOrderCountDownTimerView>(R.id.countdown_timer_view)
        countdownTimerView.mListener = this
        // Unlike the unpaid panel, reach_valid_end_time is used directly as the remaining time in
        // seconds, not as an absolute time. A value of 90 becomes 90000 ms and starts the timer,
        // while a missing activity_info gives 0 and resets the display.
        val leftTime = (orderInfo.activity_info?.reach_valid_end_time ?: 0L) * 1000
        if (leftTime > TimeUnit.SECONDS.toMillis(1)) {
            countdownTimerView.startCountDown(leftTime)
        } else {
            countdownTimerView.resetDisplay()
        }
        pinTuanZhongContainer.findViewById<View>(R.id.invite_friends).setOnClickListener { onInviteFriendsClick(orderInfo, this, it) }
        pinTuanZhongContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
    }

    private fun onInviteFriendsClick(orderInfo: DianPingOrderInfo, stateView: DianPingOrderStateView, view: View) {
        // Does nothing when the order has no activity_info, because the callback needs a non-null
        // DianPingOrderActivityInfo.
        orderInfo.activity_info?.let { activityInfo -> stateView.listener?.onInviteFriends(activityInfo) }
    }

    /**
     * This panel, the refunded panel and the completed panel follow the same steps: swap the
     * visible container, set the status text, then list the tickets.
     */
    private fun showRefundingState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        tuiKuanZhongContainer.visibility = View.VISIBLE
        currentStateView = tuiKuanZhongContainer
        tuiKuanZhongContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
        val qrcodeContainer = tuiKuanZhongContainer.findViewById<LinearLayout>(R.id.qr_code_container)
        addTicketViews(orderInfo.order_product_tickets, qrcodeContainer)
    }

    /**
     * The closed panel shows only the status text and lists no tickets.
     */
    private fun showClosedState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        yiGuanBiContainer.visibility = View.VISIBLE
        currentStateView = yiGuanBiContainer
        yiGuanBiContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
    }

    private fun showRefundedState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        yiTuiKuanContainer.visibility = View.VISIBLE
        currentStateView = yiTuiKuanContainer
        yiTuiKuanContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
        val qrcodeContainer = yiTuiKuanContainer.findViewById<LinearLayout>(R.id.qr_code_container)
        addTicketViews(orderInfo.order_product_tickets, qrcodeContainer)
    }

    private fun showCompletedState(orderInfo: DianPingOrderInfo) {
        currentStateView?.visibility = View.GONE
        yiWanChengContainer.visibility = View.VISIBLE
        currentStateView = yiWanChengContainer
        yiWanChengContainer.findViewById<TextView>(R.id.order_status).text = orderInfo.order_status_str
        val qrcodeContainer = yiWanChengContainer.findViewById<LinearLayout>(R.id.qr_code_container)
        addTicketViews(orderInfo.order_product_tickets, qrcodeContainer)
    }

    /**
     * Each mapped state shows exactly one container and updates currentStateView. Calling again
     * with the same state refills that same container.
     */
    fun updateState(orderInfo: DianPingOrderInfo, orderState: DianPingOrderState) {
        when (orderState) {
            DianPingOrderState.STATE_TUIKUANZHONG -> showRefundingState(orderInfo)
            DianPingOrderState.STATE_YIGUANBI -> showClosedState(orderInfo)
            DianPingOrderState.STATE_DAIZHIFU -> showUnpaidState(orderInfo)
            DianPingOrderState.STATE_DAISHIYONG -> showUsingState(orderInfo)
            DianPingOrderState.STATE_YIWANCHENG -> {
                showCompletedState(orderInfo)
            }
            DianPingOrderState.STATE_YITUIKUAN -> {
                showRefundedState(orderInfo)
            }
            DianPingOrderState.STATE_PINTUANZHONG -> {
                showGroupState(orderInfo)
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * The listener is cleared first, so a tick finish arriving afterwards reaches no one. Both
     * timers are cancelled whether or not their panels were ever shown, and this happens before
     * the base class tears down the view.
     */
    override fun onDestroyView() {
        listener = null
        pinTuanZhongContainer.findViewById<DianPingOrderCountDownTimerView>(R.id.countdown_timer_view).cancelCountDown()
        daiFuKuanContainer.findViewById<DianPingOrderCountDownTimerView>(R.id.countdown_timer_view).cancelCountDown()
        super.onDestroyView()
    }

    /**
     * Called by either countdown timer. The listener cannot tell which panel's timer finished.
     */
    override fun onTickFinish() {
        listener?.onTickFinish()
    }
}

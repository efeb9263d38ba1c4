/*
 * Shows a list of orders in a RecyclerView, picking one row holder class per order state and
 * wiring each holder's buttons to one adapter-level OrderActionListener. getItemViewType turns an
 * order into a state value, and onCreateViewHolder maps that value to a holder class.
 * onBindViewHolder then casts the holder back to that class to attach callbacks, so all three must
 * agree on each order's state. Most button callbacks forward to the listener and then send an
 * appElementClick analytics event tagged with pageName. setData, addData and clearData change the
 * backing list and rebind every row.
 */
package cn.briletia.dianping.mvp.adapter.pay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.BaseDianPingOrderListView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.DianPingOrderActionView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.PendingPaymentOrderView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.PlainOrderView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.ReOrderView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.SimpleOrderView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.SingleActionOrderView
import cn.briletia.dianping.mvp.adapter.pay.holder.orderlist.TwoActionOrderView
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener
import org.android.agoo.huawei.R

/**
 * 订单列表适配器
 */
class OrderListAdapter(private val compact: Boolean, private val pageName: String) :
    RecyclerView.Adapter<BaseDianPingOrderListView>(), AdapterItemListener<DianPingOrderInfo> {
    /**
     * Backing list owned by the adapter; callers change it only through setData, addData and
     * clearData, and each of those rebinds all rows.
     */
    private val orders = ArrayList<DianPingOrderInfo>()

    override fun getItemCount() = orders.size

    /**
     * The view type is the raw state value, so onCreateViewHolder can map it back with
     * DianPingOrderState.fromValue. Orders of type 4 are forced to STATE_IGNORE whatever their
     * status, and onBindViewHolder must apply the same rule or the holder casts below would fail.
     */
    override fun getItemViewType(position: Int): Int {
        val order = orders[position]
        // order type 4 always uses the ignore state
        return if (order.order_type == 4) {
            DianPingOrderState.STATE_IGNORE.state
        } else order.order_status
    }

    override fun onBindViewHolder(holder: BaseDianPingOrderListView, position: Int) {
        val order = orders[position]
        // Example: an order with order_type 4 and a pending-payment order_status still resolves to
        // STATE_IGNORE, so none of the branches below runs and no cast is tried.
        val state =
            if (order.order_type == 4) DianPingOrderState.STATE_IGNORE else DianPingOrderState.fromValue(
                order.order_status
            )

        // The lambda captures this position's order and is set again on every bind, so a recycled
        // holder never reports the order it showed before.
        holder.itemView.setOnClickListener { dispatchItemClick(order, it) }

        // updateDivider runs first so that hiding the last row's divider afterwards wins; with 5
        // orders, only position 4 gets its divider set to GONE.
        holder.updateDivider(compact)
        if (itemCount - 1 == position) holder.itemView.findViewById<View>(R.id.divider).visibility =
            View.GONE
        holder.bind(order)

        // Each branch casts to the holder class that onCreateViewHolder made for that state.
        // Assigning the callback object replaces whatever a recycled holder still carried.
        // STATE_TUIKUANZHONG, STATE_YITUIKUAN and STATE_IGNORE fall to else and get no callbacks.
        // When the adapter listener is null, the forwarding is skipped but the analytics event is
        // still sent.
        when (state) {
            // 已取消：重新下单
            DianPingOrderState.STATE_YIGUANBI -> {
                val reOrderView = holder as ReOrderView
                reOrderView.listener = object : ReOrderView.OnReOrderListener {
                    override fun onReOrder(orderInfo: DianPingOrderInfo) {
                        listener?.onReOrder(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "再次下单")
                            .putString(AnalyticsEventKeys.Common.reMarks, "已取消").send()
                    }
                }
            }
            // 待支付：取消 && 支付
            DianPingOrderState.STATE_DAIZHIFU -> {
                val unpaidOrderView = holder as PendingPaymentOrderView
                unpaidOrderView.listener = object : PendingPaymentOrderView.UnpaidOrderListener {
                    override fun onCancelOrder(orderInfo: DianPingOrderInfo) {
                        listener?.onCancelOrder(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "取消订单")
                            .putString(AnalyticsEventKeys.Common.reMarks, "待支付").send()
                    }

                    override fun onToPay(orderInfo: DianPingOrderInfo) {
                        listener?.onToPay2(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "去支付")
                            .putString(AnalyticsEventKeys.Common.reMarks, "待支付").send()
                    }
                }
            }
            // 待使用：查看券码 && 电话预约
            DianPingOrderState.STATE_DAISHIYONG -> {
                val twoActionOrderView = holder as TwoActionOrderView
                twoActionOrderView.listener = object : TwoActionOrderView.OnOrderActionListener {
                    override fun onFirstAction(orderInfo: DianPingOrderInfo) {
                        listener?.onViewCode(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "查看券码")
                            .putString(AnalyticsEventKeys.Common.reMarks, "待使用").send()
                    }

                    override fun onSecondAction(orderInfo: DianPingOrderInfo) {
                        listener?.onCallBooking(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "电话预约")
                            .putString(AnalyticsEventKeys.Common.reMarks, "待使用").send()
                    }
                }
            }
            // 已完成：去评价 && 再次下单
            DianPingOrderState.STATE_YIWANCHENG -> {
                val finishOrderView = holder as DianPingOrderActionView
                finishOrderView.listener = object : DianPingOrderActionView.OrderActionListener {
                    // This holder's onCancelOrder callback is routed to onReview and tracked as a
                    // review tap, so for STATE_YIWANCHENG rows that button means review, not
                    // cancel.
                    override fun onCancelOrder(orderInfo: DianPingOrderInfo) {
                        listener?.onReview(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "去评价")
                            .putString(AnalyticsEventKeys.Common.reMarks, "已完成").send()
                    }

                    override fun onReOrder(orderInfo: DianPingOrderInfo) {
                        listener?.onReOrder(orderInfo)
                        SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, pageName)
                            .putString(AnalyticsEventKeys.Common.elementName, "再次下单")
                            .putString(AnalyticsEventKeys.Common.reMarks, "已完成").send()
                    }
                }
            }
            // 拼团中：邀请好友
            DianPingOrderState.STATE_PINTUANZHONG -> {
                val singleActionOrderView = holder as SingleActionOrderView
                singleActionOrderView.listener = object : SingleActionOrderView.OnActionListener {
                    override fun onAction(orderInfo: DianPingOrderInfo) {
                        // Invite taps send no analytics event, and an order whose activity_info is
                        // null is dropped without calling the listener.
                        val activityInfo = orderInfo.activity_info
                        if (activityInfo != null) {
                            listener?.onInviteFriends(activityInfo)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * viewType is the raw state value from getItemViewType. Every holder starts from the same
     * item_dianping_order layout, inflated without attaching so RecyclerView can add it itself.
     * The when has no else branch, so it must name every DianPingOrderState, and a new state will
     * not compile until it gets a holder here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDianPingOrderListView {
        val state = DianPingOrderState.fromValue(viewType)
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_dianping_order, parent, false)
        return when (state) {
            DianPingOrderState.STATE_TUIKUANZHONG -> PlainOrderView(view)
            DianPingOrderState.STATE_YIGUANBI -> ReOrderView(view)
            DianPingOrderState.STATE_DAIZHIFU -> PendingPaymentOrderView(view)
            DianPingOrderState.STATE_DAISHIYONG -> TwoActionOrderView(view)
            DianPingOrderState.STATE_YIWANCHENG -> DianPingOrderActionView(view)
            DianPingOrderState.STATE_YITUIKUAN -> SimpleOrderView(view)
            DianPingOrderState.STATE_PINTUANZHONG -> SingleActionOrderView(view)
            DianPingOrderState.STATE_IGNORE -> IgnoredOrderViewHolder(view)
        }
    }

    override fun clearData() {
        orders.clear()
        notifyDataSetChanged()
    }

    /**
     * Copies newData's elements into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter.
     */
    fun setData(newData: List<DianPingOrderInfo>) {
        orders.clear()
        orders.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Appends without checking for duplicates, and the whole list is rebound rather than just the
     * new range.
     */
    fun addData(appendData: List<DianPingOrderInfo>) {
        orders.addAll(appendData)
        notifyDataSetChanged()
    }

    /**
     * Shared by every row; bound callbacks read this property when tapped, so setting it after
     * binding still takes effect.
     */
    var listener: OrderActionListener? = null

    interface OrderActionListener {
        fun onViewCode(orderInfo: DianPingOrderInfo)
        fun onCallBooking(orderInfo: DianPingOrderInfo)
        fun onReview(orderInfo: DianPingOrderInfo)
        fun onToPay2(orderInfo: DianPingOrderInfo)
        fun onItemClick(orderInfo: DianPingOrderInfo)
        fun onCancelOrder(orderInfo: DianPingOrderInfo)
        fun onInviteFriends(activityInfo: DianPingOrderActivityInfo)
        fun onReOrder(orderInfo: DianPingOrderInfo)
    }

    /**
     * Row taps reach onItemClick through here, and nothing happens when no listener is set.
     */
    private fun dispatchItemClick(orderInfo: DianPingOrderInfo, v: View) {
        listener?.onItemClick(orderInfo)
    }

    /**
     * Holder for STATE_IGNORE rows, which include every order_type 4 order; its inflateContent
     * adds nothing and it is never given action callbacks.
     */
    class IgnoredOrderViewHolder(view: View) : BaseDianPingOrderListView(view) {
        override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
            // Do nothing
        }
    }
}

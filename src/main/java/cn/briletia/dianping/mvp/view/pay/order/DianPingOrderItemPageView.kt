/*
 * Shows an order list page with a single-choice row of state tags above a refreshable list of
 * orders. Each tag view carries its state as its view tag. A state is selected by looking up that
 * view and clicking it, both at setup and when a sticky jump event arrives. Tag clicks store the
 * state in selectedState and pass it to listener, which decides what the list shows. The page
 * registers with EventBus once its views are set up and unregisters when its view is destroyed.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dianping.order.DianPingOrderPresenter
import cn.briletia.common.widget.DialogHelper
import app.ui.account.view.RefreshListView
import cn.briletia.account.model.event.DianPingOrderTagJumpEvent
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_DAISHIYONG
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_DAIZHIFU
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_IGNORE
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_PINTUANZHONG
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_TUIKUANZHONG
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_YIGUANBI
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_YITUIKUAN
import cn.briletia.dianping.model.pay.DianPingOrderState.STATE_YIWANCHENG
import cn.briletia.dianping.mvp.adapter.pay.OrderListAdapter
import cn.briletia.dianping.widget.flowlayout.FlowLayout
import cn.briletia.dianping.widget.flowlayout.FlowLayoutAdapter
import cn.briletia.dianping.widget.flowlayout.TagFlowLayout
import cn.briletia.martin.R
import cn.briletia.martin.widget.SpaceItemDecoration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DianPingOrderItemPageView(private val activity: Activity) : RefreshListView() {
    override fun getLayoutId() = R.layout.dianping_order_item_page

    /**
     * Order of the tags in the row; the tag-click position indexes this same list, so it must
     * match the list handed to OrderStateAdapter.
     */
    private val orderStates = listOf(STATE_IGNORE, STATE_DAIZHIFU, STATE_PINTUANZHONG,
        STATE_DAISHIYONG, STATE_TUIKUANZHONG, STATE_YITUIKUAN,
        STATE_YIWANCHENG, STATE_YIGUANBI
    )
    private val orderStateFlow: TagFlowLayout by lazy { findViewById(R.id.order_states) }
    val recyclerView: RecyclerView by lazy { findViewById(R.id.recycler_view) }
    val adapter = OrderListAdapter(true, "订单列表页")
    var selectedState = STATE_IGNORE
        private set

    val contentContainer: FrameLayout by lazy { findViewById(cn.briletia.core.R.id.content_container) }

    var listener: OrderStateListener? = null

    fun interface OrderStateListener {
        fun onOrderStateSelected(state: DianPingOrderState)
    }

    /**
     * Builds one TextView per state from dianping_order_state_flow_item, labelled by state and
     * tagged with the state itself so selectOrderState can find it.
     */
    inner class OrderStateAdapter(
        private val states: List<DianPingOrderState>
    ) : FlowLayoutAdapter<DianPingOrderState>(states) {
        override fun createTagView(parent: FlowLayout?, position: Int, item: DianPingOrderState?): View {
            // As an expression with no else branch, this when must name every DianPingOrderState
            // value, so a new state needs a label here.
            val text = when (states[position]) {
                STATE_IGNORE -> "全部"
                STATE_DAIZHIFU -> "待支付"
                STATE_PINTUANZHONG -> "拼团中"
                STATE_DAISHIYONG -> "待使用"
                STATE_TUIKUANZHONG -> "退款中"
                STATE_YITUIKUAN -> "已退款"
                STATE_YIWANCHENG -> "已完成"
                STATE_YIGUANBI -> "已关闭"
            }
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.dianping_order_state_flow_item, parent, false) as TextView
            view.text = text
            view.tag = states[position]
            return view
        }
    }

    private fun setupOrderStateFlow() {
        orderStateFlow.adapter = OrderStateAdapter(orderStates)
        orderStateFlow.setMaxSelectCount(1)
        // Runs before setOnTagClickListener below, so this initial selection does not reach the
        // callback that updates selectedState and notifies listener.
        selectOrderState(STATE_IGNORE)
        orderStateFlow.setOnTagClickListener { view, position, parent ->
            selectedState = orderStates[position]
            listener?.onOrderStateSelected(selectedState)
            false
        }
    }

    private fun selectOrderState(state: DianPingOrderState) {
        // Finds the tag view whose tag equals the state and clicks it programmatically; if no such
        // view exists, nothing happens.
        orderStateFlow.findViewWithTag<View>(state)?.callOnClick()
    }

    override fun onViewInflated() {
        super.onViewInflated()
        setupOrderStateFlow()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(SpaceItemDecoration(LinearLayoutManager.VERTICAL, 30))
        recyclerView.adapter = adapter
        adapter.listener = DianPingOrderPresenter(activity, DialogHelper(activity))
        // Registered last because, as a sticky subscriber, onJumpToTab may be called right away
        // for the last posted jump event, and the tag views must already exist for it to select
        // anything.
        EventBus.getDefault().register(this)
    }

    override fun findBaseViews() {
        refreshLayout = findViewById(R.id.refresh_layout)
    }

    override fun setHeaderShown(shown: Boolean) {
        // Skips repeated calls so headerView is never added to contentContainer twice; Android
        // throws when adding a view that already has a parent.
        if (shown == headerShown) return
        headerShown = shown
        if (shown) {
            val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            headerView.layoutParams = layoutParams
            contentContainer.addView(headerView)
        } else {
            contentContainer.removeView(headerView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewInflated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so a jump event posted before this page registered is still delivered; the state is
     * selected by clicking its tag view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onJumpToTab(event: DianPingOrderTagJumpEvent) {
        selectOrderState(event.state)
    }
}

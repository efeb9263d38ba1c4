/*
 * Drives a paged order list for one page view: refresh and loadMore build API jobs from the view's
 * selected order state and a page counter, and their callbacks fill the adapter and end the
 * SmartRefreshLayout's refresh or load-more animation. The init block stores the constructor
 * arguments, wires the view through initView, then registers on the default EventBus; destroy
 * cancels the loader's tasks and unregisters. Picking a state calls refresh directly, while order
 * events start the layout's auto refresh.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.app.Activity
import app.dianping.api.DianPingApi
import cn.briletia.account.model.beans.order.OrderGroup
import cn.briletia.account.mvp.presenter.order.OrderListPresenter
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.rx.Job
import cn.briletia.dianping.model.event.order.DianPingOrderCancelEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPaySuccessEvent
import cn.briletia.dianping.model.event.order.DianPingOrderRefundEvent
import cn.briletia.dianping.model.event.order.DianPingOrderRepayFailedEvent
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfos
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.dianping.mvp.adapter.pay.OrderListAdapter
import cn.briletia.martin.R
import cn.briletia.martin.widget.pageable.binder.ListLoader
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingOrderListPresenter(activity: Activity, pageView: DianPingOrderItemPageView, type: OrderGroup) : OrderListPresenter() {
    private val pageView: DianPingOrderItemPageView
    private lateinit var adapter: OrderListAdapter
    private var loadHelper: ListLoader? = null
    private val activity: Activity
    private var refreshLayout: SmartRefreshLayout? = null
    private var orderGroup: OrderGroup
    /**
     * Last page loaded: refresh resets it to 1, and loadMore asks for the next page and advances
     * it only when that page has orders.
     */
    private var pageNumber = 1

    /**
     * A null or empty result shows the page view's header, turns off load-more so no further pages
     * are requested, and empties the adapter; otherwise it hides the header, enables load-more and
     * replaces the adapter data.
     */
    private fun updateOrders(list: List<DianPingOrderInfo>?) {
        if (list == null || list.isEmpty()) {
            pageView.setHeaderShown(true)
            refreshLayout!!.setEnableLoadMore(false)
            adapter.clearData()
        } else {
            pageView.setHeaderShown(false)
            refreshLayout!!.setEnableLoadMore(true)
            adapter.setData(list)
        }
    }

    /**
     * Runs from init after pageView and activity are assigned, since it reads both.
     */
    override fun initView() {
        adapter = pageView.adapter
        refreshLayout = pageView.refreshLayout
        loadHelper = ListLoader.ListBinderBuilder(activity)
            .setDataClearer(adapter)
            .setRefreshLayout(refreshLayout)
            .setTaskProvider(this)
            .build()

        // Load-more stays off until updateOrders receives a non-empty first page.
        if (refreshLayout != null) refreshLayout!!.setEnableLoadMore(false)

        // These header texts are set on the class, so they apply to every ClassicsHeader in the
        // process, not only this list's.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新"
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "刷新中..."
        val footer = refreshLayout?.refreshFooter as ClassicsFooter?
        if (footer != null) footer.setBackgroundColor(activity.getResources().getColor(R.color.refresh_footer_bg))
        // Picking any state reloads from page 1, because refresh rereads selectedState.
        pageView.let {
            it.listener = object : DianPingOrderItemPageView.OrderStateListener {
                override fun onOrderStateSelected(state: DianPingOrderState) {
                    refresh()
                }
            }
        }
    }

    /**
     * Needed when the page goes away, since init registered this presenter with EventBus.
     */
    override fun destroy() {
        loadHelper?.cancelTasks()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns null without a request when no state is selected. Example: with pageNumber 1, page 2
     * is requested; a non-empty result appends and moves pageNumber to 2, an empty one leaves it
     * at 1, so the next call asks for page 2 again.
     */
    override fun loadMore(): Job<*>? {
        val state = pageView?.selectedState ?: return null
        // STATE_IGNORE loads orders without a status filter; any other state passes its state
        // value to the filtered call.
        val job = if (state == DianPingOrderState.STATE_IGNORE) {
            ApiJob<DianPingOrderInfos>(DianPingApi.loadOrders(pageNumber + 1))
        } else ApiJob<DianPingOrderInfos>(DianPingApi.loadOrdersByStatus(pageNumber + 1, state.state))
        job.onSuccess { orderInfos: DianPingOrderInfos ->
            if (!orderInfos.isEmpty()) {
                adapter.addData(orderInfos)
                pageNumber++
            }
            // Load-more ends as successful even for an empty page; errors and cancels end it as
            // failed.
            refreshLayout!!.finishLoadMore(true)
        }.setOnError { e: Throwable? -> refreshLayout!!.finishLoadMore(false) }
            .setOnCancel { refreshLayout!!.finishLoadMore(false) }
            .execute()
        return job
    }

    override fun refresh(): Job<*>? {
        // The counter resets before the state check, so it is 1 even when no request is made.
        pageNumber = 1
        val state = pageView?.selectedState ?: return null
        val job = if (state == DianPingOrderState.STATE_IGNORE) {
            ApiJob<DianPingOrderInfos>(DianPingApi.loadOrders(pageNumber))
        } else {
            ApiJob<DianPingOrderInfos>(DianPingApi.loadOrdersByStatus(pageNumber, state.state))
        }
        job.onSuccess { orderInfos: DianPingOrderInfos ->
            refreshLayout!!.finishRefresh(true)
            // The refresh is finished before the list is replaced.
            updateOrders(orderInfos)
        }.setOnError { e: Throwable? ->
            refreshLayout!!.finishRefresh(false)
        }.setOnCancel {
            refreshLayout!!.finishRefresh(false)
        }.execute()
        return job
    }

    /**
     * Starts the layout's auto refresh rather than ending one, so each event handler below reloads
     * the list through the refresh layout.
     */
    override fun stopRefreshing() {
        refreshLayout!!.autoRefresh()
    }

    /**
     * A cancel reloads whatever state is selected.
     */
    @Subscribe
    fun onDianPingOrderCanceled(event: DianPingOrderCancelEvent) {
        stopRefreshing()
    }

    @Subscribe
    fun onDianPingOrderPaySuccess(event: DianPingOrderPaySuccessEvent) {
        // Reloads only for the unfiltered list or STATE_DAIZHIFU; a null selection reloads
        // nothing.
        val state = pageView?.selectedState
        if (state == DianPingOrderState.STATE_IGNORE || state == DianPingOrderState.STATE_DAIZHIFU) {
            stopRefreshing()
        }
    }

    @Subscribe
    fun onDianPingOrderRePayFailed(event: DianPingOrderRepayFailedEvent) {
        // Same rule as a successful payment.
        val state = pageView?.selectedState
        if (state == DianPingOrderState.STATE_IGNORE || state == DianPingOrderState.STATE_DAIZHIFU) {
            stopRefreshing()
        }
    }

    @Subscribe
    fun onDianPingOrderRefundSuccess(event: DianPingOrderRefundEvent) {
        // Refunds reload only the unfiltered list or STATE_DAISHIYONG.
        val state = pageView?.selectedState
        if (state == DianPingOrderState.STATE_IGNORE || state == DianPingOrderState.STATE_DAISHIYONG) {
            stopRefreshing()
        }
    }

    /**
     * Runs after the declarations above, so the val fields get their values here before initView
     * reads them; registration comes last, so events arrive only after the view is wired.
     */
    init {
        this.pageView = pageView
        orderGroup = type
        this.activity = activity
        initView()
        EventBus.getDefault().register(this)
    }
}

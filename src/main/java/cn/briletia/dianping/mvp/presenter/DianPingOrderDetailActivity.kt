/*
 * Shows the detail of one order, which is identified in onCreate by either a serialized order or
 * an order id taken from the intent. The screen never binds the passed object directly: loadOrder
 * always fetches a fresh copy, stores it in orderInfo and hands it to the view. Taps on the view
 * come back through the listener callbacks, and most of them delegate to DianPingOrderPresenter
 * and then send a click analytics event tagged with the current status label. EventBus events
 * about this same order trigger a reload, while other events close the screen.
 */
package cn.briletia.dianping.mvp.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.FileUtils
import cn.briletia.common.util.StringUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.dianping.model.event.order.DianPingOrderCancelEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPayFailedEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPaySuccessEvent
import cn.briletia.dianping.model.event.order.DianPingOrderRefundEvent
import cn.briletia.dianping.model.event.order.DianPingOrderRepayFailedEvent
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.dianping.mvp.view.pay.DianPingOrderDetailView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.martin.widget.dialog.LoadingDialog

import com.gyf.immersionbar.ImmersionBar

import app.dianping.api.DianPingApi
import app.dianping.order.DianPingOrderPresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingOrderDetailActivity : BaseActivityPresenter<DianPingOrderDetailView>(), DianPingOrderDetailView.DianPingOrderDetailListener {

    /**
     * Latest order returned by loadOrder, and null until the first load succeeds; while it is
     * null, getOrderStatusText returns an empty label and toGoodsPage and toShopPage do nothing.
     */
    private var orderInfo: DianPingOrderInfo? = null
    /**
     * Serial of the order this screen tracks. It is set once in onCreate, and both reloads and the
     * EventBus handlers compare against it.
     */
    private var orderSn = ""
    /**
     * Shared by ApiJob in loadOrder and by the presenter below, which is why it is declared first.
     */
    private val lifecycleHelper = DialogHelper(this)
    private val presenter = DianPingOrderPresenter(this, lifecycleHelper)

    companion object {
        const val EXTRA_ORDER_INFO = "extra_order_info"
        const val EXTRA_ORDER_ID = "extra_order_id"
    }

    override fun needImmersionBar(): Boolean {
        return true
    }

    override fun getViewIns(): DianPingOrderDetailView {
        return DianPingOrderDetailView(this)
    }

    /**
     * Shows a cancelable loading dialog while fetching. On success it replaces orderInfo and maps
     * order_status to a DianPingOrderState before binding. On error it closes the screen, so a
     * failed reload triggered by an event or by the countdown also closes this page.
     */
    private fun loadOrder(orderId: String) {
        val job = ApiJob<DianPingOrderInfo>(DianPingApi.loadOrderInfo(orderId))
        job.setUi(lifecycleHelper)
        job.statusConfig.setShowLoading(true)
                .setCancelable(true)
                .setLoadingDialog(LoadingDialog(this))
        // The lambda parameter shadows the field, so this.orderInfo is needed to store the result.
        job.setOnNext { orderInfo ->
            this.orderInfo = orderInfo
            val stateEnumNew = DianPingOrderState.fromValue(orderInfo.order_status)
            mViewIns.bindOrder(orderInfo, stateEnumNew)
        }.setOnError {
            finish()
        }.execute()
    }

    override fun _onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            else -> {
                super._onClick(v)
            }
        }
    }

    override fun initImmersionBar() {
        // ImmersionBar.getStatusBarHeight returns the status bar height, which is applied as top margin so content
        // is not drawn under the bar.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val barHeight = ImmersionBar.getStatusBarHeight(this)
        mViewIns.setContentTopMargin(barHeight)
    }


    /**
     * phone is passed through toString, so a null phone would reach callPhone as the text "null".
     */
    override fun onCallPhone(orderInfo: DianPingOrderInfo) {
        FileUtils.callPhone(this, orderInfo.phone.toString())
        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "订单详情页")
                .putString(Common.elementName, "联系商家")
                .putString(Common.reMarks, getOrderStatusText())
                .send()
    }

    override fun onCancelOrder(orderInfo: DianPingOrderInfo) {
        presenter.onCancelOrder(orderInfo)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "订单详情页")
                .putString(Common.elementName, "取消订单")
                .putString(Common.reMarks, getOrderStatusText())
                .send()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Registration happens before any load starts and is undone in onDestroy; without the
        // unregister the bus would keep delivering events to a destroyed activity.
        EventBus.getDefault().register(this)

        mViewIns.setClickListeners(this, R.id.iv_back)

        // If both extras are present, the serialized order wins; only its order_sn is used.
        val orderInfo = intent.getSerializableExtra(EXTRA_ORDER_INFO)
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID)
        if (orderInfo != null && orderInfo is DianPingOrderInfo) {
            this.orderSn = orderInfo.order_sn
            loadOrder(orderInfo.order_sn)

        } else if (StringUtils.isNotBlank(orderId)) {
            this.orderSn = orderId!!
            loadOrder(orderId)

        } else {
            // finish() does not stop onCreate, so initView below still runs and sets the listener
            // on a screen that is closing.
            finish()
        }

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter keeps its own EventBus registration, which is released here alongside this
        // activity's.
        presenter.unregisterEventBus()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A cancel for this order reloads it to show the new state. A cancel for any other order
     * closes this screen; for example, viewing A and receiving an event for B calls finish().
     */
    @Subscribe
    fun onDianPingOrderCanceled(event: DianPingOrderCancelEvent) {
        if (orderSn == event.orderSn) {
            loadOrder(orderSn)
        } else {
            finish()
        }
    }

    /**
     * Closes on every pay failure without checking orderSn.
     */
    @Subscribe
    fun onDianPingOrderPayFailed(event: DianPingOrderPayFailedEvent) {
        finish()
    }

    /**
     * Closes on every pay success without checking orderSn.
     */
    @Subscribe
    fun onDianPingOrderPaySuccess(event: DianPingOrderPaySuccessEvent) {
        finish()
    }

    /**
     * Same rule as the cancel handler: a matching order is reloaded, any other order closes the
     * screen.
     */
    @Subscribe
    fun onDianPingOrderRePayFailed(event: DianPingOrderRepayFailedEvent) {
        if (orderSn == event.orderSn) {
            loadOrder(orderSn)
        } else {
            finish()
        }
    }

    /**
     * Same rule as the cancel handler, applied to refund events.
     */
    @Subscribe
    fun onDianPingOrderRefundSuccess(event: DianPingOrderRefundEvent) {
        if (orderSn == event.orderSn) {
            loadOrder(orderSn)
        } else {
            finish()
        }
    }

    override fun onInviteFriends(activityInfo: DianPingOrderActivityInfo) {
        presenter.onInviteFriends(activityInfo)
    }

    override fun onReOrder(orderInfo: DianPingOrderInfo) {
        presenter.onReOrder(orderInfo)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "订单详情页")
                .putString(Common.elementName, "再次购买")
                .putString(Common.reMarks, getOrderStatusText())
                .send()
    }

    override fun onRequestRebound(orderInfo: DianPingOrderInfo) {
        presenter.requestRefundReasons(orderInfo)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "订单详情页")
                .putString(Common.elementName, "申请退款")
                .putString(Common.reMarks, getOrderStatusText())
                .send()
    }

    override fun onShopAddressClick() {
        orderInfo?.shop ?: return
    }

    override fun onSmallBannerClick(target: String?) {
        RedirectUtils.openUrl(this, target)
    }

    /**
     * Called when the view's countdown ends; reloads so the status shown matches the server.
     */
    override fun onTickFinish() {
        loadOrder(this.orderSn)
    }

    override fun onTicketClick(ticket: DianPingOrderProductTicket) {
        presenter.openTicketVerify(ticket)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "订单详情页")
                .putString(Common.elementName, "查看券码")
                .putString(Common.reMarks, getOrderStatusText())
                .send()
    }

    override fun onToPay(orderInfo: DianPingOrderInfo) {
        // Uses the presenter's onToPay2 entry point.
        presenter.onToPay2(orderInfo)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "订单详情页")
                .putString(Common.elementName, "去支付")
                .putString(Common.reMarks, getOrderStatusText())
                .send()
    }

    /**
     * Falls back to STATE_IGNORE's value when no order is loaded yet, so the remark is empty. The
     * when has no else branch, so it compiles only while these branches cover every
     * DianPingOrderState value; a new state needs a label here.
     */
    private fun getOrderStatusText(): String {
        val stateEnumNew = DianPingOrderState.fromValue(orderInfo?.order_status ?: DianPingOrderState.STATE_IGNORE.state)
        return when (stateEnumNew) {
            DianPingOrderState.STATE_YITUIKUAN -> "已退款"
            DianPingOrderState.STATE_TUIKUANZHONG -> "退款中"
            DianPingOrderState.STATE_YIGUANBI -> "已关闭"
            DianPingOrderState.STATE_DAIZHIFU -> "待支付"
            DianPingOrderState.STATE_DAISHIYONG -> "待使用"
            DianPingOrderState.STATE_YIWANCHENG -> "已完成"
            DianPingOrderState.STATE_PINTUANZHONG -> "拼团中"
            DianPingOrderState.STATE_IGNORE -> ""
        }
    }

    /**
     * Sends its event under a different page name and with no status remark, unlike the other
     * click events.
     */
    override fun toCardShops(target: String?) {
        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "特惠卡订单详情页")
                .putString(Common.elementName, "特惠卡订单详情页-可用门店")
                .send()

        RedirectUtils.openUrl(this, target)
    }

    override fun toGoodsPage() {
        // Does nothing before the order loads or when target is empty.
        val target = orderInfo?.target ?: return
        if (target.isNotEmpty()) {
            RedirectUtils.openUrl(this, target)
        }
    }

    override fun toOrderShops(target: String?) {
        RedirectUtils.openUrl(this, target)
    }

    override fun toShopPage() {
        // A missing order and a shop_id of 0 are treated the same way, and neither opens the shop
        // page.
        val shopId = orderInfo?.shop_id ?: 0
        if (shopId == 0) return
        val intent = Intent(this, DianPingShopDetailActivity::class.java)
        // The shop id is passed under a literal key rather than a shared constant.
        intent.putExtra("extra_shop_id", shopId)
        startActivity(intent)
    }

    override fun toUseCardNow(carwashCardsTarget: String?) {
        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "特惠卡订单详情页")
                .putString(Common.elementName, "特惠卡订单详情页-立即使用")
                .send()
        RedirectUtils.openUrl(this, carwashCardsTarget)
    }

    /**
     * Routes the view's callbacks to this activity.
     */
    private fun initView() {
        mViewIns.listener = this
    }

}

/*
 * Builds the order detail screen out of seven sub-views, each attached in onViewInflated to its
 * own region of the inflated layout. Every user action from those sub-views comes back here
 * through the listener interfaces this class implements, and is passed unchanged to one outer
 * listener. bindOrder pushes one order and its state into all sections, picks a background
 * drawable, and decides whether the purchase-state section and the small banner are shown.
 * onViewInflated must run before bindOrder or setContentTopMargin, because those use sub-view
 * roots that it sets.
 */
package cn.briletia.dianping.mvp.view.pay

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderDetailBottomView
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderInfoView
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderPayInfoView
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderPurchaseStateView
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderRefundInfoView
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderShopInfoView
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderStateView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader

/**
 * Acts as the listener for five of its sub-views, so their callbacks can be relayed to the single
 * outer listener.
 */
class DianPingOrderDetailView(private val context: Context) : BaseView(), DianPingOrderStateView.StateListener, DianPingOrderDetailBottomView.BottomActionListener, DianPingOrderInfoView.InfoActionListener, DianPingOrderPurchaseStateView.OnInviteListener, DianPingOrderShopInfoView.ShopInfoListener {
    /**
     * Receives every relayed action; every forward uses a safe call, so while this is null those
     * actions are silently dropped.
     */
    var listener: DianPingOrderDetailListener? = null

    /**
     * Holds the state from the most recent bindOrder, and STATE_IGNORE until the first bind;
     * bottomView reads it when choosing its buttons.
     */
    private var orderState: DianPingOrderState = DianPingOrderState.STATE_IGNORE

    /**
     * The sub-view objects exist from construction, but they have no root until onViewInflated
     * assigns one.
     */
    private val stateView: DianPingOrderStateView = DianPingOrderStateView()
    private val shopInfoView: DianPingOrderShopInfoView = DianPingOrderShopInfoView()
    private val orderInfoView: DianPingOrderInfoView = DianPingOrderInfoView()
    private val payInfoView: DianPingOrderPayInfoView = DianPingOrderPayInfoView()
    private val refundInfoView: DianPingOrderRefundInfoView = DianPingOrderRefundInfoView()
    private val bottomView: DianPingOrderDetailBottomView = DianPingOrderDetailBottomView()
    private val purchaseStateView = DianPingOrderPurchaseStateView()

    /**
     * Both lazy views call findViewById on first access, so they must not be read before the
     * layout is inflated.
     */
    private val backGroundImageView: ImageView by lazy { findViewById(R.id.backGroundImageView) }
    private val smallBannerView: ImageView by lazy { findViewById(R.id.small_banner_view) }

    override fun getLayoutId() = R.layout.fragment_order_detail

    /**
     * Sets only four listeners; orderInfoView gets its listener in bindOrder, so its actions reach
     * this class only after the first bind.
     */
    private fun registerListeners() {
        stateView.listener = this
        shopInfoView.listener = this
        bottomView.listener = this
        purchaseStateView.listener = this
    }

    /**
     * Several states share a drawable: STATE_PINTUANZHONG, STATE_TUIKUANZHONG and STATE_YITUIKUAN
     * all reuse bg_order_daizhifu, and STATE_YIWANCHENG and STATE_IGNORE reuse
     * bg_order_daishiyong.
     */
    private fun updateBackground(state: DianPingOrderState) {
        when (state) {
            DianPingOrderState.STATE_DAIZHIFU -> backGroundImageView.setImageResource(R.drawable.bg_order_daizhifu)
            DianPingOrderState.STATE_DAISHIYONG -> backGroundImageView.setImageResource(R.drawable.bg_order_daishiyong)
            DianPingOrderState.STATE_PINTUANZHONG -> backGroundImageView.setImageResource(R.drawable.bg_order_daizhifu)
            DianPingOrderState.STATE_TUIKUANZHONG -> backGroundImageView.setImageResource(R.drawable.bg_order_daizhifu)
            DianPingOrderState.STATE_YIGUANBI -> backGroundImageView.setImageResource(R.drawable.bg_order_yiguanbi)
            DianPingOrderState.STATE_YIWANCHENG -> backGroundImageView.setImageResource(R.drawable.bg_order_daishiyong)
            DianPingOrderState.STATE_YITUIKUAN -> backGroundImageView.setImageResource(R.drawable.bg_order_daizhifu)
            DianPingOrderState.STATE_IGNORE -> backGroundImageView.setImageResource(R.drawable.bg_order_daishiyong)
        }
    }

    /**
     * Each sub-view gets its root first, and only then are listeners registered, so no sub-view is
     * wired up before it has a root.
     */
    override fun onViewInflated() {
        super.onViewInflated()
        stateView.setRootView(findViewById(R.id.order_detail_state_view))
        shopInfoView.setRootView(findViewById(R.id.order_detail_shop_info_view))
        orderInfoView.setRootView(findViewById(R.id.order_detail_info_view))
        payInfoView.setRootView(findViewById(R.id.order_detail_pay_info_view))
        refundInfoView.setRootView(findViewById(R.id.order_detail_refund_info_view))
        bottomView.setRootView(findViewById(R.id.order_detail_bottom_view))
        purchaseStateView.setRootView(findViewById(R.id.order_detail_buying_success))

        registerListeners()
    }

    /**
     * Shifts both the content container and the state view's root by the same amount, for example
     * 48 px each. The casts expect those views' parents to be a FrameLayout and a RelativeLayout;
     * any other parent throws a ClassCastException.
     */
    fun setContentTopMargin(topMargin: Int) {
        val v = findViewById(R.id.fullscreenContentControls) as View
        val params = v.layoutParams as FrameLayout.LayoutParams
        params.topMargin = topMargin
        v.layoutParams = params

        // Reassigning layoutParams, rather than only changing the field, makes Android apply the
        // new margin on the next layout pass.
        val stateParams = stateView.rootView.layoutParams as RelativeLayout.LayoutParams
        stateParams.topMargin = topMargin
        stateView.rootView.layoutParams = stateParams
    }

    /**
     * Can be called repeatedly: each call overwrites orderState and re-checks which sections are
     * visible.
     */
    fun bindOrder(orderInfo: DianPingOrderInfo, state: DianPingOrderState) {
        orderState = state
        stateView.updateState(orderInfo, state)
        updateBackground(state)
        shopInfoView.showShopInfo(orderInfo)
        orderInfoView.bindOrderInfo(orderInfo)
        payInfoView.bind(orderInfo)
        refundInfoView.bind(orderInfo)
        bottomView.updateButtons(orderInfo, orderState)

        // The purchase-state section needs both activity_info and a state other than
        // STATE_DAIZHIFU. For example, an order with activity info in STATE_DAISHIYONG shows it,
        // while the same order in STATE_DAIZHIFU hides it.
        if (orderInfo.activity_info != null && state != DianPingOrderState.STATE_DAIZHIFU) {
            purchaseStateView.bind(orderInfo)
            purchaseStateView.showRootView()
        } else {
            purchaseStateView.hideRootView()
        }
        orderInfoView.listener = this

        // The banner appears only when operation_tab exists and its img_url is not blank. The
        // click lambda captures this tab, so the next bind that shows the banner replaces its
        // target.
        val tab = orderInfo.operation_tab
        if (tab != null && StringUtils.isNotBlank(tab.img_url)) {
            ImageLoader.loadUrl(rootView.context,tab.img_url).placeholder(0).error(0).into(smallBannerView)
            smallBannerView.visibility = View.VISIBLE
            smallBannerView.setOnClickListener {
                listener?.onSmallBannerClick(tab.target)
            }
        } else {
            smallBannerView.visibility = View.GONE
        }
    }

    /**
     * These overrides hand sub-view callbacks to listener with the same arguments.
     */
    override fun onCallPhone(orderInfo: DianPingOrderInfo) {
        listener?.onCallPhone(orderInfo)
    }

    override fun onCancelOrder(orderInfo: DianPingOrderInfo) {
        listener?.onCancelOrder(orderInfo)
    }

    override fun onTickFinish() {
        listener?.onTickFinish()
    }

    override fun onToPay(orderInfo: DianPingOrderInfo) {
        listener?.onToPay(orderInfo)
    }

    override fun onTicketClick(ticket: DianPingOrderProductTicket) {
        listener?.onTicketClick(ticket)
    }

    override fun onShopAddressClick() {
        listener?.onShopAddressClick()
    }

    /**
     * Only stateView gets a destroy call before the base teardown; the other sub-views receive
     * none here.
     */
    override fun onDestroyView() {
        stateView.onDestroyView()
        super.onDestroyView()
    }

    override fun onReOrder(orderInfo: DianPingOrderInfo) {
        listener?.onReOrder(orderInfo)
    }

    override fun onRequestRebound(orderInfo: DianPingOrderInfo) {
        listener?.onRequestRebound(orderInfo)
    }

    override fun toUseCardNow(carwashCardsTarget: String?) {
        listener?.toUseCardNow(carwashCardsTarget)
    }

    override fun toCardShops(target: String?) {
        listener?.toCardShops(target)
    }

    override fun toGoodsPage() {
        listener?.toGoodsPage()
    }

    override fun toShopPage() {
        listener?.toShopPage()
    }


    /**
     * The sub-view passes a non-null target, while the outer interface accepts a nullable one.
     */
    override fun toOrderShops(target: String) {
        listener?.toOrderShops(target)
    }

    override fun onInviteFriends(activityInfo: DianPingOrderActivityInfo) {
        listener?.onInviteFriends(activityInfo)
    }

    /**
     * Has one method per relayed sub-view action, plus onSmallBannerClick, which comes from this
     * class's own banner.
     */
    interface DianPingOrderDetailListener {
        fun onCancelOrder(orderInfo: DianPingOrderInfo)

        fun onTickFinish()

        fun onToPay(orderInfo: DianPingOrderInfo)

        fun onTicketClick(ticket: DianPingOrderProductTicket)

        fun onShopAddressClick()

        fun onCallPhone(orderInfo: DianPingOrderInfo)

        fun onReOrder(orderInfo: DianPingOrderInfo)

        fun onRequestRebound(orderInfo: DianPingOrderInfo)
        fun onSmallBannerClick(target: String?)

        fun toUseCardNow(target: String?)
        fun toCardShops(target: String?)

        fun toGoodsPage()
        fun toShopPage()

        fun toOrderShops(target: String?)
        fun onInviteFriends(activityInfo: DianPingOrderActivityInfo)
    }
}

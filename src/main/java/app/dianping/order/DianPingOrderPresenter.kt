/*
 * Turns order-list actions into screen launches and API calls, and runs the third-party payment
 * flow for orders. Every request goes through an ApiJob bound to indepentUI, and results that
 * other screens need are posted on the default EventBus as order events. A payment starts in
 * requestThirdPartyPayInfo or requestPreOrderPay. The returned pay info is stored in
 * thirdPartyPayInfo and handed to the Alipay or WeChat helper along with payCallback. The
 * presenter registers on EventBus only when a payment is launched, so that onJumpBackToApp can
 * treat a return with no callback as a failure; callbackReceived links these two paths.
 */
package app.dianping.order

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import cn.briletia.account.pay.AlipayHelper
import cn.briletia.account.pay.WeixinPayer
import cn.briletia.common.exception.APIException
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.FileUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.event.order.ClassNameHolder
import cn.briletia.dianping.model.event.order.DianPingOrderCancelEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPayFailedEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPaySuccessEvent
import cn.briletia.dianping.model.event.order.DianPingOrderRefundEvent
import cn.briletia.dianping.model.event.order.DianPingOrderRepayFailedEvent
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.dianping.model.pay.DianPingOrderRefundReasons
import cn.briletia.dianping.model.pay.DianPingOrderThirdPartyPayInfo
import cn.briletia.dianping.model.pay.DianPingPreOrderInfo
import cn.briletia.dianping.mvp.adapter.pay.OrderListAdapter
import cn.briletia.dianping.mvp.presenter.DianPingEditActivity
import cn.briletia.dianping.mvp.presenter.DianPingOrderDetailActivity
import cn.briletia.dianping.mvp.presenter.DianPingPayFailedActivity
import cn.briletia.dianping.mvp.presenter.DianPingPaySuccessActivity
import cn.briletia.dianping.mvp.presenter.DianPingTicketCodeVerifyActivity
import cn.briletia.martin.R
import cn.briletia.martin.model.beans.ShareContent
import cn.briletia.martin.util.PayTransactionManager
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.util.ShareUtils
import cn.briletia.martin.widget.dialog.AlertDialog2
import cn.briletia.martin.widget.dialog.BottomListDialog
import cn.briletia.share.ShareEntity
import app.dianping.api.DianPingApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * activity starts every screen and hosts every dialog; indepentUI gets each job's UI state and
 * every message shown here.
 */
class DianPingOrderPresenter(val activity: Activity, val indepentUI: DialogHelper) : OrderListAdapter.OrderActionListener {
    /**
     * Pay info for the payment in progress. It is set before the pay helper starts and is read by
     * payCallback and onJumpBackToApp, so each new payment replaces it.
     */
    private var thirdPartyPayInfo: DianPingOrderThirdPartyPayInfo? = null

    /**
     * Opens the verify screen for the first ticket with status 0. When the given order has no
     * tickets, the order is first reloaded by order_sn. In either path, nothing opens if no ticket
     * has status 0.
     */
    override fun onViewCode(orderInfo: DianPingOrderInfo) {
        if (orderInfo.order_product_tickets.isNotEmpty()) {
            val ticket = orderInfo.order_product_tickets.firstOrNull { it.status == 0 }
            ticket?.let {
                val intent = Intent(activity, DianPingTicketCodeVerifyActivity::class.java)
                intent.putExtra("extra_dianping_ticket", it)
                activity.startActivity(intent)
            }
        } else {
            ApiJob<DianPingOrderInfo>(DianPingApi.loadOrderInfo(orderInfo.order_sn)).apply {
                setUi(indepentUI)

                // Shows a LoadingDialog while the request runs and toasts on error; the other
                // user-facing requests here use the same setup.
                statusConfig.setShowLoading(true).setShowErrorToast(true)
                        .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

                setOnSuccess {
                    val ticket = it.order_product_tickets.firstOrNull { it.status == 0 }
                    ticket?.let {
                        val intent = Intent(activity, DianPingTicketCodeVerifyActivity::class.java)
                        intent.putExtra("extra_dianping_ticket", it)
                        activity.startActivity(intent)
                    }
                }

                execute()
            }
        }
    }

    override fun onCallBooking(orderInfo: DianPingOrderInfo) {
        // The shop's first number is dialled; an order without a number does nothing.
        val phone = orderInfo.phone.firstOrNull() ?: return
        FileUtils.callPhone(activity, phone)
    }

    /**
     * Loads the shop by shop_id and hands its simpleInfo to the edit screen.
     */
    override fun onReview(orderInfo: DianPingOrderInfo) {
        ApiJob<DianPingShopInfo>(DianPingApi.loadShopInfo(orderInfo.shop_id)).apply {
            setUi(indepentUI)

            statusConfig.setShowLoading(true).setShowErrorToast(true)
                    .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

            setOnSuccess {
                val intent = Intent(activity, DianPingEditActivity::class.java)
                intent.putExtra("extra_shop_info", it.simpleInfo)
                activity.startActivity(intent)
            }

            // An APIException shows the server's detail text and any other error shows a fixed
            // retry message; the other error handlers here split errors the same way.
            setOnError { error ->
                if (error is APIException) {
                    indepentUI.showMessage(error.error.detail, true)
                } else {
                    indepentUI.showMessage("信息请求失败，请重试", true)
                }
            }

            execute()
        }
    }

    override fun onToPay2(orderInfo: DianPingOrderInfo) {
        requestThirdPartyPayInfo(orderInfo.order_sn)
    }

    /**
     * Asks the server for fresh pay parameters for an existing order; on success the shared path
     * in onPayInfoLoaded takes over.
     */
    fun requestThirdPartyPayInfo(orderSn: String) {
        ApiJob<DianPingOrderThirdPartyPayInfo>(DianPingApi.retryThirdPartyPay(orderSn)).apply {
            setUi(indepentUI)

            statusConfig.setShowLoading(true).setShowErrorToast(true)
                    .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

            setOnSuccess {
                onPayInfoLoaded(it)
            }

            setOnError { error ->
                if (error is APIException) {
                    // Only an APIException posts DianPingOrderRepayFailedEvent; any other error
                    // only shows a message.
                    EventBus.getDefault().post(DianPingOrderRepayFailedEvent(orderSn))
                    indepentUI.showMessage(error.error.detail, true)
                } else {
                    indepentUI.showMessage("获取第三方支付信息失败，请重试", true)
                }
            }

            execute()
        }
    }

    override fun onItemClick(orderInfo: DianPingOrderInfo) {
        val intent = Intent(activity, DianPingOrderDetailActivity::class.java)
        intent.putExtra("extra_order_info", orderInfo)
        activity.startActivity(intent)
    }

    /**
     * The registration check makes this a no-op when no payment registered the presenter.
     */
    fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCancelOrder(orderInfo: DianPingOrderInfo) {
        // The cancel request is sent only from the negative button's handler, since the positive
        // button has no listener. On success, DianPingOrderCancelEvent carries order_sn to
        // subscribers.
        AlertDialog2.Builder(activity)
                .setMessage("您确定要取消订单吗？")
                .setPositiveButton("取消", null)
                .setNegativeButton("确认") { _, _ ->
                    ApiJob<Any>(DianPingApi.cancelOrder(orderInfo.order_sn)).apply {
                        setUi(indepentUI)

                        statusConfig.setShowLoading(true).setShowErrorToast(true)
                                .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

                        setOnSuccess {
                            EventBus.getDefault().post(DianPingOrderCancelEvent(orderInfo.order_sn))
                        }

                        setOnError { error ->
                            if (error is APIException) {
                                indepentUI.showMessage(error.error.detail, true)
                            } else {
                                indepentUI.showMessage("订单取消失败，请重试", true)
                            }
                        }

                        execute()
                    }
                }
                .show()
    }

    /**
     * Passes only the order number, unlike onItemClick, which passes the whole order.
     */
    fun openOrderDetail(orderSn: String) {
        val intent = Intent(activity, DianPingOrderDetailActivity::class.java)
        intent.putExtra("extra_order_id", orderSn)
        activity.startActivity(intent)
    }

    override fun onInviteFriends(activityInfo: DianPingOrderActivityInfo) {
        val shareContent = ShareContent()
        // Nothing happens when the activity info has no share data. The cast below requires the
        // presenter's activity to be a FragmentActivity.
        activityInfo.share?.let {
            shareContent.setTitle(it.title)
                    .setSummary(it.desc)
                    .setUrl(it.share_url)
                    .setType(ShareEntity.Type.WEBVIEW)
                    .setShareImageUrl(it.pic_url)

            ShareUtils.showDirectShareDialog(activity as FragmentActivity, shareContent, false, null)
        }
    }

    fun openTicketVerify(ticket: DianPingOrderProductTicket) {
        val intent = Intent(activity, DianPingTicketCodeVerifyActivity::class.java)
        intent.putExtra("extra_dianping_ticket", ticket)
        activity.startActivity(intent)
    }

    fun requestPreOrderPay(preOrderInfo: DianPingPreOrderInfo) {
        // is_activity picks the activity pay endpoint over the unified one; both return pay info
        // that goes through onPayInfoLoaded.
        val job = if (preOrderInfo.is_activity) {
            ApiJob<DianPingOrderThirdPartyPayInfo>(DianPingApi.loadActivityPayInfo(preOrderInfo))
        } else {
            ApiJob<DianPingOrderThirdPartyPayInfo>(DianPingApi.loadUnifiedPayInfo(preOrderInfo))
        }
        job.apply {
            setUi(indepentUI)

            statusConfig.setShowLoading(true).setShowErrorToast(true)
                    .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

            setOnSuccess {
                onPayInfoLoaded(it)
            }

            setOnError { error ->
                if (error is APIException) {
                    indepentUI.showMessage(error.error.detail, true)
                } else {
                    indepentUI.showMessage("下单失败，请重试", true)
                }
            }

            execute()
        }
    }

    /**
     * A null result does nothing. payment_way -1 goes straight to the success screen with no
     * payment, 1 uses Alipay and 2 uses WeChat. Any other value is stored but starts nothing.
     */
    private fun onPayInfoLoaded(info: DianPingOrderThirdPartyPayInfo?) {
        info?.let {
            // Stored before the switch, even for -1, so that the callbacks and onJumpBackToApp can
            // reach this order later.
            thirdPartyPayInfo = it
            when (it.payment_way) {
                -1 -> startPaySuccessActivity(it.order_sn, it.order_type)
                1 -> payByAlipay(it)
                2 -> payByWechat(it)
            }
        }
    }

    /**
     * Shared by both pay helpers. Each outcome sets callbackReceived, asks the server to close the
     * third-party order, opens a result screen and posts an event. If no pay info is stored, only
     * the flag (and, for failure or cancel, the message) takes effect.
     */
    private val payCallback: PayTransactionManager.PayCallback = object : PayTransactionManager.PayCallback {
        override fun onSuccess(channel: PayTransactionManager.PayChannel?, message: String?) {
            // Set first so that a later onJumpBackToApp does not report this payment as failed as
            // well.
            callbackReceived = true
            thirdPartyPayInfo?.let {
                closeOrder(it)
                startPaySuccessActivity(it.order_sn, it.order_type)
                EventBus.getDefault().post(DianPingOrderPaySuccessEvent(it.order_sn))
            }
        }

        override fun onFail(channel: PayTransactionManager.PayChannel?, errorCode: String?) {
            callbackReceived = true
            indepentUI.showMessage("支付失败，请重新支付", true)
            thirdPartyPayInfo?.let {
                closeOrder(it)
                startPayFailedActivity(it.order_sn)
                EventBus.getDefault().post(DianPingOrderPayFailedEvent(it.order_sn))
            }
        }

        // A cancel is handled like a failure, with its own message, and it posts the same
        // DianPingOrderPayFailedEvent.
        override fun onCancel(channel: PayTransactionManager.PayChannel?, message: String?) {
            callbackReceived = true
            indepentUI.showMessage("支付已取消，请重新支付", true)
            thirdPartyPayInfo?.let {
                closeOrder(it)
                startPayFailedActivity(it.order_sn)
                EventBus.getDefault().post(DianPingOrderPayFailedEvent(it.order_sn))
            }
        }
    }

    private fun payByAlipay(info: DianPingOrderThirdPartyPayInfo) {
        AlipayHelper(activity).payByOrderInfo(info.zfb_params, payCallback)
        // Registers only after the helper is launched and only if not already registered, so
        // onJumpBackToApp can hear the return to the app.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun payByWechat(info: DianPingOrderThirdPartyPayInfo) {
        WeixinPayer(activity).payWithOrder(info.wx_params, payCallback)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * True once payCallback has fired for the current payment; onJumpBackToApp reads it and then
     * resets it to false.
     */
    private var callbackReceived = false

    // Returning to this activity without any pay callback is treated as a failed payment
    @Subscribe
    fun onJumpBackToApp(event: ClassNameHolder) {
        // With no callback yet, an event naming another activity returns early and leaves the
        // presenter registered. If callbackReceived is false and the names match, the failure
        // screen opens, the event is posted and the presenter unregisters. If callbackReceived is
        // true, the handler only resets and unregisters.
        if (!callbackReceived) {
            if (activity.localClassName != event.localClassName) {
                return
            }
            indepentUI.showMessage("支付失败，请重新支付", true)
            thirdPartyPayInfo?.let {
                closeOrder(it)
                startPayFailedActivity(it.order_sn)
                EventBus.getDefault().post(DianPingOrderPayFailedEvent(it.order_sn))
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this)
                }
            }
        }
        // Resetting and unregistering end listening for this payment, whether or not a failure was
        // reported above.
        callbackReceived = false
        EventBus.getDefault().unregister(this)
    }

    private fun startPayFailedActivity(orderSn: String) {
        val intent = Intent(activity, DianPingPayFailedActivity::class.java)
        intent.putExtra("extra_order_sn", orderSn)
        activity.startActivity(intent)
    }

    private fun startPaySuccessActivity(orderSn: String, isActivity: Int) {
        val intent = Intent(activity, DianPingPaySuccessActivity::class.java)
        intent.putExtra("extra_order_sn", orderSn)
        intent.putExtra("extra_is_activity", isActivity)
        activity.startActivity(intent)
    }

    /**
     * No loading dialog or success/error handler is set, so the caller moves on without waiting
     * for the close result.
     */
    private fun closeOrder(info: DianPingOrderThirdPartyPayInfo) {
        ApiJob<Any>(DianPingApi.closeThirdPartyOrder(info.order_sn)).apply {
            setUi(indepentUI)

            execute()
        }
    }

    override fun onReOrder(orderInfo: DianPingOrderInfo) {
        // Re-ordering opens the order's target URL; an empty target does nothing.
        if (orderInfo.target.length > 0) {
            RedirectUtils.openUrl(activity, orderInfo.target)
        }
    }

    /**
     * Refunding takes two steps: this request loads the reasons for the picker, then requestRefund
     * sends the chosen reason's id.
     */
    fun requestRefundReasons(orderInfo: DianPingOrderInfo) {
        ApiJob<DianPingOrderRefundReasons>(DianPingApi.loadRefundReasons()).apply {
            setUi(indepentUI)

            statusConfig.setShowLoading(true).setShowErrorToast(true)
                .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

            setOnSuccess {
                showRefundReasonDialog(it, orderInfo)
            }

            setOnError { error ->
                if (error is APIException) {
                    indepentUI.showMessage(error.error.detail, true)
                } else {
                    indepentUI.showMessage("请求失败，请重试", true)
                }
            }

            execute()
        }
    }

    private fun showRefundReasonDialog(reasons: DianPingOrderRefundReasons, orderInfo: DianPingOrderInfo) {
        val builder = BottomListDialog.ListBuilder(activity)
        val textColor = activity.resources.getColor(R.color.color_333)
        // Items are added in list order with their index, so a clicked position maps straight back
        // into reasons.
        reasons.forEachIndexed { index, dianPingOrderRefundReason ->
            builder.addItem(dianPingOrderRefundReason.txt, textColor, 14f, index)
        }
        builder.setListener(RefundReasonSelectListener(reasons, this, orderInfo)).show()
    }

    /**
     * A nested class rather than an inner one, so it holds the presenter explicitly to reach the
     * private requestRefund. Dismissing the dialog does nothing.
     */
    class RefundReasonSelectListener(private val reasons: DianPingOrderRefundReasons,
                                     private val presenter: DianPingOrderPresenter,
                                     private val info: DianPingOrderInfo) : BottomListDialog.ItemListener {
        override fun onItemClick(position: Int) {
            val dianPingOrderRefundReason = reasons[position]
            presenter.requestRefund(info, dianPingOrderRefundReason.id)
        }

        override fun onCancel() {

        }
    }

    private fun requestRefund(info: DianPingOrderInfo, reasonId: Int) {
        ApiJob<Any>(DianPingApi.requestRefund(info.order_sn, reasonId)).apply {
            setUi(indepentUI)

            statusConfig.setShowLoading(true).setShowErrorToast(true)
                    .setLoadingDialog(cn.briletia.martin.widget.dialog.LoadingDialog(activity))

            setOnSuccess {
                // Posts DianPingOrderRefundEvent before showing the confirmation message.
                EventBus.getDefault().post(DianPingOrderRefundEvent(info.order_sn))
                indepentUI.showMessage("申请退款成功", true)
            }

            setOnError { error ->
                if (error is APIException) {
                    indepentUI.showMessage(error.error.detail, true)
                } else   {
                    indepentUI.showMessage("申请退款失败，请重试", true)
                }
            }

            execute()
        }
    }
}

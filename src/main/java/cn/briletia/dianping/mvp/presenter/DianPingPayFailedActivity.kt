/*
 * Shows the payment-failed screen for the order serial taken from EXTRA_ORDER_SN. The user can
 * either retry the payment through the presenter's third-party pay request or state the order is
 * already paid, which opens the order detail and closes this screen. The screen stays registered
 * on EventBus and closes itself on any pay success or failure event, so the outcome of a retry
 * dismisses it. Page views and clicks are reported to SensorsTracker.
 */
package cn.briletia.dianping.mvp.presenter

import android.os.Bundle
import android.view.View

import cn.briletia.common.util.StringUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.dianping.model.event.order.DianPingOrderPayFailedEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPaySuccessEvent
import cn.briletia.dianping.mvp.view.pay.DianPingPayFailedView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

import app.dianping.order.DianPingOrderPresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingPayFailedActivity : BaseActivityPresenter<DianPingPayFailedView>(),
        DianPingPayFailedView.DianPingPayFailedListener {

    /**
     * Set only when the intent carries a non-blank serial; onRepay and onAlreadyPaid both read it.
     */
    private var orderSn = ""
    private val lifecycleHelper = DialogHelper(this)
    private val presenter = DianPingOrderPresenter(this, lifecycleHelper)

    override fun getViewIns(): DianPingPayFailedView {
        return DianPingPayFailedView()
    }

    override fun _onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close_btn -> {
                SensorsTracker.create("appElementClick")
                        .putString(Common.pageName, "支付失败页")
                        .putString(Common.elementName, "完成")
                        .send()
                onBackPressed()
            }
            else -> {
                super._onClick(v)
            }
        }
    }

    /**
     * The detail screen is opened before finish(), so the user lands on the order instead of
     * returning here.
     */
    override fun onAlreadyPaid() {
        presenter.openOrderDetail(orderSn)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "支付失败页")
                .putString(Common.elementName, "已经支付完成")
                .send()

        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Registered before the serial check, so even a screen closing for a blank serial is
        // registered; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        val orderSn = intent.getStringExtra(EXTRA_ORDER_SN)
        // When the serial is blank the view gets no serial and no listener, yet setClickListeners
        // below still runs because finish() does not return.
        if (StringUtils.isNotBlank(orderSn)) {
            this.orderSn = orderSn!!
            mViewIns.setOrderSn(orderSn)
            mViewIns.listener = this
        } else {
            finish()
        }

        mViewIns.setClickListeners(this, R.id.iv_close_btn)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unregisterEventBus()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Neither handler compares the event with orderSn, so a result for any order closes this
     * screen.
     */
    @Subscribe
    fun onDianPingOrderPayFailed(event: DianPingOrderPayFailedEvent?) {
        finish()
    }

    @Subscribe
    fun onDianPingOrderPaySuccess(event: DianPingOrderPaySuccessEvent?) {
        finish()
    }

    /**
     * The screen stays open after the request; it closes only when a pay result event arrives.
     */
    override fun onRepay() {
        presenter.requestThirdPartyPayInfo(orderSn)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "支付失败页")
                .putString(Common.elementName, "重新支付")
                .send()
    }

    /**
     * Sends a page view on every resume, including returns from the payment flow.
     */
    override fun onResume() {
        super.onResume()

        SensorsTracker.create("appPageBrowsing")
                .putString(Common.subordinateChannel, "点评")
                .putString(Common.pageName, "支付失败页")
                .send()
    }

    companion object {
        const val EXTRA_ORDER_SN = "extra_order_sn"
    }

}

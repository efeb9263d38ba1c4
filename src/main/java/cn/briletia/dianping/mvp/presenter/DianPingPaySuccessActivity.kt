/*
 * Shows the payment-success screen for the order serial and order type taken from the intent. The
 * view is first filled from those extras alone, and loadPayStatus then fetches the payment status
 * to bind it along with its operation_tabs banners. The view's own loading indicator is used, and
 * it is hidden on both success and error. The activity does not register on EventBus itself;
 * onDestroy only releases the presenter's registration.
 */
package cn.briletia.dianping.mvp.presenter

import cn.briletia.dianping.model.pay.DianPingOrderPayStatus
import android.os.Bundle
import android.view.View

import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.StringUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderType
import cn.briletia.dianping.mvp.view.pay.DianPingPaySuccessView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

import app.dianping.api.DianPingApi
import app.dianping.order.DianPingOrderPresenter

class DianPingPaySuccessActivity : BaseActivityPresenter<DianPingPaySuccessView>(),
        DianPingPaySuccessView.PaySuccessListener {

    private var orderSn = ""
    /**
     * Replaced in onCreate by the value read from EXTRA_ORDER_TYPE.
     */
    private var orderType = DianPingOrderType.TYPE_NORMAL
    private val lifecycleHelper = DialogHelper(this)
    private val presenter = DianPingOrderPresenter(this, lifecycleHelper)

    override fun getViewIns(): DianPingPaySuccessView {
        return DianPingPaySuccessView()
    }

    /**
     * Reads the orderSn field, so it must run only after onCreate has set it. On error the loading
     * indicator is hidden and the view keeps what updateOrderView showed.
     */
    private fun loadPayStatus() {
        mViewIns.showLoading()
        val job = ApiJob<DianPingOrderPayStatus>(DianPingApi.loadPayStatus(orderSn))
        job.setOnNext { result ->
            mViewIns.hideLoading()
            mViewIns.bindPayStatus(result)
            mViewIns.setBanners(result.operation_tabs)
        }.setOnError {
            mViewIns.hideLoading()
        }.execute()
    }

    override fun _onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close_btn -> {
                SensorsTracker.create("appElementClick")
                        .putString(Common.pageName, "支付成功页")
                        .putString(Common.elementName, "完成")
                        .send()
                onBackPressed()
            }
            else -> {
                super._onClick(v)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // A missing extra reads as 0, which DianPingOrderType.fromValue maps like any other value.
        val type = intent.getIntExtra(EXTRA_ORDER_TYPE, 0)
        this.orderType = DianPingOrderType.fromValue(type)
        val orderSn = intent.getStringExtra(EXTRA_ORDER_SN)
        if (StringUtils.isNotBlank(orderSn)) {
            this.orderSn = orderSn!!
            // Both orderSn and orderType are already set here, so the view can render before the
            // pay status arrives.
            mViewIns.updateOrderView(orderSn, orderType)
            mViewIns.listener = this
            loadPayStatus()
        } else {
            finish()
        }

        // Runs even after finish() for a blank serial, since finish() does not return.
        mViewIns.setClickListeners(this, R.id.iv_close_btn)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unregisterEventBus()
    }

    override fun onInviteFriends(activityInfo: DianPingOrderActivityInfo) {
        presenter.onInviteFriends(activityInfo)
    }

    /**
     * Uses the serial passed by the view rather than the field, then closes this screen after
     * opening the detail.
     */
    override fun onOrderDetail(orderSn: String) {
        presenter.openOrderDetail(orderSn)

        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "支付成功页")
                .putString(Common.elementName, "查看订单")
                .send()

        finish()
    }

    /**
     * Sends a page view on every resume.
     */
    override fun onResume() {
        super.onResume()

        SensorsTracker.create("appPageBrowsing")
                .putString(Common.subordinateChannel, "点评")
                .putString(Common.pageName, "支付成功页")
                .send()
    }

    companion object {
        const val EXTRA_ORDER_SN = "extra_order_sn"
        /**
         * Read with getIntExtra in onCreate, so callers must put an Int under this key.
         */
        const val EXTRA_ORDER_TYPE = "extra_is_activity"
    }

}

/*
 * Drives the order-confirmation screen for one product, from product details through two coupon
 * lists to the pre-order payment request. onCreate reads the product from the intent;
 * loadProductInfo fetches its details; on success loadCoupons fetches the normal coupons; on the
 * first load that result triggers loadPlatformCoupons. Each coupon request sends the other list's
 * selected id, so a change in one list reloads the other one through onActivityResult. EventBus
 * registration in onCreate is paired with unregistration in onDestroy, and a pay success or
 * failure event closes the screen.
 */
package cn.briletia.dianping.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.briletia.common.exception.APIException
import cn.briletia.common.net.api.ApiJob
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.event.order.DianPingOrderPayFailedEvent
import cn.briletia.dianping.model.event.order.DianPingOrderPaySuccessEvent
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingCouponsByAvailable
import cn.briletia.dianping.model.pay.DianPingOrderProductionInfo
import cn.briletia.dianping.model.pay.DianPingPreOrderInfo
import cn.briletia.dianping.model.pay.DianPingWebProductInfo
import cn.briletia.dianping.mvp.view.pay.DianPingCreateOrderView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.common.widget.DialogHelper
import app.dianping.api.DianPingApi
import app.dianping.order.DianPingOrderPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.functions.Action1

class DianPingCreateOrderActivity : BaseActivityPresenter<DianPingCreateOrderView>(),
    DianPingCreateOrderView.DianPingOrderActionListener {
    override fun getViewIns() = DianPingCreateOrderView(this)

    /**
     * Stays -1 until onCreate reads it from the product. It holds either the activity product id
     * or the normal product id, depending on isActivityProduct.
     */
    private var productId = -1
    private var skuId = 0

    /**
     * Only set for activity products; otherwise 0 is sent with the order.
     */
    private var sponsorId = 0

    private val toaster = DialogHelper(this)
    private val orderPresenter = DianPingOrderPresenter(this, toaster)
    private var isActivityProduct = false

    /**
     * While true, the next normal-coupon result auto-selects the first valid coupon and then
     * starts the platform-coupon load; onBuyAmountChanged sets it back to true.
     */
    private var firstLoad = true
    private var couponsByAvailable: DianPingCouponsByAvailable? = null
    private var selectedCoupon: DianPingCoupon? = null

    private var platformCoupons: DianPingCouponsByAvailable? = null
    private var selectedPlatformCoupon: DianPingCoupon? = null
    
    /**
     * The two jobs are kept so that an unfinished request can be cancelled before a new one is
     * started.
     */
    private var couponRequest: ApiJob<DianPingCouponsByAvailable>? = null
    private var platformCouponRequest: ApiJob<DianPingCouponsByAvailable>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        mViewIns.disablePay()
        mViewIns.listener = this
        val product = intent.getSerializableExtra(EXTRA_PRODUCT_INFO)
        // Without a DianPingWebProductInfo extra the screen cannot build an order and closes at
        // once.
        if (product is DianPingWebProductInfo) {
            val webProductInfo = product
            isActivityProduct = webProductInfo.is_activity == 1
            if (isActivityProduct) {
                sponsorId = webProductInfo.sponsor_id
                productId = webProductInfo.act_product_id
                skuId = webProductInfo.act_product_sku_id
            } else {
                productId = webProductInfo.product_id
                skuId = webProductInfo.product_sku_id
            }
            loadProductInfo()
        } else {
            //需要传入商品信息
            finish()
        }
    }

    /**
     * Shows a loading dialog and error toasts. Success continues into the coupon chain; failure
     * closes the screen.
     */
    private fun loadProductInfo() {
        val request = ApiJob<DianPingOrderProductionInfo>(
            DianPingApi.loadProductInfo(isActivityProduct, productId, skuId)
        )
        request.setUi(toaster)
        request.statusConfig.setShowErrorToast(true).setLoadingDialog(LoadingDialog(this)).setShowLoading(true)
        request
                .onSuccess(Action1 {
                    this.onProductInfoLoaded(it)
                })
                .setOnError(Action1 {
                    this.onProductInfoError(it)
                })
                .execute()
    }

    private fun onProductInfoLoaded(data: DianPingOrderProductionInfo) {
        mViewIns.bindProduction(data)
        loadCoupons()
    }

    private fun onProductInfoError(e: Throwable?) {
        toaster.showMessage("商品信息请求失败", true)
        finish()
    }

    private fun loadCoupons() {
        // Cancelling an unfinished request keeps a stale response from overwriting the selection
        // made by a newer request.
        if (couponRequest != null && !couponRequest!!.isFinished) {
            couponRequest!!.cancel()
        }
        // coupon type: 1 = normal coupons, 2 = platform coupons
        couponRequest =
                ApiJob(
                    DianPingApi.loadCouponsForOrder(
                        isActivityProduct, productId, skuId,
                        mViewIns.preOrderInfo.product_count, 1, selectedPlatformCoupon?.id ?: -1
                    )
                )
        couponRequest!!
                .onSuccess(Action1 {
                    this.onCouponsLoaded(it)
                })
                .setOnError(Action1 {
                    this.onCouponsError(it)
                })
                .execute()
    }

    /**
     * Selection rules: an empty or null result clears the selection, and a still-valid selection
     * is kept. A selection missing from the list becomes valid[0] on the first load and null
     * otherwise. Example: valid ids [7, 9] with nothing selected on the first load selects 7; a
     * later reload returning only [9] clears it.
     */
    private fun onCouponsLoaded(couponsByAvailable: DianPingCouponsByAvailable?) {
        this.couponsByAvailable = couponsByAvailable
        if ((couponsByAvailable == null || couponsByAvailable.valid.isEmpty())) {
            selectedCoupon = null
        } else if (couponsByAvailable.valid.none { it.id == selectedCoupon?.id }) {
            selectedCoupon = if (firstLoad) couponsByAvailable.valid[0] else null
        }
        // This runs after the selection is settled, so the platform request is sent with the
        // auto-selected coupon's id.
        if (firstLoad) {
            loadPlatformCoupons()
            firstLoad = false
        }
        mViewIns.setCoupon(selectedCoupon, false)

    }

    /**
     * couponsByAvailable keeps its earlier value, and firstLoad is not cleared, so a failed first
     * load defers the platform-coupon request to the next successful load.
     */
    private fun onCouponsError(e: Throwable?) {
        selectedCoupon = null
        mViewIns.setCoupon(null, false)
        // Only API errors show their detail text; other failures are silent.
        if (e is APIException) {
            toaster.showMessage((e as APIException?)!!.error.detail, true)
        }
    }

    private fun loadPlatformCoupons() {
        if (platformCouponRequest != null && !platformCouponRequest!!.isFinished) {
            platformCouponRequest!!.cancel()
        }
        platformCouponRequest =
                ApiJob(
                    DianPingApi.loadCouponsForOrder(
                        isActivityProduct,
                        productId, skuId,
                        mViewIns.preOrderInfo.product_count, 2, selectedCoupon?.id ?: -1
                    )
                )
        platformCouponRequest!!
                .onSuccess(Action1 {
                    this.onPlatformCouponsLoaded(it)
                })
                .setOnError(Action1 {
                    this.onPlatformCouponsError(it)
                })
                .execute()
    }

    /**
     * Unlike the normal list, this never auto-selects a coupon; a previous choice survives only if
     * it is still among the valid coupons.
     */
    private fun onPlatformCouponsLoaded(coupons: DianPingCouponsByAvailable?) {
        if (coupons == null || coupons.valid.isEmpty()) {
            selectedPlatformCoupon = null
        } else if (coupons.valid.none { it.id == selectedPlatformCoupon?.id }) {
            selectedPlatformCoupon = null
        }
        platformCoupons = coupons
        // The view also receives the number of valid platform coupons; that number is 0 when the
        // result is null.
        mViewIns.setPlatformCoupon(selectedPlatformCoupon, true, platformCoupons?.valid?.size ?: 0)
    }

    private fun onPlatformCouponsError(e: Throwable?) {
        platformCoupons = null
        mViewIns.setPlatformCoupon(null, true, 0)
        if (e is APIException) {
            toaster.showMessage((e as APIException?)!!.error.detail, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // On any result code, including a cancel, the platform coupons are reloaded, because
            // their request depends on the normal coupon's id.
            REQUEST_CODE_COUPON_LIST -> {
                if (resultCode == DianPingCouponListActivity.RESULT_DONT_USE) {
                    selectedCoupon = null
                    mViewIns.setCoupon(selectedCoupon, true)
                } else if (resultCode == Activity.RESULT_OK) {
                    val coupon = data?.getSerializableExtra(DianPingCouponListActivity.EXTRA_COUPON_RESULT)
                    if (coupon is DianPingCoupon) {
                        selectedCoupon = coupon
                        mViewIns.setCoupon(selectedCoupon, false)
                    }
                }

                loadPlatformCoupons()
            }
            // The platform case mirrors the normal one and then reloads the normal coupons.
            // Because firstLoad is false by then, that reload does not auto-select a coupon.
            REQUEST_CODE_PLATFORM_COUPON_LIST -> {
                if (resultCode == DianPingCouponListActivity.RESULT_DONT_USE) {
                    selectedPlatformCoupon = null
                    mViewIns.setPlatformCoupon(
                        selectedPlatformCoupon,
                        true,
                        platformCoupons?.valid?.size ?: 0
                    )
                } else if (resultCode == Activity.RESULT_OK) {
                    val coupon = data?.getSerializableExtra(DianPingCouponListActivity.EXTRA_COUPON_RESULT)
                    if (coupon is DianPingCoupon) {
                        selectedPlatformCoupon = coupon
                        mViewIns.setPlatformCoupon(
                            selectedPlatformCoupon, false,
                            platformCoupons?.valid?.size ?: 0
                        )
                    }
                }

                loadCoupons()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Payment is disabled and a loading state is shown. Resetting firstLoad makes the reload pick
     * a default coupon again and then refresh the platform list.
     */
    override fun onBuyAmountChanged(count: Int) {
        mViewIns.disablePay()
        mViewIns.startLoading()

        firstLoad = true
        loadCoupons()
    }

    override fun onSelectCoupon(coupon: DianPingCoupon?) {
        //已经查过，没有优惠券
        if (couponsByAvailable != null && couponsByAvailable!!.isEmpty) {
            toaster.showMessage("暂无优惠券", true)
        } else {
            val intent = Intent(this, DianPingCouponListActivity::class.java)
            intent.putExtra(DianPingCouponListActivity.EXTRA_COUPONS, couponsByAvailable)
            intent.putExtra(DianPingCouponListActivity.EXTRA_CURRENT_SELECT_COUPON_ID, selectedCoupon?.id ?: -1)
            startActivityForResult(intent, REQUEST_CODE_COUPON_LIST)
        }
    }

    override fun onSelectPlatformCoupon(coupon: DianPingCoupon?) {
        //已经查过，没有优惠券
        if (platformCoupons != null && platformCoupons!!.isEmpty) {
            toaster.showMessage("暂无优惠券", true)
        } else {
            val intent = Intent(this, DianPingCouponListActivity::class.java)
            intent.putExtra(DianPingCouponListActivity.EXTRA_COUPONS, platformCoupons)
            intent.putExtra(DianPingCouponListActivity.EXTRA_CURRENT_SELECT_COUPON_ID, selectedPlatformCoupon?.id ?: -1)
            startActivityForResult(intent, REQUEST_CODE_PLATFORM_COUPON_LIST)
        }
    }

    override fun onToPay(payChannel: DianPingPreOrderInfo.PaymentWay) {
        // apply changes the view's preOrderInfo in place. The return in the else branch is a
        // non-local return from onToPay, so no order is sent without a payment way.
        val preOrderInfo = mViewIns.preOrderInfo.apply {
            is_activity = isActivityProduct
            sponsor_id = sponsorId
            when (payChannel) {
                DianPingPreOrderInfo.PaymentWay.ALI_PAY -> {
                    payment_way = DianPingPreOrderInfo.PaymentWay.ALI_PAY.value
                    // The channel is saved before the quantity check, so it is stored even when
                    // the order is then refused.
                    DianPingConfigManager.instance.saveLastPayChannel(1)
                }
                DianPingPreOrderInfo.PaymentWay.WX_PAY -> {
                    payment_way = DianPingPreOrderInfo.PaymentWay.WX_PAY.value
                    DianPingConfigManager.instance.saveLastPayChannel(2)
                }
                else ->{
                    toaster.showMessage("请先选择支付方式", true)
                    return
                }
            }
        }

        // A count of zero or less is refused with a message and no request.
        if (preOrderInfo.product_count <= 0) {
            toaster.showMessage("商品库存不足或已超过购买上限", true)
        }else{
            orderPresenter.requestPreOrderPay(preOrderInfo)
        }
    }

    override fun onSmallBannerClick(target: String?) {
        RedirectUtils.openUrl(this, target)
    }

    /**
     * The dialog helper is dismissed and both EventBus registrations are dropped, so no event
     * reaches a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        toaster.dismiss()
        orderPresenter.unregisterEventBus()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The screen closes whether the payment succeeds or fails.
     */
    @Subscribe
    fun onDianPingOrderPaySuccess(event: DianPingOrderPaySuccessEvent) {
        finish()
    }

    @Subscribe
    fun onDianPingOrderPayFailed(event: DianPingOrderPayFailedEvent) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Sends a page-view analytics event every time the screen resumes, not only the first
        // time.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "点评")
                .putString(AnalyticsEventKeys.Common.pageName, "下订单页")
                .send()
    }

    companion object {
        const val EXTRA_PRODUCT_INFO = "extra_product_info"

        /**
         * The two codes tell apart the two launches of the same coupon list activity in
         * onActivityResult.
         */
        const val REQUEST_CODE_COUPON_LIST = 1001
        const val REQUEST_CODE_PLATFORM_COUPON_LIST = 1002
    }

}

/*
 * Shows a list of coupons handed in by the launching screen and returns the user's choice as an
 * activity result. onCreate reads the coupon lists and the current selection id from the intent
 * and passes them to the view. The view then calls back through the listener: picking a coupon
 * returns RESULT_OK with the coupon, declining returns RESULT_DONT_USE, and going back returns
 * RESULT_CANCELED.
 */
package cn.briletia.dianping.mvp.presenter

import android.app.Activity
import android.os.Bundle
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingCouponsByAvailable
import cn.briletia.dianping.mvp.view.pay.DianPingCouponListView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter

class DianPingCouponListActivity : BaseActivityPresenter<DianPingCouponListView>(), DianPingCouponListView.OnCouponActionListener {
    override fun getViewIns() = DianPingCouponListView(this)

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCouponSelected(coupon: DianPingCoupon) {
        // The launching intent is reused as the result, so the returned data also still carries
        // the coupon lists and the old selection id.
        intent.putExtra(EXTRA_COUPON_RESULT, coupon)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewIns.listener = this
        val coupons = intent.getSerializableExtra(EXTRA_COUPONS)
        // -1 means nothing is selected yet.
        val currentSelectCouponId = intent.getIntExtra(EXTRA_CURRENT_SELECT_COUPON_ID, -1)
        // If the extra is absent or of another type, the view is never given any coupons.
        if (coupons is DianPingCouponsByAvailable) {
            mViewIns.showCoupons(coupons.valid, coupons.unusable, currentSelectCouponId)
        }
    }

    override fun onDoNotUseCoupon() {
        setResult(RESULT_DONT_USE)
        finish()
    }

    companion object {
        const val EXTRA_COUPONS = "extra_coupons"
        const val EXTRA_CURRENT_SELECT_COUPON_ID = "extra_current_select_coupon_id"
        const val EXTRA_COUPON_RESULT = "extra_coupon_result"

        /**
         * Kept apart from RESULT_OK (-1) and RESULT_CANCELED (0) so callers can tell "use no
         * coupon" from a pick or a cancel.
         */
        const val RESULT_DONT_USE = -101
    }
}

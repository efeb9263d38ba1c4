/*
 * Shows a full-screen, dimmed dialog listing coupons handed in through setCoupons, with a button
 * that claims them. Pressing the button checks the login state first. A logged-out user is sent to
 * the login screen and the dialog closes. Otherwise the adapter's joined coupon ids go to the
 * take-coupons request, and a non-empty response hides the button and passes the returned coupons
 * to the adapter. Tapping a coupon opens its target and closes the dialog.
 */
package cn.briletia.dianping.dialog

import cn.briletia.common.widget.DialogHelper
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dianping.api.DianPingApi
import cn.briletia.account.activity.login.LoginActivity
import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.ScreenUtils
import cn.briletia.common.widget.ToastUtils
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingCouponsResponse
import cn.briletia.dianping.mvp.adapter.pay.CouponIdListAdapter
import cn.briletia.martin.R
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.widget.SpaceItemDecoration
import cn.briletia.martin.widget.dialog.LoadingDialog
import rx.functions.Action1

class DianPingNewCouponsDialog : DialogFragment(), CouponIdListAdapter.CouponClickListener {

    /**
     * Created along with the fragment, so setCoupons can fill it before onCreateView attaches it
     * to the list; it also supplies the ids sent when claiming.
     */
    private val couponAdapter = CouponIdListAdapter()
    /**
     * Kept so the success handler can hide the button; it stays null until onCreateView runs.
     */
    private var fetchButton: View? = null

    private fun fetchCoupons() {
        val isLoggedIn = AccountManager.getInstance().isLoggedIn
        // A logged-out user gets the login screen and the dialog closes without sending any
        // request.
        if (!isLoggedIn) {
            goToLogin()
            dismiss()
            return
        }

        // The request carries the ids bound in the adapter at the moment of the click.
        ApiJob<DianPingCouponsResponse>(DianPingApi.takeCoupons(couponAdapter.joinCouponIds())).apply {
            // The loading dialog is shown through a helper bound to the hosting screen.
            activity?.let { host ->
                setUi(DialogHelper(host))
                // The loading dialog is only configured while attached to an activity; loading is
                // enabled either way.
                statusConfig.setLoadingDialog(LoadingDialog(host))
            }
            setLoadingEnabled(true)
        }.successHandler(Action1<DianPingCouponsResponse> {
            // A null or empty response changes nothing, so the button stays visible for another
            // try and no message is shown.
            if (it != null && it.coupons.isNotEmpty()){
                fetchButton?.visibility = View.GONE
                couponAdapter.updateCoupons(it.coupons)
            }
        }).setErrorCallback(Action1<Throwable> {
            // On any error, only a toast is shown; the list and the button are left as they were.
            val toast = ToastUtils.makeText(context, "领取失败，请重试")
            toast.show()
        }).execute()
    }

    private fun goToLogin() {
        val intent = Intent(activity, LoginActivity::class.java)
        activity?.startActivity(intent)
    }

    fun setCoupons(coupons: List<DianPingCoupon>) {
        // Registers this dialog as the click listener, which is how onCouponClick gets called.
        couponAdapter.bindCoupons(coupons, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window?.attributes
        lp?.dimAmount = 0.8f
        dialog.window?.attributes = lp
        // Touching outside does not close the dialog; it closes through the close button, a coupon
        // tap, or the logged-out path.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dianping_dialog_new_coupons, container, false)

        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        fetchButton = view.findViewById<View>(R.id.btn_fetch)
        fetchButton?.setOnClickListener {
            fetchCoupons()
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = couponAdapter
        recyclerView.addItemDecoration(SpaceItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtils.dpToPx(context, 10f)))
        return view
    }

    override fun onCouponClick(coupon: DianPingCoupon) {
        // Uses the hosting activity to open the coupon's target before closing.
        RedirectUtils.openUrl(activity, coupon.target)
        dismiss()
    }
}

/*
 * Loads the user's info through DianPingApi on creation and binds it to the view. Pages of the
 * user's dian ping list are fetched when the view asks for more. Item clicks open detail
 * activities, which receive only an id. EventBus registration lasts from onCreate to onDestroy, so
 * delete events can remove entries from the list while the screen exists.
 */
package cn.briletia.dianping.mvp.presenter

import cn.briletia.dianping.model.SimpleUser
import android.content.Intent
import android.os.Bundle
import app.dianping.api.DianPingApi
import cn.briletia.common.net.api.ApiJob
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.common.widget.ToastUtils
import cn.briletia.dianping.model.DianPingDetail
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.UserDianPingList
import cn.briletia.dianping.model.event.ValueHolder
import cn.briletia.dianping.mvp.view.user.DianPingUserCenterView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.common.widget.DialogHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingUserCenterActivity : BaseActivityPresenter<DianPingUserCenterView>(),
    DianPingUserCenterView.UserCenterListener {
    private val dialogHelper = DialogHelper(this)
    override fun getViewIns(): DianPingUserCenterView {
        return DianPingUserCenterView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; onDianPingDelete receives events only between
        // the two.
        EventBus.getDefault().register(this)
        // The listener is set before any list request, so the view can call
        // onAllDianPingPageLoadMore.
        mViewIns.listener = this
        loadUserInfo()
    }

    private fun loadUserInfo() {
        ApiJob<SimpleUser>(DianPingApi.loadUserInfo()).run {
            setUi(dialogHelper)
            val dialog = LoadingDialog(this@DianPingUserCenterActivity)
            dialog.setCancelable(true)
            // A cancelable loading dialog stays up while the request runs.
            statusConfig.setLoadingDialog(dialog).setShowProgress(true)
            onSuccess { user -> mViewIns.bindSimpleUser(user) }
            // On failure a toast is shown and the view keeps its current content.
            setOnError { ToastUtils.makeText(this@DianPingUserCenterActivity, "读取用户信息失败").show() }
            execute()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDianPingClick(info: DianPingInfo) {
        val intent = Intent(this, DianPingDetailActivity::class.java)
        // The detail screen gets only the id under this key, not the info object.
        intent.putExtra("extra_dianping_id", info.id)
        startActivity(intent)
    }

    override fun onShopClick(shop: DianPingShopInfo) {
        val intent = Intent(this, DianPingShopDetailActivity::class.java)
        intent.putExtra("extra_shop_id", shop.id)
        startActivity(intent)
    }

    override fun onAllDianPingPageLoadMore(page: Int) {
        // page comes from the view; each call fetches that single page.
        ApiJob<UserDianPingList>(DianPingApi.loadUserDianPings(page)).run {
            onSuccess { data: UserDianPingList ->
                val dataAdapter = mViewIns.pagerAdapter.dianPingView
                dataAdapter.onDataLoaded(data)
                // On the first page the list also scrolls back to the top after the data is handed
                // over.
                if (page == 1) {
                    mViewIns.pagerAdapter.dianPingView.rvContent.scrollTo(0, 0)
                }
            }
            // An empty list is delivered on failure, so the list view still receives a load
            // result.
            setOnError { mViewIns.pagerAdapter.dianPingView.onDataLoaded(ArrayList<DianPingDetail>()) }
            execute()
        }
    }

    /**
     * Receives every ValueHolder posted on the default bus while registered.
     */
    @Subscribe
    fun onDianPingDelete(event: ValueHolder) {
        val id = event.value
        // The held value is the id of the entry to remove from the list.
        mViewIns.pagerAdapter.dianPingView.removeDianPing(id)
    }
}

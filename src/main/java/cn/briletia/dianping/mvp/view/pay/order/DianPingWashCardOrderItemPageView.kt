/*
 * Page view for card orders: a RefreshListView whose recycler shows an OrderListAdapter and whose
 * empty-state header is swapped into a content container. onViewInflated sets up a vertical list
 * and hands item actions to a DianPingOrderPresenter, and findBaseViews supplies the
 * SmartRefreshLayout.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.account.view.RefreshListView
import app.dianping.order.DianPingOrderPresenter
import cn.briletia.common.widget.DialogHelper
import cn.briletia.core.R
import cn.briletia.dianping.mvp.adapter.pay.OrderListAdapter
import cn.briletia.martin.widget.SpaceItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DianPingWashCardOrderItemPageView(private val activity: Activity) : RefreshListView() {
    /**
     * Lazy lookups work only after the layout from getLayoutId2 is inflated.
     */
    val mRecyclerView: RecyclerView by lazy { findViewById(R.id.wash_card_recycler_view) }
    val adapter = OrderListAdapter(true, "订单列表页")
    val mContentContainer: FrameLayout by lazy { findViewById(R.id.content_container) }

    override fun onViewInflated() {
        super.onViewInflated()
        mRecyclerView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        mRecyclerView.addItemDecoration(SpaceItemDecoration(1, 30))
        mRecyclerView.setAdapter(adapter)
        adapter.listener = DianPingOrderPresenter(activity, DialogHelper(activity))
    }

    override fun getLayoutId2(): Int {
        return R.layout.view_wash_card_order_page
    }

    override fun findBaseViews() {
        refreshLayout = findViewById(R.id.smart_refresh_layout) as SmartRefreshLayout
    }

    /**
     * A call with the current value does nothing, so the header is never added twice; when shown
     * it fills the container, since -1 is MATCH_PARENT for both sizes.
     */
    override fun setHeaderShown(shown: Boolean) {
        if (shown == headerShown) {
            return
        }

        headerShown = shown
        if (shown) {
            headerView.layoutParams = FrameLayout.LayoutParams(-1, -1)
            mContentContainer.addView(headerView)
        } else {
            mContentContainer.removeView(headerView)
        }
    }
}

/*
 * Shows a list of reviews fed one page at a time, with load-more only, and forwards item taps,
 * shop taps and each page request to listener. onViewInflated turns off pull-to-refresh and calls
 * autoLoadMore, so the first request asks for page 1. The owner answers with onDataLoaded, which
 * appends rows and moves pageIndex forward.
 */
package cn.briletia.dianping.mvp.view.user

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.mvp.adapter.dianping.DianPingListAdapter
import cn.briletia.dianping.model.DianPingDetail
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AllDianPingView : BaseView() {
    interface AllDianPingListener {
        fun onDianPingClick(info: DianPingInfo)
        fun onShopClick(shop: DianPingShopInfo)
        fun onAllDianPingPageLoadMore(pageIndex: Int)
    }

    var listener: AllDianPingListener? = null

    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val rvContent by lazy { findViewById<RecyclerView>(R.id.rv_content) }
    val shopEmptyView by lazy { findViewById<View>(R.id.layout_empty) }

    private val adapter = DianPingListAdapter()
    /**
     * The next page to request. It starts at 1 and only grows, in onDataLoaded.
     */
    private var pageIndex = 1

    override fun getLayoutId2(): Int = R.layout.user_dianping_list

    override fun onViewInflated() {
        super.onViewInflated()
        rvContent.layoutManager = LinearLayoutManager(rootView.context)
        rvContent.adapter = adapter

        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener { onLoadMore() }

        adapter.listener = object : DianPingListAdapter.DianPingClickListener {
            override fun onDianPingClick(info: DianPingInfo) {
                listener?.onDianPingClick(info)
            }

            override fun onShopClick(shop: DianPingShopInfo) {
                listener?.onShopClick(shop)
            }

        }
        // Starts the first load as soon as the view is inflated, while pageIndex is still 1.
        refreshLayout.autoLoadMore()
    }

    fun onDataLoaded(data: ArrayList<DianPingDetail>) {
        refreshLayout.finishLoadMore()
        if (data.size > 0) {
            shopEmptyView.visibility = View.GONE
            refreshLayout.finishLoadMore(true)
            adapter.addDetails(data)
            // Advances only on a non-empty page, so an empty reply leaves the same page to be
            // asked for again.
            pageIndex += 1

            // A full page of 10 or more keeps loading open. For example, 10 rows means page 2 may
            // follow, while 7 rows marks the end.
            if (data.size >= 10) {
                refreshLayout.setNoMoreData(false)
            } else {
                refreshLayout.setNoMoreData(true)
            }
        } else {
            // An empty reply ends the load as failed and leaves the rows and the no-more-data flag
            // as they were.
            refreshLayout.finishLoadMore(false)
        }
    }

    /**
     * Removes the review with this id; an id not in the list changes nothing.
     */
    fun removeDianPing(id: Int) {
        adapter.removeDetail(id)
    }

    private fun onLoadMore() {
        listener?.onAllDianPingPageLoadMore(pageIndex)
    }
}

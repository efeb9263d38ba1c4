/*
 * Loads the order list page by page into the adapter and refresh layout that pageView supplies.
 * initView runs from init, so the adapter, layout and loader are wired during construction.
 * refresh resets to page 1 and replaces the adapter's data. loadMore asks for the next page and
 * appends it. The success, error and cancel callbacks of each ApiJob end the layout's refresh or
 * load-more state, and destroy cancels the loader's tasks.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.app.Activity
import cn.briletia.account.model.beans.order.OrderGroup
import cn.briletia.account.mvp.presenter.order.OrderListPresenter
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.rx.Job
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfos
import cn.briletia.dianping.mvp.adapter.pay.OrderListAdapter
import cn.briletia.martin.R
import cn.briletia.martin.widget.pageable.binder.ListLoader
import app.dianping.api.DianPingApi
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DianPingOrderListPresenter2(private val activity:Activity, private val pageView:DianPingWashCardOrderItemPageView, private val type:OrderGroup) : OrderListPresenter() {
    private lateinit var listLoader:ListLoader
    private lateinit var adapter:OrderListAdapter
    private var refreshLayout:SmartRefreshLayout? = null
    /**
     * Number of the last page shown: refresh sets it to 1, and each non-empty load-more adds one.
     */
    private var pageIndex = 1

    init {
        initView()
    }

    private fun updateOrders(infos:List<DianPingOrderInfo>?){
        // A null or empty first page shows the header and turns load-more off, so no second page
        // can be requested. Otherwise the adapter's data is replaced and load-more is turned on.
        if (infos == null || infos.isEmpty()) {
            pageView.setHeaderShown(true)
            refreshLayout!!.setEnableLoadMore(false)
            adapter.clearData()
        } else {
            pageView.setHeaderShown(false)
            refreshLayout!!.setEnableLoadMore(true)
            adapter.setData(infos)
        }
    }


    /**
     * An empty page adds nothing, but the load-more still finishes as a success.
     */
    private fun onLoadMoreOk(infos: DianPingOrderInfos) {
        if (!infos.isEmpty()) {
            adapter.addData(infos)
            // The index advances only when the page had orders, so an empty page is asked for
            // again on the next load-more.
            pageIndex++
        }
        refreshLayout!!.finishLoadMore(true)
    }

    // 加载更多失败
    private fun onLoadMoreFailed(e:Throwable) {
        refreshLayout!!.finishLoadMore(false)
    }

    // 加载更多结束
    private fun finishLoadMore() {
        refreshLayout!!.finishLoadMore(false)
    }

    // 刷新成功
    private fun onRefreshOk(infos: DianPingOrderInfos) {
        refreshLayout!!.finishRefresh(true)
        updateOrders(infos)

    }

    // 刷新失败
    private fun onRefreshFailed(e:Throwable) {
        refreshLayout!!.finishRefresh(false)
    }

    // 刷新完成
    private fun finishRefresh() {
        refreshLayout!!.finishRefresh(false)
    }

    override fun initView() {
        adapter = pageView.adapter
        val builder = ListLoader.ListBinderBuilder(activity)
        refreshLayout = pageView.refreshLayout
        // The loader gets the adapter as its data clearer and this presenter as its task provider;
        // destroy cancels its tasks.
        listLoader = builder.setDataClearer(adapter).setRefreshLayout(refreshLayout).setTaskProvider(this).build()
        // Load-more stays off until a refresh returns orders, because updateOrders is what enables
        // it.
        refreshLayout?.setEnableLoadMore(false)

        // 设置刷新header文案
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新"
        // These are static fields of ClassicsHeader, so the texts apply to every header of that
        // class, not only this one.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "刷新中..."
        (refreshLayout?.getRefreshFooter() as ClassicsFooter?)?.setBackgroundColor(activity.resources.getColor(
            R.color.light_gray
        ))
    }

    override fun destroy() {
        listLoader.cancelTasks()
    }

    override fun stopRefreshing() {
        refreshLayout!!.autoRefresh()
    }

    override fun loadMore(): Job<*> {
        // The request is built for the page after pageIndex: after a refresh it asks for page 2,
        // and if that page has orders, the next call asks for page 3.
        val job = ApiJob<DianPingOrderInfos>(DianPingApi.loadOrdersByType(pageIndex+1)).onSuccess(){
            infos:DianPingOrderInfos->onLoadMoreOk(infos)
        }.setOnError {
            e:Throwable->onLoadMoreFailed(e)
        }.setOnCancel {
            finishLoadMore()
        }
        job.execute()
        return job
    }

    override fun refresh(): Job<*> {
        // Reset first so that this request, and any load-more after it, count from page 1.
        pageIndex = 1
        val job = ApiJob<DianPingOrderInfos>(DianPingApi.loadOrdersByType(pageIndex)).onSuccess(){
            infos:DianPingOrderInfos->onRefreshOk(infos)
        }.setOnError {
            e:Throwable->onRefreshFailed(e)
        }.setOnCancel {
            this.finishRefresh()
        }
        job.execute()
        return job
    }
}

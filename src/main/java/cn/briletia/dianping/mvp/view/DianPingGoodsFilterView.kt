/*
 * Shows goods two per row under a filter bar and filter panel, inside a pull-to-refresh layout.
 * The view only relays events: refresh, load-more, item clicks and shop clicks go out through
 * listener, and the caller answers by calling updateGoods. A filter type picked on the bar is
 * passed to the panel and turns load-more off. page counts the pages loaded since the last
 * refresh, and only updateGoods changes it.
 */
package cn.briletia.dianping.mvp.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingGoodsItemList
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.mvp.view.mainpage.DianPingFilterBarView
import cn.briletia.dianping.mvp.view.mainpage.DianPingFilterPanelView
import cn.briletia.martin.mvp.adapter.DianPingGoodsFilterResultAdapter
import cn.briletia.martin.mvp.view.base.BaseFrameView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 商品列表页面，含筛选
 */
class DianPingGoodsFilterView(context: Context) : BaseFrameView(context), DianPingFilterBarView.FilterTypeListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * These are created here but are tied to the layout only in onViewInflated, through
     * bindRootViewById.
     */
    val filterBarView = DianPingFilterBarView()
    val filterPanelView = DianPingFilterPanelView()
    private val mRvContent: RecyclerView by lazy { findViewById<RecyclerView>(R.id.test_recycler_view) }
    val mRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    val mShopEmptyView: View by lazy { findViewById<View>(R.id.tv_empty) }
    private val resultAdapter = DianPingGoodsFilterResultAdapter()
    private val layoutManager = GridLayoutManager(context, 2)
    /**
     * Starts at 1 and goes back to 1 on each refresh. Each append adds one even when the list is
     * empty, so a refresh followed by two appends gives 3.
     */
    var page = 1
        private set
    
    
    var listener: GoodsFilterListener? = null


    override fun getLayoutId2() = R.layout.dianping_goods_filter_view
    
    protected override fun onViewInflated() {
        super.onViewInflated()
    
        setTitle("商品列表")
    
        filterBarView.bindRootViewById(R.id.vg_filter_bar, rootView)
        filterPanelView.bindRootViewById(R.id.vg_filterPanel, rootView)
        // The bar reports selections back to this view, which hands them to the panel in
        // onFilterTypeSelected.
        filterBarView.setListener(this)
        //refreshLayout
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(true)
        mRefreshLayout.setEnableAutoLoadMore(true)
        //content
        mRvContent.layoutManager = layoutManager
        mRvContent.adapter = resultAdapter
        // Adapter clicks are passed on to listener. If no listener is set, they are dropped.
        resultAdapter.itemListener = object : DianPingGoodsFilterResultAdapter.ItemActionListener {
            override fun onItemClick(item: GoodsItem) {
                listener?.onItemClick(item)
            }

            override fun onShopClick(shopTarget: String) {
                listener?.onShopClick(shopTarget)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        listener?.onRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        listener?.onLoadMore()
    }

    override fun onFilterTypeSelected(filterType: DianPingFilterBarView.FilterType) {
        filterPanelView.onFilterTypeSelected(filterType)
        // Load-more stays off after this. Nothing in this class turns it back on.
        mRefreshLayout.setEnableLoadMore(false)
    }

    /**
     * 更新商品信息
     */
    fun updateGoods(list: DianPingGoodsItemList, isRefresh: Boolean) {
        // A refresh replaces the rows and resets the count. An append adds rows, and an empty
        // append marks the layout as having no more data, which stops further load-more.
        if (isRefresh) {
            page = 1
            resultAdapter.setGoods(list)
        } else {
            page++
            resultAdapter.addGoods(list)
            if (list.isEmpty()) {
                mRefreshLayout.setNoMoreData(true)
            }
        }
    }
    
    interface GoodsFilterListener {
        fun onRefresh()
        fun onLoadMore()
        fun onItemClick(item: GoodsItem)
        fun onShopClick(shopTarget: String)
    }
}

/*
 * Lists the user's collected shops in one column inside a pull-to-refresh layout. Refresh goes to
 * listener. Load-more also goes to listener, together with the number of the page to fetch. The
 * caller answers with updateShops, which feeds the adapter and moves page on. Only updateShops
 * changes page, so a load that never calls it leaves the next request asking for the same page.
 * Shop clicks are passed to listener.
 */
package cn.briletia.dianping.mvp.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.mvp.adapter.DianPingShopAdapter
import cn.briletia.martin.mvp.view.base.BaseFrameView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 *
店铺收藏
 */
class DianPingUserShopCollectionView(private val context2: Context) : BaseFrameView(context2) {
    private val mRvContent: RecyclerView by lazy { findViewById<RecyclerView>(R.id.test_recycler_view) }
    val mRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val mShopEmptyView: View by lazy { findViewById<View>(R.id.tv_empty) }
    var listener: ShopCollectionListener? = null
    private val shopAdapter = DianPingShopAdapter()
   
    /**
     * The last page shown: 1 after a refresh, plus one for each appended page.
     */
    private var page = 1
    
    override fun getLayoutId2() = R.layout.dianping_shop_collection_view

    private fun initRefreshListeners() {
        mRefreshLayout.setOnLoadMoreListener() {
            // Example: after a refresh page is 1, so this asks for 2. Once updateShops appends
            // that page, page becomes 2 and the next pull asks for 3.
            listener?.onLoadMore(page + 1)
        }
        mRefreshLayout.setOnRefreshListener() {
            listener?.onRefresh()
        }
    }

    protected override fun onViewInflated() {
        super.onViewInflated()

        setTitle("店铺收藏")
        
        initRefreshListeners()
        //content
        mRvContent.layoutManager = LinearLayoutManager(context2)
        mRvContent.adapter = shopAdapter
        shopAdapter.listener = object : DianPingShopAdapter.ShopActionListener {
            override fun onGoodClicked(shopItem: ShopItem) {

            }

            override fun onShopClicked(shop: DianPingShopInfo) {
                listener?.onShopClicked(shop)
            }
        }
    }


    /**
     * 更新店铺信息
     */
    fun updateShops(list: List<DianPingShopInfo>?, isRefresh: Boolean) {
        shopAdapter.updateShops(list, isRefresh)
        // The count goes up on every append, including one with a null or empty list.
        page = if(isRefresh) 1 else (page + 1)
        // An empty or null list calls setNoMoreData(true). The empty view is shown only on refresh, so an
        // empty later page keeps the items already shown.
        if(list.isNullOrEmpty()) {
            mRefreshLayout.setNoMoreData(true)
            if (isRefresh) {
                mShopEmptyView.visibility = View.VISIBLE
            }
        } else {
            mShopEmptyView.visibility = View.GONE
            // A non-empty result clears any earlier no-more-data mark, so loading more can start
            // again.
            mRefreshLayout.resetNoMoreData()
        }
    }

    interface ShopCollectionListener {
        fun onRefresh()
        fun onLoadMore(page: Int)
        fun onShopClicked(shop: DianPingShopInfo)
    }
}

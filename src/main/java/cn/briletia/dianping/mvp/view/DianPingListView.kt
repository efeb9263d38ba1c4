/*
 * Lists user reviews and their tags in one column inside a pull-to-refresh layout, with all rows
 * kept in one adapter. Refresh and load-more gestures, review clicks and tag clicks are passed to
 * listener. The caller answers with bindData for a refresh or appendData for a further page. Both
 * methods stop the matching refresh or load-more indicator. Both also use a size of 5 to decide
 * whether more data may follow.
 */
package cn.briletia.dianping.mvp.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopDianPingList
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.mvp.adapter.shop.ShopDianPingAdapter
import cn.briletia.martin.mvp.view.base.BaseFrameView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 用户点评列表view
 */
class DianPingListView(context: Context?) : BaseFrameView(context) {
    val mRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val mShopEmptyView: View by lazy { findViewById<View>(R.id.tv_empty) }
    val mRvContent: RecyclerView by lazy { findViewById<RecyclerView>(R.id.test_recycler_view) }
    private val tagAdapter = ShopDianPingAdapter()
    var listener: DianPingListListener? = null
    
    override fun getLayoutId2() = R.layout.dianping_shop_ping_view

    protected override fun onViewInflated() {
        super.onViewInflated()
    
        setTitle("用户点评")
        
        mRvContent.layoutManager = LinearLayoutManager(rootView.context)
        mRvContent.adapter = tagAdapter
        // These lambdas read listener only when a gesture fires, so listener can be set after
        // inflation.
        mRefreshLayout.setOnLoadMoreListener() {
            listener?.onLoadMore()
        }
        mRefreshLayout.setOnRefreshListener() {
            listener?.onRefresh()
        }
        tagAdapter.setListener(object : ShopDianPingAdapter.OnDianPingActionListener{
            override fun onDianPingClick(info: DianPingInfo) {
                listener?.onDianPingClick(info)
            }

            override fun onDianPingTagClicked(tag: DianPingTag?) {
                listener?.onDianPingTagClicked(tag)
            }
        })

    }

    /**
     * Hands the tags and the selected tag id straight to the adapter.
     */
    fun setTags(tags: ArrayList<DianPingTag>, selectedTagId: Int) {
        tagAdapter.setTags(tags, selectedTagId)
    }

    fun selectTag(index: Int) {
        tagAdapter.removeDianPing(index)
    }

    /**
     * Replaces all rows. With 5 or more reviews load-more stays open, and with 3 reviews the
     * layout is marked as having no more data. An empty list only shows the empty view and leaves
     * the no-more-data state as it was. finishRefresh runs in every case.
     */
    fun bindData(data: DianPingShopDianPingList) {
        tagAdapter.replaceData(data)
        
        if(data.dpList.isNotEmpty()) {
            mShopEmptyView.visibility = View.GONE
            if(data.dpList.size >= 5) {
                mRefreshLayout.setNoMoreData(false)
            } else {
                mRefreshLayout.setNoMoreData(true)
            }
        } else {
            mShopEmptyView.visibility = View.VISIBLE
        }
        mRefreshLayout.finishRefresh()
    }

    /**
     * Adds rows only when the page has reviews. An empty page changes neither the empty view nor
     * the no-more-data state, but finishLoadMore still runs so the loading footer stops.
     */
    fun appendData(data: DianPingShopDianPingList) {
        if(data.dpList.isNotEmpty()) {
            mShopEmptyView.visibility = View.GONE
            tagAdapter.addDianPings(data)
            
            if(data.dpList.size >= 5) {
                mRefreshLayout.setNoMoreData(false)
            } else {
                mRefreshLayout.setNoMoreData(true)
            }
        }
        
        mRefreshLayout.finishLoadMore()
    }
    
    interface DianPingListListener {
        fun onRefresh()
        fun onLoadMore()
        fun onDianPingTagClicked(tag: DianPingTag?)
        fun onDianPingClick(info: DianPingInfo)
    }
}

/*
 * Shows the home page DianPing section: channel tabs on a TabLayout passed in from outside, bound
 * to a ViewPager2 whose pages come from MainPageDianPingAdapter, inside a SmartRefreshLayout with
 * a load-more footer. setChannels has to run first: it stores the TabLayout, builds one tab per
 * SortItem and picks a channel. updateGroupData then pushes each channel's data into the adapter.
 * selectedSort holds the current channel, and a tab change asks OnDianPingListener to load only
 * when the adapter has no data for that channel. Adapter clicks come in through AdapterCallback
 * and are passed to the listener unchanged.
 */
package cn.briletia.martin.mvp.view.home

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.model.GroupItem
import cn.briletia.dianping.model.MainPageDianPingGroupData
import cn.briletia.dianping.model.SortItem
import cn.briletia.dianping.model.SpecialItem
import cn.briletia.martin.R
import cn.briletia.martin.mvp.adapter.MainPageDianPingAdapter
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.widget.smartpulltorefresh.MainDianPingJumpFooter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class NewMainPageDianPingView : BaseView(), MainPageDianPingAdapter.AdapterCallback {
    /**
     * Set only by setChannels. Calling updateGroupData before that throws, because this lateinit
     * property is not yet initialized.
     */
    private lateinit var tabLayout: TabLayout
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.view_pager) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val adapter = MainPageDianPingAdapter()

    /**
     * A copy of the channel list given to setChannels. Tab and page positions index into it.
     */
    private var sortItems: List<SortItem> = emptyList()
    /**
     * Null only until the first setChannels call or tab selection. After that it is only ever
     * replaced by another SortItem.
     */
    private var selectedSort: SortItem? = null

    var listener: OnDianPingListener? = null

    interface OnDianPingListener {
        fun onGoodsClick(item: GoodsItem, cardName: String, typeName: String)
        fun onSpecialClick(item: SpecialItem, cardName: String, typeName: String)
        fun onGroupClick(item: GroupItem, typeName: String)
        fun onChannelReselected(item: SortItem)
        fun onRefresh()
        fun onRetryClick()
        fun onChannelUnselected(item: SortItem)
        fun onChannelSelected(item: SortItem)
        fun onShopClick(targetUrl: String)
    }

    private val tabSelectedListener: TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> =
        object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val item = tab?.tag
                if (item !is SortItem) {
                    return
                }

                // Callbacks fire only when the tab's item differs from the current selection.
                // needRefresh is read before any callback. The unselected callback receives the
                // previous item and the selected callback receives the newly chosen item.
                if (item != selectedSort) {
                    val previousSort = selectedSort
                    selectedSort = item
                    val needRefresh = !adapter.hasData(item)
                    previousSort?.let { listener?.onChannelUnselected(it) }
                    if (needRefresh) {
                        listener?.onChannelSelected(selectedSort!!)
                    }
                }
            }

            // Reports the stored selectedSort, not the tag of the tab that was reselected.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (selectedSort != null) {
                    listener?.onChannelReselected(selectedSort!!)
                }
            }

            // Deselection is handled in onTabSelected, which still has the previous item, so
            // nothing is done here.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        }

    private fun setupTabs(layout: TabLayout) {
        // Passing true makes the mediator rebuild the tabs whenever the adapter's data changes,
        // and each rebuild runs this block again for every position. sortItems must therefore have
        // an entry for every adapter position, or the index throws.
        TabLayoutMediator(
            layout,
            viewPager,
            true
        ) { tab: TabLayout.Tab, position: Int ->
            val item = sortItems[position]
            val header = item.txt
            tab.customView = createTabView(header)
            // The SortItem stored here is what the selection listener reads back through tab.tag.
            // Tabs without a SortItem are ignored there.
            tab.tag = item
        }.attach()
    }

    private fun createTabView(header: String): View {
        // The tab view is inflated with no parent, so layout params on the root of
        // item_view_new_main_page_channel are not applied.
        val tabView = LayoutInflater.from(rootView.context).inflate(R.layout.item_view_new_main_page_channel, null)
        val tvHeader = tabView.findViewById<TextView>(R.id.tv_header)
        tvHeader.text = header
        return tabView
    }

    override fun getLayoutId2(): Int {
        return R.layout.layout_dian_ping_new
    }

    override fun onGoodsClick(item: GoodsItem, groupName: String, topCategoryName: String) {
        listener?.onGoodsClick(item, groupName, topCategoryName)
    }

    override fun onSpecialClick(specialItem: SpecialItem, groupName: String, topCategoryName: String) {
        listener?.onSpecialClick(specialItem, groupName, topCategoryName)
    }

    override fun onGroupClick(groupItem: GroupItem, topCategory: String) {
        listener?.onGroupClick(groupItem, topCategory)
    }

    override fun onViewInflated() {
        super.onViewInflated()
        // This view is the adapter's callback, and it turns adapter events into listener calls.
        viewPager.setAdapter(adapter)
        adapter.listener = this
        val footer =
            MainDianPingJumpFooter(AppContext.getContext())
        refreshLayout.setRefreshFooter(footer)
        // onRefresh is forwarded, and then finishLoadMore is called on the layout right away,
        // without waiting for any result.
        refreshLayout.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            listener?.onRefresh()
            this@NewMainPageDianPingView.refreshLayout.finishLoadMore()
        }
    }

    /**
     * A data-changed event from the adapter reaches the listener as a retry request.
     */
    override fun onDataChanged() {
        listener?.onRetryClick()
    }

    override fun onShopClick(shopTarget: String) {
        listener?.onShopClick(shopTarget)
    }

    /**
     * Asks the listener to load the current channel even if the adapter already has its data.
     * Nothing happens before a channel is selected.
     */
    fun reselectChannel() {
        if (selectedSort != null) {
            listener?.onChannelSelected(selectedSort!!)
        }
    }

    fun setChannels(channels: List<SortItem>, tabLayout: TabLayout) {
        this.tabLayout = tabLayout
        // tabSelectedListener is removed before the tabs are rebuilt and added again afterwards.
        // Keep this pairing around every tab change, as updateGroupData also does.
        this.tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        // The list is copied, so later changes to the caller's list do not reach the tabs.
        sortItems = ArrayList(channels)
        adapter.setChannels(sortItems)
        setupTabs(tabLayout)
        // An existing selection is kept across calls. Only the first call takes the first channel,
        // so channels must not be empty then, or indexing throws.
        if (selectedSort == null) {
            selectedSort = sortItems[0]
        }
        // Unlike a tab change, this asks for the selected channel's data even when the adapter
        // already has it.
        listener?.onChannelSelected(selectedSort!!)
        // The listener is added only after setupTabs, so tab selections made while the mediator
        // attaches do not reach onTabSelected.
        this.tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    fun updateGroupData(channel: SortItem, data: MainPageDianPingGroupData) {
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        // updateData can make the mediator rebuild the tabs. With the listener removed, those
        // selections trigger no channel callbacks.
        adapter.updateData(channel, data)
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

}

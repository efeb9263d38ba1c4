/*
 * Shows one row per channel, each holding a two-column grid of that channel's content with a tab
 * strip of its sections above it. Callers set the channel list with setChannels, then push each
 * channel's data with updateData, which redraws only that row. Tapping a tab scrolls the grid to
 * that section's start row, and a user's drag moves the tab indicator to follow the grid. Item
 * clicks from the inner grid adapter reach listener through ForwardingListener.
 */
package cn.briletia.martin.mvp.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.model.GroupItem
import cn.briletia.dianping.model.MainPageDianPingGroupData
import cn.briletia.dianping.model.SortItem
import cn.briletia.dianping.model.SpecialItem
import com.google.android.material.tabs.TabLayout

class MainPageDianPingAdapter : RecyclerView.Adapter<MainPageDianPingAdapter.GroupViewHolder>() {

    /**
     * Receives forwarded clicks and tab events; it is read when each event fires, so it may be set
     * or swapped after rows are bound, and while null those events are dropped.
     */
    var listener: AdapterCallback? = null

    private var channels: List<SortItem> = listOf()

    /**
     * Emptied by setChannels and filled one channel at a time by updateData.
     */
    private val dataMap = hashMapOf<SortItem, MainPageDianPingGroupData>()

    /**
     * True once updateData has stored data for this channel since the last setChannels.
     */
    fun hasData(channel: SortItem): Boolean {
        return dataMap[channel] != null
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val channel = channels[position]
        val data = dataMap[channel]

        // A row is bound only once its channel's data has arrived.
        data?.let { holder.bind(channel, it) }
    }


    /**
     * Reads adapter.listener on every click instead of capturing it, so a listener set after
     * construction still gets the events; onMoreClick is reported as onGroupClick.
     */
    class ForwardingListener(private val adapter: MainPageDianPingAdapter) : NewMainPageDianPingGroupAdapter.ItemClickListener {
        override fun onGoodsClick(item: GoodsItem, groupName: String, topCategoryName: String) {
            adapter.listener?.onGoodsClick(item, groupName, topCategoryName)
        }

        override fun onSpecialClick(specialItem: SpecialItem, groupName: String, topCategoryName: String) {
            adapter.listener?.onSpecialClick(specialItem, groupName, topCategoryName)
        }

        override fun onMoreClick(groupItem: GroupItem, topCategory: String) {
            adapter.listener?.onGroupClick(groupItem, topCategory)
        }

        override fun onShopClick(shopTarget: String) {
            adapter.listener?.onShopClick(shopTarget)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_maintab_dianping_item, parent, false)
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    fun setChannels(channels: List<SortItem>) {
        // Copies the caller's list, so the caller's later edits don't shift row positions; stored
        // data is dropped because it belonged to the previous channel list.
        this.channels = ArrayList(channels)
        dataMap.clear()
        notifyDataSetChanged()
    }

    fun updateData(channel: SortItem, data: MainPageDianPingGroupData) {
        dataMap[channel] = data
        // The row redrawn is the channel's index in the current channel list.
        notifyItemChanged(channels.indexOf(channel))
    }

    /**
     * Inner so it can reach the outer adapter's listener; a holder is reused across channels, so
     * bind rebuilds its tabs and scroll listener each time.
     */
    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var channel: SortItem? = null
        private var groupData: MainPageDianPingGroupData? = null

        private val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_page_content)
        private val tabLayout: TabLayout = itemView.findViewById(R.id.tl_small_group)
        private val layoutManager = GridLayoutManager(itemView.context, 2)
        private val groupAdapter: NewMainPageDianPingGroupAdapter

        /**
         * Set by a finger-down on the grid and cleared by a tab tap, so only user-driven scrolls
         * move the tab indicator.
         */
        private var touched = false
        /**
         * First visible grid row at the last indicator check; the indicator is recalculated only
         * when this changes.
         */
        private var lastFirstVisible = 0
        /**
         * Set when a tab's target row lay below the visible rows: the first smooth scroll may only
         * bring it into view, so the next scroll-state change scrolls again to pendingPosition.
         */
        private var pendingScroll = false
        private var pendingPosition = 0
        private var scrollListener: RecyclerView.OnScrollListener? = null

        private fun createTabView(text: String): View {
            // The layout's root must be a TextView, since it is cast to one to set the label.
            return LayoutInflater.from(itemView.context)
                .inflate(R.layout.view_maintab_dianping_tab, null).apply {
                    (this as TextView).text = text
                }
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun setupScrollListeners(
            manager: GridLayoutManager,
            items: List<NewMainPageDianPingGroupAdapter.ItemViewModel>
        ) {
            // Each bind replaces the previous scroll listener, so a recycled holder runs only one.
            recyclerView.setOnTouchListener { _, motionEvent ->
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touched = true
                    }
                }
                // Returning false leaves the event unconsumed, so the grid still scrolls normally.
                false
            }
            scrollListener?.let { recyclerView.removeOnScrollListener(it) }
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (pendingScroll) {
                        pendingScroll = false
                        // Runs once after a far jump; by then the target is normally on screen, so
                        // scrollTo takes its middle branch and brings the row to the top.
                        scrollTo(manager, recyclerView, pendingPosition)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (touched) {
                        // Example: section starts [0, 5, 12] and first visible row 7 select the
                        // section at 5, so the indicator moves to tab 1.
                        with(manager.findFirstVisibleItemPosition()) {
                            if (lastFirstVisible != this) {
                                // Picks the last section whose start is at or before the first
                                // visible row; with none the indicator stays put.
                                items.lastOrNull { it.position <= this }?.let {
                                    tabLayout.setScrollPosition(items.indexOf(it), 0f, true)
                                }
                                lastFirstVisible = this
                            }
                        }
                    }
                }
            }.also { recyclerView.addOnScrollListener(it) }
        }


        fun bind(channel: SortItem, groupData: MainPageDianPingGroupData) {
            // Detached while tabs are rebuilt, because adding tabs can select one, which would
            // scroll the grid and call onDataChanged in the middle of binding.
            tabLayout.removeOnTabSelectedListener(tabListener)
            this.channel = channel
            this.groupData = groupData
            groupAdapter.updateData(groupData, channel.value, channel.txt)
            bindTabs(groupAdapter.titleItems)
            tabLayout.addOnTabSelectedListener(tabListener)
        }

        private fun bindTabs(list: List<NewMainPageDianPingGroupAdapter.ItemViewModel>) {
            fillTabs(list)
            setupScrollListeners(layoutManager, list)
        }

        private fun fillTabs(list: List<NewMainPageDianPingGroupAdapter.ItemViewModel>) {
            tabLayout.removeAllTabs()
            for (item in list) {
                tabLayout.newTab().apply {
                    // A label of spaces is used when the section or its text is null, so every tab
                    // still gets text.
                    setCustomView(createTabView(item.groupItem?.let { it.txt ?: "   " } ?: "   "))
                    // The tag holds the section's start row in the grid; onTabSelected reads it
                    // back as an Int.
                    setTag(item.position)
                }.also {
                    tabLayout.addTab(it)
                }
            }
        }

        /**
         * Example with rows 4 to 9 visible: target 3 smooth-scrolls up to it; target 7 scrolls by
         * the top of child 3 so row 7 reaches the top; target 12 scrolls toward it and queues a
         * second pass.
         */
        private fun scrollTo(manager: GridLayoutManager, view: RecyclerView, position: Int) {
            val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
            if (position <= firstVisibleItemPosition) {
                view.smoothScrollToPosition(position)
            } else if (position <= lastVisibleItemPosition) {
                val movePosition = position - firstVisibleItemPosition
                view.smoothScrollBy(0, view.getChildAt(movePosition).top)
            } else {
                view.smoothScrollToPosition(position)
                pendingPosition = position
                pendingScroll = true
            }
        }

        /**
         * onTabSelected clears touched before scrolling so the scroll it starts doesn't drag the
         * indicator along; reselecting a tab only notifies the callback.
         */
        private val tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.isSelected = true
                val position = tab.tag as Int
                touched = false
                scrollTo(layoutManager, recyclerView, position)
                listener?.onDataChanged()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.isSelected = false
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                listener?.onDataChanged()
            }

        }

        init {
            recyclerView.layoutManager = layoutManager
            // Created before the span lookup below, which asks it for view types.
            groupAdapter = NewMainPageDianPingGroupAdapter()
            recyclerView.adapter = groupAdapter
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // view type 0 spans both grid columns
                    return if (groupAdapter.getItemViewType(position) == 0) {
                        2
                    } else {
                        1
                    }
                }
            }
            // Clicks from the grid go through ForwardingListener to this adapter's listener.
            groupAdapter.itemClickListener = ForwardingListener(this@MainPageDianPingAdapter)
        }
    }

    /**
     * Host-side hooks; onDataChanged fires on every tab selection or reselection.
     */
    interface AdapterCallback {

        fun onDataChanged()

        fun onGoodsClick(item: GoodsItem, groupName: String, topCategoryName: String)

        fun onSpecialClick(specialItem: SpecialItem, groupName: String, topCategoryName: String)

        fun onGroupClick(groupItem: GroupItem, topCategory: String)

        fun onShopClick(shopTarget: String)
    }
}

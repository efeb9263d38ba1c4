/*
 * Shows a shop page's anchor tab bar and keeps it in step with a RecyclerView in both directions.
 * setup clears the bar, builds up to three tabs from the shop data, then attaches a tab listener
 * and a scroll listener. The tab listener scrolls the list to a fixed item position for each tab.
 * The scroll listener moves the tab indicator to match what is on screen. Tab and list positions
 * are linked through ShopViewType values, and the has* flags set in bindTabs decide which tabs
 * updateTabSelection may highlight.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.R
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import com.google.android.material.tabs.TabLayout

/**
 * 锚点tab
 */
class DianPingShopAnchorBarView(itemView: View, private val showDivider: Boolean) :
    ShopViewHolder(itemView) {
    private val tabLayout: TabLayout = itemView.findViewById(R.id.tl_anchor_bar)

    private val contentContainer: View = itemView.findViewById(R.id.content_container)

    private val bigDivider: View = itemView.findViewById(R.id.big_divider)

    /**
     * The divider is hidden only when showDivider is false; the Factory always passes true, so
     * holders made there keep it.
     */
    init {
        if (!showDivider) {
            bigDivider.visibility = View.GONE
        }
    }

    /**
     * Recreated on each bindTabs call; the tab listener compares incoming tabs against these
     * fields, so it matches the current set.
     */
    private lateinit var infoTab: TabLayout.Tab
    private lateinit var commentsTab: TabLayout.Tab
    private lateinit var commoditiesTab: TabLayout.Tab

    /**
     * Created once per holder and reused on later setup calls, so it keeps the layout manager
     * captured on the first call.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Set by scrollToItem when the target lies outside the visible range and must be reached by
     * position.
     */
    private var scrollTargetPosition = 0
    private var scrollPending = false

    /**
     * Cleared and set again by bindTabs; updateTabSelection only highlights a tab whose flag is
     * true.
     */
    private var hasCommodities = false
    private var hasComments = false
    private var hasInfo = false

    fun setup(recyclerView: RecyclerView?, info: DianPingShopInfo?, shouldExpand: Boolean) {
        // Everything is torn down first, so a null RecyclerView or null info leaves an empty,
        // hidden bar with no tab listener.
        tabLayout.removeAllTabs()
        tabLayout.clearOnTabSelectedListeners()

        hideContent()

        if (recyclerView == null) {
            return
        }

        if (info == null) {
            return
        }

        bindTabs(info, shouldExpand)

        attachListeners(recyclerView)
    }

    /**
     * Built once and reused; setup removes it from the TabLayout with clearOnTabSelectedListeners
     * and attachListeners adds it back, so only one copy stays registered on the bar.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    private fun attachListeners(recyclerView: RecyclerView) {
        createTabListener(recyclerView)
        createScrollListener(recyclerView)
        // 添加滚动事件
        recyclerView.addOnScrollListener(scrollListener!!)
        // 添加tab事件
        tabLayout.addOnTabSelectedListener(tabSelectedListener!!)
    }

    private fun bindTabs(info: DianPingShopInfo?, shouldExpand: Boolean) {
        // 设置tabs
        commoditiesTab = tabLayout.newTab().setText("服务项目").setTag(TabType.TAB_COMMODITIES)
        commentsTab = tabLayout.newTab().setText("用户点评").setTag(TabType.TAB_COMMENTS)
        infoTab = tabLayout.newTab().setText("店铺详情").setTag(TabType.TAB_BASE_INFO)

        hasCommodities = false
        hasComments = false
        hasInfo = false

        // Tabs are added in the fixed order commodities, comments, info, so a tab's index depends
        // on which tabs come before it; with no items, for example, the comments tab sits at 0.
        if (info != null && info.items.isNotEmpty()) {
            // These flags are cleared on every bind and set again only for the tabs added.
            hasCommodities = true
            tabLayout.addTab(commoditiesTab)
        }

        // commenets 始终存在
        hasComments = true
        tabLayout.addTab(commentsTab)

        // The info tab appears when any one of these seven lists has entries.
        if (info != null && (info.base_info.isNotEmpty() || info.characteristicServices.isNotEmpty() ||
                    info.glories.isNotEmpty() || info.equipments.isNotEmpty() || info.itemCase.isNotEmpty() ||
                    info.shopBrands.isNotEmpty() || info.technicians.isNotEmpty())) {
            hasInfo = true
            tabLayout.addTab(infoTab)
        }

        // The bar is shown only when expansion is requested and there is a tab besides the
        // always-present comments tab; a shop with comments alone keeps it hidden.
        if (shouldExpand && (hasInfo || hasCommodities)) {
            showContent()
        } else {
            hideContent()
        }

        // 设置初始tab
        updateTabSelection(0)
    }

    /**
     * Maps a list position to a tab. A position at or before the commodities row selects
     * commodities, exactly the comments row selects comments, and at or after the base-info row
     * selects info. A branch is skipped when its tab is absent, and if no branch applies the
     * indicator stays where it was. setScrollPosition moves the indicator and the highlighted text
     * without selecting the tab, so scroll-driven updates do not start another scroll.
     */
    fun updateTabSelection(firstVisible: Int) {
        if (firstVisible <= ShopViewType.COMMODITIES.value && hasCommodities) {
            tabLayout.setScrollPosition(commoditiesTab.position, 0f, true)
        } else if (firstVisible == ShopViewType.COMMENTS_PANEL.value && hasComments) {
            tabLayout.setScrollPosition(commentsTab.position, 0f, true)
        } else if (firstVisible >= ShopViewType.BASE_INFO.value && hasInfo) {
            tabLayout.setScrollPosition(infoTab.position, 0f, true)
        }

        tabLayout.invalidate()
    }

    private fun createTabListener(recyclerView: RecyclerView) {
        if (this.tabSelectedListener == null) {
            // Selected and reselected share the same handling, so tapping the current tab scrolls
            // the list back to its section.
            this.tabSelectedListener = object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab) {
                        commoditiesTab -> {
                            selectTabAndScroll(recyclerView, tab, ShopViewType.COMMODITIES.value)
                        }
                        commentsTab -> {
                            selectTabAndScroll(recyclerView, tab, ShopViewType.COMMENTS_PANEL.value)
                        }
                        infoTab -> {
                            selectTabAndScroll(recyclerView, tab, ShopViewType.BASE_INFO.value)
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    when (tab) {
                        commoditiesTab -> {
                            selectTabAndScroll(recyclerView, tab, ShopViewType.COMMODITIES.value)
                        }
                        commentsTab -> {
                            selectTabAndScroll(recyclerView, tab, ShopViewType.COMMENTS_PANEL.value)
                        }
                        infoTab -> {
                            selectTabAndScroll(recyclerView, tab, ShopViewType.BASE_INFO.value)
                        }
                    }
                }

            }
        }
    }

    /**
     * The tab sets the indicator position; position is the adapter position of the section row to
     * scroll to.
     */
    private fun selectTabAndScroll(
        recyclerView: RecyclerView,
        tab: TabLayout.Tab,
        position: Int
    ) {
        tabLayout.setScrollPosition(tab.position, 0f, true)
        scrollToItem(position, recyclerView)
    }

    private fun createScrollListener(recyclerView: RecyclerView) {
        // Throws ClassCastException if the list does not use a LinearLayoutManager.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (scrollListener == null) {
            scrollListener = AnchorScrollListener(linearLayoutManager, this)
        }
    }

    private fun scrollToItem(position: Int, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        // Visible targets are scrolled by a pixel offset so the item ends up this far below the
        // list's top edge.
        val paddingHeight =
            ScreenUtils.dpToPx(
                AppContext.getContext(),
                130f
            )

        if (position < firstVisibleItem) {
            recyclerView.smoothScrollToPosition(position)
        }

        if (firstVisibleItem <= position && position <= lastVisibleItem) {
            // The child index is taken as the offset from the first visible position. For example,
            // with first visible 3, target 5, child 2's top at 900 px and 130 dp = 390 px at
            // density 3, the list scrolls 510 px and the item stops 390 px from the top.
            val top = recyclerView.getChildAt(position - firstVisibleItem).top
            recyclerView.smoothScrollBy(0, (top - paddingHeight))
        } else {
            // An off-screen target has no child view to measure, so it is reached by position
            // instead.
            recyclerView.smoothScrollToPosition(position)
            scrollTargetPosition = position
            scrollPending = true
        }
    }

    /**
     * Drives the tab indicator from scrolling, using the layout manager it was given at creation
     * rather than the one on the RecyclerView argument.
     */
    private class AnchorScrollListener(
        private val manager: LinearLayoutManager,
        private val anchorBar: DianPingShopAnchorBarView
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisibleItem = manager.findFirstVisibleItemPosition()
            val lastVisibleItem = manager.findLastVisibleItemPosition()

            val completeVisibleLastId = manager.findLastCompletelyVisibleItemPosition()

            // With fewer than three items in view, the last partly visible item decides; otherwise
            // the last fully visible one does. For example, first 4 and last 5 give 5 - 4 = 1 < 2,
            // so 5 is passed; first 2 and last 6 pass the last fully visible position instead.
            if (lastVisibleItem - firstVisibleItem < 2) {
                anchorBar.updateTabSelection(lastVisibleItem)
            } else {
                anchorBar.updateTabSelection(completeVisibleLastId)
            }
        }

    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.ANCHOR_BAR
    }

    /**
     * Left empty: this holder is filled through setup, which also needs the RecyclerView.
     */
    override fun bind(info: DianPingShopInfo?) {

    }

    /**
     * Toggles only the content container, not itemView.
     */
    fun hideContent() {
        contentContainer.visibility = View.GONE
    }

    fun showContent() {
        contentContainer.visibility = View.VISIBLE
    }

    enum class TabType {
        TAB_COMMODITIES,
        TAB_COMMENTS,
        TAB_BASE_INFO
    }

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopAnchorBarView {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.dianping_shop_anchor_bar_layout, parent, false)
            return DianPingShopAnchorBarView(itemView, true)
        }
    }
}

/*
 * Builds the main shop-list page from a header of child views (banner, search, services, marquee,
 * notify), a filter bar, a filter panel and a paged RecyclerView, and sends user actions to one
 * PageListener. onViewInflated must run first, because it binds each child view and wires the
 * adapter, the exposure tracker, both refresh layouts and the app bar offset callback.
 * Pull-to-refresh on the outer layout and load-more on the inner one only call the listener.
 * showShops then fills the adapter, advances pageIndex and updates the empty and no-more-data
 * states. Scrolling the app bar fades the search bar in and the app bar background out.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.briletia.common.AppContext
import cn.briletia.dianping.model.CooperationWindow
import cn.briletia.dianping.model.DianPingConfig
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.mvp.adapter.DianPingShopAdapter
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.ItemExposureTracker
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * Implements the filter-bar, adapter and refresh callbacks itself so that all of them can be
 * routed through listener.
 */
class DianPingMainPageView(private val activity: FragmentActivity) : BaseView(),
    DianPingFilterBarView.FilterTypeListener, OnLoadMoreListener, DianPingShopAdapter.ShopActionListener,
    OnRefreshListener {
    private val topContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_top_container) }

    val bannerView = DianPingMainBannerView(activity)
    val searchView = DianPingMainSearchView(activity)
    val servicesView = DianPingMainServicesView(activity)
    val marqueeView = DianPingMainMarqueeView()
    val notifyView = DianPingMainNotifyView()
    val filterBarView = DianPingFilterBarView()

    /**
     * Set only by showShops: 2 after a fresh list, then one more for each appended batch, so a
     * refresh followed by one load-more gives 3. It increments even when a batch is empty.
     */
    var pageIndex: Int = 1
        private set
    val filterPanelView = DianPingFilterPanelView()

    private val rvContent: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_content) }
    private val appBarLayout: AppBarLayout by lazy { findViewById<AppBarLayout>(R.id.app_bar_layout) }
    private val collapsingToolbarLayout: CollapsingToolbarLayout by lazy { findViewById<CollapsingToolbarLayout>(R.id.tool_bar_layout) }
    /**
     * Shown only when a fresh list comes back empty, and hidden whenever any shops arrive.
     */
    val shopEmptyView: View by lazy { findViewById<View>(R.id.ll_shop_empty) }
    val pbShopLoading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_shop_loading) }
    /**
     * The inner layout handles only load-more and the outer one only pull-to-refresh, as set in
     * onViewInflated.
     */
    val innerRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    val outerRefreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.srl_root) }
    val selectionBannerView: ImageView by lazy { findViewById<ImageView>(R.id.iv_selection_banner) }
    val actionEntranceView: ImageView by lazy { findViewById<ImageView>(R.id.iv_action_entrance) }

    private val shopAdapter: DianPingShopAdapter = DianPingShopAdapter()

    /**
     * Receives every page action; while it is null, refresh, load-more, clicks and link taps are
     * dropped.
     */
    var listener: PageListener? = null

    override fun getLayoutId(): Int = R.layout.dian_ping_fragment_main

    override fun onViewInflated() {
        super.onViewInflated()
        // The search bar, filter bar and panel attach under rootView, while the other header views
        // go into topContainer, whose height later drives the scroll fade.
        searchView.bindRootViewById(R.id.v_search, rootView)
        bannerView.bindRootViewById(R.id.v_main_banner, topContainer)
        servicesView.bindRootViewById(R.id.v_main_service, topContainer)
        marqueeView.bindRootViewById(R.id.v_main_marquee, topContainer)
        notifyView.bindRootViewById(R.id.v_main_notify, topContainer)
        filterBarView.bindRootViewById(R.id.v_filter_bar, rootView)
        filterPanelView.bindRootViewById(R.id.v_filter_panel, rootView)

        filterBarView.setListener(this)
        marqueeView.rootView.setBackgroundColor(AppContext.getContext().resources.getColor(R.color.write))

        rvContent.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvContent.adapter = shopAdapter
        // track exposure for item.
        val tracker = ItemExposureTracker()
        // Each exposed item is checked for a DianPingShopInfo tag, and a tagged item goes through
        // forwardShopClick to trackShopClick, which sends an analytics event; views without such a
        // tag are ignored.
        tracker.attach(rvContent, object : ItemExposureTracker.ExposureListener {
            override fun onItemExposed(view: View?) {
                val tag = view?.tag
                if (tag is DianPingShopInfo) {
                    forwardShopClick(this@DianPingMainPageView, tag)
                }
            }
        })
        shopAdapter.listener = this
        outerRefreshLayout.setOnRefreshListener(this)
        outerRefreshLayout.setEnableLoadMore(false)

        // Load-more starts in the no-more-data state, so it stays off until showShops receives a
        // non-empty batch.
        innerRefreshLayout.setNoMoreData(true)
        innerRefreshLayout.setOnLoadMoreListener(this)
        innerRefreshLayout.setEnableRefresh(false)

        // outlineProvider exists from API 21 on. Clearing it on the app bar removes the outline
        // its elevation shadow is drawn from, and the toolbar layout uses its bounds instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.outlineProvider = null
            collapsingToolbarLayout.outlineProvider = ViewOutlineProvider.BOUNDS
        }
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset -> onAppBarOffsetChanged(this, verticalOffset) })
    }

    fun showBackButton() {
        findViewById<View>(R.id.iv_back).visibility = View.VISIBLE
    }

    fun release() {
    }

    /**
     * Lets notifyView clean up before the base class tears down the view.
     */
    override fun onDestroyView() {
        notifyView.onDestroyView()
        super.onDestroyView()
    }

    /**
     * With no cooperation_window the entrance icon is left as it was; otherwise it is shown, loads
     * the icon URL, and on tap sends the window's target to onLinkClicked.
     */
    fun showCooperationWindow(config: DianPingConfig) {
        config.cooperation_window?.also {
            actionEntranceView.visibility = View.VISIBLE
            ImageLoader.loadUrl(AppContext.getContext(), it.icon).into(actionEntranceView)
            actionEntranceView.setOnClickListener { _ -> onCooperationClick(this, it) }
        }
    }

    fun refreshData() {
        // autoRefresh plays the refresh animation and fires onRefresh, which reaches
        // listener.onRefresh.
        outerRefreshLayout.autoRefresh()
    }

    /**
     * reFetchList true replaces the list and restarts paging, while false appends to it.
     */
    fun showShops(shops: List<DianPingShopInfo>?, reFetchList: Boolean) {
        shopAdapter.updateShops(shops, reFetchList)
        pageIndex = if (reFetchList) 2 else pageIndex + 1

        // An empty first page shows the empty view; an empty later page only marks no more data
        // and leaves the existing shops visible.
        if (shops.isNullOrEmpty()) {
            innerRefreshLayout.setNoMoreData(true)
            if (reFetchList) {
                shopEmptyView.visibility = View.VISIBLE
            }
        } else {
            shopEmptyView.visibility = View.GONE
            innerRefreshLayout.resetNoMoreData()
        }
    }

    override fun onFilterTypeSelected(filterType: DianPingFilterBarView.FilterType) {
        // Collapses the app bar with animation before opening the panel, and turns load-more off.
        appBarLayout.setExpanded(false, true)
        filterPanelView.onFilterTypeSelected(filterType)
        innerRefreshLayout.setEnableLoadMore(false)
    }

    fun loadSelectionBanner(imgUrl: String) {
        ImageLoader.loadUrl(rootView.context, imgUrl)
            .error(R.drawable.img_loading_default)
            .placeholder(R.drawable.img_loading_default)
            .into(selectionBannerView)
    }

    /**
     * Builds a browsing event with the page name, the element name, the shop id and the shop name
     * as remark. It is called only from the exposure tracker, through forwardShopClick.
     */
    private fun trackShopClick(info: DianPingShopInfo) {
        SensorsTracker.create("appElementBrowsing")
            .putString(AnalyticsEventKeys.Common.pageName, "点评首页")
            .putString(AnalyticsEventKeys.Common.elementName, "点评首页-店铺列表")
            .putNumber(AnalyticsEventKeys.DianPing.shopId, info.id)
            .putString(AnalyticsEventKeys.Common.reMarks, info.name)
            .send()
    }

    override fun onGoodClicked(shopItem: ShopItem) {
        listener?.onGoodClicked(shopItem)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        listener?.onRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        listener?.onLoadMore()
    }

    override fun onShopClicked(shop: DianPingShopInfo) {
        listener?.onShopClicked(shop)
    }

    companion object {
        private fun forwardShopClick(view: DianPingMainPageView, info: DianPingShopInfo) {
            view.trackShopClick(info)
        }

        // Fades the search bar in and the app bar background out as the header collapses.
        private fun onAppBarOffsetChanged(page: DianPingMainPageView, offset: Int) {
            // Uses the header container's height, not the app bar's; before layout that height is
            // 0, and the update is skipped so there is no division by zero.
            val appBarHeight = page.topContainer.height
            if (appBarHeight > 0) {
                // offset is 0 when fully expanded and negative while collapsing. With a height of
                // 400 and an offset of -100, alpha is 0.25, and the app bar background alpha
                // becomes (1 - 0.25) * 255 = 191.
                val alpha = -1f * offset / appBarHeight
                page.searchView.applyScrollAlpha(alpha)
                // mutate keeps the alpha change from spreading to other users of the same drawable
                // state.
                page.appBarLayout.background.mutate().alpha = ((1 - alpha) * 255).toInt()
            }
        }

        private fun onCooperationClick(page: DianPingMainPageView, cooperationWindow: CooperationWindow) {
            page.listener?.also {
                it.onLinkClicked(cooperationWindow.target)
            }
        }
    }

    /**
     * Each method matches one page callback: refresh, load-more, a shop or good tap, or a
     * cooperation link tap.
     */
    interface PageListener {
        fun onRefresh()
        fun onLoadMore()
        fun onShopClicked(shop: DianPingShopInfo)
        fun onGoodClicked(item: ShopItem)
        fun onLinkClicked(target: String)
    }

}

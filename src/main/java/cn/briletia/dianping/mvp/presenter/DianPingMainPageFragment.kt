/*
 * Runs the shop-listing main page. A refresh groups four jobs in a JobSet: config, tips, a coupon
 * popup and page 1 of shops. After the first completed refresh it also fetches recommended shops
 * and may open a quick-pick activity. setupListeners sends clicks on the search box, city, icons,
 * tabs, tips and filter panel to redirects, activities and analytics events. Filter choices live
 * in the filter panel as an array of six SortItem slots, which both shop requests pass by position
 * to loadShops. EventBus registration in onViewCreated and unregistration in onDestroyView bracket
 * the location, user and city subscriptions.
 */
package cn.briletia.dianping.mvp.presenter

import cn.briletia.dianping.model.DianPingSimpleShopResponse
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.rx.JobSet
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.dianping.dialog.DianPingNewCouponsDialog
import cn.briletia.dianping.model.DianPingConfig
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingShopResponse
import cn.briletia.dianping.model.DianPingTip
import cn.briletia.dianping.model.DianPingTipsResponse
import cn.briletia.dianping.model.OperateTab
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.model.SortItem
import cn.briletia.dianping.model.TopIcon
import cn.briletia.dianping.model.pay.DianPingCouponsResponse
import cn.briletia.dianping.mvp.view.mainpage.DianPingFilterBarView
import cn.briletia.dianping.mvp.view.mainpage.DianPingFilterPanelView
import cn.briletia.dianping.mvp.view.mainpage.DianPingMainMarqueeView
import cn.briletia.dianping.mvp.view.mainpage.DianPingMainNotifyView
import cn.briletia.dianping.mvp.view.mainpage.DianPingMainPageView
import cn.briletia.dianping.mvp.view.mainpage.DianPingMainSearchView
import cn.briletia.dianping.mvp.view.mainpage.DianPingMainServicesView
import cn.briletia.location.locate.LocationProvider
import cn.briletia.location.city.event.CityEvent
import cn.briletia.location.city.event.LocationEvent
import cn.briletia.account.model.event.UserPairEvent
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.ChooseCityActivity
import cn.briletia.martin.mvp.presenter.base.BaseFragmentPresenter
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.DianPing
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import com.gyf.immersionbar.ImmersionBar
import app.dianping.api.DianPingApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingMainPageFragment : BaseFragmentPresenter<DianPingMainPageView>(),
    DianPingMainPageView.PageListener {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Cleared inside the first JobSet callback, so requestSimpleShops runs at most once per
     * fragment instance.
     */
    private var isFirstLoad = true
    /**
     * Starts true and is kept equal to !hidden by onHiddenChanged. The coupon dialog and the
     * quick-pick activity both check it, so neither pops up over a hidden fragment.
     */
    private var isVisibleToUser = true

    override fun isSwipeBackEnabled(): Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadingDialog = LoadingDialog(context)
    }

    /**
     * Unregistering before super stops the subscriber methods, which all touch viewIns, from
     * running once the view is being torn down.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Returns the job without executing it so onRefresh can add it to the JobSet. On success the
     * config is handed to DianPingConfigManager first and then applied to this page's views.
     */
    private fun requestConfig(): ApiJob<DianPingConfig> {
        return ApiJob<DianPingConfig>(DianPingApi.loadConfig())
            .setSuccessHandler { config ->
                DianPingConfigManager.onDianPingConfigReady(config)
                this@DianPingMainPageFragment.applyConfig(config)
            }
    }

    private fun requestCoupons(): ApiJob<DianPingCouponsResponse> {
        return ApiJob<DianPingCouponsResponse>(DianPingApi.loadCouponsPopup())
            .setSuccessHandler { response ->
                if (response != null && !response.coupons.isEmpty() && isVisibleToUser) {
                    val dialog = DianPingNewCouponsDialog()
                    dialog.setCoupons(response.coupons)
                    dialog.show(childFragmentManager, "new_coupons")
                }
            }
    }

    /**
     * Unlike the other request builders, this one executes its own job, because it is started from
     * the JobSet callback rather than added to the set.
     */
    private fun requestSimpleShops() {
        ApiJob<DianPingSimpleShopResponse>(DianPingApi.loadRecommendedShops())
            .setSuccessHandler { response ->
                if (response != null && !response.isEmpty() && isVisibleToUser) {
                    val intent = Intent(activity, DianPingQuickActivity::class.java)
                    // The whole response goes in as an extra, so its type must be one that
                    // Intent.putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("extra_shops", response)
                    startActivity(intent)
                    // Replaces the default transition with custom enter and exit animations; it
                    // has to follow startActivity to take effect for that launch.
                    activity?.overridePendingTransition(R.anim.battery_push_in, R.anim.battery_push_out)
                }
            }
            .execute()
    }

    /**
     * The response is passed on unchecked, so a null response reaches setTips as null.
     */
    private fun requestTips(): ApiJob<DianPingTipsResponse> {
        return ApiJob<DianPingTipsResponse>(DianPingApi.loadTips())
            .setSuccessHandler { response: DianPingTipsResponse? ->
                viewIns.notifyView.setTips(response)
            }
    }

    /**
     * Called once from onViewCreated, after the view exists. It makes the fragment the page
     * listener and installs one anonymous listener on each child view.
     */
    private fun setupListeners() {
        viewIns.listener = this
        viewIns.searchView.listener = object : DianPingMainSearchView.SearchListener {
            override fun onSearchClick() {
                val intent = Intent(activity, DianPingSearchActivity::class.java)
                startActivity(intent)
                SensorsTracker.create("appElementClick")
                    .putString(AnalyticsEventKeys.Common.pageName, "点评首页")
                    .putString(Common.elementName, "点评首页-搜索框")
                    .send()

            }

            override fun onCityClick() {
                val intent = Intent(activity, ChooseCityActivity::class.java)
                intent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", true)
                startActivity(intent)
            }
        }

        viewIns.servicesView.listener = object : DianPingMainServicesView.OnIconClickListener {
            override fun onIconClick(icon: TopIcon?, position: Int) {
                if (icon != null) {
                    // The icon's title goes along with its target, unlike tips, which open with
                    // the target alone.
                    RedirectUtils.openUrl(activity, icon.target, icon.title)
                    SensorsTracker.create("adConfigurationClick")
                        .putString(AnalyticsEventKeys.AD.adConfigurationPage, "点评首页")
                        .putString(AnalyticsEventKeys.AD.adConfigurationModular, "点评首页-常用icon频道")
                        .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                        .putString(AnalyticsEventKeys.AD.adConfigurationForm, "icon图片")
                        .putString(AnalyticsEventKeys.AD.adConfigurationLink, icon.target)
                        .send()
                }
            }
        }

        viewIns.marqueeView.listener = object : DianPingMainMarqueeView.OnTabClickListener {
            override fun onTabClick(tab: OperateTab?, position: Int) {
                if (tab != null) {
                    RedirectUtils.openUrl(activity, tab.target, tab.title)
                    SensorsTracker.create("adConfigurationClick")
                        .putString(AnalyticsEventKeys.AD.adConfigurationPage, "点评首页")
                        .putString(AnalyticsEventKeys.AD.adConfigurationModular, "点评首页-热门频道")
                        .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                        .putString(AnalyticsEventKeys.AD.adConfigurationForm, "频道图片")
                        .putString(AnalyticsEventKeys.AD.adConfigurationLink, tab.target)
                        .send()
                }
            }
        }

        viewIns.notifyView.mCallBack = object : DianPingMainNotifyView.OnTipClickListener {
            override fun onTipClick(tip: DianPingTip?, position: Int) {
                if (tip != null) {
                    RedirectUtils.openUrl(activity, tip.target)
                    SensorsTracker.create("appElementClick")
                        .putString(AnalyticsEventKeys.Common.pageName, "点评首页")
                        .putString(Common.elementName, "点评首页-翻转通知")
                        .send()
                }
            }
        }

        viewIns.filterPanelView.setListener(object : DianPingFilterPanelView.PanelListener {
            // Closing the panel resets the filter bar colours and turns load-more on again for the
            // inner refresh layout.
            override fun onPanelHidden() {

                viewIns.filterBarView.resetColors()
                viewIns.innerRefreshLayout.setEnableLoadMore(true)
            }

            override fun onSortItemSelected(filterType: DianPingFilterBarView.FilterType, sortItem: SortItem?) {
                // Applying a selection mirrors all six slots in the filter bar and reloads page 1
                // with them. Load-more is re-enabled because a fresh list can be paged again.
                val selectedItems = viewIns.filterPanelView.getSelectedItems()
                viewIns.filterBarView.setFilters(selectedItems)
                this@DianPingMainPageFragment.requestShops(selectedItems, 1).execute()

                viewIns.innerRefreshLayout.setEnableLoadMore(true)
                // Slot layout as read here: 0 category, 1 sort, 2 area, and 3 to 5 the sub-choice
                // of each. For SUB_AREA with slot 2 value "X" and slot 5 value "Y", the remark is
                // "X-Y". An empty slot turns into the text "null" inside the template.
                val t = SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName, "点评首页")
                when (filterType) {
                    DianPingFilterBarView.FilterType.CATEGORY -> t.putString(Common.elementName, "点评首页-店铺类型筛选")
                        .putString(Common.reMarks, selectedItems.get(0)?.value)
                    DianPingFilterBarView.FilterType.SUB_CATEGORY -> t.putString(Common.elementName, "点评首页-店铺类型筛选")
                        .putString(Common.reMarks, "${selectedItems.get(0)?.value}-${selectedItems.get(3)?.value}")
                    DianPingFilterBarView.FilterType.SORT -> t.putString(Common.elementName, "点评首页-店铺排序筛选")
                        .putString(Common.reMarks, selectedItems.get(1)?.value)
                    DianPingFilterBarView.FilterType.SUB_SORT -> t.putString(Common.elementName, "点评首页-店铺排序筛选")
                        .putString(Common.reMarks, "${selectedItems.get(1)?.value}-${selectedItems.get(4)?.value}")
                    DianPingFilterBarView.FilterType.AREA -> t.putString(Common.elementName, "点评首页-区域筛选")
                        .putString(Common.reMarks, selectedItems.get(2)?.value)
                    DianPingFilterBarView.FilterType.SUB_AREA -> t.putString(Common.elementName, "点评首页-区域筛选")
                        .putString(Common.reMarks, "${selectedItems.get(2)?.value}-${selectedItems.get(5)?.value}")
                    else -> {}
                }
                t.send()
            }
        })
    }

    /**
     * Appends a page by calling showShops with false and closes the load-more footer. On error,
     * finishLoadMore(false) marks the load as failed, so no shops are added.
     */
    private fun requestMoreShops(items: Array<SortItem?>, page: Int): ApiJob<DianPingShopResponse> {
        return ApiJob<DianPingShopResponse>(DianPingApi.loadShops(items[0]?.value, items[1]?.value, items[2]?.value, items[3]?.value, items[4]?.value, items[5]?.value, page))
            .setSuccessHandler { response ->
                viewIns.showShops(response, false)
                viewIns.innerRefreshLayout.finishLoadMore()
            }
            .setErrorCallback { e -> viewIns.innerRefreshLayout.finishLoadMore(false) }
    }

    private fun requestShops(items: Array<SortItem?>, page: Int): ApiJob<DianPingShopResponse> {
        // The spinner is shown when the job is built, before execute is called. Both callbacks
        // hide it again.
        viewIns.pbShopLoading.visibility = View.VISIBLE
        return ApiJob<DianPingShopResponse>(DianPingApi.loadShops(items[0]?.value, items[1]?.value, items[2]?.value, items[3]?.value, items[4]?.value, items[5]?.value, page))
            .setSuccessHandler { response: DianPingShopResponse? ->
                viewIns.pbShopLoading.visibility = View.GONE
                // Passes true, where requestMoreShops passes false for appended pages.
                viewIns.showShops(response, true)
            }
            .setErrorCallback { e: Throwable ->
                viewIns.pbShopLoading.visibility = View.GONE
                // A failed load shows the empty view. Nothing in this method hides it again on a
                // later success.
                viewIns.shopEmptyView.visibility = View.VISIBLE
            }
    }

    /**
     * Fills each section from the config. A null shopListConf leaves the panel as it was, but the
     * filter bar is still rebuilt from the panel's current selections so the two stay in step.
     */
    private fun applyConfig(config: DianPingConfig) {
        viewIns.showCooperationWindow(config)
        viewIns.bannerView.setAds(config.banners_ads)
        viewIns.searchView.setSearchHint(config.search_placeholder)
        viewIns.servicesView.setIcons(config.topIcons)
        viewIns.marqueeView.setTabs(config.operateTabs)
        val shopListConf = config.shopListConf
        if (shopListConf != null) {
            viewIns.filterPanelView.setShopListConf(shopListConf)
        }
        viewIns.filterBarView.setFilters(viewIns.filterPanelView.getSelectedItems())
        viewIns.loadSelectionBanner(config.selection_banner)
    }

    override fun onViewClick(v: View) {
        // Only the back button is handled here, and it gets this fragment as click listener only
        // in second-page mode.
        when (v.id) {
            R.id.iv_back -> activity?.onBackPressed()
            else -> super.onViewClick(v)
        }
    }

    override fun applyImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    override fun createView(): DianPingMainPageView {
        return DianPingMainPageView(requireActivity())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only onHiddenChanged updates the flag; pausing or resuming does not change it.
        isVisibleToUser = !hidden
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // A page-browse event is sent on every resume, including returns from activities this page
        // opened.
        SensorsTracker.create("appPageBrowsing")
            .putString(AnalyticsEventKeys.Common.pageName, "点评首页")
            .putString(Common.subordinateChannel, "点评")
            .send()
    }

    override fun onGoodClicked(shopItem: ShopItem) {
        RedirectUtils.openUrl(activity, shopItem.target)
    }

    override fun onLinkClicked(target: String) {
        RedirectUtils.openUrl(activity, target)
    }

    override fun onLoadMore() {
        // The next page number comes from the view's pageIndex and the filters from the panel's
        // current selections.
        requestMoreShops(viewIns.filterPanelView.getSelectedItems(), viewIns.pageIndex).execute()
    }

    override fun onRefresh() {
        val jobSet = JobSet.create()
        // All four jobs are built up front. requestShops therefore shows its spinner as soon as
        // onRefresh runs.
        jobSet.add(requestConfig())
            .add(requestTips())
            .add(requestCoupons())
            .add(requestShops(viewIns.filterPanelView.getSelectedItems(), 1))
        jobSet.setOrderExpression("A|B|C")
        // The callback closes the outer refresh indicator. On the first run only, it also starts
        // the recommended-shop request.
        jobSet.setCallback { list ->
            viewIns.outerRefreshLayout.finishRefresh()
            // The quick-pick shop page is only offered after the first refresh
            if (isFirstLoad) {
                requestSimpleShops()
                isFirstLoad = false
            }
        }
        jobSet.execute()
    }

    override fun onShopClicked(shop: DianPingShopInfo) {
        val intent = Intent(activity, DianPingShopDetailActivity::class.java)
        // The detail page receives only the shop id, under "extra_shop_id".
        intent.putExtra("extra_shop_id", shop.id)
        startActivity(intent)
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "点评首页")
            .putString(Common.elementName, "点评首页-店铺列表")
            .putNumber(DianPing.shopId, shop.id)
            .putString(Common.reMarks, shop.name)
            .send()
    }

    @Subscribe
    fun onLocationChanged(event: LocationEvent) {
        // Location changes reload the page through the view's refreshData, as user changes do.
        viewIns.refreshData()
    }

    @Subscribe
    fun onUserChanged(onUserChangedEvent: UserPairEvent) {
        viewIns.refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration must come after super so the view exists before any event handler touches
        // viewIns.
        EventBus.getDefault().register(this)
        setupListeners()

        // Falls back to id 1 when LocationProvider reports no current city.
        viewIns.searchView.showCity(LocationProvider.getCurrentCity()?.id ?: 1)
        viewIns.refreshData()

        // A config already held by DianPingConfigManager is applied right away, so the sections
        // can fill before the refresh's config request returns.
        val cachedConfig = DianPingConfigManager.dianPingConfig
        if (cachedConfig != null) {
            applyConfig(cachedConfig)
        }

        // A missing arguments bundle or a missing key both count as false, so the back button
        // stays hidden.
        if (arguments?.getBoolean("is_in_second_page", false) == true) {
            viewIns.showBackButton()
            viewIns.setClickListeners(this, R.id.iv_back)
        }
    }

    @Subscribe
    fun onSelectedCityChanged(event: CityEvent) {
        viewIns.searchView.showCity(event.city.id)
        // Selections are cleared before refreshing, so the list for the new city loads without
        // filters chosen for the previous one.
        viewIns.filterPanelView.clearSelections()
        viewIns.refreshData()
    }

    companion object
}

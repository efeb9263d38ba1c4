/*
 * Drives the home page screen: layout views are looked up lazily on first use, and the child
 * section views are bound to their included layouts in onViewInflated, so that method must run
 * before any bind or show call. Until the first bindLatestInfo, a loading placeholder with an
 * animated drawable covers the page. bindLatestInfo then picks between the article layout and the
 * upgraded review layout from upgrade_home, fills each section, sets up the second-floor ad and
 * fades the placeholder out. Pull-to-refresh, second-floor and header-finish events leave through
 * the nullable Listener, so with no listener set they are dropped.
 */
package cn.briletia.martin.mvp.view.home

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.imageloader.AdTracker
import cn.briletia.ad.model.SatelLinkAd
import cn.briletia.common.AppContext
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.MainPageDianPingConfig
import cn.briletia.dianping.model.MainPageDianPingGroupData
import cn.briletia.dianping.model.SortItem
import cn.briletia.martin.R
import cn.briletia.martin.listener.AnimationEndListener
import cn.briletia.martin.model.beans.main.FirstVehicleType
import cn.briletia.martin.model.beans.main.HomeFunctionWindow
import cn.briletia.martin.model.beans.main.HomeLatestInfo
import cn.briletia.martin.mvp.view.NewMainServiceView
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable
import cn.briletia.martin.widget.smartpulltorefresh.NewMainPageRefreshHeader
import cn.briletia.news.beans.ArticleNews
import cn.briletia.news.beans.ArticleNewsAdBean
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.header.TwoLevelHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener

/**
 * The activity is kept as the Glide context for the second-floor ad and as the owner passed to the
 * banner, floating and article sections.
 */
class MainPageView(private val activity: androidx.fragment.app.FragmentActivity) : BaseView() {
    /**
     * Loading placeholder that covers the page until data is bound; it also holds the
     * v_loading_icon image that shows loadingDrawable.
     */
    private val emptyView: View by lazy { findViewById<View>(R.id.v_empty) }
    private val stickyBarContainer: View by lazy { findViewById<View>(R.id.layout_sticky_bar) }
    private val ivSecondFloorAd: ImageView by lazy { findViewById<ImageView>(R.id.iv_second_floor_ad) }
    private val ivThemeImage: ImageView by lazy { findViewById<ImageView>(R.id.iv_theme_image) }
    private val actionEntrance: ImageView by lazy { findViewById<ImageView>(R.id.window_entrance) }
    private val ivDianPingSlogan: ImageView by lazy { findViewById<ImageView>(R.id.iv_service_slogan) }

    val titleView: NewMainTitleView = NewMainTitleView()

    val serviceView: NewMainServiceView = NewMainServiceView()

    val bannerView: NewMainPageBannerView = NewMainPageBannerView(activity)
    
    val recommendView: HotRecommendSection = HotRecommendSection()
    
    val floatingView: HomeBannerFragment = HomeBannerFragment(activity)
    
    val articleView: NewMainPageArticleView = NewMainPageArticleView(activity)

    val dianPingView: NewMainPageDianPingView = NewMainPageDianPingView()

    private val dianPingTabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.shop_category_tab_layout) }
    private val appBarLayout: AppBarLayout by lazy { findViewById<AppBarLayout>(R.id.app_bar_layout) }
    private val shopEmptyView: View by lazy { findViewById<View>(R.id.layout_empty_view) }
    private val pbShopLoading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }

    private val twoLevelHeader: TwoLevelHeader by lazy { findViewById<TwoLevelHeader>(R.id.twoLevelHeader) }
    private val refreshHeader: NewMainPageRefreshHeader by lazy { findViewById<NewMainPageRefreshHeader>(R.id.refresh_header) }
    private val refreshLayout: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }

    /**
     * Set only in bindLatestInfo when info.upgrade_home is exactly 1; any other value selects the
     * article layout.
     */
    private var upgradeHome = false
    
    /**
     * Becomes true only in showArticles and is never reset here.
     */
    var isArticlesLoaded = false
        private set
    /**
     * Set true by showDianPingTabs; the public setter lets callers reset it.
     */
    var isDianPingLoaded = false

    // 二楼广告是否可用（有广告时下拉可进入二楼）
    var isFloorAdEnabled = false
    
    var listener: Listener? = null
    
    /**
     * Created in startLoadingAnimation and stopped only when the placeholder fade-out ends.
     */
    private var loadingDrawable: ScrollLoadingDrawable? = null

    /**
     * The LinkedHashMap keeps insertion order, violation first and then more; a null child view is
     * skipped, so the map holds zero to two entries.
     */
    fun getServiceIconMap(): LinkedHashMap<View, Int> {
        with(LinkedHashMap<View, Int>()) {
            serviceView.violationView?.let {
                put(it, R.drawable.ic_violation_main_page)
            }
            serviceView.moreView?.let {
                put(it, R.drawable.ic_main_more_items)
            }
            return this
        }
    }

    /**
     * A null window or a null image_url hides the entrance. Otherwise it becomes visible only once
     * Glide has the image. On failure its visibility is left unchanged. Returning false lets Glide
     * still put the drawable into the target.
     */
    private fun loadActionEntrance(window: HomeFunctionWindow?) {
        if (window?.image_url == null)
            actionEntrance.visibility = View.GONE
        else
            ImageLoader.loadUrl(rootView.context, window.image_url)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            actionEntrance.visibility = View.VISIBLE
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(actionEntrance)
    }

    /**
     * Only the first ad of the list is used. The header receives the SUV flag and icon URL in both
     * branches, together with whether an ad exists.
     */
    private fun loadSecondFloorAd(adList: List<SatelLinkAd>, isSUV: Boolean, iconUrl: String?) {
        isFloorAdEnabled = adList.isNotEmpty()
        if (adList.isEmpty()) {
            refreshHeader.updateCarImage(false, isSUV, iconUrl)
            twoLevelHeader.setEnableTwoLevel(false)
            // Resource 0 clears any earlier ad image, so a stale ad is not kept once the list
            // comes back empty.
            ivSecondFloorAd.setImageResource(0)
        } else {
            val satelLinkAd: SatelLinkAd = adList[0]
            twoLevelHeader.setEnableTwoLevel(true)
            ImageLoader.loadUrl(activity, satelLinkAd.imageUrl)
                    .placeholder(0)
                    .error(0)
                    .into(ivSecondFloorAd)
            // Binding the ad to this view lets the later trackClick on the same view in the
            // two-level listener report a click for it.
            AdTracker.bindAd(ivSecondFloorAd, satelLinkAd)
            refreshHeader.updateCarImage(true, isSUV, iconUrl)
        }
    }

    /**
     * Switches between the two content modes: the upgraded mode shows the review section, slogan
     * and sticky tab bar, and the plain mode shows articles and recommendations. The app bar drag
     * callback is reinstalled each time.
     */
    private fun setContentVisible(upgradeHome: Boolean) {
        if (upgradeHome) {
            ivDianPingSlogan.visibility = View.VISIBLE
            stickyBarContainer.visibility = View.VISIBLE
            articleView.hideRootView()
            recommendView.hideRootView()
            dianPingView.showRootView()
        } else {
            articleView.showRootView()
            dianPingView.hideRootView()
            recommendView.showRootView()
            ivDianPingSlogan.visibility = View.GONE
            stickyBarContainer.visibility = View.GONE
        }
        setupAppBarDrag()
    }

    /**
     * Makes the sticky bar visible whatever mode setContentVisible chose before.
     */
    private fun showDianPingTabs(tabs: List<SortItem>) {
        stickyBarContainer.visibility = View.VISIBLE
        dianPingView.setChannels(tabs, dianPingTabLayout)
        isDianPingLoaded = true
    }

    /**
     * The early return means repeated bindLatestInfo calls animate only once. The view turns GONE
     * and the drawable stops only when the animation ends, not when it starts.
     */
    private fun hideEmptyViewAnimated() {
        if (emptyView.visibility != View.VISIBLE)
            return
        val out: Animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.disappear)
        out.setAnimationListener(object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                emptyView.visibility = View.GONE
                loadingDrawable?.stop()
            }
        })
        emptyView.startAnimation(out)
    }


    fun hideShopLoading() {
        pbShopLoading.visibility = View.GONE
    }

    fun hideShopEmptyView() {
        shopEmptyView.visibility = View.GONE
    }

    /**
     * The mode is chosen first, so the right sections are visible before they are filled. A null
     * tail-limit text becomes an empty string. The SUV flag is true only when first_vehicle_type
     * equals the SUV value. The placeholder fade comes last, after every section has its data.
     */
    fun bindLatestInfo(info: HomeLatestInfo) {
        upgradeHome = (info.upgrade_home == 1)
        titleView.updateWeather(info.todayWeather, info.getTailLimitInfo() ?: "", upgradeHome)
        setContentVisible(upgradeHome)
        loadSecondFloorAd(info.satellink_button_ads, info.first_vehicle_type == FirstVehicleType.SUV.value, info.top_icon_url)
        loadThemeImage(info.background_pic_url, info.home_top_background_image_url)
        bannerView.setBanners(info.satellink_home_banners)
        serviceView.setIcons(info.home_icons)
        recommendView.setServices(info.recommend_services)
        // Stops any nested scroll still in progress on the app bar before the entrance image and
        // placeholder change.
        appBarLayout.stopNestedScroll()
        loadActionEntrance(info.func_window)
        hideEmptyViewAnimated()
    }

    fun startArticleRotation() {
        articleView.onStop()
    }

    fun stopArticleRotation() {
        articleView.onDestroy()
    }

    /**
     * Marks the articles as loaded and clears the shop loading and empty states once the list is
     * handed to the article section.
     */
    fun showArticles(articles: List<ArticleNews>, articleAds: List<SatelLinkAd>, dspArticleAds: List<SatelLinkAd>, tongShiArticleAds: List<ArticleNewsAdBean>) {
        articleView.showArticles(articles, articleAds, dspArticleAds)
        hideShopLoading()
        hideShopEmptyView()
        isArticlesLoaded = true
    }

    /**
     * Collapses the app bar with animation.
     */
    fun collapseAppBar() {
        appBarLayout.setExpanded(false, true)
    }

    /**
     * Tabs are shown only when both items_conf and its category are non-null. The slogan image
     * loads only for a non-blank banner URL, with res_selected as placeholder and error image;
     * otherwise the slogan keeps its current image.
     */
    fun bindDianPingConfig(config: MainPageDianPingConfig) {
        config.items_conf?.category?.let {
            showDianPingTabs(it)
        }
        if (StringUtils.isNotBlank(config.selection_banner))
            ImageLoader.loadUrl(rootView.context, config.selection_banner)
                    .placeholder(R.drawable.res_selected)
                    .error(R.drawable.res_selected)
                    .into(ivDianPingSlogan)
    }
    
    fun bindDianPingGroup(channel: SortItem, groupData: MainPageDianPingGroupData) {
        dianPingView.updateGroupData(channel, groupData)
    }

    private fun setDefaultThemeImage() {
        ivThemeImage.setImageResource(R.drawable.icon_main_page_car_default)
    }

    /**
     * Each call builds a new drawable and keeps it, so the placeholder fade-out can stop the one
     * being shown.
     */
    private fun startLoadingAnimation() {
        loadingDrawable = ScrollLoadingDrawable(getRootView().context)
        emptyView.findViewById<ImageView>(R.id.v_loading_icon).setImageDrawable(loadingDrawable)
        loadingDrawable!!.start()
    }

    /**
     * The casts require the app bar to sit in a CoordinatorLayout with an AppBarLayout.Behavior;
     * any other parent or a missing behavior throws.
     */
    private fun setupAppBarDrag() {
        val param = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = param.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(AppBarDragCallback())
    }

    /**
     * The first non-blank URL wins. For example, a blank background_pic_url with a set
     * home_top_background_image_url loads the second URL, and two blank URLs show the default car
     * image directly.
     */
    private fun loadThemeImage(backgroundImageUrl: String?, homeTopBackgroundImageUrl: String?) {
        if (StringUtils.isNotBlank(backgroundImageUrl))
            ImageLoader.loadUrl(AppContext.getContext(), backgroundImageUrl)
                    .placeholder(R.drawable.icon_main_page_car_default)
                    .error(R.drawable.icon_main_page_car_default)
                    .into(ivThemeImage)
        else if (StringUtils.isNotBlank(homeTopBackgroundImageUrl))
            ImageLoader.loadUrl(AppContext.getContext(), homeTopBackgroundImageUrl)
                    .placeholder(R.drawable.icon_main_page_car_default)
                    .error(R.drawable.icon_main_page_car_default)
                    .into(ivThemeImage)
        else
            ivThemeImage.setImageResource(R.drawable.icon_main_page_car_default)
    }

    /**
     * A null outline provider removes the elevation shadow drawn under the app bar.
     */
    private fun disableOutline() {
        appBarLayout.outlineProvider = null
    }

    /**
     * The loading animation and default theme image come first, so the page never shows blank
     * before data arrives. The child sections are bound last, and later binds rely on that.
     */
    override fun onViewInflated() {
        super.onViewInflated()
        startLoadingAnimation()
        disableOutline()
        setDefaultThemeImage()
        setupRefresh()
        initChildViews()
    }

    /**
     * TwoLevelHeader rates are multiples of the header height. For a 100 px header, a release past
     * 150 px refreshes, past 180 px it tries the second floor, and drag stops at 400 px.
     */
    private fun setupRefresh() {
        twoLevelHeader.setMaxRate(4f)
        twoLevelHeader.setFloorRate(1.8f)
        twoLevelHeader.setRefreshRate(1.5f)
        // Load more is turned off, so the footer callbacks below stay empty.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            listener?.onRefresh()
        }
        // Of these callbacks only onHeaderFinish acts; the others are empty.
        refreshLayout.setOnMultiListener(object : OnMultiListener {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
            }

            override fun onFooterMoving(footer: RefreshFooter?, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onFooterFinish(footer: RefreshFooter?, success: Boolean) {
            }

            override fun onFooterReleased(footer: RefreshFooter?, footerHeight: Int, maxDragHeight: Int) {
            }

            // A successful header finish, such as one ended by finishRefresh, forwards onLoadMore
            // to the listener.
            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                if (success) {
                    listener?.onLoadMore()
                }
            }

            override fun onFooterStartAnimator(footer: RefreshFooter?, footerHeight: Int, maxDragHeight: Int) {
            }

            override fun onHeaderReleased(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {
            }

            override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {
            }

            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            }

        })
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            appBarLayout.outlineProvider = null
        // Each second-floor pull notifies the listener and records a click on the bound ad.
        // Returning false makes the header close again instead of staying open.
        twoLevelHeader.setOnTwoLevelListener { _ ->
            
            listener?.onPullStateChanged()
            
            AdTracker.trackClick(ivSecondFloorAd)

            return@setOnTwoLevelListener false
        }
        
        // The offset is 0 when the app bar is fully expanded and grows negative while it
        // collapses. At -250 the city is hidden, and at -150 it is shown again.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset < -200)
                bannerView.hideCity()
            else
                bannerView.showCity()
        })
    }

    /**
     * Each section is bound to its included layout id inside the root view; any later use of a
     * section needs this step done.
     */
    private fun initChildViews() {
        titleView.bindRootViewById(R.id.title_include, getRootView())
        serviceView.bindRootViewById(R.id.service_include, getRootView())
        bannerView.bindRootViewById(R.id.banner_ll, getRootView())
        recommendView.bindRootViewById(R.id.hot_recommend_include, getRootView())
        articleView.bindRootViewById(R.id.article_layout, getRootView())
        dianPingView.bindRootViewById(R.id.dianping_layout, getRootView())
        floatingView.bindRootViewById(R.id.layout_home_banner, getRootView())
    }
    
    /**
     * Callbacks for a refresh started by pull or autoRefresh, a successful header finish, and a
     * second-floor pull.
     */
    interface Listener {
        fun onLoadMore()
        fun onRefresh()
        fun onPullStateChanged()
    }

    /**
     * Never consumes the back press.
     */
    fun handleBackPressed(): Boolean = false

    override fun getLayoutId2(): Int = R.layout.view_new_main_page_layout

    /**
     * Lets the user drag the app bar directly in every state.
     */
    class AppBarDragCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return true
        }
    }

    /**
     * Ends the header refresh, which in turn fires onHeaderFinish.
     */
    fun finishRefresh() {
        refreshLayout.finishRefresh()
    }
    
    /**
     * Starts a refresh from code, which reaches the same refresh listener as a manual pull.
     */
    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }
    
    fun showShopLoading() {
        pbShopLoading.visibility = View.VISIBLE
    }

    fun showShopEmptyView() {
        shopEmptyView.visibility = View.VISIBLE
    }

    /**
     * Runs the base teardown first, then the child sections' own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dianPingView.onDestroyView()
        articleView.onStart()
        serviceView.onDestroyView()
        bannerView.onDestroyView()
        recommendView.onDestroyView()
    }
}

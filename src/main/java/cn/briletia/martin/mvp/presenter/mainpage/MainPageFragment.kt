/*
 * Drives the home tab: it first shows cached home data, then refreshes it from the network and
 * queues popups such as privacy, city switch, app update and interstitial ad. When created, it
 * reads the cached latest info and cached updates, binds them to the view, then asks the view to
 * auto-refresh. onRefresh runs requestHomeData, which fetches latest info first and then message
 * updates, the DSP/city-event task, the city save and, until it has loaded once, app-update info.
 * latestInfo and updates are written by both the cache and the network jobs and are cleared by
 * EventBus city and user events. Popups are registered on popupUi between beginPopupBatch and
 * endPopupBatch.
 */
package cn.briletia.martin.mvp.presenter.mainpage

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.briletia.account.activity.login.LoginActivity
import cn.briletia.account.activity.login.bind.BindPhoneActivity
import cn.briletia.martin.R
import cn.briletia.martin.model.json.MessageType
import cn.briletia.martin.model.json.AppUpdateInfo
import cn.briletia.account.model.event.UserPairEvent
import cn.briletia.account.model.session.AccountManager
import cn.briletia.account.mvp.presenter.message.MyMessageActivity
import cn.briletia.common.AppContext
import cn.briletia.common.cache.api.job.CacheJob
import cn.briletia.common.prefs.PreferenceUtils
import cn.briletia.common.prefs.PrefKeys
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.net.api.ApiRequest
import cn.briletia.common.rx.IJob
import cn.briletia.common.rx.JobSet
import cn.briletia.common.rx.Result
import cn.briletia.common.rx.inner.schedulers.AppSchedulers
import cn.briletia.common.util.Logger
import cn.briletia.common.util.StringUtils
import cn.briletia.core.helper.AdInterHelper
import cn.briletia.core.helper.AdNativeExpressHelper
import cn.briletia.core.listener.InterListener
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.model.GroupItem
import cn.briletia.dianping.model.MainPageDianPingGroupData
import cn.briletia.dianping.model.SortItem
import cn.briletia.dianping.model.SpecialItem
import cn.briletia.dianping.model.event.EmptyMarker
import cn.briletia.dianping.mvp.presenter.DianPingGoodsFilterActivity
import cn.briletia.location.locate.LocationProvider
import cn.briletia.location.city.event.CityEvent
import cn.briletia.location.manager.LocationManager2
import cn.briletia.martin.activity.SafePointActivity
import cn.briletia.martin.activity.life.TailLimitRemindActivity
import cn.briletia.martin.activity.web.jobexecutor.JobExecutor
import cn.briletia.martin.cache.LaunchConfigCache
import cn.briletia.martin.model.beans.main.HomeIcon
import cn.briletia.martin.model.beans.main.HomeLatestInfo
import cn.briletia.martin.model.beans.main.HomeUpdates
import cn.briletia.martin.model.beans.main.service.BaseService
import cn.briletia.martin.model.beans.main.service.ServiceType
import cn.briletia.martin.mvp.dialog.EventDialog
import cn.briletia.martin.mvp.presenter.ChooseCityActivity
import cn.briletia.martin.mvp.presenter.MainActivity
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController
import cn.briletia.martin.mvp.view.NewMainServiceView
import cn.briletia.martin.mvp.view.home.MainPageView
import cn.briletia.martin.mvp.view.home.NewMainPageArticleView
import cn.briletia.martin.mvp.view.home.NewMainPageBannerView
import cn.briletia.martin.mvp.view.home.NewMainPageDianPingView
import cn.briletia.martin.mvp.view.home.NewMainTitleView
import cn.briletia.martin.nav.IntentWrapper
import cn.briletia.martin.nav.model.HomeLatestResult
import cn.briletia.martin.nav.model.HomeUpdatesResult
import cn.briletia.martin.net.ApiRequests
import cn.briletia.martin.servicelog.LogManager
import cn.briletia.martin.util.Dialogs
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.util.TaskUtils
import cn.briletia.martin.util.TimeUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.news.beans.RecommendationsList
import cn.briletia.news.mvp.presenter.tabs.RecommendationPresenter
import cn.briletia.oil.activity.OilEasyPayActivity
import cn.briletia.violation.mvp.presenter.tab.helper.ViolationTabDataHelper
import app.api.AccountApi
import app.dianping.api.DianPingApi
import app.news.article.ArticleNewsManager
import oil.status.OilTabFlagManager
import com.gyf.immersionbar.ImmersionBar
import com.shuyu.gsyvideoplayer.GSYVideoManager
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainPageFragment : RewriteLifecycleFragment<MainPageView>(), MainPageView.Listener {

    /**
     * Last network refresh set. requestHomeData returns early while TaskUtils.isJobDone reports it
     * unfinished, so overlapping pulls never start a second set.
     */
    private var refreshJob: JobSet? = null
    /**
     * Home data from cache or network. null means nothing has been bound yet: a failed refresh
     * then shows the empty view instead of a toast, and openFuncWindow does nothing. City and user
     * changes reset it.
     */
    private var latestInfo: HomeLatestInfo? = null
    /**
     * Previous message updates. Their per-type times are sent back in the next updates request.
     * City and user changes reset it, so the next request sends zeros.
     */
    internal var updates: HomeUpdates? = null
    /**
     * Fetched update info, read only once. showUpdateDialog nulls it right after building the
     * dialog.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    /**
     * Once true, later refreshes no longer add the app-update job. A failed fetch leaves it false,
     * so the next refresh tries again.
     */
    private var appUpdateLoaded: Boolean = false
    /**
     * Makes checkCityChange run only once per fragment instance.
     */
    private var cityChecked: Boolean = false

    /**
     * Written only when a refresh callback finds no unfinished job in the set.
     */
    private var lastRefreshTime: Long = 0 // 上次完全刷新的时间
    private var cacheTime: Long = 0 // 上次请求缓存成功的时间

    /**
     * Popup coordinator created in onAttach. Every popup is queued on it as a typed task instead
     * of being shown directly.
     */
    private var popupUi: MainPageIndepentUI? = null
    private var updateDialog: Dialog? = null
    private var eventDialog: EventDialog? = null
    private var locationDialog: Dialog? = null
    private var adNativeExpressHelper: AdNativeExpressHelper? = null

    //SPKeys
    private val lastUpdateDialogTimeKey = PrefKeys.key("pref_key_last_update_dialog_popup_time")
    private val lastLocationDialogTimeKey = PrefKeys.key("pref_key_last_location_dialog_popup_time")
    private val lastDspDialogTimeKey = PrefKeys.key("pref_key_last_dsp_dialog_ishow_time")
    private val lastEventDialogTimeKey = PrefKeys.key("pref_key_last_event_dialog_show_time")
    private val dspRequestParamKey = PrefKeys.key("pref_key_last_dsp_request_param")
    private val eventRequestParamKey = PrefKeys.key("pref_key_last_event_request_param")
    private val privateInfoDialogVersionKey = PrefKeys.key("pref_key_last_private_info_remind_dialog_version")

    /**
     * Set on user change and cleared when network updates succeed.
     */
    private var needsRefresh = true
    /**
     * Cleared after the first non-null network latest-info response, so the bind-phone screen can
     * open at most on responses before that.
     */
    private var shouldCheckBindPhone = true

    private var useRemoteCache: Boolean = true
    /**
     * True until an interstitial ad has actually been shown. It is sent with the latest-info
     * request and gates queuing of the DSP popup.
     */
    private var dspAdPending: Boolean = true

    /**
     * Lets onLoadMore show the guide views at most once.
     */
    private var guideEnabled = true

    override fun createView(): MainPageView = MainPageView(requireActivity())

    /**
     * Logs the page view, loads cached home data, creates the native ad helper and starts the
     * shared JobExecutor.
     */
    override fun _onCreateAndInitialized(objectList: List<Result>?) {
        super._onCreateAndInitialized(objectList)
        LogManager.getInstance(AppContext.getContext()).logEvent("1263")
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "首页")
                .send()
        // Runs before any network request, so cached content is on screen while the refresh is in
        // flight.
        loadHomeData()

        adNativeExpressHelper = AdNativeExpressHelper(requireActivity())

        JobExecutor.getInstance().start()

    }

    /**
     * True only while attached and when GSYVideoManager.backFromWindowFull reports that a
     * full-screen video was taken out of full screen.
     */
    fun isVideoPlaying(): Boolean {
        return activity != null && GSYVideoManager.backFromWindowFull(activity)
    }

    /**
     * mvpView.onDestroyView is also called from onDetach, so it can run twice for one instance.
     */
    override fun _onDestroy() {
        super._onDestroy()
        mvpView.onDestroyView()
    }

    override fun _onPause() {
        super._onPause()
        popupUi?.onPause()
    }

    override fun _onResume() {
        super._onResume()
        popupUi?.onResume()
    }

    /**
     * Requests a location refresh, wires the view callbacks, then routes clicks on the listed ids
     * to onViewClick.
     */
    override fun _onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super._onViewCreated(rootView, savedInstanceState)
        startLocation()
        bindListeners()
        mvpView.setClickListeners(this, R.id.shop_empty_view, R.id.scanner, R.id.my_message_button, R.id.func_window_button)
    }

    /**
     * The flag is cleared even when the host is not MainActivity or the guide was already shown,
     * so the guide is offered only on the first load-more.
     */
    override fun onLoadMore() {
        if (activity is MainActivity && guideEnabled) {
            val mainActivity = activity as MainActivity
            mainActivity.showGuideViews(mvpView.getServiceIconMap())
        }
        guideEnabled = false
    }

    override fun onViewClick(view: View) {
        when (view.id) {
            R.id.my_message_button -> openMyMessage()
            R.id.scanner -> {
                LogManager.getInstance(AppContext.getContext()).logEvent("1067")
                // The scanner button opens the login screen with SafePointActivity and
                // OilEasyPayActivity passed as follow-up class extras.
                openLoginPage()
            }
            // Manual retry reuses the pull-to-refresh path instead of calling requestHomeData
            // directly.
            R.id.reload_button -> mvpView.autoRefresh()
            R.id.func_window_button -> {
                openFuncWindow()
            }
            else -> super.onViewClick(view)
        }
    }

    private fun openTailLimitRemind() {
        val intent = Intent(activity, TailLimitRemindActivity::class.java)
        startActivity(intent)
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and delivers the tab index
     * to it, instead of stacking a new instance.
     */
    fun openNewsTab() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_NEWS.value)
        startActivity(intent)
    }

    /**
     * Hiding dismisses the event dialog, pauses popups and starts article rotation. Showing
     * resumes popups and stops article rotation.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            eventDialog?.dismissAllowingStateLoss()
            popupUi?.onPause()
            mvpView.startArticleRotation()
        } else {
            popupUi?.onResume()
            mvpView.stopArticleRotation()
        }
    }

    /**
     * Each dialog is dismissed only if it is currently showing or visible. The event dialog uses
     * isVisible and dismissAllowingStateLoss, while the other two use Dialog.isShowing and
     * dismiss.
     */
    fun dismissDialogs() {
        if (locationDialog != null && locationDialog?.isShowing == true) {
            locationDialog?.dismiss()
        }
        if (eventDialog != null && eventDialog?.isVisible == true) {
            eventDialog?.dismissAllowingStateLoss()
        }
        if (updateDialog != null && updateDialog?.isShowing == true) {
            updateDialog?.dismiss()
        }
    }

    @SuppressLint("MissingPermission")
    fun startLocation() {
        LocationProvider.refreshLocation()
    }

    /**
     * popupUi must exist before the first refresh queues tasks on it. EventBus registration here
     * is matched by unregistration in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        popupUi = MainPageIndepentUI(activity)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        mvpView.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true).init()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun isRefreshEnabled(): Boolean {
        return true
    }

    /**
     * Pull-to-refresh entry point. It is also reached through mvpView.autoRefresh from the cache
     * load, city changes, user changes and the reload button.
     */
    override fun onRefresh() {
        requestHomeData()
    }

    /**
     * Drops city-bound data so the next refresh starts from zero message times. Resetting
     * isDianPingLoaded makes the next latest-info response request DianPing config again.
     */
    @Subscribe
    @Suppress("unused")
    fun onSelectedCityChanged(cityEvent: CityEvent) {
        latestInfo = null
        updates = null
        mvpView.isDianPingLoaded = false
        mvpView.autoRefresh()
        mvpView.bannerView.updateCity()
    }

    @Suppress("unused")
    @Subscribe
    fun onUserChanged(userPairEvent: UserPairEvent) {
        latestInfo = null
        updates = null
        needsRefresh = true
        mvpView.autoRefresh()
    }

    @Subscribe
    public fun onNewIntent(intentWrapper: IntentWrapper) {
        val intent = intentWrapper.intent
        val plateNum = intent.getStringExtra("extra_vehicle_plate_num")
        if (StringUtils.isNotBlank(plateNum) && activity != null) {
            val msg = intent.getStringExtra("extra_add_vehicle_dialog_content")
            val addVehicleDialog = Dialogs.createAddVehicleDialog(activity, plateNum, msg, "首页")
            if (addVehicleDialog != null) {
                // 埋点-展现
                trackAddVehicleGuide("首页")
                addVehicleDialog.show()
            }
        }
    }

    private fun trackAddVehicleGuide(pageName: String) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, pageName)
                .putString(AnalyticsEventKeys.Common.elementName, "引导添加车辆弹窗展现")
                .send()
    }

    /**
     * Called from the refresh callback, inside the popup batch opened by requestHomeData. Each
     * check only registers a typed task on popupUi, which does the showing.
     */
    private fun showPopups() {
        if (activity == null) {
            return
        }
        checkPrivacyProtocol()
        checkCityChange()

        showUpdateDialog()
        showDspAd()
    }

    /**
     * Reads cached latest info and cached updates for the current city, or city id 1 when none is
     * known. It then triggers an auto refresh from the set's callback.
     */
    private fun loadHomeData() {
        val city = LocationProvider.city
        val cityId = city?.id ?: 1
        JobSet.create()
            .add(createCachedLatestInfoJob(cityId))
            .add(createBackupUpdatesJob(cityId))
            .setCallback {
                mvpView.autoRefresh()
            }.execute()
    }

    /**
     * Prompts only when a version was stored before and differs from the launch config's version.
     * For example, stored "3" and config "4" queues the dialog, but a blank stored value queues
     * nothing. With no launch config, nothing is checked.
     */
    private fun checkPrivacyProtocol() {
        if (LaunchConfigCache.getInstance()
                .config == null
        ) {
            return
        }
        val lastDiagVersion = PreferenceUtils.getString(privateInfoDialogVersionKey, "")
        val currentVersion = LaunchConfigCache.getInstance().config.app_privacy_protocol_version
        if (StringUtils.isNotBlank(lastDiagVersion) && lastDiagVersion != currentVersion) {
            popupUi?.setPopupTask(MainPageIndepentUI.PopupType.Permission) {
                showPrivacyDialog(currentVersion)
            }
        }
    }

    /**
     * The version is stored before the dialog appears, so it is not queued again even if the
     * dialog is left open. The positive button stores it again, and the negative button ends the
     * process with System.exit(0).
     */
    private fun showPrivacyDialog(currentVersion: String?) {
        PreferenceUtils.putString(privateInfoDialogVersionKey, currentVersion)
        Dialogs.showSettingsDialog(activity,
                DialogInterface.OnClickListener { _, _ -> PreferenceUtils.putString(privateInfoDialogVersionKey, currentVersion) },
                DialogInterface.OnClickListener { _, _ ->
                    System.exit(0)
                })
    }

    private fun openLoginPage() {
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("extra_target_class", SafePointActivity::class.java)
        intent.putExtra("extra_intent_class", OilEasyPayActivity::class.java)
        startActivity(intent)
    }

    private fun openMyMessage() {
        val intent = Intent(activity, MyMessageActivity::class.java)
        startActivity(intent)
    }

    /**
     * Does nothing until latestInfo exists or if it has no func_window.
     */
    private fun openFuncWindow() {
        if (latestInfo != null) {
            latestInfo?.func_window?.onServiceClick(activity)
        }
    }

    /**
     * Connects every sub-view callback to navigation, tracking or job creation. It runs once from
     * _onViewCreated.
     */
    private fun bindListeners() {
        mvpView.listener = this
        mvpView.titleView.listener = object : NewMainTitleView.OnTailLimitClickListener {
            override fun onClick() {
                openTailLimitRemind()
            }
        }
        mvpView.bannerView.listener = object : NewMainPageBannerView.OnBannerClickListener {
            override fun onBannerClick() {
                val intent = Intent(activity, ChooseCityActivity::class.java)
                intent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", true)
                startActivity(intent)
            }
        }

        mvpView.serviceView.listener = object: NewMainServiceView.OnIconClickListener {
            override fun onIconClick(icon: HomeIcon) {
                // Clears the violation label or oil flag before navigating, so the tab badge does
                // not stay after the user opens that service.
                if (icon.service_type == ServiceType.VIOLATION) {
                    ViolationTabDataHelper.getInstance().clearLabel()
                }
                if (icon.service_type == ServiceType.OIL) {
                    OilTabFlagManager.getInstance().clearFlag()
                }

                icon.onServiceClick(activity)
            }
        }

        // Recommendation items use the same onServiceClick navigation as service icons.
        mvpView.recommendView.setClickListener { handleServiceClick(this, it) }

        mvpView.dianPingView.listener = object :
            NewMainPageDianPingView.OnDianPingListener {
            override fun onGoodsClick(goodsItem: GoodsItem, groupName: String, topName: String) {

                SensorsTracker.create("appElementClick")
                        .putString(AnalyticsEventKeys.Common.pageName, "首页")
                        .putString(AnalyticsEventKeys.Common.elementName, "服务点击")
                        .putString(AnalyticsEventKeys.DianPing.primaryClassification, topName)
                        .putString(AnalyticsEventKeys.DianPing.secondaryClassification, groupName)
                        .send()

                RedirectUtils.openUrl(activity, goodsItem.target)
            }

            override fun onSpecialClick(specialItem: SpecialItem, groupName: String, topName: String) {
                SensorsTracker.create("appElementClick")
                        .putString(AnalyticsEventKeys.Common.pageName, "首页")
                        .putString(AnalyticsEventKeys.Common.elementName, "运营位点击")
                        .putString(AnalyticsEventKeys.DianPing.primaryClassification, topName)
                        .putString(AnalyticsEventKeys.DianPing.secondaryClassification, groupName)
                        .send()

                RedirectUtils.openUrl(activity, specialItem.target)
            }

            // Opens the goods filter with both the top category id and the group's value
            // preselected.
            override fun onGroupClick(groupItem: GroupItem, categoryId: String) {
                val intent = Intent(activity, DianPingGoodsFilterActivity::class.java)
                intent.putExtra("extra_top_category_item", categoryId)
                intent.putExtra("extra_category_item", groupItem.value)

                startActivity(intent)
            }

            override fun onChannelReselected(channel: SortItem) {
                mvpView.collapseAppBar()
            }

            override fun onRefresh() {
                val intent = Intent(activity, DianPingGoodsFilterActivity::class.java)
                startActivity(intent)
            }

            override fun onRetryClick() {
                mvpView.collapseAppBar()
            }

            override fun onChannelUnselected(channel: SortItem) {
                mvpView.collapseAppBar()
            }

            override fun onShopClick(dianPingShopTarget: String) {
                RedirectUtils.openUrl(activity, dianPingShopTarget)
            }

            // Builds and runs a new group job on each selection. Creating the job already shows
            // the shop loading state.
            override fun onChannelSelected(channel: SortItem) {
                createDianPingGroupJob(channel).execute()
            }
        }

        mvpView.articleView.listener = object: NewMainPageArticleView.OnMoreClickListener{
            override fun onMoreClick() {
                openNewsTab()
            }
        }
    }

    private fun handleServiceClick(
            mainPageFragment: MainPageFragment,
            iconOrService: BaseService
    ) {
        iconOrService.onServiceClick(mainPageFragment.activity)
    }

    /**
     * Collects the newest time per message type from the previous updates, so the server can
     * report only newer items. Unknown types and missing data stay 0, and if a type repeats, the
     * last entry wins. For example, NOTIFICATION 120 and READING 300 give getHomeUpdates(cityId,
     * 120, 0, 300).
     */
    private fun buildMessageUpdatesRequest(cityId: Int): ApiRequest {
        var violationsMsgTime = 0
        var alertMsgTime = 0
        var readingMsgTime = 0
        if (updates != null) {
            for (time in updates!!.message_updates) {
                when (time.message_type) {
                    MessageType.NOTIFICATION -> violationsMsgTime = time.time
                    MessageType.EVENT -> alertMsgTime = time.time
                    MessageType.READING -> readingMsgTime = time.time
                    else -> {
                    }
                }
            }
        }
        return ApiRequests.getHomeUpdates(cityId, violationsMsgTime, alertMsgTime, readingMsgTime)
    }

    /**
     * Runs once per instance. It compares the stored city (id 1 if none) with the freshly located
     * city and queues a switch-city prompt only when they differ and TimeUtils.isOlderThanADay
     * accepts the last prompt time (0 if never).
     */
    private fun checkCityChange() {
        if (cityChecked) {
            return
        }

        cityChecked = true

        val lastLocatedCity = LocationProvider.city
        var lastLocatedCityId = 1
        if (lastLocatedCity != null) {
            lastLocatedCityId = lastLocatedCity.id
        }

        val shouldShow =
            TimeUtils.isOlderThanADay(PreferenceUtils.getLong(lastLocationDialogTimeKey, 0))
        val currLocatedCity = LocationManager2.getLocatedCity()
        if (shouldShow && currLocatedCity != null && lastLocatedCityId != currLocatedCity.id) {
            popupUi?.setPopupTask(MainPageIndepentUI.PopupType.SwitchCity) { showCityChangeDialog() }
        }
    }

    /**
     * The field is cleared on dismiss, so dismissDialogs only sees a live dialog.
     */
    private fun showCityChangeDialog() {
        PreferenceUtils.putLong(
            lastLocationDialogTimeKey,
            System.currentTimeMillis()
        ) // 再弹之前顺便把上次弹窗时间置为现在
        locationDialog = Dialogs.createCitySwitchDialog(activity)
        locationDialog?.setOnDismissListener{ _->
            locationDialog = null
        }
    }

    /**
     * The dialog is built from appUpdateInfo, which is then cleared. Because of this, only the
     * first call after a fetch has data, and calls from the ad listener pass null. The Update task
     * is queued only when a dialog comes back.
     */
    private fun showUpdateDialog() {
        PreferenceUtils.getLong(lastUpdateDialogTimeKey, 0)

        updateDialog = Dialogs.createUpdateDialog(activity, appUpdateInfo)
        appUpdateInfo = null
        if (updateDialog != null) {
            popupUi?.setPopupTask(MainPageIndepentUI.PopupType.Update) {
                showUpdateDialogIfVisible()
            }
        }

    }

    /**
     * Queues the interstitial only while no ad has been shown for this fragment.
     */
    private fun showDspAd() {
        if (dspAdPending) {
            popupUi?.setPopupTask(MainPageIndepentUI.PopupType.DSP) {
                loadDspAd()
            }
        }
    }

    /**
     * Shows only while the fragment is visible and the dialog is not already up. It records the
     * show time and drops the reference on dismiss.
     */
    private fun showUpdateDialogIfVisible() {
        if (updateDialog != null && isVisible) {
            if (!updateDialog!!.isShowing) {
                updateDialog!!.setOnDismissListener { _ ->
                    updateDialog = null
                }
                updateDialog!!.show()

                PreferenceUtils.putLong(lastUpdateDialogTimeKey, System.currentTimeMillis())
            }
        }
    }

    /**
     * The load is asynchronous, so onAdLoaded re-reads the activity and stops if the fragment has
     * detached. Only a shown ad clears dspAdPending and records the time. Both closing the ad and
     * failing every provider lead to showUpdateDialog.
     */
    private fun loadDspAd() {
        val activity = requireActivity()
        AdInterHelper.loadAd(activity, object : InterListener {
            override fun onAdLoaded(providerType: String) {
                super.onAdLoaded(providerType)
                val activity1 = this@MainPageFragment.activity ?: return
                AdInterHelper.show(activity1)
                dspAdPending = false
                PreferenceUtils.putLong(lastDspDialogTimeKey, System.currentTimeMillis())
            }

            override fun onAdClose(providerType: String) {
                super.onAdClose(providerType)
                showUpdateDialog()
            }

            override fun onAdFailedAll(msg: String?) {
                super.onAdFailedAll(msg)
                showUpdateDialog()
            }
        })
    }

    /**
     * Skips the request while the previous set is still running. Otherwise it opens a popup batch,
     * builds the job set for the current city (id 1 if none) and closes the batch in the set's
     * callback.
     */
    private fun requestHomeData() {
        if (!TaskUtils.isJobDone(refreshJob)) {
            return
        }
        if (activity != null && !mvpView.isFloorAdEnabled) {
            LogManager.getInstance(activity)
                .logEvent("1357")
        }
        popupUi?.beginPopupBatch()
        val locatedCity = LocationProvider.city
        val cityId = if (locatedCity == null) 1 else locatedCity.id

        val jobSet: JobSet = JobSet.create()
            .add(createLatestInfoJob(cityId))
            .add(createUpdatesJob(cityId))
            .add(createCityTaskJob(cityId))

        val order: String
        // The order letters follow the add order: A is latest info, B updates, C the city task and
        // D the app update. D is present only until the app update has loaded once.
        refreshJob = if (!appUpdateLoaded) {
            order = "A>(B|C|D)"
            jobSet.add(createAppUpdateJob())
        } else {
            order = "A>(B|C)"
            jobSet
        }

        // Popups are collected before endPopupBatch closes the batch. lastRefreshTime moves only
        // when no job is left unfinished.
        refreshJob!!.setOrderExpression(order).setCallback {
            showPopups()

            mvpView.finishRefresh()
            popupUi?.endPopupBatch()
            if (!refreshJob!!.hasUnfinished()) {
                lastRefreshTime = System.currentTimeMillis()
            }
        }
        refreshJob!!.execute()
    }

    /**
     * Error toasts start disabled. On failure, the empty view is shown when nothing is bound yet;
     * otherwise toasts are enabled for this job.
     */
    private fun createLatestInfoJob(cityId: Int): ApiJob<HomeLatestInfo> {
        return ApiJob<HomeLatestInfo>(
            ApiRequests.getHomeLatestInfo(
                cityId,
                useRemoteCache,
                dspAdPending
            )
        ).apply {
            setErrorToastEnabled(false)
            setUi(popupUi)
            setSuccessCallback { latestResponse ->
                if (shouldCheckBindPhone && AccountManager.getInstance()
                        .isPhoneBound
                ) {
                    startActivity(Intent(activity, BindPhoneActivity::class.java))
                    activity?.overridePendingTransition(cn.briletia.martin.R.anim.slide_in_bottom, cn.briletia.martin.R.anim.hold)
                }

                if (latestResponse != null) {
                    // 开始首页相关的数据加载
                    latestInfo = latestResponse
                    shouldCheckBindPhone = false
                    mvpView.bindLatestInfo(latestResponse)
                    mvpView.floatingView.loadBanner()
                    // upgrade_home 0 shows articles, with history first if none are loaded yet,
                    // then fetches fresh ones. A value of 1 requests DianPing config on first load
                    // and otherwise reselects the current channel. Other values bind nothing
                    // extra.
                    if (latestResponse.upgrade_home == 0) {
                        if (!mvpView.isArticlesLoaded) {
                            mvpView.showArticles(
                                    ArticleNewsManager.getInstance().getHistoryNewsList(),
                                    Collections.emptyList(),
                                    Collections.emptyList(),
                                    Collections.emptyList())
                        }
                        loadArticles()
                    } else if (latestResponse.upgrade_home == 1 && !mvpView.isDianPingLoaded) {
                        DianPingConfigManager.requestConfig()
                    }else if(latestResponse.upgrade_home == 1 && mvpView.isDianPingLoaded){
                        mvpView.dianPingView.reselectChannel()
                    }

                    // The true flag marks network data; the cache path posts false.
                    EventBus.getDefault().post(HomeLatestResult(latestInfo, true))
                }
            }.setErrorCallback { _ ->
                if (latestInfo == null) {
                    mvpView.showShopEmptyView()
                } else {
                    setErrorToastEnabled(true)
                }
            }
        }
    }

    /**
     * Request parameters come from stored preferences with a default of true; this local
     * dspAdPending shadows the field. A cached response has its ads marked as timed out before
     * binding. A null or failed read is only logged.
     */
    private fun createCachedLatestInfoJob(cityId: Int): IJob<HomeLatestInfo> {
        val dspAdPending = PreferenceUtils.getBoolean(dspRequestParamKey, true)
        val eventAdPending = PreferenceUtils.getBoolean(eventRequestParamKey, true)
        return CacheJob<HomeLatestInfo>(
            ApiRequests.getHomeLatestInfo(cityId, dspAdPending, eventAdPending)
        ).apply {
            setSuccessCallback { response ->
                if (response == null) {
                    Logger.debugWithTag("readCacheError ", "empty")
                    return@setSuccessCallback
                }

                response.markAdTimeOut()

                latestInfo = response
                cacheTime = System.currentTimeMillis()
                mvpView.bindLatestInfo(response)
                EventBus.getDefault().post(HomeLatestResult(latestInfo, false))
            }.setErrorCallback { err ->
                Logger.debugWithTag("readCacheError ", err.message)
            }
        }
    }

    /**
     * Fetches the first recommendation page for the current city (id 1 if none), passing the
     * stored recommendation string. Success replaces the shown articles.
     */
    private fun loadArticles() {
        val city = LocationProvider.city
        val cityId = if (city == null) 1 else city.id

        val recommendations = PreferenceUtils.getString(RecommendationPresenter.recommendationKey, "")

        val request = ApiRequests.getRecommendations(cityId, 1, 1, 10, 0f, recommendations, 1)
        ApiJob<RecommendationsList>(request)
            .setSuccessCallback { response ->
                mvpView.showArticles(response.articles,
                        response.satellink_article_ads,
                        response.satellink_dsp_ads,
                        Collections.emptyList())
            }.execute()


    }

    /**
     * Nested set: the message-updates job runs before the DSP/city-event task ("A>B"). A
     * successful update stores the result, clears needsRefresh and posts it as HomeUpdatesResult.
     */
    private fun createUpdatesJob(cityId: Int): IJob<*> {
        val messageJob: ApiJob<HomeUpdates> = ApiJob<HomeUpdates>(buildMessageUpdatesRequest(cityId)).apply {
            setErrorToastEnabled(false)
            setUi(popupUi)
            setSuccessCallback { response ->
                updates = response
                needsRefresh = false
                EventBus.getDefault().post(HomeUpdatesResult(updates, false))
            }
        }

        return JobSet.create()
                .add(messageJob)
                .add(createDspJob(cityId))
                .setOrderExpression("A>B")

    }

    /**
     * Cache read using zero message times. A null result is ignored, so cached updates never
     * overwrite with nothing.
     */
    private fun createBackupUpdatesJob(cityId: Int): IJob<HomeUpdates> {
        val request = ApiRequests.getHomeUpdates(cityId, 0, 0, 0)
        return CacheJob<HomeUpdates>(request).apply {
            setSuccessCallback { response ->
                if (response == null) {
                    return@setSuccessCallback
                }
                updates = response

                EventBus.getDefault().post(HomeUpdatesResult(updates, false))
            }
        }
    }

    /**
     * Saves the city off the main thread on the io scheduler.
     */
    private fun createCityTaskJob(cityId: Int): IJob<*> {
        return SaveCityTask(cityId).setSubscribeScheduler(
            AppSchedulers.io()
        )
    }

    /**
     * The task gets this fragment as its second argument.
     */
    private fun createDspJob(cityId: Int): IJob<*> {
        return CityEventTask(cityId, this)
    }

    /**
     * On success, it stores the info for showUpdateDialog and stops later refreshes from adding
     * this job. Failures show no toast.
     */
    private fun createAppUpdateJob(): ApiJob<AppUpdateInfo> {
        val appUpdateJob: ApiJob<AppUpdateInfo> = ApiJob<AppUpdateInfo>(AccountApi.fetchAppUpdate()).apply {
            setSuccessCallback { data ->
                appUpdateInfo = data
                appUpdateLoaded = true
            }
            setErrorToastEnabled(false)
        }
        return appUpdateJob
    }

    /**
     * Fired after DianPingConfigManager.requestConfig. It binds only when a main-page config is
     * available.
     */
    @Subscribe
    fun onDianPingConfigUpdated(msg: EmptyMarker) {
        val mainPageConfig = DianPingConfigManager.mainPageConfig
        if (mainPageConfig != null) {
            mvpView.bindDianPingConfig(mainPageConfig)
        }
    }

    /**
     * Shows loading as soon as the job is built, not when it executes. Success binds the data and
     * toggles the empty view on isEmpty. Failure binds an empty group so stale items are not left
     * under the new channel.
     */
    private fun createDianPingGroupJob(channel: SortItem): ApiJob<MainPageDianPingGroupData> {
        mvpView.showShopLoading()
        val job: ApiJob<MainPageDianPingGroupData> =
            ApiJob<MainPageDianPingGroupData>(DianPingApi.loadGroupItems(channel.value))
                .apply {
                    setSuccessCallback { data ->
                        mvpView.bindDianPingGroup(channel, data)
                        mvpView.hideShopLoading()
                        if (!data.isEmpty()) {
                            mvpView.hideShopEmptyView()
                        } else {
                            mvpView.showShopEmptyView()
                        }
                    }.setErrorCallback { _ ->
                        mvpView.bindDianPingGroup(
                            channel,
                            MainPageDianPingGroupData()
                        )
                        mvpView.hideShopLoading()
                        mvpView.showShopEmptyView()
                    }
                }
        return job
    }

    /**
     * Opens the first button ad's url when the list exists and is not empty; otherwise nothing
     * happens.
     */
    override fun onPullStateChanged() {
        if (latestInfo?.satellink_button_ads != null) {
            val ad = latestInfo?.satellink_button_ads!!.firstOrNull()
            if (ad != null)
                RedirectUtils.openUrl(activity, ad.url)
        }
    }
}

/*
 * Loads interstitial ads from several providers and keeps one ready to show. A load call resets
 * the shared maps, starts the config timer and fetches the placement config. The fetch callback
 * registers each SDK that has a local provider and hands off to realLoad. realLoad picks one
 * preferred type and requests from every provider in a coroutine. Each request's callbacks update
 * the shared maps and decide which provider becomes mAdProvider, which show and destroy then use.
 */
package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.core.utils.Dog

object AdInterHelper : BaseHelper() {

    //是否已加载
    internal var isLoad = false
    /**
     * Provider that show and destroy act on; it stays null until a callback picks a winner, so
     * show does nothing before then.
     */
    internal var mAdProvider: BaseAdProvider? = null
    /**
     * Set by the config callbacks or by ConfigTimeOut; the request callbacks read it when they
     * report, so it must be set before any load runs.
     */
    internal lateinit var mConfigsGroup: AConfigsGroup
    /**
     * Maps SDK type to the position id that load passes to that provider's request.
     */
    internal lateinit var mInterAdId: LinkedHashMap<String, String>
    private var mListener: BaseListener? = null
    /**
     * Providers whose request reported onAdLoaded, keyed by type; a fallback winner is chosen only
     * from these.
     */
    internal lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>
    /**
     * Providers still waiting on a result; entries are removed on load or failure, and realLoad
     * fails at once if none were registered.
     */
    internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
    /**
     * Type whose result decides success; results from other types are only recorded, unless this
     * type fails.
     */
    internal var firstAdProviderType = ""
    internal var mAlias = "ad_inter"
    internal var mAdId = ""

    fun loadAd(activity: Activity, listener: InterListener? = null) {
        mListener = listener
        // mAdId is set before the init check, so it changes even when the call fails straight
        // away.
        mAdId = NebulaeAdConfig.mAdIdMap["ad_inter"] ?: ""
        if (!NebulaeManager.isInitialized) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (NebulaeAdConfig.mAdIdMap["ad_inter"].isNullOrEmpty()) {
            Dog.e("请添加插屏广告的广告位id")
            listener?.onAdFailedAll("插屏广告的广告位id为空")
            return
        }
        //初始化参数
        //是否加载完成
        isLoad = false
        // The maps are replaced before the config request, because the callback writes into them
        // and realLoad reads them. Reading these lateinit fields before the first load throws.
        mProviderConfigsGroup = linkedMapOf()
        mInterAdId = linkedMapOf()
        mLoadSuccess = linkedMapOf()
        val newRatioMap = linkedMapOf<String, Int>()
        //开启配置定时器
        startConfigTimer()
        // Same flow as the overload below, except that the placement id comes from the config map.
        NebulaeRepository.getNebulaeConfig(mAdId, AdInterHelperLoadAdClosure(activity, newRatioMap, listener))
    }

    /**
     * 加载广告
     * @param activity
     * @param adId 广告位id
     * @param listener
     */
    fun loadAd(activity: Activity, adId: String, listener: InterListener? = null) {
        mAdId = adId
        mListener = listener
        if (!NebulaeManager.isInitialized) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // An empty id fails without starting a timer or making any request.
        if (mAdId.isEmpty()) {
            listener?.onAdFailedAll("未配置对应的广告ID")
            return
        } else {
            //初始化参数
            //是否加载完成
            isLoad = false
            mProviderConfigsGroup = linkedMapOf()
            mInterAdId = linkedMapOf()
            mLoadSuccess = linkedMapOf()
            startConfigTimer()
            val newRatioMap = linkedMapOf<String, Int>()
            NebulaeRepository.getNebulaeConfig(mAdId, AdInterHelperLoadAdClosure2(activity, newRatioMap, listener))
        }
    }

    /**
     * 加载广告
     * @param activity
     * @param newRatioMap 分配map
     * @param listener
     */
    internal fun realLoad(
        activity: Activity,
        newRatioMap: LinkedHashMap<String, Int>,
        listener: InterListener?
    ) {
        // A second timer now covers provider loading; the config timer was already cancelled in
        // the fetch callback.
        startTimer()
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        //分配首个广告源 在广告商回调中判断此值是否相同 不相同时则不做处理
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, newRatioMap) ?: ""
        for (entry in mProviderConfigsGroup) {
            // Each provider is requested in its own launched coroutine, so callbacks may arrive in
            // any order.
            launch(entry.key, AdInterHelperRealLoadClosure1x1(activity, entry, newRatioMap, listener))
        }
    }

    /**
     * 展示插屏广告
     * @param activity
     */
    fun show(activity: Activity) {
        mAdProvider?.showInterAd(activity)
    }

    /**
     * 销毁插屏广告
     */
    fun destroy() {
        mAdProvider?.destroyInterAd()
        mAdProvider = null
    }

    /**
     * 重写父类方法
     */
    override fun ConfigTimeOut() {
        // Fires only when the config fetch ran too long; the callbacks check configTimeout and
        // ignore a late result.
        super.ConfigTimeOut()
        upInfoFail(mAdId)
        // An empty group, flagged true, keeps later reports working with mConfigsGroup.
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    /**
     * 加载广告请求
     * @param activity
     * @param adId 广告位id
     * @param newRatioMap 分配map
     * @param adProvider 广告提供者
     * @param adProviderType 广告类型
     * @param listener
     */
    internal fun load(
        activity: Activity,
        adId: String?,
        newRatioMap: LinkedHashMap<String, Int>,
        adProvider: BaseAdProvider,
        adProviderType: String,
        listener: InterListener?
    ) {
        // Each load call builds a new listener bound to its own adProvider and adProviderType and
        // assigns it to timeListener. The request below receives that object.
        timeListener = object : InterListener {
            override fun onAdFailed(providerType: String, msg: String?) {
                // After the load timer has expired, late failures are ignored.
                if (timeout) return
                listener?.onAdFailed(providerType, msg)
                mProviderConfigsGroup.remove(providerType)
                // When the remaining weights are empty, no candidate is left and the whole load
                // fails with status 0.
                val keepMap = filterType(newRatioMap, providerType)
                if (keepMap.size == 0) {
                    cancelTimer()
                    upInfo(mAdId, 0, mConfigsGroup, firstAdProviderType, keepMap, mProviderConfigsGroup)
                    listener?.onAdFailedAll(msg)
                    return
                }
                // Example: first is "a", "b" loaded earlier, then "a" fails. The type is re-picked
                // from keepMap; if "b" is picked, it is already in mLoadSuccess, so it becomes
                // mAdProvider and onAdLoaded("b") fires.
                if (firstAdProviderType == providerType) {
                    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, keepMap) ?: ""
                    if (mLoadSuccess[firstAdProviderType] != null) {
                        //通过此类型配置获取广告获取广告商对象
                        mAdProvider = mLoadSuccess[firstAdProviderType]
                        cancelTimer()
                        onAdShow(firstAdProviderType)
                        // isLoad keeps onAdLoaded from reaching the caller twice if another path
                        // already reported success.
                        if (isLoad) return
                        isLoad = true
                        listener?.onAdLoaded(firstAdProviderType)
                    }
                }
                upInfo(mAdId, 1, mConfigsGroup, firstAdProviderType, keepMap, mProviderConfigsGroup)
            }

            override fun onAdFailedAll(msg: String?) {
                super.onAdFailedAll(msg)
                mProviderConfigsGroup.clear()
                // The weights are narrowed to the types that loaded, so the fallback pick can only
                // land on a provider that can be shown.
                if (mLoadSuccess.isNotEmpty()) {
                    val tempRatioMap = getNewRatioMap(newRatioMap, mLoadSuccess.keys.toList())
                    //分配首个广告源 在广告商回调中判断此值是否相同 不相同时则不做处理
                    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, tempRatioMap) ?: ""
                    //通过此类型配置获取广告获取广告商对象
                    mAdProvider = mLoadSuccess[firstAdProviderType]
                    onAdShow(firstAdProviderType)
                    if (isLoad) return
                    isLoad = true
                    upInfo(mAdId, 1, mConfigsGroup, firstAdProviderType, tempRatioMap, mProviderConfigsGroup)
                    listener?.onAdLoaded(firstAdProviderType)
                } else {
                    // With nothing loaded, the cleared weight map is the one reported with status
                    // 0.
                    newRatioMap.clear()
                    upInfo(mAdId, 0, mConfigsGroup, firstAdProviderType, newRatioMap, mProviderConfigsGroup)
                    listener?.onAdFailedAll(msg)
                }
            }

            override fun onAdClose(providerType: String) {
                listener?.onAdClose(providerType)
            }

            override fun onAdStartRequest(providerType: String) {
                listener?.onAdStartRequest(providerType)
            }

            override fun onAdLoaded(providerType: String) {
                // Loads that arrive after the timer expired are dropped and never reach
                // mLoadSuccess.
                if (timeout) return
                mProviderConfigsGroup.remove(providerType)
                // The success is stored only when the callback's type matches the type this
                // request was made for, so each provider object is stored under its own key.
                if (adProviderType == providerType) {
                    mLoadSuccess[providerType] = adProvider
                }
                if (providerType == firstAdProviderType) {
                    // When success was already reported, this returns before upInfo runs.
                    if (isLoad) return
                    cancelTimer()
                    //通过此类型配置获取广告获取广告商对象
                    mAdProvider = adProvider
                    onAdShow(firstAdProviderType)
                    listener?.onAdLoaded(providerType)
                    isLoad = true
                }
                // Loads from types other than the chosen one are reported here too, with status 1.
                upInfo(mAdId, 1, mConfigsGroup, firstAdProviderType, newRatioMap, mProviderConfigsGroup)
            }

            override fun onAdVideoComplete(providerType: String) {
                super.onAdVideoComplete(providerType)
                listener?.onAdVideoComplete(providerType)
            }

            override fun onAdVideoCached(providerType: String) {
                super.onAdVideoCached(providerType)
                // Only the chosen type's cache event replaces mAdProvider with this request's
                // provider.
                if (providerType == firstAdProviderType) {
                    mAdProvider = adProvider
                    listener?.onAdVideoCached(providerType)
                }
            }

            override fun onAdClicked(providerType: String) {
                listener?.onAdClicked(providerType)
                // This report and the ones below use firstAdProviderType, not the providerType
                // argument.
                report(mConfigsGroup, firstAdProviderType, ReportType.CLICK_URLS)
            }

            override fun onAdShow(providerType: String) {
                super.onAdShow(providerType)
                if (providerType == firstAdProviderType) {
                    report(mConfigsGroup, firstAdProviderType, ReportType.SHOW_URLS)
                    listener?.onAdShow(providerType)
                }
            }

            override fun onStartDownload(providerType: String) {
                super.onStartDownload(providerType)
                report(mConfigsGroup, firstAdProviderType, ReportType.START_DOWNLOAD_URLS)
            }

            override fun onFinishDownload(providerType: String) {
                super.onFinishDownload(providerType)
                report(mConfigsGroup, firstAdProviderType, ReportType.FINISH_DOWNLOAD_URLS)
            }

            override fun onStartInstall(providerType: String) {
                super.onStartInstall(providerType)
                report(mConfigsGroup, firstAdProviderType, ReportType.START_INSTALL_URLS)
            }

            override fun onFinishInstall(providerType: String) {
                super.onFinishInstall(providerType)
                report(mConfigsGroup, firstAdProviderType, ReportType.FINISH_INSTALL_URLS)
            }

            override fun onLeftApp(providerType: String) {
                super.onLeftApp(providerType)
                report(mConfigsGroup, firstAdProviderType, ReportType.DP_SUCCESS_URLS)
            }
        }
        // The request gets the position id looked up by realLoad's closure, or an empty string
        // when the id is null.
        adProvider.requestInterAd(activity, adProviderType, "ad_inter", adId ?: "", timeListener as InterListener)
    }
}

/**
 * Fetch callback for the config-map overload. It registers SDKs that have a provider; for example,
 * configs x (weight 5, position p1) and y with no provider give ratioMap {x=5} and mInterAdId
 * {x=p1}. Any result that is not a ConfigsGroup fails the load.
 */
internal class AdInterHelperLoadAdClosure(
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val listener: InterListener?
) : (Any) -> Unit {

    override fun invoke(configsGroup: Any) {
        AdInterHelper.cancelConfigTimer()
        // The config timer is cancelled first; if it already fired, ConfigTimeOut has reported the
        // failure and this result is dropped.
        if (AdInterHelper.configTimeout) return
        if (configsGroup is ConfigsGroup) {
            AdInterHelper.mConfigsGroup = AConfigsGroup(configsGroup, false)
            // Register every config whose SDK has an available provider
            configsGroup.forEach {
                val loadAdProvider = AdProviderLoader.loadAdProvider(it.sdk)
                if (loadAdProvider != null) {
                    ratioMap[it.sdk] = it.weight
                    AdInterHelper.mInterAdId[it.sdk] = it.position
                    AdInterHelper.mProviderConfigsGroup[it.sdk] = loadAdProvider
                }
            }
            AdInterHelper.realLoad(activity, ratioMap, listener)
        } else {
            AdInterHelper.upInfoFail(AdInterHelper.mAdId)
            AdInterHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}

/**
 * Same steps as the closure above; this one is used by the overload that takes an explicit adId.
 */
internal class AdInterHelperLoadAdClosure2(
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val listener: InterListener?
) : (Any) -> Unit {

    override fun invoke(configsGroup: Any) {
        AdInterHelper.cancelConfigTimer()
        if (AdInterHelper.configTimeout) return
        if (configsGroup is ConfigsGroup) {
            AdInterHelper.mConfigsGroup = AConfigsGroup(configsGroup, false)
            // Register every config whose SDK has an available provider
            configsGroup.forEach {
                val loadAdProvider = AdProviderLoader.loadAdProvider(it.sdk)
                if (loadAdProvider != null) {
                    ratioMap[it.sdk] = it.weight
                    AdInterHelper.mInterAdId[it.sdk] = it.position
                    AdInterHelper.mProviderConfigsGroup[it.sdk] = loadAdProvider
                }
            }
            AdInterHelper.realLoad(activity, ratioMap, listener)
        } else {
            AdInterHelper.upInfoFail(AdInterHelper.mAdId)
            AdInterHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}

/**
 * Coroutine body that realLoad launches for one provider entry; it passes that entry's type,
 * provider and position id to load.
 */
internal class AdInterHelperRealLoadClosure1x1(
    private val activity: Activity,
    private val entry: Map.Entry<String, BaseAdProvider>,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val listener: InterListener?
) : suspend () -> Unit {

    override suspend fun invoke() {
        AdInterHelper.load(
            activity,
            AdInterHelper.mInterAdId[entry.key] ?: "",
            ratioMap,
            entry.value,
            entry.key,
            listener
        )
    }
}

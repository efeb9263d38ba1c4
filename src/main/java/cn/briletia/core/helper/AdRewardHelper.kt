/*
 * Loads a rewarded ad for one ad id. It fetches a remote config listing sdk entries, each with a
 * weight and a slot, and keeps only the sdks a provider can be loaded for. It then requests from
 * all of those providers at once. One provider is picked by weight as the preferred one. Callbacks
 * from each request go through AdRewardHelperStartClosure, which records which providers loaded,
 * picks again when the preferred one fails, and sets mAdProvider for show() to use. All state sits
 * in the singleton and is reset by each loadAd call, so loadAd must come first and show() only
 * works after onAdLoaded.
 */
package cn.briletia.core.helper

import android.app.Activity

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.core.utils.Dog

/**
 * Singleton, so overlapping loads share and overwrite the same maps, flags and listener.
 */
object AdRewardHelper : BaseHelper() {

    /**
     * Kept so that ConfigTimeOut, which gets no listener argument, can still report failure.
     */
    private var mListener: BaseListener? = null
    /**
     * Key used both to look up the ad id in NebulaeAdConfig.mAdIdMap and as the alias passed to
     * DispatchAdUtil and the providers.
     */
    internal var mAlias = "ad_reward"
    internal var mAdId: String = ""

    /**
     * Requests still pending, keyed by sdk name; entries are removed as each provider loads or
     * fails, and the map is cleared on failure of all.
     */
    internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
    /**
     * Slot id per sdk, filled in the same loop as the weight map and mProviderConfigsGroup, so
     * every key in one has an entry in the others.
     */
    private lateinit var mRewardAdId: LinkedHashMap<String, String>
    /**
     * Providers whose request succeeded, keyed by sdk; used as fallbacks when the preferred one
     * fails.
     */
    internal lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>

    /**
     * Set once onAdLoaded has been sent to the caller, so later successes or fallbacks don't send
     * it again.
     */
    internal var isLoad = false

    /**
     * Sdk chosen by weight. Only its load is passed on at once, and click, show and download
     * reports are filed against it.
     */
    internal var firstAdProviderType = ""

    /**
     * Second constructor argument is true on timeout or failed config, and false when the config
     * arrived.
     */
    internal var mConfigsGroup: AConfigsGroup? = null

    /**
     * Provider that show() and destroy() act on; stays null until some provider is adopted.
     */
    internal var mAdProvider: BaseAdProvider? = null


    /**
     * Expects loadAd to have filled mProviderConfigsGroup, mRewardAdId and the weight map. If no
     * sdk in the config had a loadable provider, it fails at once and stops the timer it just
     * started.
     */
    private fun realLoad(
        activity: Activity,
        map: LinkedHashMap<String, Int>,
        listener: RewardListener?
    ) {
        startTimer()
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // A null choice is stored as an empty string.
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, map) ?: ""
        mProviderConfigsGroup.forEach {
            // Each provider's request is started separately through launch, keyed by its sdk name,
            // so results can arrive in any order.
            launch(it.key) {
                start(activity, map, it.value, it.key, listener)
            }
        }


    }

    /**
     * One closure is made per provider, and all of them share the same weight map instance.
     */
    private fun start(
        activity: Activity,
        map: LinkedHashMap<String, Int>,
        value: BaseAdProvider,
        key: String,
        listener: RewardListener?
    ) {
        // timeListener is a single shared field, so after the loop it holds the closure of the
        // last provider started.
        timeListener = AdRewardHelperStartClosure(
            listener,
            key,
            value,
            map
        )
        // The key always has an entry here, because loadAd fills this map together with
        // mProviderConfigsGroup.
        val slotId = mRewardAdId[key].toString()
        value.requestRewardAd(
            activity,
            key,
            slotId,
            mAlias,
            timeListener as RewardListener
        )
    }

    /**
     * Runs when the config request takes too long. The config callback checks configTimeout and
     * returns, so failure is reported only once.
     */
    override fun ConfigTimeOut() {
        super.ConfigTimeOut()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }


    fun destroy() {
        mAdProvider?.destroyInterAd()
        mAdProvider = null
    }


    /**
     * Takes the ad id from NebulaeAdConfig by mAlias. The init check comes before the id check, so
     * an uninitialised SDK is reported even when the id is missing.
     */
    fun loadAd(activity: Activity, listener: RewardListener? = null) {
        mListener = listener
        val string = NebulaeAdConfig.mAdIdMap[mAlias]
        mAdId = string ?: ""
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (NebulaeAdConfig.mAdIdMap[mAlias].isNullOrEmpty()) {
            Dog.e("请添加激励广告的广告位id")
            mListener?.onAdFailedAll("激励广告的广告位id为空")
            return
        }
        // Fresh maps for every load. The lateinit maps must be set here before any callback or
        // realLoad touches them.
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        val map = LinkedHashMap<String, Int>()
        // The timer is started before the request, and the callback cancels it first thing.
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) {
            cancelConfigTimer()
            if (configTimeout) {
                return@getNebulaeConfig
            }
            // Any result that is not a ConfigsGroup counts as a failed request.
            if (it is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(it, false)
                it.forEach { adConfig ->
                    val advertProvider = AdProviderLoader.loadAdProvider(adConfig.sdk)
                    if (advertProvider != null) {
                        // For example, config entries a (weight 3), b (weight 1) and c (no loader)
                        // give the map {a:3, b:1}, and only a and b are requested. A repeated sdk
                        // name overwrites the earlier weight and slot but keeps its first
                        // position.
                        map[adConfig.sdk] = adConfig.weight
                        mRewardAdId[adConfig.sdk] = adConfig.position
                        mProviderConfigsGroup[adConfig.sdk] = advertProvider
                    }
                }

                realLoad(activity, map, listener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * Same flow as the other loadAd, but the caller supplies the ad id and the NebulaeAdConfig
     * lookup is skipped; an empty id fails at once.
     */
    fun loadAd(activity: Activity, adId: String, listener: RewardListener? = null) {
        mAdId = adId
        mListener = listener
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (mAdId.isEmpty()) {
            mListener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        startConfigTimer()
        val map = LinkedHashMap<String, Int>()
        NebulaeRepository.getNebulaeConfig(mAdId) {
            cancelConfigTimer()
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (it is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(it, false)
                it.forEach { adConfig ->
                    val advertProvider = AdProviderLoader.loadAdProvider(adConfig.sdk)
                    if (advertProvider != null) {
                        map[adConfig.sdk] = adConfig.weight
                        mRewardAdId[adConfig.sdk] = adConfig.position
                        mProviderConfigsGroup[adConfig.sdk] = advertProvider
                    }
                }
                realLoad(activity, map, listener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * Does nothing if no provider has been adopted yet.
     */
    fun show(activity: Activity) {
        mAdProvider?.showRewardAd(activity)
    }

}

/**
 * Per-provider callback bridge. It passes events on to the caller's listener and updates the
 * shared state in AdRewardHelper. adProviderType and adProvider are the ones this closure was
 * created for, while providerType is whatever the provider reports.
 */
internal class AdRewardHelperStartClosure(
    private val listener: RewardListener?,
    private val adProviderType: String,
    private val adProvider: BaseAdProvider,
    private val ratioMap: LinkedHashMap<String, Int>
) : RewardListener {
    /**
     * Every click is passed on, but it is reported against the preferred sdk, not against
     * providerType.
     */
    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        AdRewardHelper.report(
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            BaseHelper.ReportType.CLICK_URLS
        )
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    /**
     * Exposures from sdks other than the preferred one are dropped.
     */
    override fun onAdExpose(providerType: String) {
        super.onAdExpose(providerType)
        if (providerType == AdRewardHelper.firstAdProviderType) {
            listener?.onAdExpose(providerType)
            AdRewardHelper.report(
                AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType,
                BaseHelper.ReportType.SHOW_URLS
            )
        }
    }

    /**
     * Ignored after the load timeout fires. Otherwise the sdk leaves the pending set, and the
     * filterType result is treated as the remaining candidates, where an empty result means every
     * sdk has failed.
     */
    override fun onAdFailed(providerType: String, message: String?) {
        if (AdRewardHelper.timeout) return
        listener?.onAdFailed(providerType, message)
        AdRewardHelper.mProviderConfigsGroup.remove(providerType)
        val filterType = AdRewardHelper.filterType(this.ratioMap, providerType)
        if (filterType.size == 0) {
            AdRewardHelper.cancelTimer()
            AdRewardHelper.upInfo(
                AdRewardHelper.mAdId,
                0,
                AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType,
                filterType,
                AdRewardHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(message)
            return
        }

        // The preferred provider failed: pick another one and use it at once if it has already loaded
        if (AdRewardHelper.firstAdProviderType == providerType) {
            AdRewardHelper.firstAdProviderType =
                DispatchAdUtil.getAdProvider(AdRewardHelper.mAlias, filterType)?:""
            // If the new pick had already loaded, it is adopted straight away instead of waiting
            // for another callback.
            if (AdRewardHelper.mLoadSuccess[AdRewardHelper.firstAdProviderType] != null) {
                AdRewardHelper.mAdProvider =
                    AdRewardHelper.mLoadSuccess[AdRewardHelper.firstAdProviderType] as BaseAdProvider
                AdRewardHelper.cancelTimer()
                onAdExpose(AdRewardHelper.firstAdProviderType)

                // Stops a second onAdLoaded when one was already sent.
                if (AdRewardHelper.isLoad) {
                    return
                }
                AdRewardHelper.isLoad = true
                listener?.onAdLoaded(AdRewardHelper.firstAdProviderType)
            }
        }
        // Reported with status 1 while candidates remain.
        AdRewardHelper.upInfo(
            AdRewardHelper.mAdId,
            1,
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            filterType,
            AdRewardHelper.mProviderConfigsGroup
        )
    }

    /**
     * Clears pending requests. It then falls back to an sdk that already loaded, chosen by weight
     * among only those sdks, or reports failure of all with status 0.
     */
    override fun onAdFailedAll(message: String?) {
        super.onAdFailedAll(message)
        AdRewardHelper.mProviderConfigsGroup.clear()
        // Fall back to one of the providers that did load, if any
        if (AdRewardHelper.mLoadSuccess.isNotEmpty()) {
            val newRatioMap =
                AdRewardHelper.getNewRatioMap(this.ratioMap, AdRewardHelper.mLoadSuccess.keys.toList())
            AdRewardHelper.firstAdProviderType =
                DispatchAdUtil.getAdProvider(AdRewardHelper.mAlias, newRatioMap)?:""
            AdRewardHelper.mAdProvider =
                AdRewardHelper.mLoadSuccess[AdRewardHelper.firstAdProviderType] as BaseAdProvider?
            onAdShow(AdRewardHelper.firstAdProviderType)
            // The fallback is still adopted, but load and report happen only the first time.
            if (AdRewardHelper.isLoad) return
            AdRewardHelper.isLoad = true
            AdRewardHelper.upInfo(
                AdRewardHelper.mAdId,
                1,
                AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType,
                newRatioMap,
                AdRewardHelper.mProviderConfigsGroup
            )
            listener?.onAdLoaded(AdRewardHelper.firstAdProviderType)

        } else {
            // This empties the weight map that every closure of this load shares.
            this.ratioMap.clear()
            AdRewardHelper.upInfo(
                AdRewardHelper.mAdId,
                0,
                AdRewardHelper.mConfigsGroup,
                AdRewardHelper.firstAdProviderType,
                this.ratioMap,
                AdRewardHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(message)
        }
    }

    /**
     * Example: a is preferred and both a and b are requested. b loads first and is stored in
     * mLoadSuccess, with no callback to the caller. If a then fails, onAdFailed may pick b and
     * adopt it from mLoadSuccess.
     */
    override fun onAdLoaded(providerType: String) {
        if (AdRewardHelper.timeout) return
        AdRewardHelper.mProviderConfigsGroup.remove(providerType)
        // Stores the provider only when the reported type matches the one this closure was made
        // for.
        if (adProviderType == providerType) {
            AdRewardHelper.mLoadSuccess[providerType] = adProvider
        }
        if (providerType == AdRewardHelper.firstAdProviderType) {
            if (AdRewardHelper.isLoad) return
            AdRewardHelper.cancelTimer()
            AdRewardHelper.mAdProvider = adProvider
            listener?.onAdLoaded(providerType)
            AdRewardHelper.isLoad = true
        }
        // Reported on every load, including non-preferred ones and repeats after isLoad is set.
        AdRewardHelper.upInfo(
            AdRewardHelper.mAdId,
            1,
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            this.ratioMap,
            AdRewardHelper.mProviderConfigsGroup
        )
    }

    override fun onAdRewardVerify(providerType: String) {
        super.onAdRewardVerify(providerType)
        listener?.onAdRewardVerify(providerType)
    }

    override fun onAdShow(providerType: String) {
        super.onAdShow(providerType)
        listener?.onAdShow(providerType)
    }

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    /**
     * Compares this closure's own sdk, not providerType, with the preferred sdk before adopting
     * the provider.
     */
    override fun onAdVideoCached(providerType: String) {
        super.onAdVideoCached(providerType)
        if (adProviderType == AdRewardHelper.firstAdProviderType) {
            AdRewardHelper.mAdProvider = adProvider
            listener?.onAdVideoCached(providerType)
        }
    }

    override fun onAdVideoComplete(providerType: String) {
        super.onAdVideoComplete(providerType)
        listener?.onAdVideoComplete(providerType)
    }

    /**
     * This and the three install and download handlers below report the matching URL type against
     * the preferred sdk, whichever sdk raised the event.
     */
    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        AdRewardHelper.report(
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            BaseHelper.ReportType.FINISH_DOWNLOAD_URLS
        )
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        AdRewardHelper.report(
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            BaseHelper.ReportType.FINISH_INSTALL_URLS
        )
    }

    /**
     * Leaving the app is reported with the DP_SUCCESS_URLS type.
     */
    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        AdRewardHelper.report(
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            BaseHelper.ReportType.DP_SUCCESS_URLS
        )
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        AdRewardHelper.report(
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            BaseHelper.ReportType.START_DOWNLOAD_URLS
        )
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        AdRewardHelper.report(
            AdRewardHelper.mConfigsGroup,
            AdRewardHelper.firstAdProviderType,
            BaseHelper.ReportType.START_INSTALL_URLS
        )
    }
}

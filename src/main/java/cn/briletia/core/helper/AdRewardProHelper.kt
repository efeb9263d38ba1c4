/*
 * Runs one rewarded-video request for an ad slot. It fetches the slot's remote config and builds a
 * provider for each configured sdk that AdProviderLoader can load, then asks every one of them to
 * request and show. The AdRewardProHelper singleton holds the request's shared state: the pending
 * providers, the providers that loaded, the chosen first type and the isLoad guard. Each
 * per-provider AdRewardProHelperStartClosure reads and changes that state. Control runs from
 * loadAndShow through the config callback to realLoad, then to start for each provider, and
 * provider callbacks land in the closure. Because the state is global, a new loadAndShow replaces
 * the maps of any earlier request.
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
import java.util.LinkedHashMap

/**
 * 星云改进版激励广告辅助类
 */
object AdRewardProHelper : BaseHelper() {
    /**
     * Set on every loadAndShow before any check, so ConfigTimeOut, which has no listener
     * parameter, can still report to the current caller.
     */
    private var mListener: BaseListener? =
        null//对外回调接口类

    /**
     * Holds the providers still pending: loadAndShow fills it, and onAdFailed and onAdLoaded
     * remove each type as it reports. It is lateinit, so reading it before the first loadAndShow
     * reaches this assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>    //记录对应星云后台配置的广告第三方实例

    /**
     * Only a closure whose own type matches the reported type adds to this map, so it maps each
     * loaded type to its own instance. The closure uses it to pick a fallback when the chosen type
     * fails.
     */
    var mLoadSuccess: LinkedHashMap<String, BaseAdProvider> =
        LinkedHashMap()            //当前加载中成功的广告商记录

    /**
     * Guard checked before showing or reporting a load, so only one provider's result reaches the
     * caller per request; reset to false on each loadAndShow.
     */
    var isLoad: Boolean = false                          //是否有广告正在加载

    var mAdProvider: BaseAdProvider? = null

    var mConfigsGroup: AConfigsGroup? = null          //对应星云的配置

    /**
     * Key into NebulaeAdConfig.mAdIdMap and the alias passed to DispatchAdUtil.getAdProvider and
     * to each provider's request.
     */
    internal var mAlias: String = "ad_reward"      //记录当前调用对应星云后台的哪个广告位

    /**
     * Empty until realLoad picks a type by weight; the closure compares against it to decide which
     * load is shown and which events are reported.
     */
    var firstAdProviderType: String = "" //记录第一个展示的第三方类型

    internal var mAdId: String = ""

    /**
     * Maps sdk type to the config's position value, which start passes to the provider as its ad
     * id.
     */
    lateinit var mRewardAdId: LinkedHashMap<String, String>     //第三方广告平台的广告ID

    /**
     * Resolves the slot id from mAlias. It fails fast through the listener if the SDK is not
     * initialized or no id is configured, and in that case no timer is started.
     */
    fun loadAndShow(
        activity: Activity,
        mListener: RewardListener? = null
    ) {
        AdRewardProHelper.mListener = mListener
        //拿到当前广告位对应的adId
        mAdId = NebulaeAdConfig.mAdIdMap[mAlias].orEmpty()
        //判断有没有初始化
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // The id looked up under mAlias is checked, the same id the config below is requested with.
        val mBackUpAdId = NebulaeAdConfig.mAdIdMap[mAlias]
        //判断有没有广告位
        if (mBackUpAdId.isNullOrEmpty()) {
            Dog.e("请添加激励广告的广告位id")
            mListener?.onAdFailedAll("激励广告的广告位id为空")
            return
        }
        // Fresh maps for this request; closures from an earlier request still hold the old weight
        // map, but they write through the singleton's fields.
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        val weightMap = LinkedHashMap<String, Int>()//广告源和广告的权重  用来展示时的顺序排序
        // The config timer starts before the request, and the callback cancels it first. If
        // configTimeout is already set, ConfigTimeOut has already reported a failure, so a late
        // result is dropped instead of producing a second outcome.
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) { result ->
            cancelConfigTimer()
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (result is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(result, false)

                // Only sdks that have a loadable provider enter the three maps, and a repeated sdk
                // overwrites its earlier entry. For example, config entries A(weight 3), B(weight
                // 1) and an unknown C yield weights {A:3, B:1}.
                result.forEach { config ->
                    val mAdProvider: BaseAdProvider? = AdProviderLoader.loadAdProvider(config.sdk)
                    if (mAdProvider != null) {
                        weightMap[config.sdk] = config.weight          //记录广告商和对应权重
                        mRewardAdId[config.sdk] = config.position   //记录广告商和对应广告id
                        mProviderConfigsGroup[config.sdk] = mAdProvider //记录广告商和对应实例
                    }
                }
                realLoad(activity, weightMap, mListener)
            } else {
                upInfoFail(mAdId)
                // A non-ConfigsGroup result still sets an empty group flagged true, so
                // mConfigsGroup has a value after the failure.
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                mListener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * Same flow with an explicit id; mAlias is left unchanged, so weighting and provider requests
     * still use the current alias.
     */
    fun loadAndShow(
        activity: Activity, adId: String,
        mListener: RewardListener? = null
    ) {
        mAdId = adId
        AdRewardProHelper.mListener = mListener
        //判断有没有初始化
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        //判断有没有广告位
        if (mAdId.isEmpty()) {
            mListener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        startConfigTimer()
        val weightMap = LinkedHashMap<String, Int>()//广告源和广告的权重  用来展示时的顺序排序
        NebulaeRepository.getNebulaeConfig(mAdId) { result ->
            cancelConfigTimer()
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (result is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(result, false)

                result.forEach { config ->
                    val mAdProvider: BaseAdProvider? = AdProviderLoader.loadAdProvider(config.sdk)
                    if (mAdProvider != null) {
                        weightMap[config.sdk] = config.weight          //记录广告商和对应权重
                        mRewardAdId[config.sdk] = config.position   //记录广告商和对应广告id
                        mProviderConfigsGroup[config.sdk] = mAdProvider //记录广告商和对应实例
                    }
                }
                realLoad(activity, weightMap, mListener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                mListener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * Overrides BaseHelper's config-timeout hook. After super it reports the failure with an empty
     * flagged group, which the config callback's configTimeout check relies on to avoid a second
     * report.
     */
    override fun ConfigTimeOut() {
        super.ConfigTimeOut()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    internal fun realLoad(
        activity: Activity, weightMap: LinkedHashMap<String, Int>,
        listener: RewardListener?,
    ) {
        // The load timer starts before the empty check, so the empty path must cancel it itself.
        startTimer()
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }

        // Picks the type whose load will be shown, chosen from the weights; a null pick becomes
        // "".
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, weightMap).orEmpty()

        // Every provider is requested, not just the chosen one, so fallbacks may already be loaded
        // when the chosen type fails. All closures share the same weightMap instance.
        mProviderConfigsGroup.forEach { item ->
            launch(item.key) {
                start(activity, weightMap, item.value, item.key, listener)
            }
        }
    }

    //开始请求挨个第三方
    internal fun start(
        activity: Activity, weightMap: LinkedHashMap<String, Int>, provider: BaseAdProvider,
        type: String,
        mRewardCallBack: RewardListener?,
    ) {
        // The closure is stored before the request so the provider's reward callbacks reach this
        // type's listener through timeListener.
        timeListener = AdRewardProHelperStartClosure(
                mRewardCallBack, type, provider,
                activity, weightMap
            )
        // Every type started here also got an entry when it was added to mProviderConfigsGroup, so
        // the lookup finds its position.
        val mRewardAdId: String = mRewardAdId[type].toString()
        provider.requestAndShowRewardAd(
            activity, type, mRewardAdId,
            mAlias, timeListener as RewardListener
        )
    }

}

/**
 * start() 中为每个广告源创建的激励视频回调
 */
internal class AdRewardProHelperStartClosure constructor(
    private val listener: RewardListener?,
    private val adProviderType: String,
    private val adProvider: BaseAdProvider,
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>
) : RewardListener {
    /**
     * Forwards the click, but reports it against firstAdProviderType rather than the clicking
     * type.
     */
    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.CLICK_URLS
        )
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    override fun onAdExpose(providerType: String) {
        super.onAdExpose(providerType)
        listener?.onAdExpose(providerType)
    }

    /**
     * Ignored once the load timer's timeout flag is set. Otherwise the type leaves the pending
     * map, and an empty map from filterType is treated as no provider left, giving upInfo code 0
     * and onAdFailedAll.
     */
    override fun onAdFailed(providerType: String, failedMsg: String?) {
        if (AdRewardProHelper.timeout) {
            return
        }
        listener?.onAdFailed(providerType, failedMsg)
        AdRewardProHelper.mProviderConfigsGroup.remove(providerType)
        val newRatioMap = AdRewardProHelper.filterType(ratioMap, providerType)
        if (newRatioMap.size == 0) {
            AdRewardProHelper.cancelTimer()
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId,
                0,
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                newRatioMap,
                AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(failedMsg)
        } else {
            // Only a failure of the chosen type re-picks. With weights {A:3, B:1} and A chosen, A
            // failing leaves {B:1} and B becomes first. If B is already in mLoadSuccess it is
            // shown here; otherwise B's own onAdLoaded shows it, because it now matches first.
            if (AdRewardProHelper.firstAdProviderType == providerType) {
                AdRewardProHelper.firstAdProviderType = DispatchAdUtil.getAdProvider(AdRewardProHelper.mAlias, newRatioMap)?:""
                if (AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType] != null) {
                    AdRewardProHelper.mAdProvider = AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType] as BaseAdProvider?
                    AdRewardProHelper.cancelTimer()
                    // Calls this closure's onAdShow, which reports SHOW_URLS and forwards onAdShow
                    // for the new first type.
                    onAdShow(AdRewardProHelper.firstAdProviderType)
                    if (AdRewardProHelper.isLoad) {
                        return
                    }
                    AdRewardProHelper.isLoad = true
                    AdRewardProHelper.mAdProvider?.showRewardAd(activity)
                    listener?.onAdLoaded(AdRewardProHelper.firstAdProviderType)
                }
            }
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId,
                1,
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                newRatioMap,
                AdRewardProHelper.mProviderConfigsGroup
            )
        }
    }

    /**
     * Clears the pending map, then prefers any provider that already loaded, re-picking by weight
     * among loaded types only through getNewRatioMap.
     */
    override fun onAdFailedAll(failedMsg: String?) {
        super.onAdFailedAll(failedMsg)
        AdRewardProHelper.mProviderConfigsGroup.clear()
        if (!AdRewardProHelper.mLoadSuccess.isEmpty()) {
            val newRatioMap: LinkedHashMap<String, Int> =
                AdRewardProHelper.getNewRatioMap(ratioMap, AdRewardProHelper.mLoadSuccess.keys.toList())
            AdRewardProHelper.firstAdProviderType = DispatchAdUtil.getAdProvider(AdRewardProHelper.mAlias, newRatioMap)?: ""
            AdRewardProHelper.mAdProvider =
                AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType] as BaseAdProvider?
            onAdShow(AdRewardProHelper.firstAdProviderType)
            if (AdRewardProHelper.isLoad) {
                return
            }
            AdRewardProHelper.isLoad = true
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId,
                1,
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                newRatioMap,
                AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdLoaded(AdRewardProHelper.firstAdProviderType)
        } else {
            // Clears the weight map that every closure of this request shares, then reports
            // failure with code 0.
            ratioMap.clear()
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId,
                0,
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                ratioMap,
                AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(failedMsg)
        }
    }

    /**
     * Ignored after timeout. A load from a non-chosen type is only recorded as a fallback. A load
     * from the chosen type shows immediately unless isLoad is already set, and isLoad is set after
     * the show so that later loads skip it.
     */
    override fun onAdLoaded(providerType: String) {
        if (AdRewardProHelper.timeout) {
            return
        }
        AdRewardProHelper.mProviderConfigsGroup.remove(providerType)
        if (adProviderType == providerType) {
            AdRewardProHelper.mLoadSuccess[providerType] = adProvider
        }
        if (providerType == AdRewardProHelper.firstAdProviderType) {
            if (AdRewardProHelper.isLoad) {
                return
            }
            AdRewardProHelper.cancelTimer()
            AdRewardProHelper.mAdProvider = adProvider
            adProvider.showRewardAd(activity)
            listener?.onAdLoaded(providerType)
            AdRewardProHelper.isLoad = true
        }
        // Every load that passes the timeout check reports code 1 with the current first type and
        // the pending map.
        AdRewardProHelper.upInfo(
            AdRewardProHelper.mAdId,
            1,
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            ratioMap,
            AdRewardProHelper.mProviderConfigsGroup
        )
    }

    override fun onAdRewardVerify(providerType: String) {
        super.onAdRewardVerify(providerType)
        listener?.onAdRewardVerify(providerType)
    }

    /**
     * Only the chosen type reports SHOW_URLS and reaches the caller, so show events from other
     * providers are dropped.
     */
    override fun onAdShow(providerType: String) {
        super.onAdShow(providerType)
        if (providerType == AdRewardProHelper.firstAdProviderType) {
            AdRewardProHelper.report(
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                BaseHelper.ReportType.SHOW_URLS
            )
            listener?.onAdShow(providerType)
        }
    }

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdVideoCached(providerType: String) {
        super.onAdVideoCached(providerType)
        // Compares this closure's own type, not the reported one, with the chosen type.
        if (adProviderType == AdRewardProHelper.firstAdProviderType) {
            listener?.onAdVideoCached(providerType)
        }
    }

    override fun onAdVideoComplete(providerType: String) {
        super.onAdVideoComplete(providerType)
        listener?.onAdVideoComplete(providerType)
    }

    /**
     * Like the other download, install and leave-app events, this reports against
     * firstAdProviderType whichever provider raised it.
     */
    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.FINISH_DOWNLOAD_URLS
        )
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.FINISH_INSTALL_URLS
        )
    }

    /**
     * Leaving the app is reported as DP_SUCCESS_URLS.
     */
    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.DP_SUCCESS_URLS
        )
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.START_DOWNLOAD_URLS
        )
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        AdRewardProHelper.report(
            AdRewardProHelper.mConfigsGroup,
            AdRewardProHelper.firstAdProviderType,
            BaseHelper.ReportType.START_INSTALL_URLS
        )
    }

}

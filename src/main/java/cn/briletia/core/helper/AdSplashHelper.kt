/*
 * Runs a splash ad from server configuration: it fetches the configured SDKs for an alias, starts
 * a load for every provider it can create, and shows the one picked by weight. show resets the
 * shared maps and isLoad, then asks NebulaeRepository for the configuration. The callback, a
 * lambda or AdSplashHelperShowClosure2, fills the weight, position and provider maps and calls
 * realLoad. realLoad picks firstAdProviderType and launches loadAndShow per provider. Each
 * provider's listener then updates the shared maps and flag, so whichever provider is currently
 * first is shown once, or a loaded fallback is shown.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil

import java.util.LinkedHashMap

/**
 * 开屏广告帮助类
 */
object AdSplashHelper : BaseHelper() {
    /**
     * Set by every configuration callback and by ConfigTimeOut, with true as the second argument
     * on failure or timeout, and read by report and upInfo; being lateinit, reading it before the
     * first callback throws UninitializedPropertyAccessException.
     */
    internal lateinit var mConfigsGroup: AConfigsGroup

    /**
     * Only the first show overload stores its listener here, and ConfigTimeOut notifies only this
     * one.
     */
    private var mListener: SplashListener? = null
    internal var mAliasId = ""

    /**
     * Makes sure one splash is shown per show call; reset to false by each show and by a show
     * attempt that returns false.
     */
    private var isLoad = false
    private var mAlias: String = "ad_splash"

    /**
     * Providers still waiting for a load result, keyed by SDK type; each listener removes its own
     * type on load or failure.
     */
    internal val mRequestingProvider = LinkedHashMap<String, BaseAdProvider>()
    /**
     * Providers that loaded but were not shown yet, kept so a fallback can be shown without a new
     * request.
     */
    private val mLoadSuccessProvider = LinkedHashMap<String, BaseAdProvider>()
    /**
     * Position ID per SDK type from the configuration, passed to loadOnlySplashAd.
     */
    internal val mSplashId = LinkedHashMap<String, String>()//广告ID
    /**
     * True when the configuration's cancel_shake equals 1; only the first show overload fills it.
     */
    private val mCancelShake = LinkedHashMap<String, Boolean>()//是否摇一摇
    /**
     * The type currently allowed to show; it moves to another type when this one fails.
     */
    private var firstAdProviderType = ""//真正要摆的广告类型

    /**
     * Builds one listener per provider, then starts that provider's load. All listeners share the
     * maps, isLoad and firstAdProviderType, so results from providers loading in parallel decide
     * together which one is shown.
     */
    private fun loadAndShow(
        activity: Activity,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup,
        adProviderType: String,
        adProvider: BaseAdProvider,
        cancelShake: Boolean?,
        listener: SplashListener? = null
    ) {
        timeListener = object : SplashListener {
            override fun onAdClicked(providerType: String) {
                listener?.onAdClicked(providerType)
                report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.CLICK_URLS)
            }

            override fun onAdDismissed(providerType: String) {
                listener?.onAdDismissed(providerType)
            }

            override fun onAdLoaded(providerType: String) {
                // Results that arrive after the timer has expired are ignored.
                if (timeout) return
                mRequestingProvider.remove(providerType)
                // Stores the provider only when the callback names this listener's own type, so
                // one listener cannot record another provider.
                if (adProviderType == providerType) {
                    mLoadSuccessProvider[providerType] = adProvider
                }
                // With weights {A=60, B=40} and A picked first, a result from B is only stored
                // here; only a result from A shows at once.
                if (providerType == firstAdProviderType) {
                    if (isLoad) return
                    adProvider.showSplashAd(container)
                    listener?.onAdLoaded(providerType)
                    cancelTimer()
                    isLoad = true
                }
                // State 1 is sent after every load that is not ignored, even when nothing was
                // shown.
                upInfo(mAliasId, 1, mConfigsGroup, firstAdProviderType, ratioMap, mRequestingProvider)
            }

            override fun onAdFailed(providerType: String, message: String?) {
                if (timeout) return
                listener?.onAdFailed(providerType,message)
                mRequestingProvider.remove(providerType)
                // An empty result means no candidate remains, so the timer stops, state 0 is sent
                // and the caller gets onAdFailedAll.
                val filterMap = filterType(ratioMap, providerType)
                if (filterMap.size == 0) {
                    cancelTimer()
                    upInfo(
                        mAliasId,
                        0,
                        mConfigsGroup,
                        firstAdProviderType,
                        filterMap,
                        mRequestingProvider
                    )
                    listener?.onAdFailedAll(message)
                    return
                }
                // When the provider that was meant to show fails, another type is picked from
                // filterMap; if, say, B was picked and already loaded, B is shown without a new
                // request.
                if (providerType == firstAdProviderType) {
                    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, filterMap) ?: ""
                    if (mLoadSuccessProvider[firstAdProviderType] != null) {//顺序位有初始化成功的广告
                        if (isLoad) return
                        isLoad = true
                        if (mLoadSuccessProvider[firstAdProviderType]?.showSplashAd(container) == true) {
                            onAdExposure(firstAdProviderType)
                            listener?.onAdLoaded(firstAdProviderType)
                            cancelTimer()
                        } else {
                            isLoad = false
                            // A show that returns false is treated as a failure of the new type,
                            // which runs this method again for it.
                            onAdFailed(firstAdProviderType, "请求失败")
                        }
                    }
                }
                upInfo(
                    mAliasId,
                    1,
                    mConfigsGroup,
                    firstAdProviderType,
                    filterMap,
                    mRequestingProvider
                )
            }

            override fun onAdExposure(providerType: String) {
                if (providerType == firstAdProviderType) {
                    listener?.onAdExposure(providerType)
                    report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.SHOW_URLS)
                }

            }

            // Falls back to whatever already loaded: getNewRatioMap limits the weights to the
            // loaded types and one is picked and shown; with none loaded, the weights are cleared
            // and state 0 is sent.
            override fun onAdFailedAll(message: String?) {
                super.onAdFailedAll(message)
                mRequestingProvider.clear()
                if (mLoadSuccessProvider.isNotEmpty()) {
                    if (isLoad) return
                    isLoad = true
                    val newRatio =
                        getNewRatioMap(ratioMap, mLoadSuccessProvider.keys.toList())
                    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, newRatio) ?: ""
                    onAdExposure(firstAdProviderType)
                    mLoadSuccessProvider[firstAdProviderType]?.showSplashAd(container)
                    upInfo(
                        mAliasId,
                        1,
                        mConfigsGroup,
                        firstAdProviderType,
                        newRatio,
                        mRequestingProvider
                    )
                    listener?.onAdLoaded(firstAdProviderType)
                } else {
                    ratioMap.clear()
                    upInfo(
                        mAliasId,
                        0,
                        mConfigsGroup,
                        firstAdProviderType,
                        ratioMap,
                        mRequestingProvider
                    )
                    listener?.onAdFailedAll(message)
                }
            }

            override fun onAdStartRequest(providerType: String) {
                listener?.onAdStartRequest(providerType)
            }

            // The remaining callbacks forward to the base listener and report the event type for
            // firstAdProviderType, whichever provider raised it.
            override fun onLeftApp(providerType: String) {
                super.onLeftApp(providerType)
                report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.DP_SUCCESS_URLS)
            }

            override fun onStartDownload(providerType: String) {
                super.onStartDownload(providerType)
                report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.START_DOWNLOAD_URLS)

            }

            override fun onFinishDownload(providerType: String) {
                super.onFinishDownload(providerType)
                report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.FINISH_DOWNLOAD_URLS)
            }

            override fun onStartInstall(providerType: String) {
                super.onStartInstall(providerType)
                report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.START_INSTALL_URLS)

            }

            override fun onFinishInstall(providerType: String) {
                super.onFinishInstall(providerType)
                report(mConfigsGroup, firstAdProviderType, BaseHelper.ReportType.FINISH_INSTALL_URLS)

            }
        }
        // A type missing from mSplashId gives the text "null" here, since toString on a null value
        // returns "null".
        adProvider.loadOnlySplashAd(
            activity, adProviderType, mAlias, mSplashId[adProviderType].toString(),
            cancelShake,
            timeListener as SplashListener
        )
    }

    /**
     * The timer starts before the empty check, so the check must cancel it again when no provider
     * could be created.
     */
    internal fun realLoad(
        activity: Activity,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup,
        listener: SplashListener? = null
    ) {
        startTimer()
        if (mRequestingProvider.isEmpty()) {
            cancelTimer()
            upInfoFail(mAliasId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // Picks the first type before any load starts, so every listener compares against the same
        // target.
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, ratioMap) ?: ""
        mRequestingProvider.entries.forEach {
            launch(it.key) {
                loadAndShow(
                    activity,
                    ratioMap,
                    container,
                    it.key,
                    it.value,
                    mCancelShake[it.key],
                    listener
                )
            }
        }
    }


    /**
     * On a configuration timeout, failure is reported, an empty configuration marked true is
     * stored, and mListener is told.
     */
    override fun ConfigTimeOut() {
        super.ConfigTimeOut()
        upInfoFail(mAliasId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    /**
     * 加载广告[从内部配置获取广告ID]
     * @param mListener SplashListener?
     */
    fun show(
        activity: Activity,
        container: ViewGroup,
        mListener: SplashListener? = null
    ) {
        this.mListener = mListener
        // The alias is looked up under the key "ad_splash"; a missing key leaves an empty string
        // and ends the call below.
        mAliasId = NebulaeAdConfig.mAdIdMap["ad_splash"] ?: ""
        if (NebulaeManager.isInitialized.not()) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        isLoad = false
        if (mAliasId.isEmpty()) {
            mListener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        val ratioMap = LinkedHashMap<String, Int>()

        // Results from the previous show are cleared before the new request, so old providers
        // cannot be shown; mCancelShake is not cleared.
        mLoadSuccessProvider.clear()
        mRequestingProvider.clear()
        mSplashId.clear()
        // The configuration timer runs until the callback cancels it; if ConfigTimeOut fired
        // first, configTimeout makes the callback stop.
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(
            mAliasId
        ) { data ->
            cancelConfigTimer()
            if (configTimeout) return@getNebulaeConfig
            if (data is ConfigsGroup) {
                this.mConfigsGroup = AConfigsGroup(data, false)
                // Configurations whose SDK cannot be loaded by AdProviderLoader are skipped, so
                // they get no weight and no request.
                data.forEach { config ->
                    val ad = AdProviderLoader.loadAdProvider(config.sdk)
                    if (ad != null) {
                        ratioMap[config.sdk] = config.weight
                        mSplashId[config.sdk] = config.position
                        mCancelShake[config.sdk] = config.cancel_shake==1
                        mRequestingProvider[config.sdk] = ad
                    }
                }
                realLoad(activity, ratioMap, container, mListener)

            } else {
                upInfoFail(mAliasId)
                this.mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                mListener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * 加载广告[从外部传入广告ID]
     * @param aliasId String
     * @param listener SplashListener?
     */
    fun show(
        activity: Activity,
        aliasId: String,
        container: ViewGroup,
        listener: SplashListener? = null
    ) {
        // Same flow as the other overload, with the alias given by the caller and the callback in
        // AdSplashHelperShowClosure2; mListener is not set here.
        mAliasId = aliasId
        if (NebulaeManager.isInitialized.not()) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        isLoad = false
        if (mAliasId.isEmpty()) {
            listener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        val ratioMap = LinkedHashMap<String, Int>()

        mLoadSuccessProvider.clear()
        mRequestingProvider.clear()
        mSplashId.clear()
        NebulaeRepository.getNebulaeConfig(
            mAliasId,
            AdSplashHelperShowClosure2(activity, ratioMap, container, listener)
        )
    }
}

/**
 * Callback object passed to getNebulaeConfig, matching the lambda in the first show overload but
 * writing into the helper's shared state from outside, and without recording cancel-shake values.
 */
internal class AdSplashHelperShowClosure2(private val activity: Activity,
                         private val mRatioMap: LinkedHashMap<String, Int>,
                         private val container: ViewGroup,
                         private val listener: SplashListener?) : (Any) -> Unit {
    override fun invoke(it: Any) {
        AdSplashHelper.cancelConfigTimer()
        if (AdSplashHelper.configTimeout) return
        // A result that is not a ConfigsGroup counts as a failed request and ends the show with
        // onAdFailedAll.
        if (it is ConfigsGroup){
            AdSplashHelper.mConfigsGroup = AConfigsGroup(it,false)
            it.forEach { config->
                //根据后台配置拿配置对应spId
                AdProviderLoader.loadAdProvider(config.sdk)?.let { provider ->
                    mRatioMap[config.sdk] = config.weight
                    AdSplashHelper.mSplashId[config.sdk] = config.position
                    AdSplashHelper.mRequestingProvider[config.sdk] = provider
                }
            }
            AdSplashHelper.realLoad(activity, mRatioMap, container,listener)
        }else{
            AdSplashHelper.upInfoFail(AdSplashHelper.mAliasId)
            AdSplashHelper.mConfigsGroup = AConfigsGroup(ConfigsGroup(),true)
            listener?.onAdFailedAll("请求失败")
        }
    }
}

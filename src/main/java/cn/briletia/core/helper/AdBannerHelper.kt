/*
 * Loads a banner ad from several ad providers at once and shows the one picked by weighted
 * dispatch. show fetches the remote config for an ad id and builds three maps keyed by sdk name:
 * weights, position ids and provider objects. realShow then starts one load per provider, each
 * with its own AdBannerHelperShowAdClosure as listener. The closures share the helper's mutable
 * state: the current pick (firstAdProviderType), loaded providers (mLoadSuccess), still-pending
 * providers (mProviderConfigsGroup) and the isLoad flag. When the pick fails, a new one is drawn
 * from the remaining weights, and a provider that has already loaded can be shown at once.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.core.utils.Dog
import java.util.LinkedHashMap

class AdBannerHelper : BaseHelper() {
    /**
     * Set to true once a banner has been reported as loaded; closures check it so onAdLoaded is
     * not sent a second time for the same show call.
     */
    var isLoad = false
    lateinit var mAdId: String
    private var mListener: BannerListener? = null
    /**
     * Maps an sdk name to its placement position from the config; realShow reads it to pass each
     * provider its own position id.
     */
    private lateinit var mBannerId: LinkedHashMap<String, String>
    lateinit var mConfigsGroup: AConfigsGroup
    /**
     * Providers whose banner has loaded; a later fallback can show one of these without making a
     * new request.
     */
    lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>
    /**
     * Providers still waiting for a result; closures remove entries as results arrive, so finished
     * providers drop out of it.
     */
    lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
    /**
     * The sdk chosen for display; it is empty when dispatch returns null. Event reports are sent
     * only for this type.
     */
    var firstAdProviderType = ""

    private fun realShow(
        activity: Activity,
        adAlias: String,
        ratioMap: LinkedHashMap<String, Int>,
        container: ViewGroup,
        listener: BannerListener? = null
    ) {
        startTimer()
        // Empty when no config entry had a loadable provider; the timer is cancelled because no
        // load will run.
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // The pick is made before any load starts, so each onAdLoaded can be compared against it.
        firstAdProviderType = DispatchAdUtil.getAdProvider("ad_banner", ratioMap) ?: ""
        // Load the banner from each configured provider
        mProviderConfigsGroup.forEach {
            launch(it.key) {
                // Every key here also has a position in mBannerId, because both maps are filled in
                // the same loop in show.
                showAd(activity, it.key, it.value, adAlias, mBannerId[it.key].toString(), ratioMap, container, listener)
            }
        }
    }

    /**
     * Each provider gets a fresh closure that captures its key, so callbacks can tell which
     * launched request they belong to.
     */
    private fun showAd(
        activity: Activity, key: String, provider: BaseAdProvider, adAlias: String, positionId: String, ratioMap: LinkedHashMap<String, Int>, container: ViewGroup,
        listener: BannerListener? = null
    ) {
        // The closure must be registered before timeListener is read on the next call, since
        // that call returns the registered listener.
        timeListener = AdBannerHelperShowAdClosure(
                listener, this, key, provider, container, ratioMap, adAlias
            )
        provider.loadBannerAd(activity, key, adAlias, positionId, container, timeListener as BannerListener)
    }

    /**
     * State is reset before the checks, so a call that returns early still leaves empty maps
     * behind.
     */
    fun show(activity: Activity, container: ViewGroup, listener: BannerListener? = null) {
        mListener = listener
        mProviderConfigsGroup = LinkedHashMap()
        mBannerId = LinkedHashMap()
        mLoadSuccess = linkedMapOf()
        isLoad = false
        mAdId = NebulaeAdConfig.mAdIdMap["ad_banner"] ?: ""
        if (!NebulaeManager.isInitialized) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (NebulaeAdConfig.mAdIdMap["ad_banner"].isNullOrEmpty()) {
            Dog.e("请添加Banner广告的广告位id")
            listener?.onAdFailedAll("Banner广告的广告位id为空")
            return
        }
        val ratioMap: LinkedHashMap<String, Int> = linkedMapOf()
        // The callback cancels this timer and returns early if configTimeout is already set,
        // because ConfigTimeOut has then already reported the failure.
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) { data ->
            cancelConfigTimer()
            if (configTimeout) return@getNebulaeConfig
            if (data is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(data, false)
                // Entries whose sdk has no loader are skipped, so they get no weight and can never
                // be picked. If the same sdk appears twice, the later entry overwrites the earlier
                // one.
                data.forEach {
                    AdProviderLoader.loadAdProvider(it.sdk)?.apply {
                        ratioMap[it.sdk] = it.weight
                        mBannerId[it.sdk] = it.position
                        mProviderConfigsGroup[it.sdk] = this
                    }
                }
                realShow(activity, "ad_banner", ratioMap, container, listener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败:  $data")
            }
        }
    }

    /**
     * Follows the same flow as the other show, but with an ad id supplied by the caller. The maps
     * are reset only after both checks pass.
     */
    fun show(activity: Activity, container: ViewGroup, adId: String, listener: BannerListener? = null) {
        mListener = listener
        mAdId = adId
        if (!NebulaeManager.isInitialized) {
            listener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (mAdId.isEmpty()) {
            listener?.onAdFailedAll("未配置对应的广告ID")
            cancelTimer()
            return
        }
        val ratioMap: LinkedHashMap<String, Int> = linkedMapOf()
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mBannerId = LinkedHashMap()
        mLoadSuccess = linkedMapOf()
        NebulaeRepository.getNebulaeConfig(mAdId) { data ->
            cancelConfigTimer()
            if (configTimeout) return@getNebulaeConfig
            if (data is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(data, false)
                data.forEach {
                    AdProviderLoader.loadAdProvider(it.sdk)?.apply {
                        ratioMap[it.sdk] = it.weight
                        mBannerId[it.sdk] = it.position
                        mProviderConfigsGroup[it.sdk] = this
                    }
                }
                realShow(activity, "ad_banner", ratioMap, container, listener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败:  $data")
            }
        }
    }

    /**
     * Marks the config as failed for later reports, and notifies the listener saved by the most
     * recent show call.
     */
    override fun ConfigTimeOut() {
        super.ConfigTimeOut()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    /**
     * Destroys only the providers still pending in mProviderConfigsGroup. It needs show to have
     * run first, because the map is lateinit.
     */
    fun destroy() {
        mProviderConfigsGroup.forEach {
            it.value.destroyBannerAd()
        }
    }
}

/**
 * One instance exists per provider per show call. adProviderType is the key this load was launched
 * under, and ratioMap is the same map instance shared by all closures of that call.
 */
internal class AdBannerHelperShowAdClosure(private val listener: BannerListener?, private val helper: AdBannerHelper, private val adProviderType: String?, private val provider: BaseAdProvider, private val container: ViewGroup, private val ratioMap: LinkedHashMap<String, Int>, private val adAlias: String?) : BannerListener {

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdLoaded(providerType: String) {
        // Results that arrive after the helper's timer has expired are ignored.
        if (helper.timeout) return
        // The guard stops a callback for another type from storing this closure's provider.
        if (adProviderType == providerType) {
            helper.mLoadSuccess[providerType] = provider
        }
        helper.mProviderConfigsGroup.remove(providerType)
        Dog.e("$providerType:       ${helper.firstAdProviderType}")
        // Only the current pick is shown. Other providers that load stay in mLoadSuccess as
        // fallbacks.
        if (providerType == helper.firstAdProviderType) {
            if (helper.isLoad) {
                return
            }
            helper.cancelTimer()
            helper.isLoad = true
            Dog.e("onAdLoaded  $providerType   ${helper.firstAdProviderType}")
            provider.showBannerAd(container)
            listener?.onAdLoaded(providerType)
        }
        helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, ratioMap, helper.mProviderConfigsGroup)
    }

    override fun onAdFailed(providerType: String, reason: String?) {
        if (helper.timeout) return
        listener?.onAdFailed(providerType, reason)
        // Removes the entry by the launched key, while the weight filtering below uses the
        // reported providerType.
        helper.mProviderConfigsGroup.remove(adProviderType)

        val filterMap = helper.filterType(ratioMap, providerType)
        // An empty map means no candidate is left, so the whole request fails here.
        if (filterMap.size == 0) {
            helper.cancelTimer()
            helper.upInfo(helper.mAdId, 0, helper.mConfigsGroup, helper.firstAdProviderType, filterMap, helper.mProviderConfigsGroup)
            listener?.onAdFailedAll(reason)
            return
        }
        // Only a failure of the current pick starts a new draw. For example, if pick A fails and B
        // is already in mLoadSuccess, B is shown right away. If the new pick has not loaded yet,
        // its own onAdLoaded will show it later, since it now matches firstAdProviderType.
        if (helper.firstAdProviderType == providerType) {
            helper.firstAdProviderType = DispatchAdUtil.getAdProvider(adAlias, filterMap) ?: ""
            if (helper.mLoadSuccess[helper.firstAdProviderType] != null) {
                val tempProvider = helper.mLoadSuccess[helper.firstAdProviderType]
                helper.cancelTimer()
                if (helper.isLoad) {
                    return
                }
                helper.isLoad = true
                // The exposure is reported here so it is counted for the new pick.
                onAdExpose(helper.firstAdProviderType)
                tempProvider?.showBannerAd(container)
                listener?.onAdLoaded(helper.firstAdProviderType)
            }

        }
        helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, filterMap, helper.mProviderConfigsGroup)
    }

    override fun onAdFailedAll(reason: String?) {
        helper.mProviderConfigsGroup.clear()
        if (!helper.mLoadSuccess.isEmpty()) { // 请求完成后，如果有成功的
            // The redraw is limited to providers that have already loaded, using getNewRatioMap
            // with their keys.
            val tempRatioMap = helper.getNewRatioMap(ratioMap, helper.mLoadSuccess.keys.toList())
            helper.firstAdProviderType = DispatchAdUtil.getAdProvider(adAlias, tempRatioMap) ?: ""
            val tempProvider = helper.mLoadSuccess[helper.firstAdProviderType]
            // The banner is shown before the isLoad check, so this line runs even when a banner
            // has already been reported.
            tempProvider?.showBannerAd(container)

            if (helper.isLoad) {
                return
            }
            helper.isLoad = true
            onAdExpose(helper.firstAdProviderType)
            listener?.onAdLoaded(helper.firstAdProviderType)
            helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, tempRatioMap, helper.mProviderConfigsGroup)
        } else {
            // Clearing this map clears the single weight map shared by every closure of this show
            // call.
            ratioMap.clear()
            helper.upInfo(helper.mAdId, 0, helper.mConfigsGroup, helper.firstAdProviderType, ratioMap, helper.mProviderConfigsGroup)
            listener?.onAdFailedAll(reason)
        }
    }

    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        // A click is reported only when it comes from the current pick, so clicks on fallback
        // banners are not reported.
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.CLICK_URLS)
        }
    }

    override fun onAdClose(providerType: String) {
        listener?.onAdClose(providerType)
    }

    override fun onAdExpose(providerType: String) {
        listener?.onAdExpose(providerType)
        Dog.e("$providerType   ${helper.firstAdProviderType}")
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.SHOW_URLS)
        }
    }

    /**
     * The download and install callbacks below first run the BannerListener default via super.
     * Each one then reports its URL type only for the current pick.
     */
    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.START_DOWNLOAD_URLS)
        }
    }

    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.DP_SUCCESS_URLS)
        }
    }

    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.FINISH_DOWNLOAD_URLS)
        }
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.START_INSTALL_URLS)
        }
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        if (providerType == helper.firstAdProviderType) {
            helper.report(helper.mConfigsGroup, helper.firstAdProviderType, BaseHelper.ReportType.FINISH_INSTALL_URLS)
        }
    }
}

package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.utils.DispatchAdUtil

/**
 * start() 中为每个广告源创建的激励视频回调
 */
class AdRewardProHelperStartClosure constructor(
    private val listener: RewardListener?,
    private val adProviderType: String,
    private val adProvider: BaseAdProvider,
    private val activity: Activity,
    private val ratioMap: LinkedHashMap<String, Int>
) : RewardListener {
    /**
     * Clicks, like the download, install and leave-app reports below, are attributed to
     * firstAdProviderType, whatever providerType the callback carries.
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

    override fun onAdFailed(providerType: String, s: String?) {
        // Once the shared timeout flag is set, late failures are ignored, so they can no longer
        // re-pick a provider, report again or reach the listener.
        if (AdRewardProHelper.timeout) {
            return
        }
        listener?.onAdFailed(providerType, s)
        // Removing the failed type keeps mProviderConfigsGroup limited to the sources that have
        // not yet returned a result.
        AdRewardProHelper.mProviderConfigsGroup.remove(providerType)
        val newRatioMap = AdRewardProHelper.filterType(ratioMap, providerType)
        // An empty remaining map means every source has failed. The timer is stopped, status 0 is
        // reported and the listener is told that all sources failed.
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
            listener?.onAdFailedAll(s)
        } else {
            // A re-pick is needed only when the failed source was the current first choice. A
            // failure from any other source just shrinks the weight map.
            if (AdRewardProHelper.firstAdProviderType == providerType) {
                AdRewardProHelper.firstAdProviderType = DispatchAdUtil.getAdProvider(AdRewardProHelper.mAlias, newRatioMap)?:""
                // The new pick is shown here only if it has already finished loading. Otherwise
                // its own onAdLoaded shows it later, because it now matches firstAdProviderType.
                if (AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType] != null) {
                    AdRewardProHelper.mAdProvider = AdRewardProHelper.mLoadSuccess[AdRewardProHelper.firstAdProviderType] as BaseAdProvider?
                    AdRewardProHelper.cancelTimer()
                    onAdShow(AdRewardProHelper.firstAdProviderType)
                    // isLoad is shared by every closure created in start(). Checking it keeps the
                    // show-and-notify step from running more than once.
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

    override fun onAdFailedAll(s: String?) {
        super.onAdFailedAll(s)
        AdRewardProHelper.mProviderConfigsGroup.clear()
        // When some sources did load, the weighted pick is made only among those, so the chosen
        // provider is always one that is ready.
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
            // This clears the map instance passed in, so any other holder of the same map also
            // sees it empty.
            ratioMap.clear()
            AdRewardProHelper.upInfo(
                AdRewardProHelper.mAdId,
                0,
                AdRewardProHelper.mConfigsGroup,
                AdRewardProHelper.firstAdProviderType,
                ratioMap,
                AdRewardProHelper.mProviderConfigsGroup
            )
            listener?.onAdFailedAll(s)
        }
    }

    override fun onAdLoaded(providerType: String) {
        if (AdRewardProHelper.timeout) {
            return
        }
        AdRewardProHelper.mProviderConfigsGroup.remove(providerType)
        // Only this closure's own provider is cached, keyed by its type, as a fallback for later
        // re-picks.
        if (adProviderType == providerType) {
            AdRewardProHelper.mLoadSuccess[providerType] = adProvider
        }
        // A source that is not the current first choice is cached but not shown. It can still be
        // picked if the first choice fails.
        if (providerType == AdRewardProHelper.firstAdProviderType) {
            if (AdRewardProHelper.isLoad) {
                return
            }
            AdRewardProHelper.cancelTimer()
            AdRewardProHelper.mAdProvider = adProvider
            adProvider.showRewardAd(activity)
            listener?.onAdLoaded(providerType)
            // isLoad is set after the show call and the listener notification. Any re-entrant
            // callback in between would still see it as false.
            AdRewardProHelper.isLoad = true
        }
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

    override fun onAdShow(providerType: String) {
        super.onAdShow(providerType)
        // Show reporting and listener forwarding happen only for the current first choice, so
        // events from backup sources are not counted.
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
        // This compares this closure's own source type, not the callback argument, against the
        // current first choice.
        if (adProviderType == AdRewardProHelper.firstAdProviderType) {
            listener?.onAdVideoCached(providerType)
        }
    }

    override fun onAdVideoComplete(providerType: String) {
        super.onAdVideoComplete(providerType)
        listener?.onAdVideoComplete(providerType)
    }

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

package cn.briletia.core.helper

import android.view.ViewGroup
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.core.utils.Dog
import java.util.LinkedHashMap

class AdBannerHelperShowAdClosure(private val listener: BannerListener?, private val helper: AdBannerHelper, private val adProviderType: String?, private val provider: BaseAdProvider, private val container: ViewGroup, private val ratioMap: LinkedHashMap<String, Int>, private val adAlias: String?) : BannerListener {

    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    override fun onAdLoaded(providerType: String) {
        // Once the helper has timed out, late results are ignored so nothing is shown or counted.
        if (helper.timeout) return
        if (adProviderType == providerType) {
            // Loaded providers are kept so a later fallback can show one without a new request.
            helper.mLoadSuccess[providerType] = provider
        }
        helper.mProviderConfigsGroup.remove(providerType)
        Dog.e("$providerType:       ${helper.firstAdProviderType}")
        // Only the preferred type is shown immediately; other loads are just kept for fallback.
        if (providerType == helper.firstAdProviderType) {
            // A banner is displayed at most once per request.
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
        // Removes this helper's own type, which may differ from the providerType reported by the
        // callback.
        helper.mProviderConfigsGroup.remove(adProviderType)

        val filterMap = helper.filterType(ratioMap, providerType)
        // No candidates are left, so the timer is stopped and the whole request is reported as
        // failed.
        if (filterMap.size == 0) {
            helper.cancelTimer()
            helper.upInfo(helper.mAdId, 0, helper.mConfigsGroup, helper.firstAdProviderType, filterMap, helper.mProviderConfigsGroup)
            listener?.onAdFailedAll(reason)
            return
        }
        // Only a failure of the current preferred type moves the preference; the next type is
        // picked by weight from the remaining ratios, or becomes "" when none is returned.
        if (helper.firstAdProviderType == providerType) {
            helper.firstAdProviderType = DispatchAdUtil.getAdProvider(adAlias, filterMap) ?: ""
            // If the new preferred type already loaded earlier, it is shown at once instead of
            // waiting for the timer.
            if (helper.mLoadSuccess[helper.firstAdProviderType] != null) {
                val tempProvider = helper.mLoadSuccess[helper.firstAdProviderType]
                helper.cancelTimer()
                // Guards against showing a second banner when one was already displayed.
                if (helper.isLoad) {
                    return
                }
                helper.isLoad = true
                onAdExpose(helper.firstAdProviderType)
                tempProvider?.showBannerAd(container)
                listener?.onAdLoaded(helper.firstAdProviderType)
            }

        }
        helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, filterMap, helper.mProviderConfigsGroup)
    }

    override fun onAdFailedAll(reason: String?) {
        helper.mProviderConfigsGroup.clear()
        // Other providers may still have loaded; one of them is chosen by weight and shown here
        // rather than failing the whole banner.
        if (!helper.mLoadSuccess.isEmpty()) { // 请求完成后，如果有成功的
            val tempRatioMap = helper.getNewRatioMap(ratioMap, helper.mLoadSuccess.keys.toList())
            helper.firstAdProviderType = DispatchAdUtil.getAdProvider(adAlias, tempRatioMap) ?: ""
            // If the chosen type has no loaded provider, or maps to the empty string, nothing is
            // shown, but isLoad and onAdLoaded still follow below.
            val tempProvider = helper.mLoadSuccess[helper.firstAdProviderType]
            // Shown before the isLoad check, so it runs even when an ad was already displayed.
            tempProvider?.showBannerAd(container)

            if (helper.isLoad) {
                return
            }
            helper.isLoad = true
            onAdExpose(helper.firstAdProviderType)
            listener?.onAdLoaded(helper.firstAdProviderType)
            helper.upInfo(helper.mAdId, 1, helper.mConfigsGroup, helper.firstAdProviderType, tempRatioMap, helper.mProviderConfigsGroup)
        } else {
            // Emptied so the failure report carries no remaining ratios.
            ratioMap.clear()
            helper.upInfo(helper.mAdId, 0, helper.mConfigsGroup, helper.firstAdProviderType, ratioMap, helper.mProviderConfigsGroup)
            listener?.onAdFailedAll(reason)
        }
    }

    override fun onAdClicked(providerType: String) {
        listener?.onAdClicked(providerType)
        // Clicks, exposures and download or install events are reported only for the type
        // currently shown as preferred.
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

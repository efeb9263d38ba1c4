package cn.briletia.core.base.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.listener.SplashListener
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.utils.ext.logd

/**
 * 广告来源的基类：IAdProvider 各方法默认不做事（该来源不提供这种广告），
 * 以及各来源把结果交给监听者的统一入口。
 */
abstract class BaseAdProvider : IAdProvider {

    override fun showSplashAd(container: ViewGroup): Boolean = false

    override fun loadOnlySplashAd(
        activity: Activity, providerType: String, appId: String, codeId: String,
        skipEnabled: Boolean?, listener: SplashListener
    ) {
        callbackSplashFailed(providerType, appId, listener, null, "不支持开屏广告")
    }

    override fun destroyBannerAd() {}

    override fun loadBannerAd(
        activity: Activity, providerType: String, appId: String, codeId: String,
        expressContainer: ViewGroup, listener: BannerListener
    ) {
        listener.onAdFailed(providerType, "不支持Banner广告")
    }

    override fun showBannerAd(expressContainer: ViewGroup) {}

    override fun requestInterAd(activity: Activity, providerType: String, appId: String, codeId: String, listener: InterListener) {
        listener.onAdFailed(providerType, "不支持插屏广告")
    }

    override fun showInterAd(activity: Activity) {}

    override fun destroyInterAd() {}

    override fun requestRewardAd(activity: Activity, providerType: String, appId: String, codeId: String, listener: RewardListener) {
        callbackRewardFailed(providerType, appId, listener, -1, "不支持激励视频")
    }

    override fun showRewardAd(activity: Activity): Boolean = false

    override fun requestAndShowRewardAd(activity: Activity, providerType: String, appId: String, codeId: String, listener: RewardListener) {
        callbackRewardFailed(providerType, appId, listener, -1, "不支持激励视频")
    }

    override fun getNativeExpressAdList(
        activity: Activity, providerType: String, appId: String, codeId: String, count: Int,
        listener: NativeExpressListener
    ) {
        listener.onAdFailed(providerType, "不支持原生模板广告")
    }

    override fun nativeExpressAdIsBelongTheProvider(ad: Any): Boolean = false

    override fun destroyNativeExpressAd(ad: Any) {}

    // ---------------- 开屏 ----------------

    fun callbackSplashStartRequest(providerType: String, alias: String, listener: SplashListener?) {
        "$alias $providerType 开始请求开屏".logd()
        listener?.onAdStartRequest(providerType)
    }

    fun callbackSplashLoaded(providerType: String, alias: String, listener: SplashListener?) {
        "$alias $providerType 开屏加载成功".logd()
        listener?.onAdLoaded(providerType)
    }

    fun callbackSplashFailed(providerType: String, alias: String, listener: SplashListener?, code: Int?, msg: String?) {
        "$alias $providerType 开屏失败 $code $msg".logd()
        listener?.onAdFailed(providerType, msg)
    }

    fun callbackSplashClicked(providerType: String, listener: SplashListener?) {
        listener?.onAdClicked(providerType)
    }

    fun callbackSplashExposure(providerType: String, listener: SplashListener?) {
        listener?.onAdExposure(providerType)
    }

    fun callbackSplashDismiss(providerType: String, listener: SplashListener?) {
        listener?.onAdDismissed(providerType)
    }

    fun callbackStartDownload(providerType: String, listener: BaseListener?) {
        listener?.onStartDownload(providerType)
    }

    // ---------------- Banner ----------------

    fun callbackBannerStartRequest(providerType: String, alias: String, listener: BannerListener?) {
        "$alias $providerType 开始请求Banner".logd()
        listener?.onAdStartRequest(providerType)
    }

    fun callbackBannerLoaded(providerType: String, alias: String, listener: BannerListener?) {
        listener?.onAdLoaded(providerType)
    }

    fun callbackBannerExpose(providerType: String, listener: BannerListener?) {
        listener?.onAdExpose(providerType)
    }

    fun callbackBannerClicked(providerType: String, listener: BannerListener?) {
        listener?.onAdClicked(providerType)
    }

    fun callbackBannerClosed(providerType: String, listener: BannerListener?) {
        listener?.onAdClose(providerType)
    }

    // ---------------- 激励视频 / 全屏视频 ----------------

    fun callbackRewardStartRequest(providerType: String, alias: String, listener: RewardListener?) {
        listener?.onAdStartRequest(providerType)
    }

    fun callbackRewardFailed(providerType: String, alias: String, listener: RewardListener?, code: Int?, msg: String?) {
        "$alias $providerType 激励视频失败 $code $msg".logd()
        listener?.onAdFailed(providerType, msg)
    }

    fun callbackFullVideoStartRequest(providerType: String, alias: String, listener: BaseListener?) {
        listener?.onAdStartRequest(providerType)
    }

    // ---------------- 原生模板 ----------------

    fun callbackNativeExpressStartRequest(providerType: String, alias: String, listener: NativeExpressListener?) {
        listener?.onAdStartRequest(providerType)
    }

    /**
     * ads 是该来源的原始广告对象，逐个包装为 NebulaeNativeAd 交给监听者。
     */
    fun callbackNativeExpressLoaded(providerType: String, alias: String, listener: NativeExpressListener?, ads: List<Any>) {
        listener?.onNativeAdLoaded(providerType, ads.map { NebulaeNativeAd(it, providerType) }.toMutableList())
    }
}

/*
 * Contract a single ad network adapter implements for splash, banner, interstitial, reward and
 * native express ads. Most formats split into a request or load call taking the activity, provider
 * type, app id, code id and a listener, followed by separate show and destroy calls; reward also
 * offers a combined request-and-show.
 */
package cn.briletia.core.base.provider

import android.app.Activity
import android.view.ViewGroup
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.listener.InterListener
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.listener.SplashListener

interface IAdProvider {

    /**
    *   开屏-拉取并展示
    */
    fun showSplashAd(container: ViewGroup) : Boolean

    /**
    *   加载开屏广告但不展示
    */
    fun loadOnlySplashAd(activity: Activity,providerType: String,appId:String, codeId: String, skipEnabled: Boolean?, listener: SplashListener)

    /**
    *   销毁Banner 广告
    */
    fun destroyBannerAd()

    /**
    *  加载并渲染Banner 广告
    */
    fun loadBannerAd(activity: Activity,providerType: String,appId:String, codeId: String, expressContainer: ViewGroup, listener: BannerListener)

    /**
     * 展示Banner 广告
     */
    fun showBannerAd(expressContainer: ViewGroup)

    /**
    *   新建interAd 获取插屏
     *
    */
    fun requestInterAd(activity: Activity,providerType: String,appId:String, codeId: String, listener: InterListener)

    /**
     * 见ad是否存在并显示
     */
    fun showInterAd(activity: Activity)

    /**
     * 见ad是否存在移除
     */
    fun destroyInterAd()


    fun requestRewardAd(activity: Activity, providerType: String,appId:String, codeId: String, listener: RewardListener)

    /**
     * Returns a Boolean result, unlike showInterAd, which returns nothing.
     */
    fun showRewardAd(activity: Activity):Boolean

    fun requestAndShowRewardAd(activity: Activity, providerType: String,appId:String, codeId: String, listener: RewardListener)

    /*
    *   获取原生模板广告
    * */
    fun getNativeExpressAdList(activity: Activity, providerType: String, appId:String,codeId: String, count:Int,listener: NativeExpressListener)


    /**
     * Takes Any so a caller can test ad objects of any network's type before handing them to
     * destroyNativeExpressAd.
     */
    fun nativeExpressAdIsBelongTheProvider(ad: Any): Boolean
    fun destroyNativeExpressAd(ad: Any)

}

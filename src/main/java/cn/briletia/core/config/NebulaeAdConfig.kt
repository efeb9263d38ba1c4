package cn.briletia.core.config

import android.view.View
import cn.briletia.core.base.imageloader.AdImageLoader

/**
 * 广告模块的全局设置。
 */
object NebulaeAdConfig {
    @JvmField
    var debug = false

    /** 应用商店渠道 */
    @JvmField
    var mAppstore = ""

    /** 广告位别名（ad_splash、ad_banner、ad_inter、ad_native_express…）到广告位 id */
    @JvmField
    val mAdIdMap = HashMap<String, String>()

    /** 加载广告图片，由应用设置 */
    @JvmField
    var mImageLoader: AdImageLoader? = null

    /** 请求广告的最长等待，毫秒；小于等于 0 不计时 */
    @JvmField
    var maxFetchDelay = 3000

    @JvmStatic
    fun isDebug() = debug

    object Banner {
        var width = 0
        var height = 0

        /** 轮播间隔，毫秒 */
        var slideIntervalTime = 5000
    }

    object Splash {
        var maxFetchDelay = 3000

        /** 半屏开屏广告下方另外显示的 logo 视图，由应用设置 */
        var logLayout: View? = null
    }
}

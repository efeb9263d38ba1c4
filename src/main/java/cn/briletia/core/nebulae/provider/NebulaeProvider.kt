/*
 * Sits on top of the provider class chain and holds two mutable settings: the longest splash fetch
 * wait and the banner slide interval.
 */
package cn.briletia.core.nebulae.provider

import cn.briletia.core.config.NebulaeAdConfig

open class NebulaeProvider : NebulaeProviderSplash() {


    object Splash {
        /**
         * 最长拉取等待时间
         */
        var maxFetchDelay: Int = 3000
    }


    object Banner {


        /**
         * 轮播间隔时间
         */
        var slideIntervalTime: Int = NebulaeAdConfig.Banner.slideIntervalTime
    }


}

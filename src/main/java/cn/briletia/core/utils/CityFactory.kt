package cn.briletia.core.utils

import android.content.Context
import cn.briletia.location.cache.CityManager
import cn.briletia.location.city.model.WeicheCity

/**
 * 广告请求里的城市：按名字取应用的城市表（CityManager）。
 */
object CityFactory {

    /**
     * 预先载入城市表。
     */
    @JvmStatic
    fun initAllCities(context: Context) {
        CityManager.getInstance().weicheCities
    }

    @JvmStatic
    fun getCityByName(name: String?): WeicheCity? =
        if (name.isNullOrEmpty()) null else CityManager.getInstance().getCityByName(name)
}

package cn.briletia.location.manager

import android.location.Location
import cn.briletia.location.cache.CityManager
import cn.briletia.location.city.event.CityEvent
import cn.briletia.location.city.model.WeicheCity
import cn.briletia.location.locate.LocationProvider
import org.greenrobot.eventbus.EventBus

/**
 * 城市与位置的统一入口：当前城市为用户选定（或定位得到）并保存的城市，没有时为默认城市北京；
 * 定位城市按最近一次定位的坐标取最近的城市。
 */
object LocationManager2 {
    /** 默认城市：北京 */
    private const val DEFAULT_CITY_ID = 1

    @JvmStatic
    fun getInstance(): LocationManager2 = this

    @JvmStatic
    fun getDefaultCity(): WeicheCity? = CityManager.getInstance().getWeicheCityById(DEFAULT_CITY_ID)

    @JvmStatic
    fun getCurrentCity(): WeicheCity? = LocationProvider.getCurrentCity() ?: getDefaultCity()

    @JvmStatic
    fun getCity(): WeicheCity? = getCurrentCity()

    @JvmStatic
    fun getSelectedCity(): WeicheCity? = getCurrentCity()

    /**
     * 用户选择的城市，保存后成为当前城市，并通知等着城市变化的页面（CityEvent）。
     */
    @JvmStatic
    fun setCurrentCity(city: WeicheCity?) {
        if (city != null) {
            LocationProvider.setCurrentCity(city)
            EventBus.getDefault().post(CityEvent(city))
        }
    }

    @JvmStatic
    fun setSelectedCity(city: WeicheCity?) = setCurrentCity(city)

    /**
     * 按最近一次定位取最近的城市；没有定位时为当前城市。
     */
    @JvmStatic
    fun getLocatedCity(): WeicheCity? {
        val location = LocationProvider.lastLocation ?: return getCurrentCity()
        return CityManager.getInstance().getNearestCity(location.latitude, location.longitude)
    }

    @JvmStatic
    fun getLastLocation(): Location? = LocationProvider.lastLocation
}

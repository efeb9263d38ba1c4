/*
 * Gives the SDK latitude and longitude from NebulaeManager.getLocation()'s first and second
 * values.
 */
package cn.briletia.core.manager

import com.bykv.vk.openvk.LocationProvider

class MyLocationProvider: LocationProvider {

    override fun getLatitude() = NebulaeManager.getLocation().first.toDouble()

    override fun getLongitude() = NebulaeManager.getLocation().second.toDouble()

}

/*
 * Lets the SDK use location only when NebulaeManager has one, supplies coordinates through
 * MyLocationProvider, and always refuses external-storage writes.
 */
package cn.briletia.core.manager

import com.bykv.vk.openvk.LocationProvider
import com.bykv.vk.openvk.TTCustomController

class MyTTController : TTCustomController() {

    override fun isCanUseLocation(): Boolean {
        return NebulaeManager.hasLocation()
    }

    override fun getTTLocation(): LocationProvider {
        return MyLocationProvider()
    }

    override fun isCanUseWriteExternal(): Boolean {
        return false
    }
}

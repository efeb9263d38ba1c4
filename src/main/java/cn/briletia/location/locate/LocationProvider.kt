/*
 * Keeps one app-wide record of the device's last position and the city derived from it. init
 * stores the context and LocationManager, then picks the most accurate last-known fix and
 * reverse-geocodes it, and refreshLocation repeats those two steps. A geocode that yields an
 * address maps its first locality to a city through CityManager, posts a LocationEvent on EventBus
 * and saves the city name under "prefs_current_city", the key that setCurrentCity also writes and
 * loadCurrentCity reads. init must run before refreshLocation, because both lookups dereference
 * appContext and mLocationManager with !!.
 */
package cn.briletia.location.locate

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import cn.briletia.common.util.Logger
import cn.briletia.location.cache.CityManager
import cn.briletia.location.city.event.LocationEvent
import cn.briletia.location.city.model.WeicheCity
import cn.briletia.location.storage.prefs.getPreference
import cn.briletia.location.storage.prefs.putPreference
import org.greenrobot.eventbus.EventBus
import java.util.Locale

@SuppressLint("StaticFieldLeak")
object LocationProvider {
    private var mLocationManager: LocationManager? = null
    private var currentCity: WeicheCity? = null
    /**
     * Readable from outside, but only this object assigns it, on each init or refresh.
     */
    var lastLocation: Location? = null
        private set
    private var appContext: Context? = null

    fun init(context: Context) {
        this.appContext = context
        mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        lastLocation = findBestLastLocation()
        geocodeLocation(lastLocation)
    }

    fun refreshLocation() {
        lastLocation = findBestLastLocation()
        geocodeLocation(lastLocation)
    }

    // Picks the most accurate last known location over all providers
    private fun findBestLastLocation(): Location? {
        var result: Location? = null
        // Either permission is enough; with neither, no provider is queried, the result is null
        // and geocodeLocation changes nothing.
        if (ContextCompat.checkSelfPermission(appContext!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (provider in mLocationManager!!.allProviders) {
                val location: Location? = mLocationManager?.getLastKnownLocation(provider)
                if (location != null) {
                    // Accuracy is a radius in metres, so smaller is better: a 20 m fix replaces a
                    // 150 m one, and on a tie the provider seen first is kept.
                    if (result == null || location.accuracy < result.accuracy) {
                        result = location
                    }
                }
            }
        }
        return result
    }


    @Suppress("DEPRECATION")
    private fun geocodeLocation(value: Location?): List<Address>? {
        var addresses: List<Address>? = null
        try {
            if (value != null) {
                // Uses the synchronous form of getFromLocation, which blocks the calling thread
                // and asks for at most one address.
                addresses = Geocoder(appContext!!, Locale.getDefault()).getFromLocation(
                        value.latitude, value.longitude, 1)
            }
            // With no fix or no address, the city, the event and the saved preference are all left
            // untouched.
            if (!addresses.isNullOrEmpty()) {
                currentCity = CityManager.getInstance().getCityByName(if (addresses!!.size > 0) addresses!![0].locality else "北京")

                // Both callers pass lastLocation as value, so the event carries the same fix that
                // was geocoded.
                EventBus.getDefault().post(LocationEvent(lastLocation))

                appContext?.let {
                    it.putPreference("prefs_current_city", currentCity?.name
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.toString())
        }

        return addresses

    }

    val location: Location?
        get() = lastLocation

    /**
     * Each read returns a new copy from getCurrentCity, so changing the result does not alter the
     * stored city.
     */
    val city: WeicheCity?
        get() = getCurrentCity()

    val locationManager: LocationManager?
        get() = mLocationManager

    fun getCurrentCity(): WeicheCity? {
        if (currentCity == null) return null
        // defensive copy
        return WeicheCity(currentCity!!.id, currentCity!!.name, currentCity!!.pinyin)
    }

    /**
     * Replaces the city chosen by geocoding and saves its name under the same key, which the next
     * successful geocode will overwrite.
     */
    fun setCurrentCity(weiCheCity: WeicheCity) {
        currentCity = weiCheCity
        appContext?.putPreference("prefs_current_city", weiCheCity.name)
    }

    /**
     * Restores the saved name, or the fixed default name if none is stored; before init the
     * context is null, so null is passed to getCityByName.
     */
    fun loadCurrentCity() {
        currentCity = CityManager.getInstance().getCityByName(
                appContext?.let { it.getPreference("prefs_current_city", "北京") })
    }
}

/*
 * Holds the process-wide setup for the ad layer. init() stores the Application, registers device
 * identification, city data and the download notification channel, reads two strings from a native
 * library, and freezes the best cached location into a coordinate pair and a city id. When
 * MEDIA_ID is set, it registers the Nebulae provider and fetches per-vendor app ids, starting CSJ,
 * GDT or KS only when that vendor's id is non-empty and its package check passes. The chained
 * setters write shared config values that init() and its callback read, so they belong before
 * init().
 */
package cn.briletia.core.manager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.util.Pair
import android.webkit.WebView
import androidx.core.content.ContextCompat
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.nebulae.model.bean.NebulaeAppIdBean
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.APP_KEY
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.APP_NAME
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.APP_SECRET
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.CITY_ID
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.MEDIA_ID
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.WEB_VIEW_UA
import cn.briletia.core.nebulae.net.NebulaeApiService.Companion.WX_ID
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.util.download.AppDownloadNotify
import cn.briletia.core.nebulae.view.WebActivity
import cn.briletia.core.utils.CityFactory
import cn.briletia.core.utils.PackageUtils
import cn.briletia.core.utils.ext.loge
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import java.util.Locale
import kotlin.properties.Delegates

object NebulaeManager {

    /**
     * Reading this before init() assigns it throws IllegalStateException. That includes the
     * default jump logic and getLastKnownLocation.
     */
    var mContext: Application by Delegates.notNull()
    /**
     * Default link handler: opens WebActivity with the url extra. NEW_TASK is needed because the
     * start goes through the Application context, not an Activity.
     */
    private var mWebViewJumpLogic: ((context: Context, url: String) -> Unit) = { context, url ->
        context.apply {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }
    }

    fun getWebViewJumpLogic() = mWebViewJumpLogic

    fun getContext(): Context = mContext

    fun init(context: Application) {
        mContext = context
        DeviceIdentifier.register(context)
        CityFactory.initAllCities(mContext)
        AppDownloadNotify.setNotificationChannel(context)
        // These external calls depend on the library loaded in the object's init block. That block
        // runs on first access to the object, before this method body.
        updateMark = stringFromJNI1()
        bootMark = stringFromJNI2()
        val location = getLastKnownLocation()
        // Falls back to fixed coordinates when no permission or no cached fix exists.
        val lat = location?.latitude ?: 39.4
        val lng = location?.longitude ?: 115.7
        // The lambda captures values from this moment. Later getLocation() calls return this
        // snapshot, not a fresh fix.
        mGetLocationLogic = { Pair(lat, lng) }
        // Called only for its side effect of setting CITY_ID; the returned list is discarded.
        getAddress(location)

        NebulaeAdMonitorManager.init(context)
        // MEDIA_ID must be set through setMediaID before init(). Otherwise no provider is
        // registered and isInitialized stays false.
        if (MEDIA_ID.isNotEmpty()) {
            mIsInitialized = true
            AdProviderLoader.addProvider(
                AdProviderEntity(
                    AdProviderType.Nebula.value,
                    MEDIA_ID,
                    NebulaeProvider::class.java.name
                )
            )
            //初始化各个厂商的id
            NebulaeRepository.getNebulaeAppId(MEDIA_ID) { result ->
                if (result is NebulaeAppIdBean) {
                    // APP_NAME is read when the callback runs, so a later setAppName still affects
                    // vendor setup.
                    val entity = result
                    val appids = entity.appids
                    if (appids.CSJ.isNotEmpty() && PackageUtils.hasCSJ()) {
                        CsjSetting.init(
                            context,
                            AdProviderType.CSJ.value,
                            appids.CSJ, APP_NAME
                        )
                    }
                    if (appids.GDT.isNotEmpty() && PackageUtils.hasGDT()) {
                        GdtSetting.init(context, AdProviderType.GDT.value, appids.GDT)
                    }
                    if (appids.KS.isNotEmpty() && PackageUtils.hasKS()) {
                        KsSetting.init(
                            context,
                            AdProviderType.KS.value,
                            appids.KS,
                            APP_NAME
                        )
                    }
                } else
                    loge(result.toString())

            }
        }
    }

    /**
     * Returns the pair fixed by init(), or the default pair if init() has not run.
     */
    fun getLocation() = mGetLocationLogic()

    private var mIsInitialized = false
    val isInitialized: Boolean
        get() = mIsInitialized

    private var mGetLocationLogic: (() -> Pair<Double, Double>) = { Pair(39.4, 115.7) }

    /**
     * Set only by getLastKnownLocation; it reflects permission state, not whether a fix was found.
     */
    private var mHasLocation = false

    var isOnLine = true
        private set

    /**
     * Setters return the object so configuration calls can be chained before init().
     */
    fun setOnline(isOnline: Boolean): NebulaeManager {
        this.isOnLine = isOnline
        return this
    }

    fun hasLocation() = mHasLocation

    fun setDebug(debug: Boolean): NebulaeManager {
        NebulaeAdConfig.debug = debug
        return this
    }

    fun setAppstore(appstore: String): NebulaeManager {
        NebulaeAdConfig.mAppstore = appstore
        return this
    }

    fun setWebViewUa(WebViewUa: String): NebulaeManager {
        WEB_VIEW_UA = WebViewUa
        return this
    }

    fun setWebViewJumpLogic(webViewJumpLogic: ((context: Context, url: String) -> Unit)): NebulaeManager {
        mWebViewJumpLogic = webViewJumpLogic
        return this
    }

    fun setAppName(appName: String): NebulaeManager {
        APP_NAME = appName
        return this
    }

    fun setAppKey(appKey: String): NebulaeManager {
        APP_KEY = appKey
        return this
    }

    fun setAppSecret(appSecret: String): NebulaeManager {
        APP_SECRET = appSecret
        return this
    }

    fun setMediaID(mediaID: String): NebulaeManager {
        MEDIA_ID = mediaID
        return this
    }

    fun setWXId(WxId: String): NebulaeManager {
        WX_ID = WxId
        return this
    }

    val weiXinID
        get() = WX_ID

    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(): Location? {
        // Either fine or coarse permission is enough to continue.
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            mHasLocation = false
            return null
        } else {
            mHasLocation = true
        }
        val mLocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        var bestLocation: Location? = null
        val providers = mLocationManager!!.allProviders
        // Picks the smallest accuracy radius across providers. For example, a GPS fix at 5 m beats
        // a network fix at 30 m.
        for (provider in providers) {
            // Providers with no cached fix are skipped.
            val location = mLocationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                bestLocation = location
            }
        }
        return bestLocation
    }

    private fun getAddress(location: Location?): MutableList<Address>? {
        var addresses: MutableList<Address>? = null
        try {
            val gcd = Geocoder(mContext, Locale.getDefault())
            addresses = location?.let {
                gcd.getFromLocation(it.latitude, location.longitude, 1)
            }
            if (addresses != null && addresses.isNotEmpty()) {
                // Strips the city and province characters so the name can match CityFactory. An
                // address with no locality gives null here.
                val city = addresses[0]?.locality?.replace("市", "")
                    ?.replace("省", "")
                // When no city matches, the template produces the text "null".
                CITY_ID = "${CityFactory.getCityByName(city)?.id}"
            }
            return addresses
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return addresses
    }

    private fun getWebViewUa(context: Context): String {
        return try {
            // Any exception while building the WebView yields an empty string.
            WebView(context).settings.userAgentString
        } catch (e: Exception) {
            ""
        }
    }


    private var bootMark = ""
    private var updateMark = ""

    fun getBootMark() = bootMark
    /**
     * Returns the value produced by stringFromJNI1 during init(). It is empty before init().
     */
    fun getupDataMark() = updateMark

    private external fun stringFromJNI1(): String

    private external fun stringFromJNI2(): String

    init {
        System.loadLibrary("native-lib")
    }


}

package cn.briletia.core.nebulae.net

import android.os.Build
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.utils.MarketUtils
import cn.briletia.common.net.NetUtil
import cn.briletia.core.utils.PackageUtils
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import okhttp3.FormBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.UUID

object RequestBodyJsonUtil {
    fun generateFormParam(body: RequestBody?): String {
        try {
            val nebulaeManager = NebulaeManager
            val location = nebulaeManager.getLocation()

            val jsonObject = JSONObject()
            if (body is FormBody) {
                for (i in 0 until body.size) {
                    jsonObject.put(body.name(i), body.value(i))
                }
            }

            var oaid = DeviceIdentifier.getOAID(nebulaeManager.mContext)
            if (oaid.isEmpty()) {
                oaid = PackageUtils.getPseudoID()
            }


            jsonObject.put(
                "version", "1.3.9"
            )
            jsonObject.put("sdk_version", "1.0.3")
            //web容器的userAgent
            jsonObject.put(
                "user_agent", NebulaeApiService.WEB_VIEW_UA
            )

            val androidId = DeviceIdentifier.getAndroidID(nebulaeManager.mContext)
            jsonObject.put(
                "android_id", androidId
            )
            jsonObject.put(
                "oaid", oaid
            )
            jsonObject.put(
                "ip", ""
            )
            //cityId
            jsonObject.put(
                "city_id",
                NebulaeApiService.CITY_ID
            )
            jsonObject.put(
                "app_name", PackageUtils.getPackageName(nebulaeManager.mContext)
            )
            jsonObject.put(
                "app_version", PackageUtils.getVersionName(nebulaeManager.mContext)
            )
            jsonObject.put(
                "app_package", PackageUtils.getPackageName(nebulaeManager.mContext)
            )
            jsonObject.put(
                "mac", PackageUtils.getMacAddress(nebulaeManager.mContext)
            )

            jsonObject.put(
                "model", Build.MODEL
            )
            jsonObject.put(
                "brand", Build.BRAND
            )
            jsonObject.put(
                "imsi", PackageUtils.getIMSI(nebulaeManager.mContext)
            )
            jsonObject.put(
                "imei", PackageUtils.getIMEI(nebulaeManager.mContext)
            )
            jsonObject.put(
                "os_type", "android"
            )

            jsonObject.put(
                "os_version", Build.VERSION.RELEASE
            )
            jsonObject.put(
                "device_width", ScreenUtils.getScreenWidth(nebulaeManager.mContext).toString()
            )
            jsonObject.put(
                "device_height", ScreenUtils.getScreenHeight(nebulaeManager.mContext).toString()
            )
            jsonObject.put(
                "dpi", ScreenUtils.getDensityDpi(nebulaeManager.mContext).toString()
            )
            jsonObject.put(
                "density", ScreenUtils.getDensity(nebulaeManager.mContext).toString()
            )

            jsonObject.put(
                "network", NetUtil.getOperatorCode()
            )
            jsonObject.put(
                "connection_type", NetUtil.getNetWorkType().value
            )
            // 应用商店的版本号
            jsonObject.put(
                "appstore_version",
                PackageUtils.getStoreVersionCode(nebulaeManager.mContext).toString()
            )
            //从哪里安装下的
            jsonObject
                .put(
                    "appstore",
                    NebulaeAdConfig.mAppstore
                )


            //鸿蒙系统版本号名称
            val version = MarketUtils.getHarmonyVersion()
            jsonObject.put(
                "hw_hms", version
            )
            jsonObject.put(
                "latitude", location.first.toString()
            )
            jsonObject.put(
                "longitude", location.second.toString()
            )
            jsonObject.put(
                "boot_mark", nebulaeManager.getBootMark()
            )
            jsonObject.put(
                "update_mark", nebulaeManager.getupDataMark()
            )

            return jsonObject.toString()
        } catch (e: Exception) {
        }
        return ""
    }

    fun generateMapFormParam(): Map<String, String>? {
        try {
            val nebulaeManager = NebulaeManager
            val location = nebulaeManager.getLocation()

            val map = linkedMapOf<String, String>()

            val uuidte = UUID.randomUUID().toString()
            //请求Id
            map.put("req_id", uuidte)
            map.put(
                "version", "1.3.9"
            )
            //web容器的userAgent
            map.put(
                "user_agent", NebulaeApiService.WEB_VIEW_UA
            )

            map.put(
                "android_id", PackageUtils.getAndroidID(nebulaeManager.mContext)
            )
            val oaid = DeviceID.getAndroidID(nebulaeManager.mContext)
            map.put(
                "oaid", oaid
            )
            map.put(
                "ip", ""
            )
            //cityId
            map.put(
                "city_id",
                NebulaeApiService.CITY_ID ?: ""
            )

            map.put(
                "app_name", PackageUtils.getPackageName(nebulaeManager.mContext)
            )
            map.put(
                "app_version", PackageUtils.getVersionName(nebulaeManager.mContext)
            )
            map.put(
                "app_package", PackageUtils.getPackageName(nebulaeManager.mContext)
            )
            map.put(
                "mac", PackageUtils.getMacAddress(nebulaeManager.mContext)
            )

            map.put(
                "model", Build.MODEL
            )
            map.put(
                "brand", Build.BRAND
            )
            map.put(
                "imsi", PackageUtils.getIMSI(nebulaeManager.mContext)
            )
            map.put(
                "os_type", "android"
            )

            map.put(
                "os_version", Build.VERSION.RELEASE
            )
            map.put(
                "device_width", ScreenUtils.getScreenWidth(nebulaeManager.mContext).toString()
            )
            map.put(
                "device_height", ScreenUtils.getScreenHeight(nebulaeManager.mContext).toString()
            )
            // 应用商店的版本号
            map.put(
                "appstore_version",
                PackageUtils.getStoreVersionCode(nebulaeManager.mContext).toString()
            )

            map.put(
                "dpi", ScreenUtils.getDensityDpi(nebulaeManager.mContext).toString()
            )
            map.put(
                "density", ScreenUtils.getDensity(nebulaeManager.mContext).toString()
            )

            map.put(
                "network", NetUtil.getOperatorCode()
            )
            map.put(
                "connection_type", NetUtil.getNetWorkType().value
            )
            map.put(
                "latitude", location.first.toString()
            )
            map.put(
                "longitude", location.second.toString()
            )
            return map
        } catch (e: Exception) {
        }
        return null
    }
}

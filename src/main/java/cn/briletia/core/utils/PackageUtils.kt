package cn.briletia.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import cn.briletia.common.net.NetUtil
import cn.briletia.common.util.AppInfoUtils

/**
 * 广告请求需要的设备与应用信息，以及各广告 SDK 是否在包内。
 */
object PackageUtils {

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    @JvmStatic
    fun getVersionName(context: Context): String = AppInfoUtils.getVersionName(context) ?: ""

    @JvmStatic
    fun getStoreVersionCode(context: Context): Int = AppInfoUtils.getAppStoreVersionCode(context)

    @JvmStatic
    fun getAndroidID(context: Context): String = AppInfoUtils.getAndroidId(context) ?: ""

    @JvmStatic
    fun getIMEI(context: Context): String = AppInfoUtils.getImei(context) ?: ""

    @JvmStatic
    fun getIMSI(context: Context): String = AppInfoUtils.getImsi(context) ?: ""

    @JvmStatic
    fun getMacAddress(context: Context): String = AppInfoUtils.getMacAddress(context) ?: ""

    @JvmStatic
    fun getNetIp(): String = NetUtil.getIpAddress()

    /**
     * 由设备型号等拼出的伪 id，不需要权限。
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getPseudoID(): String =
        "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10

    private fun hasClass(name: String) = try {
        Class.forName(name)
        true
    } catch (e: Throwable) {
        false
    }

    @JvmStatic
    fun hasCSJ() = hasClass("com.bykv.vk.openvk.TTVfSdk")

    @JvmStatic
    fun hasGDT() = hasClass("com.qq.e.comm.managers.GDTAdSdk")

    @JvmStatic
    fun hasKS() = hasClass("com.kwad.sdk.api.KsAdSDK")
}

package cn.briletia.core.nebulae.net

import android.os.Build
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.utils.GZipUtil
import cn.briletia.core.utils.MarketUtils
import cn.briletia.common.net.NetUtil
import cn.briletia.core.utils.PackageUtils
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class NebulaeRequestInterceptor : Interceptor {

    private fun generateFormParam(body: RequestBody): RequestBody {
        val builder = FormBody.Builder()
        if (body is FormBody) {
            for (i in 0 until body.size) {
                builder.add(body.name(i), body.value(i))
            }
        }

        val nebulaeManager = NebulaeManager
        val location = nebulaeManager.getLocation()
        var oaid = DeviceIdentifier.getOAID(nebulaeManager.mContext)
        if (oaid.isEmpty()) {
            oaid = PackageUtils.getPseudoID()
        }


        builder.addEncoded(
            "version", "1.3.9"
        ).addEncoded("sdk_version", "1.0.3")
        //web容器的userAgent
        builder.addEncoded(
            "user_agent", NebulaeApiService.WEB_VIEW_UA
        )

        val androidId = DeviceIdentifier.getAndroidID(nebulaeManager.mContext)
        builder.addEncoded(
            "android_id", androidId
        ).addEncoded(
            "oaid", oaid
        ).addEncoded(
            "ip", ""
        )
            //cityId
            .addEncoded(
                "city_id",
                NebulaeApiService.CITY_ID
            )
        builder.addEncoded(
            "app_name", PackageUtils.getPackageName(nebulaeManager.mContext)
        ).addEncoded(
            "app_version", PackageUtils.getVersionName(nebulaeManager.mContext)
        ).addEncoded(
            "app_package", PackageUtils.getPackageName(nebulaeManager.mContext)
        ).addEncoded(
            "mac", PackageUtils.getMacAddress(nebulaeManager.mContext)
        )

        builder.addEncoded(
            "model", Build.MODEL
        )
        builder.addEncoded(
            "brand", Build.BRAND
        ).addEncoded(
            "imsi", PackageUtils.getIMSI(nebulaeManager.mContext)
        ).addEncoded(
            "imei", PackageUtils.getIMEI(nebulaeManager.mContext)
        ).addEncoded(
            "os_type", "android"
        )

        builder.addEncoded(
            "os_version", Build.VERSION.RELEASE
        )
        builder.addEncoded(
            "device_width", ScreenUtils.getScreenWidth(nebulaeManager.mContext).toString()
        ).addEncoded(
            "device_height", ScreenUtils.getScreenHeight(nebulaeManager.mContext).toString()
        ).addEncoded(
            "dpi", ScreenUtils.getDensityDpi(nebulaeManager.mContext).toString()
        ).addEncoded(
            "density", ScreenUtils.getDensity(nebulaeManager.mContext).toString()
        )

        builder.addEncoded(
            "network", NetUtil.getOperatorCode()
        ).addEncoded(
            "connection_type", NetUtil.getNetWorkType().value
        )
            // 应用商店的版本号
            .addEncoded(
                "appstore_version",
                PackageUtils.getStoreVersionCode(nebulaeManager.mContext).toString()
            )
            //从哪里安装下的
            .addEncoded(
                "appstore",
                NebulaeAdConfig.mAppstore
            )


        //鸿蒙系统版本号名称
        val version = MarketUtils.getHarmonyVersion()
        builder.addEncoded(
            "hw_hms", version
        ).addEncoded(
            "latitude", location.first.toString()
        ).addEncoded(
            "longitude", location.second.toString()
        ).addEncoded(
            "boot_mark", nebulaeManager.getBootMark()
        ).addEncoded(
            "update_mark", nebulaeManager.getupDataMark()
        )

        return builder.build()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val mDateTime = System.currentTimeMillis()
        val date = RequestParamHelper.getDate(mDateTime)

        val jsonParam = RequestBodyJsonUtil.generateFormParam(request.body)

        //未压缩JSON的长度用于签名
        val requestBody =
            jsonParam.toRequestBody("application/json; charset=utf-8".toMediaType())

        val newRequestBody = GZipUtil.compress(jsonParam).toRequestBody()
        val newRequest =
            request.newBuilder()
                .post(newRequestBody)
                .addHeader("P-Date", date)
                .addHeader("Content-Type", "application/octet-stream")
                .addHeader("Content-Encoding", "gzip")
                .addHeader(
                    "X-Sdk-Authorization", RequestParamHelper.getAuthorization(
                        request.method, request.url.encodedPath,
                        requestBody.contentLength().toString(),
                        date, NebulaeApiService.APP_KEY, NebulaeApiService.APP_SECRET
                    )
                )
                .build()
        return chain.proceed(newRequest)

    }
}

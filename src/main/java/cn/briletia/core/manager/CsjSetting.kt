/*
 * Registers an ad provider entry and initializes TTVfSdk from the mutable settings held in this
 * object. Callers must assign settings such as theme, keywords, data or the controller before
 * calling init, because init reads them only while building the TTVfConfig. Keywords, data and
 * controller reach the builder only when non-null. Initialization runs synchronously, and a
 * failure is only logged.
 */
package cn.briletia.core.manager

import android.content.Context
import cn.briletia.core.cjs.provider.CsjProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.utils.ext.loge
import com.bykv.vk.openvk.TTCustomController
import com.bykv.vk.openvk.TTVfConfig
import com.bykv.vk.openvk.TTVfManager
import com.bykv.vk.openvk.TTVfSdk

object CsjSetting {

    val mTTAdManager: TTVfManager = TTVfSdk.getVfManager()
    /**
     * Read from NebulaeAdConfig once, when this object is first accessed, so later config changes
     * need an explicit reassignment here.
     */
    var debug = NebulaeAdConfig.isDebug()
    var supportMultiProcess = true
    var allowShowNotify = true

    var isPaid: Boolean = false
    var keywords: String? = null
    var data: String? = null
    var titleBarTheme: Int = 0
    var themeStatus: Int = 0

    var directDownloadNetworkType = 5

    var initCallback: TTVfSdk.InitCallback? = null


    /**
     * Controls the SDK's location and storage access; setting it to null before init skips
     * builder.customController.
     */
    var customController: TTCustomController? = MyTTController()
    var isInitSuccess = TTVfSdk.isInitSuccess()

    fun init(context: Context, adProviderType: String, csjAdAppId: String, appName: String) {

        // The provider type is mapped to the CsjProvider class name and registered before SDK
        // init, so the registration stands even if init fails.
        AdProviderLoader.addProvider(
            AdProviderEntity(
                adProviderType,
                csjAdAppId,
                CsjProvider::class.java.name
            )
        )

        val builder = TTVfConfig.Builder()
            .appId(csjAdAppId)
            .appName(appName)
            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .needClearTaskReset() //清除TaskAffinity
            .themeStatus(themeStatus) //落地页主题  0:跟随应用；1:沉浸式；2:非沉浸式 默认0

            //落地页主题 - 营销模板下 落地页标题栏 跟随APP的主题色(图片需为256*256png)
            .titleBarTheme(titleBarTheme)
            .allowShowNotify(allowShowNotify) //是否允许sdk展示通知栏提示
            .debug(debug) //测试阶段打开，可以通过日志排查问题，上线时去除该调用

            .directDownloadNetworkType()//允许直接下载的网络状态集合
            .supportMultiProcess(supportMultiProcess) //是否支持多进程
            .paid(isPaid) //是否是有声阅读渠道的广告 true有声，false无声
            //设置是否异步初始化
            .asyncInit(false)


        keywords?.let {
            builder.keywords(it)
        }

        data?.let {
            builder.data(it)
        }

        customController?.let {
            builder.customController(it)
        }

        TTVfSdk.init(
            context, builder.build(), object : TTVfSdk.InitCallback {
                // Success needs no action here, and fail below only logs the code and message.
                override fun success() {

                }

                override fun fail(code: Int, msg: String?) {
                    loge("code: $code" + "   msg:" + msg)
                }
            }
        )
    }
}

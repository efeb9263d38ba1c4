package cn.briletia.core.utils

import android.content.Context
import cn.briletia.core.manager.NebulaeManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 广告点击后打开微信小程序。
 */
object AdWxApiUtils {

    /**
     * miniProgramType：0 正式版，1 开发版，2 体验版。没有安装微信时返回 false。
     */
    @JvmStatic
    fun launchApplet(context: Context, appletId: String, path: String, miniProgramType: Int): Boolean {
        val api = WXAPIFactory.createWXAPI(context, NebulaeManager.weiXinID)
        if (!api.isWXAppInstalled) return false
        val req = WXLaunchMiniProgram.Req()
        req.userName = appletId
        req.path = path
        req.miniprogramType = miniProgramType
        return api.sendReq(req)
    }
}

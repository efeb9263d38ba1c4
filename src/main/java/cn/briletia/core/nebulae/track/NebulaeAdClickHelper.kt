/*
 * Turns a click on an ad into an action chosen by ad_type: start a download, follow a deeplink,
 * open a web page or launch an applet. An optional callback is told which kind was clicked. A
 * deeplink falls back to the web page when it is empty, fails to parse or matches no activity, and
 * the failure is reported before that fallback. Both web and deeplink URLs pass through
 * replaceUrlPoint first.
 */
package cn.briletia.core.nebulae.track

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.utils.AdWxApiUtils
import cn.briletia.core.utils.StringUtils

object NebulaeAdClickHelper {

    /**
     * Reports the failure with code 2, then opens the ad's url if one is set.
     */
    private fun handleDeeplinkFailed(context: Context, ad: NebulaeAd) {
        NebulaeAdHelper.reportDeepLinkFailed(ad, 2)
        toWebActivity(context, ad)
    }

    @JvmStatic
    fun onAdClick(context: Context, ad: NebulaeAd?,  back:NebulaeAdClickCallBack?=null) {
        // A null ad returns at once, and an ad_type matching none of the four values does nothing,
        // not even the callback.
        ad ?: return
        when (ad.ad_type) {
            NebulaeAdType.DOWNLOAD.value -> {
                NebulaeAdHelper.startDownLoad(context, ad.url, ad)
                // For downloads the callback runs after the action; the other branches notify
                // before acting.
                back?.onDownloadAdClicked()
            }
            NebulaeAdType.DEEPLINK.value -> {
                back?.onDeepLinkAdClicked()
                toDeepLink(context, ad)
            }
            NebulaeAdType.PIC.value -> {
                back?.onNormalAdClicked()
                toWebActivity(context, ad)
            }
            NebulaeAdType.WEIXIN.value -> {
                back?.onWeiXinAdClicked()
                toLaunchApplet(context, ad)
            }
        }
    }

    interface NebulaeAdClickCallBack {
        fun onNormalAdClicked()

        fun onDownloadAdClicked()

        fun onDeepLinkAdClicked()

        fun onWeiXinAdClicked()
    }


    /**
     * Java callers cannot use the Kotlin default argument, so this overload passes a null
     * callback.
     */
    @JvmStatic
    fun onAdClick(context: Context, ad: NebulaeAd?){
        onAdClick(context,ad,null)
    }


    private fun toDeepLink(context: Context, ad: NebulaeAd) {
        // An empty deeplink goes straight to the web page, with no failure report.
        if (StringUtils.isEmpty(ad.deeplink_url)) {
            toWebActivity(context, ad)
            return
        }
        //deeplink地址
        val deeplinkUrl: String = ad.deeplink_url ?: ""
        val deeplinkUrlNew = NebulaeAdHelper.replaceUrlPoint(deeplinkUrl, ad)
        //若为deeplink地址，尝试找能响应该地址的activity，如果找到就跳转，否则就走跳转webview
        if (!TextUtils.isEmpty(deeplinkUrlNew)) {

            try {
                // Malformed input throws, and the catch below treats that as a failure.
                val intent = Intent.parseUri(deeplinkUrlNew, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With the component and selector cleared and BROWSABLE added, only activities
                // matched by the URI data can handle it.
                intent.component = null
                intent.selector = null
                if (intent.resolveActivity(NebulaeManager.mContext.packageManager) != null) {
                    // Assigning flags replaces any flags parsed from the URI; NEW_TASK lets the
                    // start run from a non-Activity context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    NebulaeManager.mContext.startActivity(intent)
                    NebulaeAdHelper.reportDeepLinkSuccess(ad)
                } else {
                    handleDeeplinkFailed(context, ad)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handleDeeplinkFailed(context, ad)
            }
        } else {
            handleDeeplinkFailed(context, ad)
        }
    }

    private fun toLaunchApplet(context: Context, ad: NebulaeAd) {
        // A missing applet_id ends silently, with no web fallback.
        if (StringUtils.isEmpty(ad.applet_id)) {
            return
        }
        AdWxApiUtils.launchApplet(
            context, ad.applet_id, ad.applet_path,
            0
        )
    }


    private fun toWebActivity(context: Context, ad: NebulaeAd) {
        // With no url nothing opens; otherwise NebulaeManager's jump logic decides how the
        // substituted URL is shown.
        if (StringUtils.isEmpty(ad.url)) {
            return
        }

        val url = NebulaeAdHelper.replaceUrlPoint(
            ad.url ?: "",
            ad
        )
        NebulaeManager.getWebViewJumpLogic().invoke(context, url)
    }
}

/*
 * Fetches ad lists, ad configuration and an app id from a remote service, and reports a position,
 * each call first checking connectivity and then running its request through the inherited launch
 * and safeApiCall helpers. Results go to caller callbacks: success data goes to result, while
 * errors go to the listener for ads and to result for config and app id. getNebulaeConfig and
 * getNebulaeAppId reset shared request state on NebulaeApiService before checking the network.
 */
package cn.briletia.core.nebulae.model.repository

import cn.briletia.core.base.net.APIResult
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.BaseRepository
import cn.briletia.core.nebulae.net.NebulaeApiService
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient
import cn.briletia.core.utils.Dog
import cn.briletia.common.net.NetUtil
object NebulaeRepository : BaseRepository() {

    /**
     * 获取广告
     * @param position String
     * @param providerType String
     * @param listener BaseListener
     * @param result Function1<ArrayList<NebulaeAd>, Unit>
     */
    fun getNebulaeAd(position: String, providerType: String, listener: BaseListener, result: (ArrayList<NebulaeAd>) -> Unit) {
        // When offline, the ad request fails at once through the listener and nothing is launched;
        // result is never called in that case.
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
            listener.onAdFailed(providerType, "没有网络")
            return
        }
        launch("getNebulaeAd") {
            val apiResult = safeApiCall {
                // The path embeds the Nebula provider's appId; if no provider is found, the safe
                // call makes that segment the text "null".
                NebulaeRetrofitClient.service.getNebulaeAd("sdk/ad/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/${position}").executeResponseAd()
            }
            if (apiResult is APIResult.Success) {
                result.invoke(apiResult.data)
            }
            if (apiResult is APIResult.Error) {
                listener.onAdFailed(providerType, apiResult.exception.msg)
            }
        }

    }

    fun upInfo(position: String) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
            return
        }
        // Only the connectivity check runs here; the request work is handed to launch as
        // NebulaeRepositoryUpInfoClosure built from position, and offline calls return with no
        // callback.
        launch("upInfo", NebulaeRepositoryUpInfoClosure(position))
    }

    /**
     * 获取广告配置
     * @param position String
     * @param result Function1<Any?, Unit>
     */
    fun getNebulaeConfig(position: String, result: (Any?) -> Unit) {
        // statistics is cleared and a fresh UUID is stored as REQ_ID before the network check, so
        // even an offline call renews the request identity.
        NebulaeApiService.statistics = ""
        NebulaeApiService.REQ_ID = java.util.UUID.randomUUID().toString()
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            // result may receive the Int -1 when offline, an error message on failure, or the
            // response data on success, so callers must check the type of the Any? value.
            result.invoke(-1)
            Dog.i("没有网络")
            return
        }
        launch("getNebulaeConfig") {
            val apiResult = safeApiCall {
                NebulaeRetrofitClient.service.getNebulaeAdConfig("sdk/config/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/${position}").executeResponse()
            }
            if (apiResult is APIResult.Success) {
                result.invoke(apiResult.data)
            }
            if (apiResult is APIResult.Error) {
                result.invoke(apiResult.exception.msg)
            }
        }

    }

    /**
     * 获取广告appId
     * @param mediaId String
     * @param result Function1<Any?, Unit>
     */
    fun getNebulaeAppId(mediaId: String, result: (Any?) -> Unit) {
        // Unlike getNebulaeConfig, statistics is left as it is; only REQ_ID is renewed.
        NebulaeApiService.REQ_ID = java.util.UUID.randomUUID().toString()
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            result.invoke(-1)
            Dog.i("没有网络")
            return
        }
        launch("getNebulaeAppId") {
            val apiResult = safeApiCall {
                // This path is built from mediaId alone and does not look up a registered
                // provider.
                NebulaeRetrofitClient.service.getNebulaeAdAppId("sdk/appid/$mediaId").executeResponseAppid()
            }
            if (apiResult is APIResult.Success) {
                result.invoke(apiResult.data)
            }
            if (apiResult is APIResult.Error) {
                result.invoke(apiResult.exception.msg)
            }
        }
    }

}

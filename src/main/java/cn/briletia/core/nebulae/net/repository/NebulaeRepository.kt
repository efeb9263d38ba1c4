/*
 * Wraps the Nebula ad HTTP calls: each public method checks connectivity, builds a form body
 * carrying a req_id and starts a named coroutine through launch that runs the request inside
 * safeApiCall. getNebulaeConfig creates a fresh UUID and records it in mReqId for each Nebula
 * entry it returns, and getNebulaeAd and upInfo read that id back by position, so config should be
 * fetched first or they send an empty req_id. Results reach callers through lambdas or a
 * BaseListener rather than return values.
 */
package cn.briletia.core.nebulae.net.repository

import cn.briletia.core.base.net.APIResult
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.net.BaseRepository
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient
import cn.briletia.core.utils.Dog
import cn.briletia.common.net.NetUtil
import okhttp3.FormBody
import java.util.UUID

object NebulaeRepository: BaseRepository() {

    fun getNebulaeConfig(
        position:String,
        result: (Any) -> Unit
    ) {
        // The same id is sent with this request and, on success, stored for the returned
        // positions.
        val reqId = UUID.randomUUID().toString()//定义本次使用的一个请求的唯一id
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            // The callback takes Any, so callers must tell the -1 offline marker, a data list and
            // an error message apart by type.
            result(-1)
            Dog.i("没有网络")
        } else {
            val builder = FormBody.Builder()
            builder.addEncoded("req_id", reqId)
            val body = builder.build()
            launch("getNebulaeConfig$position") {
                val apiResult = safeApiCall {
                    val config = "sdk/config/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/$position";
                    executeResponse(
                        NebulaeRetrofitClient.service.getNebulaeAdConfig(
                           config,
                            body
                        )
                    )}

                when (apiResult) {
                    is APIResult.Success -> {
                        // Only entries whose sdk equals the Nebula provider value are recorded,
                        // keyed by each entry's own position, and a later config call overwrites
                        // the earlier id.
                        apiResult.data.forEach {
                            if (it.sdk == AdProviderType.Nebula.value) {
                                mReqId[it.position] = reqId
                            }
                        }
                        result(apiResult.data)
                    }
                    is APIResult.Error -> {
                        result(apiResult.exception.msg)
                    }
                }
            }
        }
    }

    /**
     * Filled only by getNebulaeConfig and read by getNebulaeAd and upInfo; it is a plain mutable
     * map shared by all calls.
     */
    val mReqId = mutableMapOf<String, String>()//<position,reqId>

    fun getNebulaeAd(
        position: String,
        providerType: String,
        listener: BaseListener,
        result: (ArrayList<NebulaeAd>) -> Unit
    ) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
            listener.onAdFailed(providerType, "没有网络")
        } else {
            val builder = FormBody.Builder()
            // Falls back to an empty string when no config response has stored an id for this
            // position.
            builder.addEncoded("req_id", mReqId[position] ?: "")
            val body = builder.build()
            launch("getNebulaeAd$position") {
                val apiNebulaeAdResult = safeApiCall {
                    executeResponseAd(
                        NebulaeRetrofitClient.service.getNebulaeAd(
                            "sdk/ad/${AdProviderLoader.getProvider(AdProviderType.Nebula.value)?.appId}/$position",
                            body
                        )
                    )
                }
                // Only success reaches result; failures go to the listener, so result never sees
                // an error.
                if (apiNebulaeAdResult is APIResult.Success) {
                    result.invoke(apiNebulaeAdResult.data)
                }
                if (apiNebulaeAdResult is APIResult.Error) {
                    listener.onAdFailed(providerType, apiNebulaeAdResult.exception.msg)
                }

            }
        }
    }

    /**
     * Sends statistics without any callback; when offline it only logs and drops the data.
     */
    fun upInfo(position: String, statistics: String) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            Dog.i("没有网络")
        } else {
            val builder = FormBody.Builder()
            builder.addEncoded("statistics", statistics)
            builder.addEncoded("req_id", mReqId[position] ?: "")
            val body = builder.build()
            // The request body is built here, before the coroutine starts, and handed to the
            // closure together with the position.
            launch("upInfo$position", NebulaeRepositoryUpInfoClosure(position, body))
        }
    }

    fun getNebulaeAppId(mediaId: String, result: (Any) -> Unit) {
        if (!NetUtil.isNetworkConnected(NebulaeManager.mContext)) {
            result(-1)
            Dog.i("没有网络")
        } else {
            val builder = FormBody.Builder()
            // This id is not stored in mReqId, so it does not affect later ad or statistics calls.
            val reqId = UUID.randomUUID().toString()
            builder.addEncoded("req_id", reqId)
            val body = builder.build()
            launch("getNebulaeAppId$mediaId") {
                val apiResult = safeApiCall {
                    executeResponseAppid(NebulaeRetrofitClient.service.getNebulaeAdAppId("sdk/appid/$mediaId", body))
                }
                when (apiResult) {
                    is APIResult.Success -> {
                        result(apiResult.data)
                    }
                    is APIResult.Error -> result(apiResult.exception.msg)
                }
            }
        }
    }

}

/**
 * A suspend function object that launch can run like a lambda, holding the position and form body
 * for the statistics post.
 */
internal class NebulaeRepositoryUpInfoClosure(
    private val position: String,
    private val build: FormBody
) : suspend () -> Unit {
    override suspend fun invoke() {
        NebulaeRepository.safeApiCall {
            NebulaeRetrofitClient.service
                .upInfo(
                    "sdk/statistics/${
                        AdProviderLoader.getProvider(
                            AdProviderType.Nebula.value
                        )?.appId
                    }/${position}", build
                )
            // The block's value comes from this call on Unit, so the upInfo response is not passed
            // on, and invoke discards safeApiCall's result as well.
            NebulaeRepository.executeResponseIgnoreData(Unit)
        }
    }

}

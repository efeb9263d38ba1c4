/*
 * Turns server replies and request exceptions into APIResult values. The execute methods check a
 * return code, run the matching optional block, and wrap either the data or an APIException built
 * from the code and message. safeApiCall runs a request and passes any exception other than
 * cancellation to handleErrorResponse, which reads an HTTP error body as an ErrorResponse. launch
 * keeps at most one job per key in a shared map.
 */
package cn.briletia.core.nebulae.net

import androidx.collection.ArrayMap
import cn.briletia.core.base.net.APIException
import cn.briletia.core.base.net.APIResult
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeApiResponse
import cn.briletia.core.nebulae.model.bean.NebulaeAppIdBean
import cn.briletia.common.util.JsonUtils2
import cn.briletia.core.utils.ext.AppScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

open class BaseRepository {

    /**
     * Maps a caller key to the job that launch last started for it.
     */
    private val mJobMap = ArrayMap<String, Job>()

    /**
     * 处理一个业务请求返回值 ret 为 0 时视为成功
     * 处理的结果支持 执行成功，执行失败，
     */
    open suspend fun <T> executeResponse(
        response: APIResponse<out T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<out T> {
        // coroutineScope gives the blocks a scope and waits for any children they start before the
        // result is returned.
        return coroutineScope {
            // Only ret 0 counts as success; any other code is a failure, as APIResponse defines.
            if (response.ret == 0) {
                successBlock?.let { it() }
                // configs is cast to T without a runtime check.
                @Suppress("UNCHECKED_CAST")
                APIResult.Success(response.configs as T)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.ret, response.detail))
            }
        }
    }

    /**
     * 处理一个业务请求返回值 ret 不为 -1 时视为成功
     * 处理的结果支持 执行成功，执行失败，
     */
    open suspend fun executeResponseAd(
        response: NebulaeApiResponse,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<ArrayList<NebulaeAd>> {
        return coroutineScope {
            // Only -1 means failure, so ret 0 and ret 5 both return Success with bids.
            if (response.ret != -1) {
                successBlock?.let { it() }
                APIResult.Success(response.bids)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(response.ret, response.message))
            }
        }
    }

    /**
     * 处理一个业务请求返回值 ret 不为 -1 时视为成功
     * 处理的结果支持 执行成功，执行失败，
     */
    open suspend fun executeResponseAppid(
        bean: NebulaeAppIdBean,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<NebulaeAppIdBean> {
        return coroutineScope {
            // On success the whole bean, not a field of it, becomes the result.
            if (bean.ret != -1) {
                successBlock?.let { it() }
                APIResult.Success(bean)
            } else {
                errorBlock?.let { it() }
                APIResult.Error(APIException(bean.ret, bean.message))
            }
        }
    }

    /**
     * 忽略返回数据 执行 successBlock 后总是返回成功
     */
    open suspend fun executeResponseIgnoreData(
        data: Any?,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): APIResult<Any> {
        // data is not checked, so after successBlock the result is always a Success holding a new
        // Any.
        return coroutineScope {
            successBlock?.let { it() }
            APIResult.Success(Any())
        }
    }

    /**
     * 执行请求并捕获异常 异常时统一转换为 APIResult.Error
     */
    suspend fun <T : Any> safeApiCall(errorMessage: String = "网络请求失败", call: suspend () -> APIResult<T>): APIResult<T> {
        return try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            // If handleErrorResponse itself throws, the result falls back to code -1 with
            // errorMessage.
            try {
                handleErrorResponse(e, errorMessage)
            } catch (e1: Exception) {
                APIResult.Error(APIException(-1, errorMessage))
            }
        }
    }

    /**
     * 网络请求出现异常时进一步处理 HttpException 时解析错误响应体
     * 最后的目标是将错误统一成我们需要msg的格式返回给上部
     */
    open fun handleErrorResponse(exception: Exception, errorMessage: String): APIResult.Error {
        if (exception is HttpException) {
            // A missing response or error body gives an empty string, which leads to the -1
            // fallback below.
            val body = exception.response()?.errorBody()?.string() ?: ""
            if (body.isNotBlank()) {
                val errorResponse = JsonUtils2.fromJson(body, ErrorResponse::class.java)
                return APIResult.Error(APIException(errorResponse.status, errorResponse.detail))
            }
        }
        return APIResult.Error(APIException(-1, errorMessage))
    }

    fun launch(key: String, block: suspend () -> Unit) {
        // A second call with the same key cancels the earlier job before storing the new one.
        mJobMap[key]?.let {
            it.cancel()
        }
        mJobMap[key] = AppScope.launch {
            block()
            // The key is removed only when block returns normally, and cancellation or an
            // exception skips this line.
            mJobMap.remove(key)
        }
    }

}

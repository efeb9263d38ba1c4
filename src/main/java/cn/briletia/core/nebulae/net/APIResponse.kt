/*
 * Wraps a server reply holding a status code, a detail message and a payload, and adds suspend
 * extensions that branch on that code: zero means success and any other value means failure.
 * doError and doSuccess return the same response, so they can be chained, while executeResponse
 * turns it into an APIResult.
 */
package cn.briletia.core.nebulae.net

import cn.briletia.core.base.net.APIException
import cn.briletia.core.base.net.APIResult
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

data class APIResponse<out T>(
    val ret: Int, val detail: String = "", val configs: T?
) : Serializable

//对response请求失败时的扩展函数
suspend fun <T : Any> APIResponse<T>.doError(
    errorBlock: (suspend CoroutineScope.(String) -> Unit)? = null
): APIResponse<T> {
    // coroutineScope returns only after the block and any coroutines it launches have finished.
    coroutineScope {
        if (ret != 0)
            errorBlock?.invoke(this, detail)
    }
    return this
}

//对response请求成功时的扩展函数
suspend inline fun <T : Any> APIResponse<T>.doSuccess(
    noinline successBlock: (suspend CoroutineScope.(T?) -> Unit)? = null
): APIResponse<T> {
    coroutineScope {
        if (ret == 0)
            successBlock?.invoke(this, configs)
    }
    return this
}

/**
 * 请求结果回调处理，统一封装请求错误和成功的处理逻辑
 * 失败时返回的 [APIResult.Error] 携带 [APIException]
 * @param successBlock (suspend CoroutineScope.() -> Unit)? 成功回调
 * @param errorBlock (suspend CoroutineScope.() -> Unit)? 失败回调
 * @receiver APIResponse<T>
 * @return APIResult<T>
 */
suspend inline fun <T : Any> APIResponse<T>.executeResponse(
    noinline successBlock: (suspend CoroutineScope.() -> Unit)? = null,
    noinline errorBlock: (suspend CoroutineScope.() -> Unit)? = null
): APIResult<T> {
    return coroutineScope {
        if (ret == 0) {
            successBlock?.invoke(this)
            // T is erased at runtime, so this cast is unchecked.
            @Suppress("UNCHECKED_CAST")
            APIResult.Success(configs as T)
        } else {
            errorBlock?.invoke(this)
            // A reply with ret 401 becomes Error(APIException(401, detail)).
            APIResult.Error(APIException(ret, detail))
        }
    }
}

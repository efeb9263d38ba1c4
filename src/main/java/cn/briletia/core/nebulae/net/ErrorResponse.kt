package cn.briletia.core.nebulae.net

import java.io.Serializable

/**
 * 网络请求异常时的响应值
 */
data class ErrorResponse(
    val status: Int,
    val detail: String
) : Serializable

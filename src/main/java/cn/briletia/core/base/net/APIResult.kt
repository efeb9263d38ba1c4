package cn.briletia.core.base.net

import java.io.Serializable

sealed class APIResult<T> : Serializable {

    data class Success<T>(val data: T) : APIResult<T>(), Serializable

    /**
     * Error extends APIResult<Nothing>, and the class is invariant in T, so Error is not an
     * APIResult<String>.
     */
    data class Error(val exception: APIException) : APIResult<Nothing>(), Serializable

    override fun toString() = when (this) {
        is Success<*> -> "Success[data=$data]"
        is Error -> "Error[exception=$exception]"
    }
}

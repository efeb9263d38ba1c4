package cn.briletia.core.base.net

import java.io.Serializable

sealed class APIResult<out T> : Serializable {

    data class Success<T>(val data: T) : APIResult<T>(), Serializable

    /**
     * Error extends APIResult<Nothing>; since the class is covariant in T, Error is an APIResult of
     * any type.
     */
    data class Error(val exception: APIException) : APIResult<Nothing>(), Serializable

    override fun toString() = when (this) {
        is Success<*> -> "Success[data=$data]"
        is Error -> "Error[exception=$exception]"
    }
}

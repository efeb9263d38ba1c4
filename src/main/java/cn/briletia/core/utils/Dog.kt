package cn.briletia.core.utils

import android.util.Log

/**
 * 广告模块的日志，tag 固定为 Nebulae。
 */
object Dog {
    private const val TAG = "Nebulae"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, msg ?: "null")
    }

    @JvmStatic
    fun v(msg: String?) {
        Log.v(TAG, msg ?: "null")
    }

    @JvmStatic
    fun w(msg: String?) {
        Log.w(TAG, msg ?: "null")
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag ?: TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: TAG, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag ?: TAG, msg ?: "null")
    }

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        Log.v(tag ?: TAG, msg ?: "null")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag ?: TAG, msg ?: "null")
    }
}

/*
 * Gates each log call on NebulaeAdConfig.isDebug(), so nothing reaches Dog outside debug mode; the
 * top-level wrappers accept nullable messages and delegate to the matching String extension.
 */
package cn.briletia.core.utils.ext

import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.utils.Dog

/**
@description 封装打印log的方法，只在debug模式下打印
 */


/**
 * debug模式时打印的log信息
 */

fun String.logd(tag: String = ""){
    if (NebulaeAdConfig.isDebug()) {
        Dog.d(this)
    }
}

fun String.loge(tag: String = ""){
    if (NebulaeAdConfig.isDebug()) {
        Dog.e(this)
    }
}

fun String.logi(tag: String = ""){
    if (NebulaeAdConfig.isDebug()) {
        Dog.i(this)
    }
}

fun String.logv(tag: String = ""){
    if (NebulaeAdConfig.isDebug()) {
        Dog.v(this)
    }
}

fun String.logw(tag: String = ""){
    if (NebulaeAdConfig.isDebug()) {
        Dog.w(this)
    }
}

/**
 * A null message is still logged, as the text "null", rather than dropped.
 */
fun logd(msg: String?) = (msg ?: "null").logd()

fun loge(msg: String?) = (msg ?: "null").loge()

fun logi(msg: String?) = (msg ?: "null").logi()

fun logv(msg: String?) = (msg ?: "null").logv()

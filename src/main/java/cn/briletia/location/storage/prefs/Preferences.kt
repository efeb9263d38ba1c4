package cn.briletia.location.storage.prefs

import android.content.Context
import cn.briletia.common.prefs.PreferenceUtils

/**
 * 读取应用偏好中的字符串，未设置时返回 defValue。
 */
fun Context.getPreference(key: String, defValue: String?): String? =
    PreferenceUtils.getInstance(this).preferences.getString(key, defValue)

/**
 * 写入应用偏好中的字符串。
 */
fun Context.putPreference(key: String, value: String?) {
    PreferenceUtils.getInstance(this).preferences.edit().putString(key, value).apply()
}

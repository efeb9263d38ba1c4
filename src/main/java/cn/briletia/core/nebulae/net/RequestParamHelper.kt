package cn.briletia.core.nebulae.net

import cn.briletia.common.util.CodecUtils2
import okhttp3.Request
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object RequestParamHelper {

    fun getDate(timeMillis: Long) = SimpleDateFormat(
        "EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US
    ).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }.format(timeMillis)!!

    fun getAuthorization(
        method: String, url: String,
        contentLength: String, date: String,
        appKey: String, appSecret: String
    ): String {
        //鉴权的加密算法
        val secret = CodecUtils2.md5String(appSecret)
        //原始加密串
        val encryptStr = StringBuilder().apply {
            append(method).append("&").append(url).append("&")
                .append(date).append("&").append(contentLength).append("&").append(secret)
        }.toString()
        //加密并输出访问口令
        return "$appKey:${CodecUtils2.md5String(encryptStr)}"
    }


    @Throws(IOException::class)
    fun getAuthorization(
        request: Request,
        date: String,
        appKey: String, appSecret: String
    ): String {
        val contentLength = request.body?.contentLength().toString()
        val method = request.method
        val url = request.url.encodedPath

        //鉴权的加密算法
        val secret = CodecUtils2.md5String(appSecret)
        //原始加密串
        val encryptStr = StringBuilder().apply {
            append(method).append("&").append(url).append("&")
                .append(date).append("&").append(contentLength).append("&").append(secret)
        }.toString()
        //加密并输出访问口令
        return "$appKey:${CodecUtils2.md5String(encryptStr)}"
    }
}

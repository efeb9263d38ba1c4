package cn.briletia.core.nebulae.net

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import java.io.IOException
import java.nio.charset.StandardCharsets

abstract class ResponseBodyInterceptor : Interceptor {
    @Throws(IOException::class)
    open fun beforeRequest(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    abstract fun intercept(response: Response, url: String, content: String, type: MediaType): Response

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var url = chain.request().url.toString()
        val response = beforeRequest(chain)
        response.body?.also { body ->
            val contentLength = body.contentLength()
            val source = body.source()
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer
            if ("gzip".equals(response.headers["Content-Encoding"], ignoreCase = true)) { //content被压缩了
                GzipSource(buffer.clone()).use {
                    buffer = Buffer().apply { writeAll(it) }
                }
            }
            val type = body.contentType() ?: "application/x-www-form-urlencoded".toMediaTypeOrNull()

            val charset = type!!.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            if (contentLength != 0L) {
                val content = buffer.clone().readString(charset)
                return intercept(response, url, content, type)
            }
        }
        return response

    }
}

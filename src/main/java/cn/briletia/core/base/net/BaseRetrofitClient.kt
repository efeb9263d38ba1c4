/*
 * Builds Retrofit service proxies over an OkHttp client that subclasses configure. Each getService
 * call reads the client property, which creates a fresh OkHttpClient, lets the subclass adjust its
 * builder, then appends a BASIC-level logging interceptor and a ten-second connect timeout;
 * Retrofit then adds a Gson converter and the given base URL.
 */
package cn.briletia.core.base.net

import cn.briletia.core.utils.Dog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 功能：封装Retrofit网络请求客户端
 **/
abstract class BaseRetrofitClient {

    companion object {

        private const val TIME_OUT = 10
        /**
         * Exceptions thrown by Dog.i are caught here so a logging failure does not propagate out
         * of the interceptor callback.
         */
        private fun logMessage(message: String) {
            try {
                Dog.i(message)
            } catch (e: Exception) {
                e.printStackTrace()
                Dog.i(e.message.toString())
            }
        }

    }

    private val client: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()

            val loggingInterceptor = HttpLoggingInterceptor { message -> logMessage(message) }
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

            // Runs before the logging interceptor is added, so interceptors the subclass adds run
            // ahead of it.
            handleBuilder(builder)
            builder.addInterceptor(loggingInterceptor)
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            return builder.build()
        }


    /**
     * 子类可在此对OkHttpClient.Builder进行额外配置
     * @param builder OkHttpClient.Builder
     */
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

    /**
     * 获取对应的Service
     * @param serviceClass Class<S>
     * @param baseUrl String
     * @return S
     */
    fun <S> getService(serviceClass: Class<S>, baseUrl: String): S {
        return Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)
    }
}

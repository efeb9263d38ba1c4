/*
 * Declares a Retrofit endpoint that streams a file from a full URL, and shares one lazily built
 * service instance.
 */
package cn.briletia.core.nebulae.util.download

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import retrofit2.converter.gson.GsonConverterFactory

interface DownloadApiService {

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    companion object {

        @Volatile
        private var instance: DownloadApiService? = null

        // Lazily created singleton, double-checked under the interface class lock
        fun getInstance(): DownloadApiService {
            if (instance == null) {
                synchronized(DownloadApiService::class.java) {
                    if (instance == null) {
                        // Retrofit requires a base URL, but an absolute @Url argument replaces it.
                        instance = Retrofit.Builder().baseUrl("https://api.github" +
                                ".com/").addConverterFactory(GsonConverterFactory.create()).build()
                            .create(DownloadApiService::class.java)
                    }
                }
            }
            // Not null here, because the locked branch above assigns the instance.
            return instance!!
        }

    }
}

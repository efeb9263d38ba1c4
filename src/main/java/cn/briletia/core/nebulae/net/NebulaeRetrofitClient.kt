package cn.briletia.core.nebulae.net

import cn.briletia.core.base.net.BaseRetrofitClient
import cn.briletia.core.manager.NebulaeManager
import okhttp3.OkHttpClient

object NebulaeRetrofitClient : BaseRetrofitClient() {
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(NebulaeRequestInterceptor())
    }

    val service: NebulaeApiService by lazy {
        // The "nebulae.api.base" setting points the ad server elsewhere (tests, a local stand-in).
        val url = System.getProperty("nebulae.api.base")
            ?: if (NebulaeManager.isOnLine) "https://api.adservice.example/" else "https://api-test.adservice.example/"
        getService(NebulaeApiService::class.java, url)
    }
}

package cn.briletia.core.nebulae.net

import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.model.bean.NebulaeApiResponse
import cn.briletia.core.nebulae.model.bean.NebulaeAppIdBean
import okhttp3.FormBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface NebulaeApiService {
    companion object {
        var REQ_ID: String = ""
        var MEDIA_ID: String = ""
        var APP_KEY: String = ""
        var APP_SECRET: String = ""
        var WEB_VIEW_UA: String = ""//webView 容器的userAgent
        var CITY_ID: String = ""//cityId
        var APP_NAME: String = ""//appName
        var WX_ID: String = ""//微信id
    }

    @POST
    suspend fun upInfo(@Url url: String, @Body body: FormBody)

    @POST
    suspend fun getNebulaeAdConfig(
        @Url url: String,
        @Body body: FormBody
    ): APIResponse<ConfigsGroup>

    @POST
    suspend fun getNebulaeAd(
        @Url url: String,
        @Body formBody: FormBody
    ): NebulaeApiResponse

    @POST
    suspend fun getNebulaeAdAppId(
        @Url url: String,
        @Body formBody: FormBody
    ): NebulaeAppIdBean

}

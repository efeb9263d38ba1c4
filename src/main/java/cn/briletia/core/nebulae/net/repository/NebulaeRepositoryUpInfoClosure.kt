package cn.briletia.core.nebulae.net.repository

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient
import okhttp3.FormBody

/**
 * Wraps one statistics upload as a suspend function so it can be queued or passed around and run
 * later.
 */
internal class NebulaeRepositoryUpInfoClosure(
    private val position: String,
    private val build: FormBody
) : suspend () -> Unit {
    override suspend fun invoke() {
        NebulaeRepository.safeApiCall {
            NebulaeRetrofitClient.service
                .upInfo(
                    "sdk/statistics/${
                        AdProviderLoader.getProvider(
                            AdProviderType.Nebula.value
                        )?.appId
                    }/${position}", build
                )
            // The response body is discarded; only success or failure of the call matters.
            NebulaeRepository.executeResponseIgnoreData(Unit)
        }
    }

}

/*
 * Wraps one statistics upload as a suspend closure: invoking it builds a path from the Nebula
 * provider's appId and the given position, sends it through the shared service, and discards the
 * response data inside safeApiCall.
 */
package cn.briletia.core.nebulae.model.repository

import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.nebulae.net.NebulaeRetrofitClient

internal class NebulaeRepositoryUpInfoClosure(private val position: String) : suspend () -> Unit {
    override suspend fun invoke() {
        NebulaeRepository.safeApiCall {
            val service = NebulaeRetrofitClient.service
            val nebula = AdProviderLoader.getProvider(AdProviderType.Nebula.value)
            NebulaeRepository.executeResponseIgnoreData(
                service.upInfo("sdk/statistics/${nebula?.appId}/${position}")
            )
        }
    }
}

package cn.briletia.core.config

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.entity.AdProviderEntity
import cn.briletia.core.utils.ext.loge

/**
 * 已注册的广告来源，以及按类型取得（首次创建并缓存）的 provider 实例。
 */
object AdProviderLoader {
    val mProviders = LinkedHashMap<String, AdProviderEntity>()
    private val mInstances = HashMap<String, BaseAdProvider>()

    @JvmStatic
    fun addProvider(entity: AdProviderEntity) {
        mProviders[entity.type] = entity
        mInstances.remove(entity.type)
    }

    @JvmStatic
    fun getProvider(type: String): AdProviderEntity? = mProviders[type]

    /**
     * 未注册或 provider 类不存在时返回 null。
     */
    @JvmStatic
    fun loadAdProvider(type: String?): BaseAdProvider? {
        val entity = mProviders[type ?: return null] ?: return null
        mInstances[type]?.let { return it }
        return try {
            val provider = Class.forName(entity.className).getDeclaredConstructor().newInstance() as BaseAdProvider
            mInstances[type] = provider
            provider
        } catch (e: Exception) {
            "load provider $type failed: $e".loge()
            null
        }
    }
}

/*
 * Keeps the two remote configs, one for the main page and one general, and fills them first from
 * cache in onLoad and then from the network in requestConfig. Both paths store through
 * onMainPageConfigReady and onDianPingConfigReady, so mainPageConfig and dianPingConfig hold
 * whichever copy arrived last. The general config also supplies the fallback for the saved last
 * pay channel.
 */
package cn.briletia.dianping.model

import app.dianping.api.DianPingApi
import cn.briletia.common.cache.api.job.CacheJob
import cn.briletia.common.prefs.PreferenceUtils
import cn.briletia.common.prefs.PrefKeys
import cn.briletia.common.net.api.ApiJob
import cn.briletia.dianping.model.event.EmptyMarker
import cn.briletia.martin.cache.CacheRepository
import org.greenrobot.eventbus.EventBus

object DianPingConfigManager : CacheRepository() {
    /**
     * Returns the object itself, so instance and the object name are interchangeable.
     */
    val instance: DianPingConfigManager
        get() = this

    var mainPageConfig: MainPageDianPingConfig? = null
        private set

    var dianPingConfig: DianPingConfig? = null
        private set

    override fun onLoad() {
        // A request with nothing cached yields null, which leaves the config as it was.
        CacheJob<MainPageDianPingConfig>(DianPingApi.loadConfigItems())
            .setCacheCallback { if (it != null) onMainPageConfigReady(it) }
            .execute()

        CacheJob<DianPingConfig>(DianPingApi.loadConfig())
            .setCacheCallback {
                if (it != null) {
                    // Only the cached copy gets markAdTimeOut; the network copy in requestConfig
                    // is stored as received.
                    it.markAdTimeOut()
                    onDianPingConfigReady(it)
                }
            }
            .execute()
    }

    fun onMainPageConfigReady(config: MainPageDianPingConfig) {
        mainPageConfig = config
    }

    fun onDianPingConfigReady(config: DianPingConfig) {
        dianPingConfig = config
    }

    /**
     * 拉取最新的Config
     */
    fun requestConfig() {
        ApiJob<MainPageDianPingConfig>(DianPingApi.loadConfigItems())
            .onSuccess {
                onMainPageConfigReady(it)
                // Subscribers are notified only after the main-page config is replaced; a new
                // general config posts no event.
                EventBus.getDefault().post(EmptyMarker())
            }.execute()

        ApiJob<DianPingConfig>(DianPingApi.loadConfig())
            .onSuccess { onDianPingConfigReady(it) }.execute()
    }

    /**
     * 最后一次支付的支付方式的key
     */
    private val lastPayChannelKey = PrefKeys.buildKey("PREF_LAST_PAY_CHANNEL")

    /**
     * 最后一次支付的支付方式，未保存时取配置中的默认支付方式
     */
    fun getLastPayChannel(): Int {
        // The field is read once, so the null check and default_payment use the same object even
        // if a refresh replaces it meanwhile.
        val config = dianPingConfig
        // A saved value always wins. With nothing saved and no config loaded, the result is 2;
        // with a config, it is its default_payment.
        return PreferenceUtils.getInt(
            lastPayChannelKey,
            if (config == null) 2 else config.default_payment
        )
    }

    /**
     * 保存最后一次支付的支付方式
     */
    fun saveLastPayChannel(channel: Int) {
        PreferenceUtils.putInt(lastPayChannelKey, channel)
    }

    fun getSatisfactionText(satisfaction: Int): String {
        // Scores 1 to 5 map to labels; any other value, such as 0 or 6, falls through to an empty
        // string.
        when (satisfaction) {
            1 -> return "不满意"
            2 -> return "一般"
            3 -> return "不错"
            4 -> return "满意"
            5 -> return "非常满意"
        }
        return ""
    }

}

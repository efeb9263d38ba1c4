package cn.briletia.core.listener

interface SplashListener : BaseListener {
    fun onAdExposure(providerType: String) {}

    fun onAdDismissed(providerType: String) {}
}

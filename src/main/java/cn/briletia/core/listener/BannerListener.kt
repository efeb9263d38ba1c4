package cn.briletia.core.listener

interface BannerListener : BaseListener {
    fun onAdExpose(providerType: String) {}

    fun onAdClose(providerType: String) {}
}

package cn.briletia.core.listener

interface InterListener : BaseListener {
    fun onAdShow(providerType: String) {}

    fun onAdClose(providerType: String) {}

    fun onAdVideoCached(providerType: String) {}

    fun onAdVideoComplete(providerType: String) {}
}

package cn.briletia.core.listener

/**
 * 各类广告回调的共同部分；providerType 为广告来源（AdProviderType.value）。
 */
interface BaseListener {
    fun onAdStartRequest(providerType: String) {}

    fun onAdLoaded(providerType: String) {}

    fun onAdClicked(providerType: String) {}

    fun onAdFailed(providerType: String, failedMsg: String?) {}

    /** 所有来源都失败或超时 */
    fun onAdFailedAll(failedMsg: String?) {}

    /** 点击后离开应用（深链） */
    fun onLeftApp(providerType: String) {}

    fun onStartDownload(providerType: String) {}

    fun onFinishDownload(providerType: String) {}

    fun onStartInstall(providerType: String) {}

    fun onFinishInstall(providerType: String) {}
}

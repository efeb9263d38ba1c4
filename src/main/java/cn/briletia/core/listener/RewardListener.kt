package cn.briletia.core.listener

interface RewardListener : BaseListener {
    fun onAdShow(providerType: String) {}

    fun onAdExpose(providerType: String) {}

    fun onAdClose(providerType: String) {}

    fun onAdVideoCached(providerType: String) {}

    fun onAdVideoComplete(providerType: String) {}

    /** 视频播放达到奖励条件 */
    fun onAdRewardVerify(providerType: String) {}
}

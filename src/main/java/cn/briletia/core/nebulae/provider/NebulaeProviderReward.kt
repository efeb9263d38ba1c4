/*
 * Reports reward video as unsupported. Both request methods emit the start callback and then at
 * once a failure with code -1. showRewardAd always returns false.
 */
package cn.briletia.core.nebulae.provider

import android.app.Activity
import cn.briletia.core.listener.RewardListener

abstract class NebulaeProviderReward : NebulaeProviderNativeExpress() {
    override fun requestAndShowRewardAd(
        activity: Activity,
        adProviderType: String,
        id: String,
        alias: String,
        listener: RewardListener
    ) {
        callbackRewardStartRequest(adProviderType, alias, listener)
        // Start comes before the failure, so listeners get the same start-then-result order as for
        // a real request.
        callbackRewardFailed(adProviderType, alias, listener, -1, "星云没有激励视频")
    }

    override fun requestRewardAd(
        activity: Activity,
        adProviderType: String,
        id: String,
        alias: String,
        listener: RewardListener
    ) {
        callbackRewardStartRequest(adProviderType, alias, listener)
        callbackRewardFailed(adProviderType, alias, listener, -1, "星云没有激励视频")
    }

    override fun showRewardAd(activity: Activity): Boolean {
        return false
    }
}

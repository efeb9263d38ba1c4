package cn.briletia.core.helper

import android.app.Activity

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.listener.RewardListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.core.utils.Dog

object AdRewardHelper : BaseHelper() {

    private var mListener: BaseListener? = null
    internal var mAlias = "ad_reward"
    internal var mAdId: String = ""

    internal lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>
    private lateinit var mRewardAdId: LinkedHashMap<String, String>
    internal lateinit var mLoadSuccess: LinkedHashMap<String, BaseAdProvider>

    internal var isLoad = false

    internal var firstAdProviderType = ""

    internal var mConfigsGroup: AConfigsGroup? = null

    internal var mAdProvider: BaseAdProvider? = null


    private fun realLoad(
        activity: Activity,
        map: LinkedHashMap<String, Int>,
        listener: RewardListener?
    ) {
        startTimer()
        // An empty provider map means every configured sdk failed to load locally, so the whole
        // request fails at once and the timer started above is cancelled.
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }
        // firstAdProviderType is picked from the sdk weights in map, and falls back to an empty
        // string when no provider is chosen.
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, map) ?: ""
        // Every configured provider is requested concurrently, one launch per sdk key, rather than
        // tried in sequence.
        mProviderConfigsGroup.forEach {
            launch(it.key) {
                start(activity, map, it.value, it.key, listener)
            }
        }


    }

    private fun start(
        activity: Activity,
        map: LinkedHashMap<String, Int>,
        value: BaseAdProvider,
        key: String,
        listener: RewardListener?
    ) {
        // Each provider gets its own closure, but timeListener is overwritten on every call, so
        // after the loop it refers to the last launched provider only.
        timeListener = AdRewardHelperStartClosure(
            listener,
            key,
            value,
            map
        )
        // A key with no entry in mRewardAdId yields the string "null" here rather than an
        // exception; keys come from the same config loop that fills both maps, so a miss is not
        // expected.
        val slotId = mRewardAdId[key].toString()
        value.requestRewardAd(
            activity,
            key,
            slotId,
            mAlias,
            timeListener as RewardListener
        )
    }

    override fun ConfigTimeOut() {
        super.ConfigTimeOut()
        upInfoFail(mAdId)
        // Stores an empty group marked with true, the same state set when the config request
        // fails.
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }


    /**
     * Only the provider kept in mAdProvider is released; show does nothing until it is set again.
     */
    fun destroy() {
        mAdProvider?.destroyInterAd()
        mAdProvider = null
    }


    fun loadAd(activity: Activity, listener: RewardListener? = null) {
        mListener = listener
        // The ad id comes from the alias map; a missing entry becomes an empty string and is
        // rejected below once initialization is confirmed.
        val string = NebulaeAdConfig.mAdIdMap[mAlias]
        mAdId = string ?: ""
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        if (NebulaeAdConfig.mAdIdMap[mAlias].isNullOrEmpty()) {
            Dog.e("请添加激励广告的广告位id")
            mListener?.onAdFailedAll("激励广告的广告位id为空")
            return
        }
        isLoad = false
        // The maps are recreated on every load so results from an earlier request never mix with
        // this one.
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        val map = LinkedHashMap<String, Int>()
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) {
            cancelConfigTimer()
            // If the config timer has already fired, ConfigTimeOut has reported the failure, so a
            // late response is dropped to avoid a second callback.
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (it is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(it, false)
                // Only sdks with a loadable provider enter the maps; entries for unknown sdks are
                // skipped silently.
                it.forEach { adConfig ->
                    val advertProvider = AdProviderLoader.loadAdProvider(adConfig.sdk)
                    if (advertProvider != null) {
                        map[adConfig.sdk] = adConfig.weight
                        mRewardAdId[adConfig.sdk] = adConfig.position
                        mProviderConfigsGroup[adConfig.sdk] = advertProvider
                    }
                }

                realLoad(activity, map, listener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }

    fun loadAd(activity: Activity, adId: String, listener: RewardListener? = null) {
        mAdId = adId
        mListener = listener
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // An empty explicit id fails before any state is reset, so the previous load's maps stay
        // as they were.
        if (mAdId.isEmpty()) {
            mListener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        startConfigTimer()
        val map = LinkedHashMap<String, Int>()
        NebulaeRepository.getNebulaeConfig(mAdId) {
            cancelConfigTimer()
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (it is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(it, false)
                it.forEach { adConfig ->
                    val advertProvider = AdProviderLoader.loadAdProvider(adConfig.sdk)
                    if (advertProvider != null) {
                        map[adConfig.sdk] = adConfig.weight
                        mRewardAdId[adConfig.sdk] = adConfig.position
                        mProviderConfigsGroup[adConfig.sdk] = advertProvider
                    }
                }
                realLoad(activity, map, listener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                listener?.onAdFailedAll("请求失败")
            }
        }
    }

    fun show(activity: Activity) {
        mAdProvider?.showRewardAd(activity)
    }

}

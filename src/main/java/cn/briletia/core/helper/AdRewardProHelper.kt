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
import java.util.LinkedHashMap

/**
 * 星云改进版激励广告辅助类
 */
object AdRewardProHelper : BaseHelper() {
    private var mListener: BaseListener? =
        null//对外回调接口类

    lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>    //记录对应星云后台配置的广告第三方实例

    var mLoadSuccess: LinkedHashMap<String, BaseAdProvider> =
        LinkedHashMap()            //当前加载中成功的广告商记录

    var isLoad: Boolean = false                          //是否有广告正在加载

    var mAdProvider: BaseAdProvider? = null

    var mConfigsGroup: AConfigsGroup? = null          //对应星云的配置

    internal var mAlias: String = "ad_reward"      //记录当前调用对应星云后台的哪个广告位

    var firstAdProviderType: String = "" //记录第一个展示的第三方类型

    internal var mAdId: String = ""

    lateinit var mRewardAdId: LinkedHashMap<String, String>     //第三方广告平台的广告ID

    fun loadAndShow(
        activity: Activity,
        mListener: RewardListener? = null
    ) {
        AdRewardProHelper.mListener = mListener
        //拿到当前广告位对应的adId
        mAdId = NebulaeAdConfig.mAdIdMap[mAlias].orEmpty()
        //判断有没有初始化
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        // The id looked up under mAlias is checked, the same id the config below is requested with.
        val mBackUpAdId = NebulaeAdConfig.mAdIdMap[mAlias]
        //判断有没有广告位
        if (mBackUpAdId.isNullOrEmpty()) {
            Dog.e("请添加激励广告的广告位id")
            mListener?.onAdFailedAll("激励广告的广告位id为空")
            return
        }
        // Each call replaces these maps, so results from a previous load cannot leak into this
        // one; the object is a singleton and holds only one load at a time.
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        val weightMap = LinkedHashMap<String, Int>()//广告源和广告的权重  用来展示时的顺序排序
        startConfigTimer()
        NebulaeRepository.getNebulaeConfig(mAdId) { result ->
            cancelConfigTimer()
            // If the config timer already fired, ConfigTimeOut has reported failure to the
            // listener, so a late result is dropped to avoid a second callback.
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (result is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(result, false)

                // Providers that AdProviderLoader cannot load are skipped, so weightMap,
                // mRewardAdId and mProviderConfigsGroup always share the same keys.
                result.forEach { config ->
                    val mAdProvider: BaseAdProvider? = AdProviderLoader.loadAdProvider(config.sdk)
                    if (mAdProvider != null) {
                        weightMap[config.sdk] = config.weight          //记录广告商和对应权重
                        mRewardAdId[config.sdk] = config.position   //记录广告商和对应广告id
                        mProviderConfigsGroup[config.sdk] = mAdProvider //记录广告商和对应实例
                    }
                }
                realLoad(activity, weightMap, mListener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                mListener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * Same flow as the overload above, but the adId is passed in and checked for emptiness instead
     * of being looked up by alias.
     */
    fun loadAndShow(
        activity: Activity, adId: String,
        mListener: RewardListener? = null
    ) {
        mAdId = adId
        AdRewardProHelper.mListener = mListener
        //判断有没有初始化
        if (!NebulaeManager.isInitialized) {
            mListener?.onAdFailedAll("星云广告未初始化")
            return
        }
        //判断有没有广告位
        if (mAdId.isEmpty()) {
            mListener?.onAdFailedAll("未配置对应的广告ID")
            return
        }
        isLoad = false
        mProviderConfigsGroup = LinkedHashMap()
        mLoadSuccess = LinkedHashMap()
        mRewardAdId = LinkedHashMap()
        startConfigTimer()
        val weightMap = LinkedHashMap<String, Int>()//广告源和广告的权重  用来展示时的顺序排序
        NebulaeRepository.getNebulaeConfig(mAdId) { result ->
            cancelConfigTimer()
            if (configTimeout) {
                return@getNebulaeConfig
            }
            if (result is ConfigsGroup) {
                mConfigsGroup = AConfigsGroup(result, false)

                result.forEach { config ->
                    val mAdProvider: BaseAdProvider? = AdProviderLoader.loadAdProvider(config.sdk)
                    if (mAdProvider != null) {
                        weightMap[config.sdk] = config.weight          //记录广告商和对应权重
                        mRewardAdId[config.sdk] = config.position   //记录广告商和对应广告id
                        mProviderConfigsGroup[config.sdk] = mAdProvider //记录广告商和对应实例
                    }
                }
                realLoad(activity, weightMap, mListener)
            } else {
                upInfoFail(mAdId)
                mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
                mListener?.onAdFailedAll("请求失败")
            }
        }
    }

    /**
     * On config timeout the group is marked as failed with an empty ConfigsGroup, matching the
     * non-ConfigsGroup result path.
     */
    override fun ConfigTimeOut() {
        super.ConfigTimeOut()
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求超时")
    }

    internal fun realLoad(
        activity: Activity, weightMap: LinkedHashMap<String, Int>,
        listener: RewardListener?,
    ) {
        startTimer()
        // The load timer is started before this check, so it must be cancelled on the empty path
        // or it would later report a second failure.
        if (mProviderConfigsGroup.isEmpty()) {
            cancelTimer()
            upInfoFail(mAdId)
            listener?.onAdFailedAll("没有分配任何广告")
            return
        }

        // The chosen provider type is kept so that, among parallel loads, the one ranked first by
        // weight can be preferred when showing.
        firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, weightMap).orEmpty()

        // Every configured provider is started at once, each in its own launch keyed by its type,
        // rather than one after another.
        mProviderConfigsGroup.forEach { item ->
            launch(item.key) {
                start(activity, weightMap, item.value, item.key, listener)
            }
        }
    }

    //开始请求挨个第三方
    internal fun start(
        activity: Activity, weightMap: LinkedHashMap<String, Int>, s: BaseAdProvider,
        type: String,
        mRewardCallBack: RewardListener?,
    ) {
        // The closure is stored before the request so the provider's reward callbacks reach this
        // type's listener through timeListener.
        timeListener = AdRewardProHelperStartClosure(
                mRewardCallBack, type, s,
                activity, weightMap
            )
        // A type with no entry in mRewardAdId yields the string "null" here, not an empty id,
        // because toString() is called on the nullable lookup.
        val mRewardAdId: String = mRewardAdId[type].toString()
        s.requestAndShowRewardAd(
            activity, type, mRewardAdId,
            mAlias, timeListener as RewardListener
        )
    }

}

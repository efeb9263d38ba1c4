package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup

import cn.briletia.core.base.express.NativeExpressTemplate
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.NativeExpressListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.ConfigsGroup
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import cn.briletia.core.nebulae.model.bean.Tracker
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.utils.DispatchAdUtil
import cn.briletia.core.utils.Dog

import java.lang.ref.WeakReference

/**
 * Loads native express ads for one ad id: fetches the provider config, then asks every usable
 * provider in parallel. Each getExpressList call resets all per-request state.
 */
class AdNativeExpressHelper(activity: Activity) : BaseHelper() {
  /**
   * Held weakly so a pending load does not keep the activity alive. If the activity is collected,
   * getExpressListForMap does not ask the provider.
   */
  private val mActivity: WeakReference<Activity>
  private lateinit var mRatioMap: LinkedHashMap<String, Int>
  private lateinit var mNativeExpressId: LinkedHashMap<String, String>
  private lateinit var mNumber: LinkedHashMap<String, Int>

  private var mListener: NativeExpressListener? = null
  var clickAd: Tracker? = null

  var isLoad = false

  lateinit var mAdList: ArrayList<NebulaeNativeAd>
  private val defaultAdCount = 1
  var mAlias = "ad_native_express"
  var mAdId = ""
  var firstAdProviderType = ""

  lateinit var mLoadSuccessData: LinkedHashMap<String, List<NebulaeNativeAd>>
  lateinit var mConfigsGroup: AConfigsGroup
  lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>


  private fun getDataForProvider(listener: NativeExpressListener? = null) {
    if (mProviderConfigsGroup.isEmpty()) {
      cancelTimer()
      upInfoFail(mAdId)
      listener?.onAdFailedAll("没有分配任何广告")
      return
    }
    // Chosen by weight before any provider is launched, so the pick is fixed for this request
    // whatever order the providers answer in.
    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, mRatioMap) ?: ""
    startTimer()
    for (entry in mProviderConfigsGroup) {
      launch(entry.key) {
        // The !! holds because both getExpressList variants store a position for every sdk they
        // put into mProviderConfigsGroup.
        getExpressListForMap(mRatioMap, entry.key, mNativeExpressId[entry.key]!!, entry.value, listener)
      }
    }
  }

  private fun getExpressListForMap(map: LinkedHashMap<String, Int>, s1: String, s2: String, baseAdProvider: BaseAdProvider, listener: NativeExpressListener? = null) {
    // Fall back to the default count when no positive number is configured
    val adCount = when {
      // This parses as (mNumber[s1] ?: 0) <= 0, so a missing, zero or negative number gives
      // defaultAdCount (1). A configured 3 requests 3 ads.
      mNumber[s1] ?: 0 <= 0 -> defaultAdCount
      else -> mNumber[s1]!!
    }
    // The provider reports through the wrapped timer listener rather than the caller's listener,
    // so timeout handling and per-provider results pass through this helper first.
    timeListener = AdNativeExpressHelperGetExpressListForMapClosure(listener, this, map, s1)
    val activity = mActivity.get() ?: return
    baseAdProvider.getNativeExpressAdList(activity, s1, mAlias, s2, adCount, timeListener as NativeExpressListener)
  }

  override fun ConfigTimeOut() {
    super.ConfigTimeOut()
    upInfoFail(mAdId)
    // Stores an empty config marked failed, so later readers of mConfigsGroup see a failed state
    // instead of an uninitialised lateinit.
    mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
    mListener?.onAdFailedAll("请求失败")
  }

  /**
   * Only valid after getExpressList has reached its reset step; before that mAdList is
   * uninitialised.
   */
  fun destroyAllExpressAd() {
    destroyExpressAd(mAdList)
    mAdList.clear()
  }

  fun getExpressList(mListener: NativeExpressListener? = null) {
    this.mListener = mListener
    mAdId = NebulaeAdConfig.mAdIdMap["ad_native_express"] ?: ""
    if (!NebulaeManager.isInitialized) {
      mListener?.onAdFailedAll("星云广告未初始化")
      return
    }
    if (NebulaeAdConfig.mAdIdMap["ad_native_express"].isNullOrEmpty()) {
      Dog.e("请添加信息流广告的广告位id")
      mListener?.onAdFailedAll("信息流广告的广告位id为空")
      return
    }
    clickAd = null
    isLoad = false
    mProviderConfigsGroup = linkedMapOf()
    mNativeExpressId = linkedMapOf()
    mLoadSuccessData = linkedMapOf()
    mNumber = linkedMapOf()
    mRatioMap = linkedMapOf()
    mAdList = arrayListOf()
    // The config timer runs until the repository callback arrives. If it has already fired,
    // ConfigTimeOut has reported failure and the late result is dropped.
    startConfigTimer()
    NebulaeRepository.getNebulaeConfig(mAdId) {
      cancelConfigTimer()
      if (configTimeout){
        return@getNebulaeConfig
      }
      if (it is ConfigsGroup) {
        mConfigsGroup = AConfigsGroup(it, false)
        // Providers whose sdk cannot be loaded are skipped. If none load, getDataForProvider
        // reports onAdFailedAll.
        for (provider in it) {
          AdProviderLoader.loadAdProvider(provider.sdk)?.let { type ->
            mRatioMap[provider.sdk] = provider.weight
            mNumber[provider.sdk] = provider.number
            mNativeExpressId[provider.sdk] = provider.position
            mProviderConfigsGroup[provider.sdk] = type
          }
        }
        getDataForProvider(mListener)
      } else {
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求失败")
      }
    }
  }

  fun getExpressList(adId: String, mListener: NativeExpressListener? = null) {
    this.mListener = mListener
    mAdId = adId
    if (!NebulaeManager.isInitialized) {
      mListener?.onAdFailedAll("星云广告未初始化")
      return
    }
    if (mAdId.isEmpty()) {
      mListener?.onAdFailedAll("未配置对应的广告ID")
      return
    }
    clickAd = null
    isLoad = false
    mProviderConfigsGroup = linkedMapOf()
    mNativeExpressId = linkedMapOf()
    mLoadSuccessData = linkedMapOf()
    mNumber = linkedMapOf()
    mRatioMap = linkedMapOf()
    mAdList = arrayListOf()
    startConfigTimer()
    NebulaeRepository.getNebulaeConfig(mAdId) {
      cancelConfigTimer()
      if (configTimeout){
        return@getNebulaeConfig
      }
      if (it is ConfigsGroup) {
        mConfigsGroup = AConfigsGroup(it, false)
        for (provider in it) {
          // Unlike the other overload, the position is recorded even for sdks that fail to load.
          // Only loaded ones are launched.
          mNativeExpressId[provider.sdk] = provider.position

          AdProviderLoader.loadAdProvider(provider.sdk)?.let { type ->
            mRatioMap[provider.sdk] = provider.weight
            mNumber[provider.sdk] = provider.number
            mProviderConfigsGroup[provider.sdk] = type
          }
        }
        getDataForProvider(mListener)
      } else {
        upInfoFail(mAdId)
        mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
        mListener?.onAdFailedAll("请求失败")
      }
    }
  }

  companion object {
    fun destroyExpressAd(ad: NebulaeNativeAd?) {
      ad?.let {
        // The owning provider of the ad is not looked up, so every registered provider gets the
        // destroy call.
        for (entry in AdProviderLoader.mProviders) {
          AdProviderLoader.loadAdProvider(entry.key)?.destroyNativeExpressAd(ad.advertising)
        }
      }
    }

    fun show(data: Any?, adContainer: ViewGroup?) {
      if (data is NebulaeNativeAd) {
        adContainer ?: return
        val template = NativeExpressTemplate()
        // The container is cleared even when no provider claims the ad, which leaves it empty.
        adContainer.removeAllViews()
        if (AdProviderLoader.loadAdProvider(data.adProviderType)?.nativeExpressAdIsBelongTheProvider(data.advertising) == true) {
          template.getNativeExpressView(data.adProviderType).showNativeExpress(data.adProviderType, data, adContainer)
        }
      }
    }

    fun destroyExpressAd(list: List<NebulaeNativeAd>?) {
      if (list.isNullOrEmpty()) {
        return
      }
      for (ad in list) {
        destroyExpressAd(ad)
      }
    }

  }

  init {
    mActivity = WeakReference(activity)
  }
}

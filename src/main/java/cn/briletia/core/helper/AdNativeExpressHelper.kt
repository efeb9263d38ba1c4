/*
 * Loads native express ads for one ad slot. It fetches the slot's provider config from
 * NebulaeRepository, keeps each provider whose SDK AdProviderLoader can resolve, and requests ads
 * from all of them while DispatchAdUtil picks one preferred provider from the weights. Each
 * request gets its own AdNativeExpressHelperGetExpressListForMapClosure. The closure stores
 * results, delivers the preferred provider's ads once, promotes another provider when the
 * preferred one fails, and reports clicks, shows and download steps with each ad's tracker. Helper
 * and closure share state through the helper's mutable fields, so getExpressList must run first to
 * create the lateinit collections that everything else reads.
 */
package cn.briletia.core.helper

import android.app.Activity
import android.view.ViewGroup

import cn.briletia.core.base.express.NativeExpressTemplate
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderLoader
import cn.briletia.core.config.AdProviderType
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
import com.qq.e.comm.util.AdError

import java.lang.ref.WeakReference

/**
 * Holds the state of one load at a time; each getExpressList call replaces every collection with a
 * new empty one before fetching config.
 */
class AdNativeExpressHelper(activity: Activity) : BaseHelper() {
  /**
   * Held weakly so a pending load does not keep the activity alive. If the activity is collected,
   * getExpressListForMap does not ask the provider.
   */
  private val mActivity: WeakReference<Activity>
  /**
   * Weight per provider SDK, used by DispatchAdUtil to pick the preferred provider. Every closure
   * receives this same instance as ratioMap, so a clear() there empties this map too.
   */
  private lateinit var mRatioMap: LinkedHashMap<String, Int>
  /**
   * Placement position per SDK. getDataForProvider reads it with !! for every key of
   * mProviderConfigsGroup, so each registered provider must also have an entry here; both
   * getExpressList overloads fill it.
   */
  private lateinit var mNativeExpressId: LinkedHashMap<String, String>
  /**
   * Requested ad count per SDK; getExpressListForMap turns missing or non-positive values into
   * defaultAdCount.
   */
  private lateinit var mNumber: LinkedHashMap<String, Int>

  /**
   * Kept so ConfigTimeOut, which takes no arguments, can still report failure to the caller.
   */
  private var mListener: NativeExpressListener? = null
  /**
   * Tracker of the last clicked delivered ad. The download, install and leave-app callbacks carry
   * no ad, so their reports use this value; it is null until a click arrives.
   */
  var clickAd: Tracker? = null

  /**
   * Becomes true once ads have been handed to the caller, so later successes or fallbacks do not
   * deliver a second time. It is reset at the start of each load.
   */
  var isLoad = false

  /**
   * Ads delivered to the caller. Click and show callbacks search it by the advertising object to
   * find the matching tracker.
   */
  lateinit var mAdList: ArrayList<NebulaeNativeAd>
  private val defaultAdCount = 1
  var mAlias = "ad_native_express"
  var mAdId = ""
  /**
   * The currently preferred provider, or "" when DispatchAdUtil returns null. It is redrawn when
   * that provider fails or when every provider has finished.
   */
  var firstAdProviderType = ""

  /**
   * Result of every provider that answered, keyed by SDK; a null result is stored as an empty
   * list. It is the pool used when the preferred provider fails.
   */
  lateinit var mLoadSuccessData: LinkedHashMap<String, List<NebulaeNativeAd>>
  /**
   * Raw config wrapped with a flag: false after a successful fetch, true with an empty group on
   * the failure and config-timeout paths.
   */
  lateinit var mConfigsGroup: AConfigsGroup
  /**
   * Providers whose request is still pending; closures remove a provider when it loads or fails,
   * and onAdFailedAll clears it.
   */
  lateinit var mProviderConfigsGroup: LinkedHashMap<String, BaseAdProvider>


  /**
   * Starts one request per registered provider. With none registered, it stops the timer, reports
   * failure and ends the load at once.
   */
  private fun getDataForProvider(listener: NativeExpressListener? = null) {
    if (mProviderConfigsGroup.isEmpty()) {
      cancelTimer()
      upInfoFail(mAdId)
      listener?.onAdFailedAll("没有分配任何广告")
      return
    }
    // The preferred provider is drawn before any request starts, so each response can be compared
    // against it.
    firstAdProviderType = DispatchAdUtil.getAdProvider(mAlias, mRatioMap) ?: ""
    // The timer starts before the requests are launched, so it covers all of them together.
    startTimer()
    for (entry in mProviderConfigsGroup) {
      launch(entry.key) {
        getExpressListForMap(mRatioMap, entry.key, mNativeExpressId[entry.key]!!, entry.value, listener)
      }
    }
  }

  /**
   * Works out the ad count, builds this provider's callback closure and asks the provider for ads.
   */
  private fun getExpressListForMap(map: LinkedHashMap<String, Int>, adProviderType: String, codeId: String, baseAdProvider: BaseAdProvider, listener: NativeExpressListener? = null) {
    // Fall back to the default count when no positive number is configured
    val adCount = when {
      // This parses as (mNumber[adProviderType] ?: 0) <= 0, so a missing, zero or negative number
      // gives defaultAdCount (1). A configured 3 requests 3 ads.
      mNumber[adProviderType] ?: 0 <= 0 -> defaultAdCount
      else -> mNumber[adProviderType]!!
    }
    // timeListener is overwritten on every call, so after the loop it holds the closure of the
    // last provider launched. It is set even when the activity is gone.
    timeListener = AdNativeExpressHelperGetExpressListForMapClosure(listener, this, map, adProviderType)
    val activity = mActivity.get() ?: return
    baseAdProvider.getNativeExpressAdList(activity, adProviderType, mAlias, codeId, adCount, timeListener as NativeExpressListener)
  }

  /**
   * Runs when config did not arrive in time. The config callback checks configTimeout and drops a
   * late result, so the caller only gets this one failure.
   */
  override fun ConfigTimeOut() {
    super.ConfigTimeOut()
    upInfoFail(mAdId)
    // Gives mConfigsGroup a value so later report calls do not read an uninitialized lateinit.
    mConfigsGroup = AConfigsGroup(ConfigsGroup(), true)
    mListener?.onAdFailedAll("请求失败")
  }

  /**
   * Releases every delivered ad through its provider, then empties the list; mAdList must already
   * exist from getExpressList.
   */
  fun destroyAllExpressAd() {
    destroyExpressAd(mAdList)
    mAdList.clear()
  }

  /**
   * Default-slot overload. It takes the slot id from mAdIdMap under "ad_native_express", not from
   * mAlias, and fails early when the SDK is not initialized or the id is missing.
   */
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
    // All per-load state is reset before the fetch so data from an earlier load cannot mix into
    // this one.
    clickAd = null
    isLoad = false
    mProviderConfigsGroup = linkedMapOf()
    mNativeExpressId = linkedMapOf()
    mLoadSuccessData = linkedMapOf()
    mNumber = linkedMapOf()
    mRatioMap = linkedMapOf()
    mAdList = arrayListOf()
    startConfigTimer()
    // The config timer is cancelled first; if the timeout already fired, ConfigTimeOut has
    // reported failure and this result is ignored.
    NebulaeRepository.getNebulaeConfig(mAdId) {
      cancelConfigTimer()
      if (configTimeout){
        return@getNebulaeConfig
      }
      if (it is ConfigsGroup) {
        mConfigsGroup = AConfigsGroup(it, false)
        // Entries with an SDK the loader cannot resolve are skipped completely. Example: A weight
        // 60 and unresolvable B weight 40 give the ratio map {A=60}, so A is always preferred.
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

  /**
   * Overload with an explicit slot id. An empty id fails immediately; otherwise it follows the
   * same steps as the default-slot overload.
   */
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
          // Unlike the other overload, the position is stored for every config entry, including
          // SDKs the loader cannot resolve.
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
    /**
     * The ad does not record which provider can destroy it, so it is offered to the
     * destroyNativeExpressAd of every registered provider. A null ad is ignored.
     */
    fun destroyExpressAd(ad: NebulaeNativeAd?) {
      ad?.let {
        for (entry in AdProviderLoader.mProviders) {
          AdProviderLoader.loadAdProvider(entry.key)?.destroyNativeExpressAd(ad.advertising)
        }
      }
    }

    /**
     * Renders an ad into the container. Data that is not a NebulaeNativeAd, or a null container,
     * is ignored.
     */
    fun show(data: Any?, adContainer: ViewGroup?) {
      if (data is NebulaeNativeAd) {
        adContainer ?: return
        val template = NativeExpressTemplate()
        // The container is cleared before the ownership check, so an ad its provider does not
        // recognise leaves the container empty.
        adContainer.removeAllViews()
        if (AdProviderLoader.loadAdProvider(data.adProviderType)?.nativeExpressAdIsBelongTheProvider(data.advertising) == true) {
          template.getNativeExpressView(data.adProviderType).showNativeExpress(data.adProviderType, data, adContainer)
        }
      }
    }

    /**
     * A null or empty list does nothing; otherwise each ad goes through the single-ad destroy.
     */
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

/**
 * Callback for one provider request. adProviderType is the provider this closure was built for,
 * while callbacks report their own providerType. ratioMap is the helper's mRatioMap instance.
 */
internal class AdNativeExpressHelperGetExpressListForMapClosure internal constructor(
        private val listener: NativeExpressListener?,
        private val outer: AdNativeExpressHelper,
        private val ratioMap: LinkedHashMap<String, Int>,
        private val adProviderType: String
) : NativeExpressListener {
    /**
     * 点击广告触发回调事件
     */
    override fun onAdClicked(providerType: String, ad: NebulaeNativeAd?) {
        // The event is forwarded first; the tracker is then looked up among delivered ads and
        // reported under the preferred provider, not under providerType.
        listener?.onAdClicked(providerType, ad)
        val adResource: NebulaeNativeAd? = outer.mAdList.firstOrNull { ad?.advertising == it.advertising }
        //记录点击的数据
        outer.clickAd = adResource?.tracker
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.CLICK_URLS, adResource?.tracker)
    }


    /**
     * 广告关闭后触发回调的事件
     */
    override fun onAdClosed(providerType: String, ad: NebulaeNativeAd?) {
        listener?.onAdClosed(providerType, ad)
    }

    /***
     * 某个平台请求失败
     */
    override fun onAdFailed(providerType: String, failedMsg: String?) {
        // Once the overall timeout has fired, late failures are dropped.
        if (outer.timeout) return
        listener?.onAdFailed(providerType, failedMsg)
        outer.mProviderConfigsGroup.remove(providerType)
        // The map left after filterType holds the remaining candidates; an empty result ends the
        // load as a full failure.
        val map = outer.filterType(ratioMap, providerType)
        //判断是否还存在可用平台如果map为空那么久没有可用平台
        if (map.size == 0) {
            outer.cancelTimer()
            // Reported with status 0 here, while the other paths report 1.
            outer.upInfo(outer.mAdId, 0, outer.mConfigsGroup, outer.firstAdProviderType, map, outer.mProviderConfigsGroup)
            listener?.onAdFailedAll(failedMsg)
            return
        }
        //如果数据返回即最优平台请求失败，并且当前不再最优平台中，那么久更新为最优平台
        if (outer.firstAdProviderType == providerType) {
            outer.firstAdProviderType = DispatchAdUtil.getAdProvider(outer.mAlias, map) ?: ""
            if (outer.mLoadSuccessData[outer.firstAdProviderType] != null) {
                //如果已经返回数据那么久不需要返回
                if (outer.isLoad) return
                val list = outer.mLoadSuccessData[outer.firstAdProviderType]!!
                outer.mAdList.addAll(list)
                if (outer.firstAdProviderType != AdProviderType.Nebula.value) {
                    //不是nebula SDK那么获取返回广告的数量判断填充情况
                    val configs = outer.mConfigsGroup.configsGroup.firstOrNull { it.sdk == outer.firstAdProviderType }
                    // Trackers beyond the returned count are marked no_fill. Example: 3 trackers
                    // and 2 ads give list.size - 1 = 1, so only the tracker at index 2 is marked.
                    configs?.trackers?.forEach {
                        val indexInResponse =
                                it.takeIf { configs.trackers.indexOf(it) > list.size - 1 }
                        if (indexInResponse != null) indexInResponse.no_fill = true
                    }
                    //按下标为返回的广告设置对应的tracker
                    list.forEach {
                        val indexOf = list.indexOf(it)
                        if (configs != null &&
                                configs.trackers.size > indexOf) {
                            it.tracker = configs.trackers[indexOf]
                        }
                    }
                }
                outer.cancelTimer()
                outer.isLoad = true
                listener?.onNativeAdLoaded(outer.firstAdProviderType, outer.mAdList)
            }
        }
        // Runs whether or not a redraw or delivery happened.
        outer.upInfo(outer.mAdId, 1, outer.mConfigsGroup, outer.firstAdProviderType, map, outer.mProviderConfigsGroup)
    }


    /**
     * 全部失败
     */
    override fun onAdFailedAll(failedMsg: String?) {
        // Every pending provider is dropped. If any provider answered, the preferred one is
        // redrawn among only those that answered and delivered once; otherwise the failure is
        // passed on.
        super.onAdFailedAll(failedMsg)
        outer.mProviderConfigsGroup.clear()
        //重新指定最优平台
        if (outer.mLoadSuccessData.isNotEmpty()) {
            if (outer.isLoad) return
            outer.isLoad = true
            // Example: weights {A=50, B=30, C=20} with only A and C answered gives a map
            // restricted to A and C for the redraw.
            val newRatioMap = outer.getNewRatioMap(ratioMap, outer.mLoadSuccessData.keys.toList())
            outer.firstAdProviderType = DispatchAdUtil.getAdProvider(outer.mAlias, newRatioMap) ?: ""
            // The !! relies on the redrawn provider being one of the keys in mLoadSuccessData.
            val list = outer.mLoadSuccessData[outer.firstAdProviderType]!!
            outer.mAdList.addAll(list)
            if (outer.firstAdProviderType != AdProviderType.Nebula.value) {
                //不是nebula SDK那么获取返回广告的数量判断填充情况
                val configs = outer.mConfigsGroup.configsGroup.firstOrNull { it.sdk == outer.firstAdProviderType }
                configs?.trackers?.forEach {
                    val indexInResponse =
                            it.takeIf { configs.trackers.indexOf(it) > list.size - 1 }
                    if (indexInResponse != null) indexInResponse.no_fill = true
                }
                //按下标为返回的广告设置对应的tracker
                list.forEach {
                    val indexOf = list.indexOf(it)
                    if (configs != null &&
                            configs.trackers.size > indexOf) {
                        it.tracker = configs.trackers[indexOf]
                    }
                }
            }
            outer.upInfo(outer.mAdId, 1, outer.mConfigsGroup, outer.firstAdProviderType, newRatioMap, outer.mProviderConfigsGroup)
            // A copy of the stored list is delivered, whereas onAdFailed passes mAdList itself.
            listener?.onNativeAdLoaded(outer.firstAdProviderType, list.toMutableList())
        } else {
            // This clears the helper's mRatioMap as well, since both refer to the same map.
            ratioMap.clear()
            outer.upInfo(outer.mAdId, 0, outer.mConfigsGroup, outer.firstAdProviderType, ratioMap, outer.mProviderConfigsGroup)
            listener?.onAdFailedAll(failedMsg)
        }
    }

    /**
     * 广告渲染失败
     */
    override fun onAdRenderFail(providerType: String, ad: NebulaeNativeAd?) {
        listener?.onAdRenderFail(providerType, ad)
    }

    /**
     * 广告渲染成功
     */
    override fun onAdRenderSuccess(providerType: String, ad: NebulaeNativeAd?) {
        listener?.onAdRenderSuccess(providerType, ad)
    }

    /**
     * 广告展现好触发回调
     */
    override fun onAdShow(providerType: String, ad: NebulaeNativeAd?) {
        //只有当前正在展示的广告才会触发
        if (providerType != outer.firstAdProviderType) return
        // Only shows from the preferred provider reach the caller and get reported.
        listener?.onAdShow(providerType, ad)
        val adResource: NebulaeNativeAd? = outer.mAdList.firstOrNull { ad?.advertising == it.advertising }
        //获取实际展示的平台进行上报
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.SHOW_URLS, adResource?.tracker)
    }

    /**
     * 广告开始请求
     */
    override fun onAdStartRequest(providerType: String) {
        listener?.onAdStartRequest(providerType)
    }

    /**
     * The finish-download report is filed under the preferred provider with the clicked ad's
     * tracker.
     */
    override fun onFinishDownload(providerType: String) {
        super.onFinishDownload(providerType)
        //获取实际展示的平台进行上报
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.FINISH_DOWNLOAD_URLS, outer.clickAd)
    }

    override fun onFinishInstall(providerType: String) {
        super.onFinishInstall(providerType)
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.FINISH_INSTALL_URLS, outer.clickAd)
    }

    override fun onLeftApp(providerType: String) {
        super.onLeftApp(providerType)
        // Leaving the app is reported as DP_SUCCESS_URLS, using the clicked ad's tracker.
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.DP_SUCCESS_URLS, outer.clickAd)
    }


    /**
     * 广告加载完成回调
     */
    override fun onNativeAdLoaded(providerType: String, list: MutableList<NebulaeNativeAd>?) {
        // Late loads after the timeout are dropped. A result is stored only when providerType
        // matches this closure's provider.
        if (outer.timeout) return
        outer.mProviderConfigsGroup.remove(providerType)
        // Example: B is preferred and A loads first; A's ads are only stored. They are delivered
        // later if B fails and A is drawn next.
        if (adProviderType == providerType) {
            //存储数据
            outer.mLoadSuccessData[providerType] = list ?: mutableListOf()
        }
        //如果返回的数据属于当前需要的平台那么
        if (providerType == outer.firstAdProviderType) {
            //如果已经返回数据那么久不需要返回
            if (outer.isLoad) return
            outer.cancelTimer()
            // A null list from the preferred provider is treated as an empty result.
            val list = list ?: mutableListOf()
            // Delivered ads go into mAdList before their trackers are assigned; both refer to the
            // same ad objects.
            outer.mAdList.addAll(list)
            if (adProviderType != AdProviderType.Nebula.value) {
                //不是nebula SDK那么获取返回广告的数量判断填充情况
                val configs = outer.mConfigsGroup.configsGroup.firstOrNull { it.sdk == adProviderType }
                configs?.trackers?.forEach {
                    val indexInResponse =
                            it.takeIf { configs.trackers.indexOf(it) > list.size - 1 }
                    if (indexInResponse != null) indexInResponse.no_fill = true
                }
                //按下标为返回的广告设置对应的tracker
                list.forEach {
                    val indexOf = list.indexOf(it)
                    if (configs != null &&
                            configs.trackers.size > indexOf) {
                        it.tracker = configs.trackers[indexOf]
                    }
                }
            }
            // Set before notifying the caller, so any later success or fallback returns early.
            outer.isLoad = true
            listener?.onNativeAdLoaded(providerType, list)
        }
        //之前的配置情况上报失败情况
        outer.upInfo(outer.mAdId, 1, outer.mConfigsGroup, outer.firstAdProviderType, ratioMap, outer.mProviderConfigsGroup)
    }

    override fun onStartDownload(providerType: String) {
        super.onStartDownload(providerType)
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.START_DOWNLOAD_URLS, outer.clickAd)
    }

    override fun onStartInstall(providerType: String) {
        super.onStartInstall(providerType)
        outer.report(outer.mConfigsGroup, outer.firstAdProviderType, BaseHelper.ReportType.START_INSTALL_URLS, outer.clickAd)
    }


    /**
     * This and the other video callbacks only call the interface's default methods; the caller's
     * listener is not told about video events.
     */
    override fun onVideoCached(providerType: String?, ad: NebulaeNativeAd?) {
        super.onVideoCached(providerType, ad)
    }

    override fun onVideoComplete(providerType: String?, ad: NebulaeNativeAd?) {
        super.onVideoComplete(providerType, ad)
    }

    override fun onVideoError(providerType: String?, e: AdError?, ad: NebulaeNativeAd?) {
        super.onVideoError(providerType, e, ad)
    }

    override fun onVideoInit(providerType: String?, ad: NebulaeNativeAd?) {
        super.onVideoInit(providerType, ad)
    }

    override fun onVideoLoading(providerType: String?, ad: NebulaeNativeAd?) {
        super.onVideoLoading(providerType, ad)
    }

    override fun onVideoPause(providerType: String?, ad: NebulaeNativeAd?) {
        super.onVideoPause(providerType, ad)
    }

    override fun onVideoReady(providerType: String?, l: Long, ad: NebulaeNativeAd?) {
        super.onVideoReady(providerType, l, ad)
    }

    override fun onVideoStart(providerType: String?, ad: NebulaeNativeAd?) {
        super.onVideoStart(providerType, ad)
    }
}

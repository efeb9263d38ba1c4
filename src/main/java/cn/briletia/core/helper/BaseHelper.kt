/*
 * Shared base for ad-request helpers: it keeps one coroutine job per key, reshapes provider weight
 * maps, runs two countdown timers and sends statistics and tracking reports. The fetch countdown
 * from startTimer notifies timeListener and sets timeout when it runs out. The config countdown
 * from startConfigTimer sets configTimeout after one second and calls the ConfigTimeOut hook,
 * which subclasses may override. upInfo turns a config group, the winning sdk and the weight map
 * into Statistics JSON for NebulaeRepository and stops the fetch countdown on the group's first
 * upload. report picks a tracker of the winning config and sends one of its URL lists, each list
 * at most once per tracker.
 */
package cn.briletia.core.helper

import android.os.CountDownTimer

import androidx.collection.ArrayMap

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.nebulae.model.bean.AConfigsGroup
import cn.briletia.core.nebulae.model.bean.AdConfig
import cn.briletia.core.nebulae.model.bean.AdRequest
import cn.briletia.core.nebulae.model.bean.Statistics
import cn.briletia.core.nebulae.model.bean.Tracker
import cn.briletia.core.nebulae.net.repository.NebulaeRepository
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.utils.ext.AppScope
import cn.briletia.core.utils.ext.logi
import cn.briletia.core.utils.ext.logv

import com.google.gson.Gson

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseHelper {
    //配置接口超时
    var configTimeout = false
    /**
     * Told through onAdFailedAll with FailedMsg.timeOut when the fetch countdown finishes; it may
     * be null, in which case only the timeout flag is set.
     */
    var timeListener: BaseListener? = null
    private var mNebulaeTimer: CountDownTimer? = null
    private var mConfigTimer: CountDownTimer? = null
    /**
     * Set to true by report the first time a tracker's show URLs are sent; nothing in this class
     * resets it.
     */
    var isShow = false
    /**
     * Cleared at every startTimer call and set when the fetch countdown finishes.
     */
    var timeout = false

    /**
     * Jobs by key; launch starts a new job for a key only when none is stored or the stored one
     * has completed, so at most one launched job per key is active at a time.
     */
    internal val mJobMap = ArrayMap<String, Job>()
    fun launch(key:String,block: suspend () -> Unit){
        mJobMap[key]?.apply {
            if (!isCompleted) return@launch
        }
        val job = AppScope.launch {
            block()
            // Reached only when block returns normally; a job that failed stays in the map, but it
            // counts as completed, so the next launch for that key still proceeds.
            mJobMap.remove(key)
        }
        mJobMap[key] = job
    }
    /**
     * 过滤指定类型的广告
     */
    fun filterType(ratioMap:LinkedHashMap<String, Int>, adProviderType: String):LinkedHashMap<String,Int>{
        // The type is also removed from the caller's map, so the argument is changed in place; the
        // returned copy keeps the remaining insertion order.
        ratioMap.remove(adProviderType)
        val newMap = LinkedHashMap<String, Int>()
        newMap.putAll(ratioMap)
        return newMap
    }

    /**
     * 获取需要处理的权重列表
     */
    fun getNewRatioMap(ratioMap:LinkedHashMap<String, Int>,list: List<String>):LinkedHashMap<String,Int>{
        // Keys follow the order of list, and those missing from ratioMap get weight 0; for example
        // {a=3, b=5} with list [b, c] gives {b=5, c=0}.
        val newRatioMap = LinkedHashMap<String, Int>()
        list.forEach {
            var integer = ratioMap[it]
            if (integer == null) integer = 0
            newRatioMap[it] = integer
        }
        return newRatioMap
    }
    open fun ConfigTimeOut() {}


    fun startTimer() {
        // Cleared even when the countdown is then skipped for a non-positive delay.
        timeout = false
        //时间小于等于0 直接返回
        if (NebulaeAdConfig.maxFetchDelay <= 0) return
        // Stops an earlier fetch countdown so that only one runs at a time.
        cancelTimer()
        logv("请求广告开始倒计时：${NebulaeAdConfig.maxFetchDelay - 1 * 1000}")
        mNebulaeTimer =
            object : CountDownTimer((NebulaeAdConfig.maxFetchDelay - 1 * 1000).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    logv("倒计时结束")
                    logi("请求超时")
                    if (timeListener != null)
                        timeListener?.onAdFailedAll(FailedMsg.timeOut)
                    timeout = true
                    // Drops the finished timer so that mNebulaeTimer is null until the next start.
                    cancelTimer()
                }

            }
        mNebulaeTimer?.start()
    }

    fun startConfigTimer(){
        configTimeout = false
        cancelConfigTimer()
        logv("  开始配置接口倒计时 ")
        mConfigTimer =
            object : CountDownTimer(1 * 1000, 1 * 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    logi(millisUntilFinished.toString())
                }

                override fun onFinish() {
                    logv("倒计时结束")
                    logi("请求超时")
                    configTimeout = true
                    // Runs after configTimeout is set, so an override can already read the flag as
                    // true.
                    ConfigTimeOut()
                    cancelConfigTimer()
                }

            }
        mConfigTimer?.start()
    }

    fun cancelTimer() {
        mNebulaeTimer?.cancel()
        mNebulaeTimer = null
    }

    fun cancelConfigTimer() {
        mConfigTimer?.cancel()
        mConfigTimer = null
    }

    //统计:1.曝光 2.点击 3.唤起成功 4.下载开始 5.下载完成 6.安装开始 7.安装完成
    object ReportType {
        //曝光
        val SHOW_URLS = 1
        val CLICK_URLS = 2
        val DP_SUCCESS_URLS = 3
        val START_DOWNLOAD_URLS = 4
        val FINISH_DOWNLOAD_URLS = 5
        val START_INSTALL_URLS = 6
        val FINISH_INSTALL_URLS = 7
    }

    fun upInfo(position:String,status: Int, adConfigGroup: AConfigsGroup?, winner:String, ratioMap:LinkedHashMap<String, Int>, mRequestingProvider:MutableMap<String, BaseAdProvider>){
        // Nothing to upload before the config group of this request has arrived.
        adConfigGroup ?: return
        // Statistics are built only once no provider remains in the requesting map, meaning every
        // requested provider has finished.
        if (mRequestingProvider.isEmpty()) {
            //表中获奖的配置
            val config: AdConfig? = adConfigGroup.configsGroup.find { adConfig -> adConfig.sdk == winner }
            // Bid ids of the winner's trackers; this stays empty when no config matches the
            // winner.
            val bidIds = ArrayList<String>()
            config?.trackers?.forEach {
                bidIds.add(it.bid_id)
            }
            val list: ArrayList<AdRequest> = ArrayList()
            adConfigGroup.configsGroup.forEach {
                val has = ratioMap.containsKey(it.sdk)
                // A tracker counts as filled (1) only when its config's sdk is still a key of
                // ratioMap and the tracker is not no_fill; for example, an sdk filtered out of
                // ratioMap reports 0 for every tracker.
                val fillStatus = if (has) 1 else 0
                for (tracker in it.trackers) {
                    if (!tracker.no_fill) {
                        list.add(
                            AdRequest(
                                it.code,
                                fillStatus,
                                tracker.bid_id,
                                it.dsp_position_id
                            )
                        )
                    } else {
                        list.add(
                            AdRequest(it.code, 0, tracker.bid_id, it.dsp_position_id)
                        )
                    }
                }
            }
            // Only status 1 carries the winner's code and bid ids; any other status sends an empty
            // code and no bid ids. The request id for the position falls back to an empty string.
            val statistics = if (status == 1) Statistics(
                NebulaeRepository.mReqId[position] ?: "",
                status,
                config?.code ?: "",
                bidIds,
                list
            ) else Statistics(
                NebulaeRepository.mReqId[position] ?: "",
                status,
                "",
                ArrayList(),
                list
            )
            val json = Gson().toJson(statistics)
            // is_up makes the upload happen once per config group, and that first upload also
            // stops the fetch countdown.
            if (!adConfigGroup.is_up) {
                cancelTimer()
                NebulaeRepository.upInfo(position, json)
                adConfigGroup.is_up = true
            }
        }
    }
    fun upInfoFail(position: String) {
        // Status 0 with no winner and no requests, sent on every call, without the is_up check or
        // stopping the countdown.
        val statistics = Statistics(
            NebulaeRepository.mReqId[position] ?: "",
            0,
            "",
            ArrayList(),
            ArrayList()
        )
        val json = Gson().toJson(statistics)
        NebulaeRepository.upInfo(position, json)
    }

    private fun report(tracker: Tracker, type: Int) {
        // Each type has its own sent flag on the tracker, so a repeated call for the same type
        // finds the flag set and sends nothing.
        var list: List<String> = emptyList()
        if (type == ReportType.SHOW_URLS) {
            if (!tracker.show_urls.isNullOrEmpty() && !tracker.isShow_urls) {
                list = tracker.show_urls
                tracker.isShow_urls = true
                isShow = true
            }
        } else if (type == ReportType.CLICK_URLS) {
            if (!tracker.click_urls.isNullOrEmpty() && !tracker.isClick_urls) {
                list = tracker.click_urls
                tracker.isClick_urls = true
            }
        } else if (type == ReportType.DP_SUCCESS_URLS) {
            if (!tracker.dp_success_urls.isNullOrEmpty() && !tracker.isDp_success_urls) {
                list = tracker.dp_success_urls
                tracker.isDp_success_urls = true
            }
        } else if (type == ReportType.START_DOWNLOAD_URLS) {
            if (!tracker.start_download_urls.isNullOrEmpty() && !tracker.isStart_download_urls) {
                list = tracker.start_download_urls
                tracker.isStart_download_urls = true
            }
        } else if (type == ReportType.FINISH_DOWNLOAD_URLS) {
            if (!tracker.finish_download_urls.isNullOrEmpty() && !tracker.isFinish_download_urls) {
                list = tracker.finish_download_urls
                tracker.isFinish_download_urls = true
            }
        } else if (type == ReportType.START_INSTALL_URLS) {
            // This branch checks and sends start_install_urls, and the flag it sets is
            // isStart_install_urls.
            if (!tracker.start_install_urls.isNullOrEmpty() && !tracker.isStart_install_urls) {
                list = tracker.start_install_urls
                tracker.isStart_install_urls = true
            }
        } else if (type == ReportType.FINISH_INSTALL_URLS) {
            if (!tracker.finish_install_urls.isNullOrEmpty() && !tracker.isFinish_install_urls) {
                list = tracker.finish_install_urls
                tracker.isFinish_install_urls = true
            }
        }
        // An unknown type, a null or empty URL list, or an already sent list all leave this empty,
        // so no GET requests are made.
        if (list.isNotEmpty()) {
            NebulaeAdHelper.executeGetRequests(list)
        }
    }

    fun report(adConfigsGroup: AConfigsGroup?, winner:String, type: Int , tracker: Tracker? = null) {
        // Nebula wins are not reported through this path, nor anything before the config group
        // has arrived.
        if (winner==AdProviderType.Nebula.value || adConfigsGroup == null){
            return
        }
        //表中获奖的配置
        val config: AdConfig? = adConfigsGroup.configsGroup.find { adConfig -> adConfig.sdk == winner }
        // A tracker passed in is used as it is; otherwise the first tracker of the winner's config
        // is used, and nothing is sent when the winner has no config or the config has no
        // trackers.
        if (tracker==null){
            if (config == null){
                return
            }
            if (config.trackers.size > 0) {
                val tracker: Tracker = config.trackers.get(0)
                report(tracker, type)
            }
        }else{
            report(tracker, type)
        }
    }



    /**
     * Failure messages for listeners; startTimer passes timeOut to onAdFailedAll when the fetch
     * countdown finishes.
     */
    object FailedMsg {
        /**
         * 请求失败
         */
        const val fail = "请求失败"

        /**
         * 未配置对应的广告ID
         */
        const val failed_IdIsEmpty = "未配置对应的广告ID"

        /**
         * 没有分配任何广告
         */
        const val failedAll_noDispatch = "没有分配任何广告"

        /**
         * 请求超时
         */
        const val timeOut = "请求超时"
    }

}

/*
 * Serializable holder for one winning bid's manual tracking data: event URL lists, each paired
 * with a mutable flag recording whether that event was reported. Only bid_id is required, and
 * every list defaults to an empty list.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * Being a data class, equals and hashCode include the mutable report flags and ad, so flipping a
 * flag changes equality and the hash. Serializing needs the object held in ad to be serializable
 * too.
 */
data class Tracker(
    /**
     * 竞胜返回的bid_id
     */
    val bid_id: String,
    /**
     * adProvider返回的支持手动埋点的广告对象
     */
    var ad: Any? = null,
    /**
     * 广告点击url
     */
    val click_urls: List<String> = listOf(),
    /**
     * dp_success_urls
     */
    val dp_success_urls: List<String> = listOf(),
    /**
     * 下载完成url
     */
    val finish_download_urls: List<String> = listOf(),
    /**
     * 应用安装完成url
     */
    val finish_install_urls: List<String> = listOf(),
    /**
     * 广告展示url
     */
    val show_urls: List<String> = listOf(),
    /**
     * 应用下载开始url
     */
    val start_download_urls: List<String> = listOf(),
    /**
     * 应用安装开始url
     */
    val start_install_urls: List<String> = listOf(),

    /**
     * 是否上报过广告展示事件
     */
    var isShow_urls: Boolean = false,
    /**
     * 是否上报过广告点击事件
     */
    var isClick_urls: Boolean = false,
    /**
     * 是否上报过dp_success_urls
     */
    var isDp_success_urls: Boolean = false,
    /**
     * 是否上报过下载完成事件
     */
    var isFinish_download_urls: Boolean = false,
    /**
     * 是否上报过应用安装完成事件
     */
    var isFinish_install_urls: Boolean = false,
    /**
     * 是否上报过下载开始事件
     */
    var isStart_download_urls: Boolean = false,
    /**
     * 是否上报过安装开始事件
     */
    var isStart_install_urls: Boolean = false,
    /**
     * 仅当tracker表示瘾君子时可用
     */
    var no_fill: Boolean = false
) :Serializable

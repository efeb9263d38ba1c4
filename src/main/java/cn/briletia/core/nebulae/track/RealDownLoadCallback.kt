/*
 * Passes each APK download and install event from the download utility to NebulaeAdHelper as a
 * report for one ad, logging each event under the "appdownload" tag.
 */
package cn.briletia.core.nebulae.track

import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.util.download.DownloadApkUtil
import cn.briletia.core.utils.Dog

/**
 * The ad is fixed when the callback is built, so all four events report against the same ad.
 */
class RealDownLoadCallback(val adInfo: NebulaeAd) : DownloadApkUtil.DownloadCallBack {
    override fun onDownLoadFinish() {
        Dog.d("appdownload", "onDownLoadFinish")
        NebulaeAdHelper.reportDownLoadFinished(adInfo)
    }

    override fun onDownLoadStart() {
        Dog.d("appdownload", "onDownLoadStart")
        NebulaeAdHelper.reportDownLoadStart(adInfo)
    }

    override fun onInstallFinish() {
        Dog.d("appdownload", "onInstallFinish")
        NebulaeAdHelper.reportInstallFinished(adInfo)
    }

    override fun onInstallStart() {
        Dog.d("appdownload", "onInstallStart")
        NebulaeAdHelper.reportInstallStart(adInfo)
    }
}

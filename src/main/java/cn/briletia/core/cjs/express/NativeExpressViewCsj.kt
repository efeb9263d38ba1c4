/*
 * Attaches an already loaded express ad object to a container. It forwards the ad's video events
 * to the listener held by CsjProviderNativeExpress, renders the ad, detaches its view from any
 * previous parent and adds it to the container.
 */
package cn.briletia.core.cjs.express

import android.view.ViewGroup
import cn.briletia.core.base.express.BaseNativeExpressView
import cn.briletia.core.cjs.provider.CsjProviderNativeExpress
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd
import com.bykv.vk.openvk.TTNtExpressObject
import com.qq.e.comm.util.AdError

class NativeExpressViewCsj : BaseNativeExpressView() {

    override fun showNativeExpress(
        adProviderType: String,
        adObject: NebulaeNativeAd,
        container: ViewGroup
    ) {
        val ad= adObject.advertising
        // Ads of any other type are ignored without reporting an error.
        if(ad !is TTNtExpressObject)return
        // A single shared listener, so every view rendered here reports to the same callbacks.
        val mListener=CsjProviderNativeExpress.mListener

        ad.setVideoListener(object : TTNtExpressObject.ExpressVideoListener {
            override fun onVideoComplete() {
                mListener.onVideoComplete(adProviderType, adObject)
            }

            override fun onVideoStartPlay() {
                mListener.onVideoStart(adProviderType, adObject)
            }

            override fun onVideoPaused() {
                mListener.onVideoPause(adProviderType, adObject)
            }

            override fun onVideoError(errorCode: Int, extraCode: Int) {
                // The extra code becomes the AdError message text.
                mListener.onVideoError(adProviderType, AdError(errorCode, extraCode.toString()), adObject)
            }

            override fun onVideoLoad() {
                mListener.onVideoLoading(adProviderType, adObject)
            }

            override fun onProgressUpdate(current: Long, duration: Long) {
                //视频总时长与播放进度回调
            }

            override fun onClickRetry() {
                //视频播放失败时的点击重试回调，通常是sdk帮助开发者进入到重试步骤
            }

            override fun onVideoContinuePlay() {
                //视频从暂停到继续播放
            }

        })
        ad.render()
        // addView throws if the view already has a parent, so the old parent is cleared first;
        // this removes all its children, not just the ad view.
        val parent = ad.expressNtView?.parent
        if (parent is ViewGroup) {
            parent.removeAllViews()
        }
        container.addView(ad.expressNtView)

    }

}

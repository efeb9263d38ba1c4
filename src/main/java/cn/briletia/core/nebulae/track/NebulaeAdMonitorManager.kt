package cn.briletia.core.nebulae.track

import android.content.Context
import android.view.View
import cn.briletia.core.listener.BaseListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import java.util.WeakHashMap

/**
 * 广告视图的曝光与点击上报：登记后，视图第一次挂到窗口上时上报曝光（show_urls），
 * 点击时上报点击（click_urls）。每条广告各只上报一次（见 NebulaeAdHelper）。
 */
object NebulaeAdMonitorManager {
    private val mAds = WeakHashMap<View, NebulaeAd>()
    private var mContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        mContext = context.applicationContext
    }

    @JvmStatic
    fun regAdView(view: View, ad: NebulaeAd?, listener: BaseListener) {
        ad ?: return
        mAds[view] = ad
        if (view.isAttachedToWindow) {
            NebulaeAdHelper.reportAdShow(ad, listener)
        } else {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    if (mAds[v] === ad) NebulaeAdHelper.reportAdShow(ad, listener)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    @JvmStatic
    fun onAdClick(view: View) {
        NebulaeAdHelper.reportAdClick(mAds[view])
    }
}

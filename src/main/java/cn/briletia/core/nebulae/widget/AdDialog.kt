/*
 * Shows one ad in a centred, full-width dialog, either as an H5 page inside a container or as an
 * image, and reports taps on the image. onCreate inflates the layout and wires up the image and
 * close buttons. setData needs that to have happened, for example through show(), because it looks
 * up those views and uses mView. When the tapped view is a CoordinateView, its recorded touch
 * points are copied into the ad before the click goes to the monitor manager and the listener.
 */
package cn.briletia.core.nebulae.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.briletia.core.R
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.InterListener
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.utils.ext.visible

/**
 * mAdProviderType is passed back unchanged to the listener on each click.
 */
class AdDialog @JvmOverloads constructor(context: Context, private val mAdProviderType: String, private val mListener: InterListener) : Dialog(context, R.style.DialogNoTranslucent), View.OnClickListener {
    /**
     * Set by setData. onClick dereferences it with !!, so a tap on the image before setData
     * throws.
     */
    private var mNebulaeAd: NebulaeAd? = null
    private lateinit var mView: View

    override fun onClick(view: View) {
        when {
            view.id == R.id.close -> dismiss()
            view.id == R.id.image -> {
                // The image is looked up as an AdjustableImageView. Touch points are copied into
                // the ad only when it also implements CoordinateView: down and up points in screen
                // coordinates, then in view-local coordinates.
                if (view is CoordinateView) mNebulaeAd!!.setPoint(view.getDownPoint(), view.getUpPoint(), view.getDownAdPoint(), view.getUpAdPoint())

                NebulaeAdMonitorManager.onAdClick(mView)
                mListener.onAdClicked(mAdProviderType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mView = View.inflate(context, R.layout.nebulae_dialog_half_ad, null)
        setContentView(mView)
        setCancelable(true)
        // The back key dismisses the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false)

        val window = window
        // The dialog's window exists once it has been created. It spans the screen width and wraps
        // the ad's height.
        val localLayoutParams = window!!.attributes
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = localLayoutParams
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.AnimTop2Button)

        findViewById<AdjustableImageView>(R.id.image).setOnClickListener(this)
        findViewById<ImageView>(R.id.close).setOnClickListener(this)
    }

    fun setData(nebulaeAd: NebulaeAd?) {
        mNebulaeAd = nebulaeAd
        // The nullable parameter must still be non-null here. Matching H5_SOURCE's value picks the
        // web container; any other ad_type is treated as an image.
        if (nebulaeAd!!.ad_type == NebulaeAdType.H5_SOURCE.value) {
            findViewById<FrameLayout>(R.id.webview_container).visibility = View.VISIBLE
            findViewById<AdjustableImageView>(R.id.image).visibility = View.GONE
            // On the H5 path the image is hidden, the container is filled by NebulaeAdHelper, and
            // regAdView is not called.
            NebulaeAdHelper.initH5Ad(findViewById<FrameLayout>(R.id.webview_container), mNebulaeAd!!, mListener)
        } else {
            val mImageLoader = NebulaeAdConfig.mImageLoader
            // The image is requested at the screen width minus 150 px, for example 930 on a
            // 1080-wide screen. This throws if no image loader has been configured.
            mImageLoader!!.loadImage(context, findViewById<ImageView>(R.id.image),
                    nebulaeAd.image_url, ScreenUtils.getScreenWidth(NebulaeManager.mContext) - 150)
            NebulaeAdMonitorManager.regAdView(mView, mNebulaeAd, mListener)
        }
        // Both branches show the close button and the ad tip.
        findViewById<ImageView>(R.id.close).visible()
        findViewById<TextView>(R.id.tv_ad_tip).visible()
    }
}

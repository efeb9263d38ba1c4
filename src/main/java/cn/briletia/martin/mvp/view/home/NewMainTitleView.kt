/*
 * Shows the home screen title bar: a logo and a weather panel inside a ViewFlipper, plus a
 * tail-limit label, with the bar's height scaled from the screen width once the layout is
 * inflated. Callers push data through updateWeather, which fills the texts, shows or hides the
 * label, and starts or stops the flipper. Taps on the label reach whatever listener is set at the
 * moment of the tap.
 */
package cn.briletia.martin.mvp.view.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.common.util.StringUtils
import cn.briletia.martin.R
import cn.briletia.martin.model.beans.life.Weather
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader

class NewMainTitleView: BaseView() {

    /**
     * Each view is looked up only on first access and then cached for later calls.
     */
    private val mIvLogo by lazy { findViewById(R.id.iv_logo) as ImageView }
    private val mIvWeather by lazy { findViewById(R.id.iv_weather_icon) as ImageView }
    private val mTvWeather by lazy { findViewById(R.id.tv_weather) as TextView }
    private val mTvTemperature by lazy { findViewById(R.id.tv_temperature) as TextView }
    private val mTvTailLimit by lazy { findViewById(R.id.tv_tail_limit) as TextView }
    private val mViewFlipper by lazy { findViewById(R.id.view_flipper) as ViewFlipper }

    override fun getLayoutId2(): Int = R.layout.view_new_main_title

    override fun onViewInflated() {
        // Title height is a fixed fraction of the screen width
        var height = ScreenUtils.getScreenWidth(AppContext.getContext()) * 0.239
        // The cast requires the root to sit in a LinearLayout; on a 1080-pixel-wide screen the
        // height is 258.12, truncated to 258.
        val layoutParams = rootView.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height.toInt()
    }

    var listener: OnTailLimitClickListener? = null

    fun updateWeather(weather: Weather?, tailLimitInfo: String, isWeatherOpen: Boolean) {
        ImageLoader.loadUrl(rootView.context, weather?.image_url).placeholder(0).error(0)
                .into(mIvWeather)
        // A null weather writes empty texts instead of keeping the previous values.
        val weatherDetail = weather?.weather_title ?: ""
        mTvWeather.text = weatherDetail
        val temperature = weather?.temperature() ?: ""
        mTvTemperature.text = temperature
        if (StringUtils.isNotBlank(tailLimitInfo)) {
            mTvTailLimit.text = tailLimitInfo
            mTvTailLimit.visibility = View.VISIBLE
        } else {
            mTvTailLimit.visibility = View.GONE
        }

        // The lambda reads listener on every tap, so a listener assigned after this call still
        // gets clicks, and a null listener makes the tap do nothing.
        mTvTailLimit.setOnClickListener {
            listener?.onClick()
        }

        if (isWeatherOpen) {
            mViewFlipper.startFlipping()
        } else {
            mViewFlipper.stopFlipping()
            // With weather off, flipping stops and, if the logo is the child showing, the flipper
            // advances once so the logo is not the view left on screen.
            if (mViewFlipper.currentView == mIvLogo) {
                mViewFlipper.showNext()
            }
        }
    }

    interface OnTailLimitClickListener {
        fun onClick()
    }
}

/*
 * Shows the home page banner carousel of SatelLinkAd items and a city label. onViewInflated sets
 * up a looping, auto-playing BannerViewPager with a page indicator, sizes it to the screen width
 * and then fills in the city label. setBanners later supplies the pages through refreshData.
 * BannerHolder binds each page: it sizes the image, loads it and reports the view to AdTracker for
 * display and clicks. showCity and hideCity slide the city label in and out, cityVisible records
 * which state it is in, and clicks on the label go to listener.
 */
package cn.briletia.martin.mvp.view.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.imageloader.AdTracker
import cn.briletia.ad.model.SatelLinkAd
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.utils.ext.visible
import cn.briletia.location.locate.LocationProvider
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.widget.RoundCoordinateImageView
import cn.briletia.martin.widget.TextPageIndicatorView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class NewMainPageBannerView(val activity: Activity) : BaseView() {

    interface OnBannerClickListener {
        fun onBannerClick()
    }

    inner class BannerHolder(itemView: View) : BaseViewHolder<SatelLinkAd>(itemView) {

        override fun bindData(data: SatelLinkAd, position: Int, pageSize: Int) {
            val ivBanner = itemView.findViewById<RoundCoordinateImageView>(R.id.banner_image)
            val ivAd = itemView.findViewById<ImageView>(R.id.iv_ad_tip)
            // AdTracker.track gets the image view and the ad at bind time. The click handler below
            // reports the same view to AdTracker.click.
            AdTracker.track(ivBanner, data)
            val url = data.imageUrl
            // The ad tip icon is shown only when is_show_icon is exactly 1. Any other value hides
            // it.
            if (data.is_show_icon == 1) {
                ivAd.setVisibility(View.VISIBLE)
            } else {
                ivAd.setVisibility(View.GONE)
            }
            val layoutParams = ivBanner.layoutParams as FrameLayout.LayoutParams
            val sWidth = ScreenUtils.getScreenWidth(AppContext.getContext()).toDouble()
            // Each side gets a margin of 4.4% of the screen width, the image takes the rest, and
            // the height is width / 2.1925. Example on a 1080 px screen: margin 47.52 becomes 47,
            // width 984.96 becomes 984, and height 449.24 becomes 449. The layout params are
            // changed in place on every bind.
            val margin = 0.044 * sWidth
            val width = sWidth - 2 * margin
            layoutParams.leftMargin = margin.toInt()
            layoutParams.rightMargin = margin.toInt()
            layoutParams.width = width.toInt()
            layoutParams.height =
                (width / 2.1925).toInt()
            ImageLoader.loadUrl(activity, url)
                .placeholder(R.drawable.shape_solid_3_25_cccccc)
                .error(R.drawable.shape_solid_3_25_cccccc).into(ivBanner)
            ivBanner.setOnClickListener {
                // The press and release points from RoundCoordinateImageView are stored on the ad
                // first, so they are already set on data when AdTracker.click runs.
                data.setPoint(ivBanner.downPoint, ivBanner.upPoint)
                AdTracker.click(ivBanner)
            }
        }
    }

    /**
     * Gives BannerViewPager one BannerHolder per page, each inflated from item_banner.
     */
    inner class BannerAdapter : BaseBannerAdapter<SatelLinkAd>() {

        override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): BaseViewHolder<SatelLinkAd> {
            return BannerHolder(itemView)
        }

        override fun bindData(
            holder: BaseViewHolder<SatelLinkAd>,
            data: SatelLinkAd?,
            position: Int,
            pageSize: Int
        ) {
            holder.bindData(data, position, pageSize)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_banner
        }
    }

    fun hideCity() {
        // The cityVisible check turns repeated calls into no-ops, so the 200 ms slide starts only
        // when the state changes. fillAfter keeps the label at the animation's end position. Its
        // visibility property is never changed, so it keeps its layout space.
        if (cityVisible) {
            val hideAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_to_right)
            hideAnimation.duration = 200
            hideAnimation.fillAfter = true
            tvCity.startAnimation(hideAnimation)
            cityVisible = false
        }
    }

    fun showCity() {
        // Runs only after hideCity has run. The local named hideAnimation holds the slide-in
        // animation here.
        if (!cityVisible) {
            val hideAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_from_right)
            hideAnimation.duration = 200
            hideAnimation.fillAfter = true
            tvCity.startAnimation(hideAnimation)
            cityVisible = true
        }
    }

    private val tvCity by lazy { findViewById<TextView>(R.id.tv_city) }
    private val ivDefault by lazy {
        findViewById<ImageView>(R.id.iv_default)
    }
    /**
     * Starts as true, so after inflation the label counts as shown and showCity does nothing.
     */
    private var cityVisible = true

    private val bannerViewPager by lazy { findViewById<BannerViewPager<SatelLinkAd>>(R.id.banner_view) }
    private val indicator by lazy { findViewById<TextPageIndicatorView>(R.id.indicator) }

    var listener: OnBannerClickListener? = null

    override
    fun getLayoutId2(): Int {
        return R.layout.layout_main_page_banner
    }


    override fun onViewInflated() {
        super.onViewInflated()
        // The banner is set up here with no pages; pages arrive later through setBanners.
        initBanner()
        updateCity()
    }

    private fun initBanner() {
        val pager = bannerViewPager
        pager.setCanLoop(true)
        pager.setAutoPlay(true)
        pager.setIndicatorView(indicator)
        pager.setAdapter(BannerAdapter())
        // create() is called only after looping, autoplay, the indicator and the adapter are all
        // set.
        pager.create()
        val layoutParams = bannerViewPager.layoutParams as FrameLayout.LayoutParams
        // The pager spans the full screen width, with height width / 2.39. On a 1080 px screen the
        // height is 451.88, which is truncated to 451. The Int width is divided by a Double, so
        // this is not integer division.
        val sWidth = ScreenUtils.getScreenWidth(AppContext.getContext())
        layoutParams.width = sWidth
        layoutParams.height = (sWidth / 2.39).toInt()
    }

    fun updateCity() {
        // If LocationProvider has no current city, a fixed default name is shown. Each call
        // replaces the click listener, which forwards to listener.onBannerClick.
        val name = LocationProvider.getCurrentCity()
        tvCity.text = name?.name ?: "北京"
        tvCity.setOnClickListener {
            listener?.onBannerClick()
        }
    }

    fun setBanners(banners: List<SatelLinkAd>?) {
        // The default image is shown only for a non-null empty list. A null list does not show it,
        // and a non-empty list hides it again.
        if (banners != null && banners.isEmpty()) {
            visible(ivDefault)
        } else if (banners != null) {
            ivDefault.visibility = View.GONE
        }
        bannerViewPager.refreshData(banners)
    }

}

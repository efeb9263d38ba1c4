/*
 * Builds an auto-looping banner of ads and binds each page to one of two layouts chosen by the
 * ad's style. getAdView stores the listener and provider type in the object's shared fields, then
 * configures and fills a BannerViewPager, adds it to the container and reports it loaded. While
 * pages bind, the adapter copies its own listener and provider type into those shared fields. The
 * fill functions read those fields to show an H5 page or image content and to wire the click and
 * close handlers.
 */
package cn.briletia.core.nebulae.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.briletia.core.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import cn.briletia.core.config.NebulaeAdConfig
import cn.briletia.core.listener.BannerListener
import cn.briletia.core.nebulae.model.bean.NebulaeAd
import cn.briletia.core.nebulae.model.bean.NebulaeAdType
import cn.briletia.core.nebulae.provider.NebulaeProvider
import cn.briletia.core.nebulae.track.NebulaeAdHelper
import cn.briletia.core.nebulae.track.NebulaeAdMonitorManager
import cn.briletia.core.nebulae.widget.CoordinateImageView
import cn.briletia.core.nebulae.widget.cordinate.CoordinateView
import cn.briletia.core.utils.ext.gone
import cn.briletia.core.utils.ext.visible

object BannerAdViewFactory {

    /**
     * Every banner built here shares this field, and both getAdView and bindData reassign it. It
     * must be set before a fill function runs, or the lateinit access throws.
     */
    private lateinit var listener: BannerListener
    private lateinit var adProviderType: String

    /**
     * 填充图文样式的Banner广告
     */
    private fun fillImageDoubleTextAd(view: View, ad: NebulaeAd) {
        // H5 ads render into the web view container. The early return leaves out the tip label,
        // the monitor registration and the click handlers set below.
        if (ad.ad_type == NebulaeAdType.H5_SOURCE.value) {
            val webViewContainer = view.findViewById<FrameLayout>(R.id.webview_container)
            NebulaeAdHelper.initH5Ad(webViewContainer, ad, listener)
            view.findViewById<ImageView>(R.id.con_content).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_ad_left_image).visibility = View.GONE
            webViewContainer.visibility = View.VISIBLE
            return
        }
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        view.findViewById<FrameLayout>(R.id.webview_container).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_ad_left_image).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_right_title).text = ad.title
        view.findViewById<TextView>(R.id.tv_right_content).text = ad.desc
        NebulaeAdConfig.mImageLoader?.loadImage(
            view.context,
            view.findViewById<CoordinateImageView>(R.id.iv_ad_left_image),
            ad.image_url
        )
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        // These local copies fix the listener and provider type for this view. A later banner that
        // overwrites the shared fields then does not change where this view's clicks are reported.
        val clickListener = listener
        val providerType = adProviderType
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            clickListener.onAdClose(providerType)
        }
        // 广告点击事件
        view.setOnClickListener {
            // Touch coordinates are stored on the ad before the monitor and the listener are told
            // of the click.
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(view)
            clickListener.onAdClicked(providerType)
        }
    }

    /**
     * 填充横幅图片样式的Banner广告
     */
    private fun fillImageHorizontalAd(view: View, ad: NebulaeAd) {
        // This is the same H5 branch as in the text style, but here the image and the close button
        // are hidden.
        if (ad.ad_type == NebulaeAdType.H5_SOURCE.value) {
            val webViewContainer = view.findViewById<FrameLayout>(R.id.webview_container)
            NebulaeAdHelper.initH5Ad(webViewContainer, ad, listener)
            view.findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            webViewContainer.visibility = View.VISIBLE
            return
        }
        if (ad.is_show_icon == 1) {
            view.findViewById<View>(R.id.tv_ad_tip).visible()
        } else {
            view.findViewById<View>(R.id.tv_ad_tip).gone()
        }
        view.findViewById<FrameLayout>(R.id.webview_container).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_image).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        // With !!, a null NebulaeAdConfig.mImageLoader throws here, whereas the text style skips
        // loading.
        NebulaeAdConfig.mImageLoader!!.loadImage(
            view.context,
            view.findViewById<ImageView>(R.id.iv_image),
            ad.image_url
        )
        NebulaeAdMonitorManager.regAdView(view, ad, listener)
        val clickListener = listener
        val providerType = adProviderType
        view.setOnClickListener {
            if (view is CoordinateView) {
                ad.setPoint(view.downPoint, view.upPoint, view.downAdPoint, view.upAdPoint)
            }
            NebulaeAdMonitorManager.onAdClick(view)
            clickListener.onAdClicked(providerType)
        }
    }

    //使用的adapter
    class AdBannerAdapter : BaseBannerAdapter<NebulaeAd>() {
        /**
         * When it is non-null, bindData copies it into the shared field before filling a page.
         */
        internal var bannerListener: BannerListener? = null
        internal var providerType: String? = null

        override fun bindData(
            holder: BaseViewHolder<NebulaeAd>,
            data: NebulaeAd,
            position: Int,
            extra: Int
        ) {
            bannerListener?.let { BannerAdViewFactory.listener = it }
            providerType?.let { BannerAdViewFactory.adProviderType = it }
            // getViewType only returns 1 or 2, so every page is filled by one of these branches.
            when (getViewType(position)) {
                //图片+文字样式
                1 -> {
                    fillImageDoubleTextAd(holder.itemView, data)
                }
                //横幅图片
                2 -> {
                    fillImageHorizontalAd(holder.itemView, data)
                }

            }
        }

        // 1：图片+文字样式，2：横幅图片
        override fun getViewType(position: Int): Int {
            // Any style other than these two falls back to 1, the image-plus-text layout.
            return when (mList[position].ad_style) {
                "SQUARE_IMAGE_DOUBLE_TEXT" -> 1
                "BANNER_HORIZONTAL_IMAGE" -> 2
                else -> 1
            }
        }

        override fun getLayoutId(viewType: Int): Int {
            // Type 1 picks the image-plus-text layout, and any other type uses the
            // horizontal-image layout.
            return when (viewType) {
                1 -> R.layout.item_view_nabulae_banner_image_doucle_text
                2 -> R.layout.item_view_nebulae_banner_horizontal_iamge
                else -> R.layout.item_view_nebulae_banner_horizontal_iamge
            }
        }
    }

    fun getAdView(
        container: ViewGroup,
        ad: ArrayList<NebulaeAd>,
        adProviderType: String,
        listener: BannerListener
    ): View {
        // Setting the fields here as well as in the adapter means they hold this banner's values
        // before any page binds.
        BannerAdViewFactory.listener = listener
        BannerAdViewFactory.adProviderType = adProviderType
        // The view is inflated without attaching, so it can get match-parent params and be added
        // to the container below.
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.item_view_nebulae_banner, container, false)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val mViewPager = view.findViewById<BannerViewPager<NebulaeAd>>(R.id.bannerView)
        //设置参数
        // 是否可以循环播放
        mViewPager.setCanLoop(true)
        // 是否自动播放
        mViewPager.setAutoPlay(true)
        // 设置指示器的位置
        mViewPager.setIndicatorGravity(4)
        // 指示器滑块半径
        mViewPager.setIndicatorSliderRadius(10)
        // 设置指示器的样式
        mViewPager.setIndicatorStyle(0)
        // 设置指示器的动画效果
        mViewPager.setIndicatorSlideMode(4)
        // 设置自动切换的间隔
        mViewPager.setInterval(NebulaeProvider.Banner.slideIntervalTime)
        // 设置指示器的边距
        mViewPager.setIndicatorMargin(0, 0, 5, 2)
        // The adapter carries its own listener and provider type, and bindData restores them into
        // the shared fields each time it binds a page of this banner.
        mViewPager.setAdapter(AdBannerAdapter().apply {
            bannerListener = listener
            providerType = adProviderType
        })
        // All configuration calls come before create(), which builds the pager from them, and
        // refreshData then supplies the ad list.
        mViewPager.create()
        // 刷新广告数据
        mViewPager.refreshData(ad)
        container.addView(view)
        // This is reported right after the view is added, without waiting for images or H5 pages
        // to load.
        listener.onAdLoaded(adProviderType)
        return view
    }
}

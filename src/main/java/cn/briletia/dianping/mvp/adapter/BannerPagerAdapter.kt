/*
 * Builds the pages of a looping banner pager from a held list of ads. Looped and regular pages
 * both go through createPageView, which inflates the banner layout and looks up the ad for the
 * position. It then binds the image and the click handler to that ad. setBanners replaces the
 * list, and getCount reports its size. A click passes the view's recorded touch points to the ad
 * before reporting it to AdTracker.
 */
package cn.briletia.dianping.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.briletia.ad.model.SatelLinkAd
import cn.briletia.common.AppContext
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.widget.CoordinateImageView
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter
import app.imageloader.AdTracker

class BannerPagerAdapter : LoopPagerAdapter() {

    private var placeholderResId = R.drawable.common_a_bg_image

    private val ads = ArrayList<SatelLinkAd>()

    /**
     * isLoop is ignored, so looped copies are built exactly like regular pages.
     */
    override fun createLoopItemView(container: ViewGroup, position: Int, isLoop: Boolean): View {
        return createPageView(container, position)
    }

    override fun createItemView(container: ViewGroup, position: Int): View {
        return createPageView(container, position)
    }

    override fun getCount(): Int = ads.size

    /**
     * A position at or past the list size yields null, so the page shows the placeholder and its
     * clicks do nothing.
     */
    fun getAd(realPosition: Int): SatelLinkAd? = if (realPosition < ads.size) ads[realPosition] else null

    /**
     * An empty list is ignored, so the previously set banners stay in place.
     */
    fun setBanners(banners: List<SatelLinkAd>) {
        if (banners.isEmpty()) {
            return
        }
        ads.clear()
        ads.addAll(banners)
    }

    private fun createPageView(container: ViewGroup, position: Int): View {
        val pageView = LayoutInflater.from(container.context).inflate(R.layout.fr_main_page_banner_item, container, false)
        val adImageView: CoordinateImageView = pageView.findViewById(R.id.iv_banner)
        val iconView = pageView.findViewById<View>(R.id.ad_icon)
        val satelLinkAd: SatelLinkAd? = getAd(position)
        // The icon shows only when is_show_icon is exactly 1; a missing ad hides it.
        iconView.visibility = if (satelLinkAd?.is_show_icon == 1) View.VISIBLE else View.GONE
        adImageView.setOnClickListener { view -> onAdImageClick(satelLinkAd, adImageView, view) }
        bindAdImage(adImageView, satelLinkAd)
        return pageView
    }

    // Records the touch coordinates on the ad before reporting the click
    private fun onAdImageClick(satelLinkAd: SatelLinkAd?, view: CoordinateImageView, v: View) {
        // With a null ad, the click neither records points nor tracks.
        satelLinkAd?.run {
            setPoint(view.downPoint, view.upPoint)
            AdTracker.trackClick(view)
        }
    }

    private fun bindAdImage(view: ImageView, adImage: SatelLinkAd?) {
        val imageUrl: String? = adImage?.imageUrl
        // The same placeholder drawable is shown while loading and when loading fails.
        ImageLoader.loadUrl(AppContext.getContext(), imageUrl)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .centerCrop()
                .into(view)
        AdTracker.bindView(view, adImage)
    }
}

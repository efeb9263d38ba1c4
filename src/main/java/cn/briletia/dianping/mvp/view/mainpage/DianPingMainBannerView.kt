/*
 * Shows a looping, auto-scrolling pager of ads with a "current/total" counter. The pager is
 * configured and given its adapter once the layout is inflated. setAds later puts a new ad list
 * into that same adapter and resets the counter, and a page-change listener keeps the counter's
 * first number in step as pages turn.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.briletia.ad.model.SatelLinkAd
import cn.briletia.dianping.R
import cn.briletia.dianping.mvp.adapter.BannerPagerAdapter
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPagerInPullLayout

class DianPingMainBannerView(private val activity: FragmentActivity) : BaseView() {

    /**
     * Stored copy of the list given to setAds; the pager and the counter read from the adapter,
     * not from this field.
     */
    private var ads: List<SatelLinkAd> = emptyList()

    private val mVpBanner: LoopViewPagerInPullLayout by lazy { findViewById(R.id.pager_banners) }
    val mTvBannerCount: TextView by lazy { findViewById(R.id.banner_count) }
    private val adapter = BannerPagerAdapter()

    override fun getLayoutId2(): Int = R.layout.view_dianping_main_banner

    override fun onViewInflated() {
        super.onViewInflated()
        mVpBanner.setScrollDuration(600)
        mVpBanner.setAutoLoopEnabled(true)
        mVpBanner.setBoundaryCaching(true)
        mVpBanner.setAdapter(adapter)

        // The counter is set from the adapter as it stands at inflation, so it is hidden if no ads
        // are loaded yet. setAds updates its visibility and text when ads arrive.
        mTvBannerCount.visibility =
            if (adapter.count == 0) View.GONE else View.VISIBLE
        mTvBannerCount.text = "1/${adapter.count}"

        mVpBanner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                // Treating i as the zero-based page position, the third of five ads shows 3/5; the
                // total is read from the adapter on each change.
                mTvBannerCount.text = "${(i + 1)}/${adapter.count}"
            }
        })
    }

    fun setAds(ads: List<SatelLinkAd>) {
        this.ads = ads
        adapter.setBanners(ads)
        // The pager's loop adapter is notified separately from adapter; if loopPagerAdapter is
        // null, nothing is notified here.
        mVpBanner.loopPagerAdapter?.notifyDataSetChanged()
        mTvBannerCount.visibility =
            if (adapter.count == 0) View.GONE else View.VISIBLE
        // The counter is reset to 1/N for the new list; with zero ads the text becomes 1/0 while
        // the view is hidden.
        mTvBannerCount.text = "1/${adapter.count}"
    }
}

/*
 * Shows a horizontal strip of banners: setBanners stores the list, hides the root view when it is
 * empty and refreshes the adapter, which binds each banner's image, forwards taps to the listener
 * and sends an ad-show analytics event on every bind.
 */
package cn.briletia.martin.mvp.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.martin.R
import cn.briletia.martin.model.beans.MyBusinessBanner
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

class MinePageMarqueeView : BaseView() {

    private val mRvServices by lazy { findViewById<RecyclerView>(R.id.rv_services) }
    private val adapter = BannerAdapter()

    /**
     * Null until setBanners is first called; the adapter reports zero items while it is null.
     */
    private var banners: List<MyBusinessBanner>? = null

    fun setBanners(banners: List<MyBusinessBanner>) {
        this.banners = banners
        // An empty list hides the whole view; the adapter is still notified so stale items are
        // cleared.
        if (banners == null || banners.isEmpty()) {
            rootView.visibility = View.GONE
        } else {
            rootView.visibility = View.VISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    override fun onViewInflated() {
        super.onViewInflated()
        mRvServices.layoutManager =
            LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
        // Set here rather than at construction because the RecyclerView exists only after
        // inflation.
        mRvServices.adapter = adapter
    }

    override fun getLayoutId2(): Int {
        return R.layout.view_minepage_marquee
    }

    inner class BannerAdapter : RecyclerView.Adapter<MinePageMarqueeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinePageMarqueeViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_minepage_banner, parent, false)
            return MinePageMarqueeViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MinePageMarqueeViewHolder, position: Int) {
            val banner = banners?.get(position)
            holder.bind(banner)
            // The listener is looked up at click time, so setting it later still takes effect; the
            // click passes the zero-based position.
            holder.itemView.setOnClickListener {
                listener?.onBannerClick(banner, position)
            }
            // Fires on every bind, so scrolling an item back into view reports it again; position
            // is sent one-based, e.g. the first banner as 1.
            SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "点评首页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "点评首页-热门频道")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, banner?.url)
                .send()
        }

        override fun getItemCount(): Int {
            return banners?.size ?: 0
        }
    }

    class MinePageMarqueeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image by lazy { view.findViewById<ImageView>(R.id.iv_service) }

        fun bind(banner: MyBusinessBanner?) {
            // A null banner leaves the image untouched; a failed load falls back to the same
            // drawable as the placeholder.
            banner?.let {
                ImageLoader.loadUrl(AppContext.getContext(), banner.image_url)
                    .placeholder(R.drawable.mine_service_center)
                    .error(R.drawable.mine_service_center)
                    .into(image)
            }
        }
    }

    var listener: OnBannerClickListener? = null

    interface OnBannerClickListener {
        fun onBannerClick(banner: MyBusinessBanner?, position: Int)
    }
}

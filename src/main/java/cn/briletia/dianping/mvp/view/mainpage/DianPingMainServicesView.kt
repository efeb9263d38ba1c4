/*
 * Shows a five-column grid of icon entries and hides the whole section when there is nothing to
 * show. setIcons stores the list in a field that the inner adapter reads for both its item count
 * and its binding, and then refreshes the adapter. The grid is given its layout manager and
 * adapter in onViewInflated. On each bind the adapter passes taps on that item to listener and
 * sends an ad-display tracking event.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.TopIcon
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

class DianPingMainServicesView(private val activity: FragmentActivity) : BaseView() {
    /**
     * Resolved on first access, which happens in onViewInflated.
     */
    private val rvServices: RecyclerView by lazy { findViewById(R.id.rvServices) }
    private val adapter = ServicesAdapter()

    /**
     * The inner adapter reads this list directly, so replacing it without going through setIcons
     * leaves the grid stale.
     */
    private var icons: List<TopIcon>? = null

    // region Public API
    interface OnIconClickListener {
        fun onIconClick(icon: TopIcon?, position: Int)
    }

    var listener: OnIconClickListener? = null

    // Hides the whole section when there is nothing to show
    fun setIcons(icons: List<TopIcon>?) {
        this.icons = icons
        // A null list and an empty list both end up GONE. For example, emptyList() hides the
        // section and getItemCount then returns 0.
        if (icons == null) {
            rootView.visibility = View.GONE
        } else if (icons.isNotEmpty()) {
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
        // Runs whatever the visibility, so a hidden section also drops the rows it showed before.
        adapter.notifyDataSetChanged()
    }
    // endregion

    override fun getLayoutId(): Int = R.layout.dianping_main_page_services_layout

    override fun onViewInflated() {
        super.onViewInflated()

        // Five columns per row, so 12 icons make three rows and the last row holds two.
        rvServices.layoutManager = GridLayoutManager(rootView.context, 5)
        rvServices.adapter = adapter
    }

    inner class ServicesAdapter : RecyclerView.Adapter<DianPingServiceHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DianPingServiceHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.dianping_notable_appliance_item_layout,
                parent,
                false)
            return DianPingServiceHolder(view)
        }

        override fun onBindViewHolder(holder: DianPingServiceHolder, position: Int) {
            // getItemCount returns 0 while icons is null, so this only runs when a list is
            // present.
            val icon = icons?.get(position)
            holder.bind(icon)

            // listener is read at click time, so a listener assigned after binding still receives
            // taps.
            holder.itemView.setOnClickListener { onItemClick(this@DianPingMainServicesView, icon, position, it) }

            // Sent on every bind, including rebinds from scrolling or notifyDataSetChanged, so one
            // icon can be reported more than once. The position is 1-based, so item 0 is sent as
            // 1.
            SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "点评首页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "点评首页-常用icon频道")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "icon图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, icon?.target)
                .send()
        }

        /**
         * A null list counts as zero items.
         */
        override fun getItemCount(): Int = icons?.size ?: 0

        private fun onItemClick(view: DianPingMainServicesView, icon: TopIcon?, position: Int, clickedView: View) {
            view.listener?.onIconClick(icon, position)
        }
    }

    class DianPingServiceHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up on the first bind and kept with the holder when it is reused.
         */
        private val imageView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.imageView) }
        private val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.titleView) }

        fun bind(icon: TopIcon?) {
            ImageLoader.loadUrl(AppContext.getAppContext(), icon?.icon).placeholder(R.drawable.default_ad_banner_arc)
                .error(R.drawable.default_ad_banner_arc).into(imageView)
            // A null icon or caption clears the title text.
            titleView.text = icon?.caption
        }
    }
}

/*
 * Shows a horizontal, scrollable row of operation tabs, each with an icon, title and subtitle, and
 * reports taps and impressions. setTabs stores the list and shows or hides the whole view. The
 * inner adapter reads that same list by position, so items appear only after a list is set. Each
 * bind attaches a click handler that forwards to listener and sends an analytics show event.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.dianping.R
import cn.briletia.dianping.model.OperateTab
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

class DianPingMainMarqueeView : BaseView() {

    private val mRvServices: RecyclerView by lazy { findViewById(R.id.rv_services) }
    private val adapter = ServicesAdapter()

    /**
     * Read directly by ServicesAdapter; null until the first setTabs call, which gives the adapter
     * zero items.
     */
    private var tabs: List<OperateTab>? = null

    override fun getLayoutId2(): Int = R.layout.view_dianping_main_marquee

    override fun onViewInflated() {
        super.onViewInflated()
        mRvServices.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
        mRvServices.adapter = adapter
    }

    fun setTabs(tabs: List<OperateTab>) {
        this.tabs = tabs
        // An empty list hides the whole view instead of leaving an empty strip; the adapter is
        // refreshed in both cases, so it then reports zero items.
        if (tabs.isEmpty()) {
            rootView.visibility = View.GONE
        } else {
            rootView.visibility = View.VISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Optional; while it is null, taps on items do nothing.
     */
    var listener: OnTabClickListener? = null

    inner class ServicesAdapter : RecyclerView.Adapter<DianPingMarqueeHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DianPingMarqueeHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dianping_marquee, parent, false)
            return DianPingMarqueeHolder(view)
        }

        override fun getItemCount(): Int = tabs?.size ?: 0

        override fun onBindViewHolder(holder: DianPingMarqueeHolder, position: Int) {
            // getItemCount returns the size of tabs, so position stays within the list whenever
            // tabs is set.
            val tab = tabs?.get(position)

            holder.bind(tab)
            // The handler is set again on every bind, so a recycled view reports the tab and
            // position it currently shows.
            holder.itemView.setOnClickListener { listener?.onTabClick(tab, position) }

            // An impression is sent each time an item is bound, including when an item scrolled
            // away is bound again, so one tab can be reported several times. The position is sent
            // one-based, e.g. the first tab as 1.
            SensorsTracker.create("adConfigurationShow")
                .putString(
                    AnalyticsEventKeys.AD.adConfigurationPage,
                    "点评首页"
                )
                .putString(
                    AnalyticsEventKeys.AD.adConfigurationModular,
                    "点评首页-热门频道"
                )
                .putNumber(
                    AnalyticsEventKeys.AD.adConfigurationPosition,
                    position + 1
                )
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, tab?.target)
                .send()
        }
    }

    class DianPingMarqueeHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image by lazy { itemView.findViewById<ImageView>(R.id.tab_image) }
        private val title by lazy { itemView.findViewById<TextView>(R.id.tab_title) }
        private val subTitle by lazy { itemView.findViewById<TextView>(R.id.tab_sub_title) }

        /**
         * The icon loads from tab.icon, with the default service drawable shown while loading and
         * on failure; a null tab leaves the views unchanged.
         */
        fun bind(tab: OperateTab?) {
            tab?.let {
                ImageLoader.loadUrl(AppContext.getContext(), tab.icon)
                    .placeholder(R.drawable.ic_service_default)
                    .error(R.drawable.ic_service_default)
                    .into(image)
                title.text = tab.title
                subTitle.text = tab.subhead

            }
        }
    }

    /**
     * index is the adapter position, zero-based.
     */
    interface OnTabClickListener {
        fun onTabClick(tab: OperateTab?, index: Int)
    }
}

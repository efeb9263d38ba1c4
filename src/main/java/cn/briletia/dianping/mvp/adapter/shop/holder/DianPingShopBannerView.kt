/*
 * Shows the shop's operation tabs as a horizontal carousel that snaps one card at a time, and
 * hides itself when there are none. bind hands the tab list to the inner BannerAdapter through the
 * shared items field. Each card bind loads the card's image, wires a per-card click to listener
 * and sends an impression event. It also resets the outer click, which asks snapHelper for the
 * card currently snapped into view and forwards that card's target.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.core.R
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.OperateTab
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop

/**
 * 运营tab横滑banner
 */
class DianPingShopBannerView(itemView: View) : ShopViewHolder(itemView) {
    /**
     * Lazy, but the init block reads it straight away, so it resolves during construction.
     */
    private val rvServices: RecyclerView by lazy {
        itemView.findViewById(R.id.service_recycler_view)
    }
    private val contentContainer: View by lazy {
        itemView.findViewById(R.id.content_container)
    }

    private val adapter: BannerAdapter

    /**
     * Makes a fling stop on a single card; the outer click also asks it which card is snapped.
     */
    private val snapHelper = PagerSnapHelper()

    var listener: OnTabClickListener? = null

    /**
     * Shared with BannerAdapter; null counts as zero items.
     */
    private var items: List<OperateTab>? = null

    init {
        rvServices.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        adapter = BannerAdapter()
        rvServices.adapter = adapter

        snapHelper.attachToRecyclerView(rvServices)
    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.BANNER
    }

    /**
     * Stores the caller's list itself and redraws every card.
     */
    fun setItems(operateTabs: List<OperateTab>) {
        items = operateTabs
        adapter.notifyDataSetChanged()
    }

    override fun bind(info: DianPingShopInfo?) {
        // When the list is empty or info is null, items keeps any earlier list, but the container
        // is hidden, so old cards stay out of sight.
        if (info != null && info.operationTabs.isNotEmpty()) {
            setItems(info.operationTabs)

            contentContainer.visibility = View.VISIBLE
        } else {
            contentContainer.visibility = View.GONE
        }

        adapter.notifyDataSetChanged()
    }

    fun interface OnTabClickListener {
        fun onTabClick(tab: OperateTab?, pos: Int)
    }

    inner class BannerAdapter : RecyclerView.Adapter<DianPingShopBannerHolder>() {
        override fun onBindViewHolder(holder: DianPingShopBannerHolder, position: Int) {
            // The adapter supplies a position below getItemCount, so it indexes within items.
            val tab = items?.get(position)
            holder.bindData(tab)
            holder.itemView.setOnClickListener {
                listener?.onTabClick(tab, position)
            }
            // Sent on every bind, so a card scrolled out and back is reported again. The position
            // is 1-based: the third card reports 3.
            SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "点评首页")
                .putString(
                    AnalyticsEventKeys.AD.adConfigurationModular,
                    "点评首页-热门频道"
                )
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, tab?.target)
                .send()
            // Replaced on each item bind; a click on the outer banner jumps to the tab
            // currently snapped on screen.
            this@DianPingShopBannerView.itemView.setOnClickListener {
                val shown = rvServices.layoutManager?.let { snapHelper.findSnapView(it) }
                // With no snapped view the position is NO_POSITION (-1), so getOrNull returns null
                // and the click does nothing.
                val shownPos = shown?.let { rvServices.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
                items?.getOrNull(shownPos)?.let {
                    jumpOutListener?.onJumpOut(it.target)
                }
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DianPingShopBannerHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.dianping_banner_item_layout, parent, false)
            return DianPingShopBannerHolder(itemView)
        }

    }

    class DianPingShopBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView by lazy { view.findViewById(R.id.img_tab) }

        /**
         * A null tab loads nothing.
         */
        fun bindData(tab: OperateTab?) {
            if (tab != null) {
                // Rounds corners with radius 5 and shows the same banner placeholder while loading
                // and on failure.
                ImageLoader.loadUrl(AppContext.getContext(), tab.icon)
                    .transform(RoundedCenterCrop(5.0f))
                    .placeholder(R.drawable.dianping_home_banner_ph)
                    .error(R.drawable.dianping_home_banner_ph)
                    .into(image)
            }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopBannerView {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.dianping_banner_layout, parent, false)
            return DianPingShopBannerView(itemView)
        }
    }
}

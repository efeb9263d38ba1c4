/*
 * Shows a shop's list of base-info entries as a panel of title and content rows. The factory
 * inflates the panel layout and wraps it in this holder, and init sets the fixed heading once
 * because it never depends on bound data. bind either hides the whole content area when there is
 * nothing to show, or rebuilds the rows from scratch with one inflated row per entry.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.dianping.model.BaseInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R

class DianPingShopBaseInfoPanelView(itemView: View) : ShopViewHolder(itemView) {

    /**
     * Each child view is looked up lazily on first use; init reads mtvTitle, so the title view is
     * resolved during construction.
     */
    private val mContentView: View by lazy {
        itemView.findViewById(cn.briletia.core.R.id.content_container)
    }

    private val mInfoContainer: LinearLayout by lazy {
        itemView.findViewById(R.id.info_container)
    }

    private val mtvTitle: TextView by lazy {
        itemView.findViewById(R.id.title)
    }

    /**
     * Keeps the list from the last non-empty bind and is only read inside bind; an empty or null
     * bind leaves the old value in place.
     */
    private var baseInfos = listOf<BaseInfo>()

    override fun getViewType(): ShopViewType {
        return ShopViewType.BASE_INFO
    }

    private fun addInfoRow(info: BaseInfo) {
        // Passing the container as parent with attachToRoot false gives the row the container's
        // layout params, and the addView call below attaches it.
        val row = LayoutInflater.from(itemView.context)
                .inflate(R.layout.dianping_shop_base_info_item_layout, mInfoContainer, false)
        row.findViewById<TextView>(R.id.title).text = info.title
        row.findViewById<TextView>(R.id.content).text = info.content
        mInfoContainer.addView(row)
    }

    override fun bind(info: DianPingShopInfo?) {
        // An empty or null bind hides the content area but does not remove the rows from an
        // earlier bind.
        if (info == null || info.base_info.isEmpty()) {
            mContentView.visibility = View.GONE
            return
        } else {
            mContentView.visibility = View.VISIBLE
        }

        baseInfos = info.base_info
        // Holders are rebound, so old rows must go first; without this, binding 3 entries and then
        // 2 entries would show 5 rows.
        mInfoContainer.removeAllViews()
        for (baseInfo in baseInfos) {
            addInfoRow(baseInfo)
        }
    }

    init {
        mtvTitle.text = "基础信息"
    }

    companion object FACTORY {
        fun create(parent: ViewGroup): DianPingShopBaseInfoPanelView {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dianping_shop_base_info_panel_layout, parent, false)
            return DianPingShopBaseInfoPanelView(view)
        }
    }
}

/*
 * Shows a horizontal carousel of a shop's technicians. The init block sets the title, layout
 * manager and adapter once, and bind swaps in the shop's technician list, refreshes the adapter
 * and updates the count in the subtitle. The inner adapter reads the holder's technicians field
 * and binds a name, grade and circular avatar for each item. Tapping an item sends its detail_url
 * to jumpOutListener.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.Technicians
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader

class DianPingShopTechnicianView(itemView: View) : ShopViewHolder(itemView) {

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopTechnicianView {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dianping_shop_detail_technician_list, parent, false)
            return DianPingShopTechnicianView(itemView)
        }
    }

    private val recyclerView: RecyclerView by lazy { itemView.findViewById(R.id.rv_comment) }

    private val contentView: View by lazy { itemView.findViewById(cn.briletia.core.R.id.content_container) }

    private val tvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_title) }

    private val tvSubTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_sub_title) }

    /**
     * Read by TechnicianAdapter for the count and on every bind; it starts empty, so the carousel
     * shows nothing until bind supplies a list.
     */
    private var technicians: List<Technicians> = emptyList()

    private val technicianAdapter = TechnicianAdapter()

    /**
     * Touching the lazy views here resolves them when the holder is built, so these ids must exist
     * in the inflated layout.
     */
    init {
        tvTitle.text = "技师"
        tvSubTitle.text = "(6)"
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = technicianAdapter
    }

    inner class TechnicianAdapter : RecyclerView.Adapter<TechnicianViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TechnicianViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.item_dianping_technican, parent, false)
            return TechnicianViewHolder(itemView)
        }

        override fun getItemCount(): Int = technicians.size

        override fun onBindViewHolder(holder: TechnicianViewHolder, position: Int) {
            val technician = technicians[position]
            holder.bindTechnician(technician)

            // The click listener is set again on every bind, so a recycled item view reports the
            // technician it is showing now; jumpOutListener is read only when the item is tapped.
            holder.itemView.setOnClickListener {
                jumpOutListener?.onJumpOut(technician.detail_url)
            }
        }
    }

    inner class TechnicianViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvDesc: TextView = itemView.findViewById(R.id.tv_desc)
        private val ivImage: ImageView = itemView.findViewById(R.id.iv_image)

        fun bindTechnician(technician: Technicians) {
            tvName.text = technician.name
            tvDesc.text = technician.grade
            // One drawable serves as the placeholder while loading and as the fallback on failure;
            // circleCrop makes the avatar round.
            ImageLoader.loadUrl(itemView.context, technician.head_img_url)
                .circleCrop()
                .placeholder(R.drawable.icon_default_dianping_technician)
                .error(R.drawable.icon_default_dianping_technician)
                .into(ivImage)
        }
    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.TECHNICIAN_PANEL
    }

    override fun bind(info: DianPingShopInfo?) {
        if (null != info && info.technicians.isNotEmpty()) {
            // The adapter is notified here so the carousel rebinds with the new list.
            technicians = info.technicians
            technicianAdapter.notifyDataSetChanged()
            // The subtitle shows the real count, e.g. four technicians give (4), replacing the
            // text set in init.
            tvSubTitle.text = "(${technicians.size})"

            contentView.isVisible = true
        } else {
            // technicians is not cleared here, so the adapter still holds the last list while the
            // container is hidden.
            contentView.isVisible = false
        }
    }
}

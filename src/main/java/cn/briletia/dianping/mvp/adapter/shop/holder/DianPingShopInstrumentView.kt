/*
 * Shows a shop's equipment list as a horizontal row of cards inside a panel with a title and a
 * count. bind copies the shop's equipments list into this holder, and the inner adapter reads that
 * same field for its count and its items, so each new list has to be followed by
 * notifyDataSetChanged. Tapping a card passes that item's detail_url to the jumpOutListener
 * inherited from ShopViewHolder. Instances come from Factory.create, which inflates the panel
 * layout.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.Equipments
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop

class DianPingShopInstrumentView(itemView: View) : ShopViewHolder(itemView) {
    /**
     * Shared with InstrumentAdapter; it starts empty, so the adapter reports zero items before the
     * first bind.
     */
    private var equipments: List<Equipments> = emptyList()
    private val mRecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rv) }
    private val mContentView by lazy { itemView.findViewById<View>(cn.briletia.core.R.id.content_container) }
    private val mtvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
    private val mtvSubTitle by lazy { itemView.findViewById<TextView>(R.id.tv_sub_title) }
    /**
     * Declared before init, because property initializers run in order and init attaches this
     * adapter to the RecyclerView.
     */
    private val adapter = InstrumentAdapter()

    /**
     * Runs once per holder; the title text and horizontal layout never change afterwards, so bind
     * only updates the list, the count and the visibility.
     */
    init {
        mtvTitle.text = "店铺设备"
        mRecyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = adapter
    }

    override fun bind(info: DianPingShopInfo?) {
        // A null shop or an empty list hides the whole content container; equipments is then left
        // as it was, not cleared.
        if (info != null && info.equipments.isNotEmpty()) {
            equipments = info.equipments
            adapter.notifyDataSetChanged()
            // Count in parentheses, e.g. three items give "(3)".
            mtvSubTitle.text = "(${equipments.size})"
            mContentView.visibility = View.VISIBLE
        } else {
            mContentView.visibility = View.GONE
        }
    }

    override fun getViewType(): ShopViewType = ShopViewType.CASE_PANEL

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopInstrumentView {
            return DianPingShopInstrumentView(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dianping_shop_view_produce_case, parent, false
                )
            )
        }
    }

    inner class InstrumentAdapter : RecyclerView.Adapter<InstrumentViewHolder>() {

        private fun onItemClick(equipment: Equipments, v: View) {
            // The safe call means nothing happens when no jump-out listener is set.
            jumpOutListener?.onJumpOut(equipment.detail_url)
        }

        override fun onBindViewHolder(holder: InstrumentViewHolder, position: Int) {
            val equipment = equipments[position]
            holder.bind(equipment)
            // The click listener is set again on every bind, so a recycled card opens the item now
            // at its position.
            holder.itemView.setOnClickListener { onItemClick(equipment, it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstrumentViewHolder {
            return InstrumentViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dianping_item_produce_case, parent, false
                )
            )
        }

        override fun getItemCount() = equipments.size
    }

    /**
     * Nested rather than inner, so it gets all of its data through bind.
     */
    class InstrumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)

        fun bind(equipments: Equipments) {
            titleView.text = equipments.title
            ImageLoader.loadUrl(itemView.context, equipments.pic_url)
                .transform(RoundedCenterCrop(5f))
                .placeholder(R.drawable.default_img_bg)
                .error(R.drawable.default_img_bg)
                .into(imageView)
        }
    }
}

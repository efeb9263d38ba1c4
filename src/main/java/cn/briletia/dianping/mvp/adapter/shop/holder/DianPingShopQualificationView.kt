/*
 * Shows a shop's glories as a horizontal row of image cards in a titled panel with a count,
 * inflating the same panel layout as the equipment view. bind stores the list in glories, which
 * the inner adapter reads for its count and items, and then calls notifyDataSetChanged. Tapping a
 * card's image passes its pic_url to the public listener field, which the view holders can reach
 * because they are inner classes. Nothing is reported while listener is unset.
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
import cn.briletia.dianping.model.Glories
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop

class DianPingShopQualificationView(itemView: View) : ShopViewHolder(itemView) {
    /**
     * Starts empty, so the adapter shows zero items until a bind with a non-empty list.
     */
    private var glories: List<Glories> = emptyList()
    private val mRecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rv) }
    private val mContentView by lazy { itemView.findViewById<View>(cn.briletia.core.R.id.content_container) }
    private val mtvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
    private val mtvSubTitle by lazy { itemView.findViewById<TextView>(R.id.tv_sub_title) }
    /**
     * Must come before init, which attaches it to the RecyclerView, because property initializers
     * run in declaration order.
     */
    private val adapter = QualificationAdapter()

    init {
        mtvTitle.text = "企业荣誉"
        mRecyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = adapter
    }

    override fun bind(info: DianPingShopInfo?) {
        // Null info or an empty glories list hides the content container and keeps the previous
        // list.
        if (info != null && info.glories.isNotEmpty()) {
            glories = info.glories
            adapter.notifyDataSetChanged()
            // For example, two glories give "(2)".
            mtvSubTitle.text = "(${glories.size})"
            mContentView.visibility = View.VISIBLE
        } else {
            mContentView.visibility = View.GONE
        }
    }

    override fun getViewType(): ShopViewType = ShopViewType.QUALIFICATIONS_PANEL

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopQualificationView {
            return DianPingShopQualificationView(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dianping_shop_view_produce_case, parent, false
                )
            )
        }
    }

    /**
     * Inner so it can read the outer glories list; each adapter position is the index into that
     * list.
     */
    inner class QualificationAdapter : RecyclerView.Adapter<QualificationViewHolder>() {
        override fun onBindViewHolder(holder: QualificationViewHolder, position: Int) {
            val glory = glories[position]
            holder.bind(glory)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualificationViewHolder {
            return QualificationViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dianping_item_qualification, parent, false
                )
            )
        }

        override fun getItemCount() = glories.size
    }

    interface QualificationListener {
        fun onQualificationPicClick(picUrl: String)
    }

    /**
     * Read when a click happens, not at bind time, so setting it after cards are bound still takes
     * effect.
     */
    var listener: QualificationListener? = null

    inner class QualificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)

        /**
         * Sets the title and loads pic_url; the same default drawable shows while the image loads
         * and if loading fails.
         */
        fun bind(glories: Glories) {
            titleView.text = glories.title
            ImageLoader.loadUrl(itemView.context, glories.pic_url)
                .transform(RoundedCenterCrop(5f))
                .placeholder(R.drawable.default_img_bg)
                .error(R.drawable.default_img_bg)
                .into(imageView)

            // Only the image is clickable, not the whole card. The listener is replaced on each
            // bind, so a recycled card reports the item it currently shows.
            imageView.setOnClickListener { onItemClick(glories, it) }
        }

        private fun onItemClick(glories: Glories, v: View) {
            listener?.onQualificationPicClick(glories.pic_url)
        }
    }
}

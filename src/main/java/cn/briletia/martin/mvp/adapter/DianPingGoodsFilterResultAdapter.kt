/*
 * Holds a list of goods items, filled by addGoods (append) or setGoods (replace), each followed by
 * a full refresh. For each row, the view holder shows the title, prices, sale count, shop, tag and
 * trait chips, then loads the item image. Taps on the row and on the shop name go to itemListener;
 * with no listener set, they do nothing.
 */
package cn.briletia.martin.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.widget.RichText
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils
import cn.briletia.martin.widget.FlowLayout

class DianPingGoodsFilterResultAdapter : RecyclerView.Adapter<DianPingGoodsFilterResultAdapter.DianPingGoodsFilterResultViewHolder>() {

    /**
     * Read at tap time through safe calls, so a null listener makes clicks no-ops.
     */
    var itemListener: ItemActionListener? = null

    interface ItemActionListener {
        fun onItemClick(item: GoodsItem)
        fun onShopClick(shopId: String)
    }

    /**
     * Owned by the adapter; addAll copies the caller's elements, so later changes to the caller's
     * list do not reach it.
     */
    private val goodsList = ArrayList<GoodsItem>()

    fun addGoods(data: MutableList<GoodsItem>) {
        goodsList.addAll(data)
        // Refreshes every row, not only the appended range.
        notifyDataSetChanged()
    }

    fun setGoods(data: MutableList<GoodsItem>) {
        goodsList.clear()
        goodsList.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DianPingGoodsFilterResultViewHolder, position: Int) {
        val item = goodsList[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DianPingGoodsFilterResultViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dianping_goods_filter_result, parent, false)
        return DianPingGoodsFilterResultViewHolder(view)
    }

    override fun getItemCount() = goodsList.size

    /**
     * Inner so the dispatch methods can read the adapter's current itemListener.
     */
    inner class DianPingGoodsFilterResultViewHolder(private val holderView: View) : RecyclerView.ViewHolder(holderView) {
        /**
         * Each lookup runs on first access; init touches tagsLayout, so that one resolves at
         * creation and the rest on first bind.
         */
        private val nameText by lazy { holderView.findViewById<RichText>(R.id.goods_item_name) }
        private val tagsLayout by lazy { holderView.findViewById<FlowLayout>(R.id.goods_item_tags_layout) }
        private val newPriceText by lazy { holderView.findViewById<TextView>(R.id.goods_item_new_price) }
        private val oldPriceText by lazy { holderView.findViewById<TextView>(R.id.goods_item_old_price) }
        private val soldCountText by lazy { holderView.findViewById<TextView>(R.id.goods_item_sold_count) }
        private val shopNameText by lazy { holderView.findViewById<TextView>(R.id.goods_item_shop_name) }
        private val shopDistanceText by lazy { holderView.findViewById<TextView>(R.id.goods_item_shop_distance) }
        private val tagText by lazy { holderView.findViewById<TextView>(R.id.item_dianping_goods_filter_result_tag) }
        private val goodsImage by lazy { holderView.findViewById<ImageView>(R.id.goods_item_image) }

        init {
            // Set once per holder, because the same row is rebound to many items.
            tagsLayout.setMaxLines(1)
        }

        private fun dispatchItemClick(item: GoodsItem, v: View) {
            itemListener?.onItemClick(item)
        }

        private fun dispatchShopClick(item: GoodsItem, v: View) {
            itemListener?.onShopClick(item.shop_target)
        }

        /**
         * Clears the layout, then adds one freshly inflated chip per tag; for example, ["A","B"]
         * yields two chips. Visibility is only ever set here, so an item with no traits keeps
         * whatever visibility the row last had.
         */
        private fun addTags(tags: List<String>) {
            tagsLayout.visibility = View.VISIBLE
            tagsLayout.removeAllViews()
            tags.forEach {
                val tagView = View.inflate(AppContext.getContext(), R.layout.item_group_tag, null)
                val tagText = tagView.findViewById<TextView>(R.id.group_tag)
                tagText.text = it
                tagsLayout.addView(tagView)
            }
        }

        // Title markup, prefixed by the level icon when one is set
        private fun buildTitleHtml(item: GoodsItem): String {
            // Example: an empty level_icon and title "Noodles" give "<html>Noodles </html>"; an
            // icon URL u gives "<html><img src='u'/>Noodles </html>".
            val builder = StringBuilder()
            builder.append("<html>")
            if (item.level_icon.isNotBlank()) {
                builder.append("<img src='${item.level_icon}'/>")
            }
            builder.append("${item.title} ")
                    .append("</html>")
            return builder.toString()
        }

        fun bind(item: GoodsItem) {
            nameText.setRichText(buildTitleHtml(item))
            newPriceText.text = MartinStringUtils.yuanSpannable(item.price_str)
            oldPriceText.text = item.del_price_str
            soldCountText.text = item.sale_count_str
            shopNameText.text = item.shop_name
            shopDistanceText.text = item.distance
            // Both branches set visibility because rows are recycled; otherwise a previous item's
            // tag would stay visible.
            if (item.tag.isNotBlank()) {
                tagText.text = item.tag
                tagText.visibility = View.VISIBLE
            } else {
                tagText.visibility = View.GONE
            }
            // Cleared on every bind so a recycled row does not keep the previous item's chips when
            // this item has none.
            tagsLayout.removeAllViews()
            if (item.traits_arr.isNotEmpty()) {
                addTags(item.traits_arr)
            }
            // Listeners are replaced on each bind and capture this item, so taps report the item
            // now shown.
            holderView.setOnClickListener { v: View -> dispatchItemClick(item, v) }
            shopNameText.setOnClickListener { v: View -> dispatchShopClick(item, v) }

            // The same placeholder image shows while loading and after a failed load.
            ImageLoader.loadUrl(holderView.context, item.url)
                    .placeholder(R.drawable.item_placeholder_img)
                    .error(R.drawable.item_placeholder_img)
                    .into(goodsImage)
        }
    }
}

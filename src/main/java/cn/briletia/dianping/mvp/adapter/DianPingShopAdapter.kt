/*
 * Shows a scrolling list of shops, each row filled with its image, icon, a rich-text title with
 * trait icons, rating, review count, area, distance, category and event tags, a slogan and
 * recommended goods. Data enters through updateShops, which replaces or extends the backing list
 * and redraws everything. onBindViewHolder hands each shop to the holder's bind, which resets
 * every child view because holders are reused across rows. Taps on the row, title, goods and
 * "more" button go to the optional ShopActionListener, and nothing happens when no listener is
 * set.
 */
package cn.briletia.dianping.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.widget.RichText
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener
import cn.briletia.martin.widget.taglayout.TagLayout

class DianPingShopAdapter : RecyclerView.Adapter<DianPingShopAdapter.DianPingShopViewHolder>(),
    AdapterItemListener<DianPingShopInfo> {

    /**
     * Read only when a tap happens, so it can be set or replaced after rows are bound; while null,
     * every click callback does nothing.
     */
    var listener: ShopActionListener? = null

    /**
     * Left empty, so the list is emptied only through updateShops with clear set to true.
     */
    override fun clearData() {
        //不需要实现部分方法
    }

    /**
     * Backing data for the rows, changed only by updateShops; its size is the item count.
     */
    private val shops = mutableListOf<DianPingShopInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DianPingShopViewHolder {
        // Inflated with the parent for layout params but not attached, because RecyclerView adds
        // the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dianping_shop_item, parent, false)
        return DianPingShopViewHolder(view)
    }

    override fun getItemCount(): Int {
        return shops.size
    }

    override fun onBindViewHolder(holder: DianPingShopViewHolder, position: Int) {
        shops[position].let { shop ->
            holder.bind(shop)
            // The row view keeps the shop it currently shows as its tag, replaced on each rebind.
            holder.itemView.tag = shop
            holder.itemView.setOnClickListener {
                listener?.onShopClicked(shop)
            }
        }
    }

    /**
     * Called with clear=true and null, the list becomes empty; called with clear=false and three
     * shops, they are appended after the existing ones. A full refresh is requested in every case,
     * even when nothing changed.
     */
    fun updateShops(list: List<DianPingShopInfo>?, clear: Boolean) {
        if (clear) {
            shops.clear()
        }

        if (list != null) {
            shops.addAll(list)
        }

        notifyDataSetChanged()
    }

    /**
     * Inner so its click handlers can reach the adapter's listener.
     */
    inner class DianPingShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view lookup runs on first access and is then cached for the life of the holder.
         */
        private val ivImage by lazy {
            itemView.findViewById<ImageView>(R.id.iv_image)
        }
        private val ivImageTag by lazy {
            itemView.findViewById<ImageView>(R.id.iv_image_tag)
        }

        private val tvTitle by lazy {
            itemView.findViewById<RichText>(R.id.tv_title)
        }

        private val tvRating by lazy {
            itemView.findViewById<TextView>(R.id.tv_rating)
        }

        private val tvCommentCount by lazy {
            itemView.findViewById<TextView>(R.id.tv_comment_count)
        }

        private val tvAddress by lazy {
            itemView.findViewById<TextView>(R.id.tv_address)
        }

        private val tvDistance by lazy {
            itemView.findViewById<TextView>(R.id.tv_distance)
        }

        private val rbRating by lazy {
            itemView.findViewById<AppCompatRatingBar>(R.id.rb_rating)
        }

        private val tlTags by lazy {
            itemView.findViewById<TagLayout>(R.id.tl_tags)
        }

        private val tvSlogan by lazy {
            itemView.findViewById<TextView>(R.id.tv_slogan)
        }

        private val tlEvents by lazy {
            itemView.findViewById<TagLayout>(R.id.tl_events)
        }

        private val llGoodsContainer by lazy {
            itemView.findViewById<LinearLayout>(R.id.ll_goods_container)
        }

        private val tvMoreGoods by lazy {
            itemView.findViewById<TextView>(R.id.tv_more_goods)
        }

        /**
         * Touching tlEvents here forces its lookup at construction and sets the layout that addTag
         * uses later in bind.
         */
        init {
            tlEvents.setDefaultTagItemLayout(R.layout.tag_item_event)
        }

        fun bind(shop: DianPingShopInfo) {
            ImageLoader.loadUrl(itemView.context, shop.pic_url)
                .placeholder(R.drawable.market_product)
                .error(R.drawable.market_product)
                .transform(RoundedCenterCrop(3f))
                .into(ivImage)

            ImageLoader.loadUrl(itemView.context, shop.icon_url)
                .placeholder(0)
                .error(0)
                .into(ivImageTag)

            tvTitle.setRichText(buildTitleHtml(shop))
            tvTitle.setOnClickListener { onShopTitleClick(shop, it) }
            // A source of 2 picks the dp_title_no_contract colour; any other value uses dp_title.
            if (shop.source == 2) {
                tvTitle.setTextColor(itemView.context.resources.getColor(R.color.dp_title_no_contract))
            } else {
                tvTitle.setTextColor(itemView.context.resources.getColor(R.color.dp_title))
            }

            rbRating.rating = shop.score
            // The bar always gets the raw score, but the number text is blank for 0 or less; a
            // score of 4.5 shows "4.5".
            tvRating.text = if (shop.score > 0) shop.score.toString() else ""
            tvCommentCount.text = shop.dp_num.toString() + "条点评"
            tvAddress.text = shop.area_name
            tvDistance.text = shop.distance

            // Cleared and hidden first so tags from a previously bound shop never remain.
            // Sub-categories take priority, parent categories are used only when there are none,
            // and with both empty the layout stays hidden.
            tlTags.clearTags()
            tlTags.visibility = View.GONE
            if (shop.subCategorys.isNotEmpty()) {
                for (subCategory in shop.subCategorys) {
                    tlTags.addTagWithTag(subCategory.txt, R.layout.tag_item_weight_1, -1, subCategory)
                }
                tlTags.visibility = View.VISIBLE
            } else if (shop.parentCategorys.isNotEmpty()) {
                for (parentCategory in shop.parentCategorys) {
                    tlTags.addTagWithTag(parentCategory.txt, R.layout.tag_item_weight_1, -1, parentCategory)
                }
                tlTags.visibility = View.VISIBLE
            }

            // The slogan is shown only when operation_text has non-blank content.
            if (StringUtils.isNotBlank(shop.operation_text)) {
                tvSlogan.text = shop.operation_text
                tvSlogan.visibility = View.VISIBLE
            } else {
                tvSlogan.visibility = View.GONE
            }

            // Same reset-then-fill pattern as the category tags, so a reused row drops the old
            // event tags.
            tlEvents.clearTags()
            if (shop.operationTags.isNotEmpty()) {
                for (operationTag in shop.operationTags) {
                    tlEvents.addTag(operationTag)
                }
                tlEvents.visibility = View.VISIBLE
            } else {
                tlEvents.visibility = View.GONE
            }

            renderRecommendItems(shop.recommend_items, shop)
        }

        // Shows the first two items; clicking "more" expands to up to eight.
        private fun renderRecommendItems(list: List<ShopItem>, info: DianPingShopInfo) {
            // Goods rows from the previous binding are removed before the new ones are added.
            llGoodsContainer.removeAllViews()

            // With 5 items the button reads "查看其他3个优惠" and only items 0 and 1 are drawn; with 2 or
            // fewer the button is hidden.
            if (list.size > 2) {
                tvMoreGoods.visibility = View.VISIBLE
                tvMoreGoods.text = "查看其他${list.size - 2}个优惠"
            } else {
                tvMoreGoods.visibility = View.GONE
            }

            list.forEachIndexed { index, item ->
                if (index < 2) {
                    addGoodItem(item)
                }
            }

            // Set again on every render, so a reused holder's button goes back to expanding
            // instead of opening the shop.
            tvMoreGoods.setOnClickListener { showAllRecommendItems(list, this@DianPingShopAdapter, info, it) }
        }

        /**
         * With 10 items, items 0 through 7 are drawn and the last two are never shown. The
         * expanded state lives only in the views, so rebinding the row drops back to two items.
         */
        private fun showAllRecommendItems(recommendItems: List<ShopItem>, adapter: DianPingShopAdapter, shop: DianPingShopInfo, view: View) {
            llGoodsContainer.removeAllViews()
            recommendItems.forEachIndexed { index, item ->
                if (index < 8) {
                    addGoodItem(item)
                }
            }

            // After expansion the button text changes and its click handler is swapped, so a
            // second tap reports a shop click instead of expanding again.
            tvMoreGoods.text = "查看更多优惠"
            tvMoreGoods.setOnClickListener { onMoreGoodsClick(adapter, shop, it) }
        }

        private fun onMoreGoodsClick(adapter: DianPingShopAdapter, shop: DianPingShopInfo, view: View) {
            adapter.listener?.onShopClicked(shop)
        }

        private fun addGoodItem(item: ShopItem) {
            // Inflated against the goods container for layout params, then attached explicitly by
            // addView at the end.
            val view = LayoutInflater.from(itemView.context).inflate(R.layout.dianping_shop_recommend_item, llGoodsContainer, false)
            val tvItemstTitle = view.findViewById<TextView>(R.id.tv_item_title)
            val tvNowPrice = view.findViewById<TextView>(R.id.tv_now_price)
            val tvPrePrice = view.findViewById<TextView>(R.id.tv_pre_price)
            val tvDiscountTag = view.findViewById<TextView>(R.id.tv_discount_tag)

            tvItemstTitle.text = item.title
            // Only the current price goes through yuanSpannable; the struck price is set as plain
            // text.
            tvNowPrice.text = MartinStringUtils.yuanSpannable(item.price_str)
            tvPrePrice.text = item.del_price_str

            // The discount label is visible only when discount_tag has non-blank content.
            if (StringUtils.isNotBlank(item.discount_tag)) {
                tvDiscountTag.text = item.discount_tag
                tvDiscountTag.visibility = View.VISIBLE
            } else {
                tvDiscountTag.visibility = View.GONE
            }

            // Each goods row reports its own ShopItem, not the enclosing shop.
            view.setOnClickListener { onGoodItemClick(this@DianPingShopAdapter, item, it) }
            llGoodsContainer.addView(view)
        }

        private fun onGoodItemClick(adapter: DianPingShopAdapter, shopItem: ShopItem, view: View) {
            adapter.listener?.onGoodClicked(shopItem)
        }

        /**
         * The title has its own handler, and it sends the same shop callback as a tap on the whole
         * row.
         */
        private fun onShopTitleClick(shop: DianPingShopInfo, view: View) {
            listener?.onShopClicked(shop)
        }

        /**
         * A shop named "A" with two traits gives "<html>A <img src='x'/><img src='y'/></html>",
         * where x and y are the traits' icon URLs.
         */
        private fun buildTitleHtml(shop: DianPingShopInfo): String {
            val htmlBuilder = StringBuilder()
            htmlBuilder.append("<html>")
            htmlBuilder.append(shop.name + " ")
            for (trait in shop.shopTraits) {
                htmlBuilder.append("<img src='${trait.trait_icon}'/>")
            }
            htmlBuilder.append("</html>")
            return htmlBuilder.toString()
        }
    }

    /**
     * Receives every user action from the list: whole-shop taps from the row, title and second
     * "more" tap, and single-item taps from goods rows.
     */
    interface ShopActionListener {
        fun onShopClicked(shop: DianPingShopInfo)

        fun onGoodClicked(shopItem: ShopItem)
    }
}

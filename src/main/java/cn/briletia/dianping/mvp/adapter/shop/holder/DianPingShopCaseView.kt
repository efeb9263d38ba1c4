/*
 * Shows a shop's before-and-after cases as a horizontally scrolling list inside one shop list row.
 * bind stores the case list in items and tells the inner CaseAdapter to redraw. CaseAdapter reads
 * that same items list for its count and rows. Each ShopCaseViewHolder fills a title, a time, a
 * coloured price and two images. Tapping a case passes its detail_url to jumpOutListener, and the
 * panel is hidden when there is no info or no case.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ItemCase
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader

class DianPingShopCaseView(itemView: View) : ShopViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): DianPingShopCaseView {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dian_ping_item_shop_holder_with_recycler_view_inflater, parent, false)
            return DianPingShopCaseView(view)
        }
    }

    private val contentView: View by lazy {
        itemView.findViewById<View>(cn.briletia.core.R.id.content_container)
    }
    private val recyclerView: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.recycler_view)
    }
    private val titleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_title)
    }
    private val subTitleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.sub_title)
    }
    /**
     * Declared before init so it already exists when init attaches it; property initializers and
     * init blocks run in source order.
     */
    private val adapter = CaseAdapter()

    /**
     * Shared with CaseAdapter, which reads it for getItemCount and onBindViewHolder; bind replaces
     * it rather than changing it in place.
     */
    private var items: List<ItemCase> = emptyList()

    override fun getViewType(): ShopViewType = ShopViewType.CASE_PANEL

    /**
     * Reading titleView and recyclerView here resolves their lazy lookups at construction, so the
     * title and a horizontal, non-reversed layout are ready before any bind.
     */
    init {
        titleView.text = "案例"
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(itemView.context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * The whole list is redrawn with notifyDataSetChanged, and the sub-title count follows items,
     * so 3 cases give "(3)". Null info or an empty list only hides the panel, leaving items and
     * the adapter unchanged.
     */
    override fun bind(info: DianPingShopInfo?) {
        if (info != null && info.itemCase.isNotEmpty()) {
            items = info.itemCase
            adapter.notifyDataSetChanged()
            subTitleView.text = "(${items.size})"
            contentView.visibility = View.VISIBLE
        } else {
            contentView.visibility = View.GONE
        }
    }

    inner class ShopCaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById<TextView>(R.id.tv_title)
        private val beforeImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_image_before)
        private val afterImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_image_after)

        private val timeCostView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.time_cost)
        }
        private val priceView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.price)
        }

        /**
         * For a price of 120 the price text has 8 characters, so the span colours characters 4 to
         * 7. Both images use one drawable as placeholder and error, so a failed URL still fills
         * its slot.
         */
        fun bind(itemCase: ItemCase) {
            titleView.text = itemCase.title
            timeCostView.text = "用时：${itemCase.total_time}"
            val priceText = "参考价：${itemCase.price}"
            val spannable = SpannableString(priceText)
            // Colour only the price value, after the 4-character label
            spannable.setSpan(ForegroundColorSpan(AppContext.getContext().resources.getColor(R.color.colorPrimary)), 4, priceText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            priceView.text = spannable

            ImageLoader.loadUrl(itemView.context, itemCase.before_pic_url)
                    .centerCrop()
                    .placeholder(R.drawable.biz_maintenance_defalut_shoptuijian_bg)
                    .error(R.drawable.biz_maintenance_defalut_shoptuijian_bg)
                    .into(beforeImage)

            ImageLoader.loadUrl(itemView.context, itemCase.later_pic_url)
                    .centerCrop()
                    .placeholder(R.drawable.biz_maintenance_defalut_shoptuijian_bg)
                    .error(R.drawable.biz_maintenance_defalut_shoptuijian_bg)
                    .into(afterImage)
        }
    }

    inner class CaseAdapter : RecyclerView.Adapter<ShopCaseViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopCaseViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dian_ping_item_shop_case, parent, false)
            return ShopCaseViewHolder(view)
        }

        /**
         * The listener is set again on every bind so that a recycled holder reports the case at
         * its current position.
         */
        override fun onBindViewHolder(holder: ShopCaseViewHolder, position: Int) {
            val itemCase = items[position]
            holder.bind(itemCase)
            holder.itemView.setOnClickListener {
                onItemClick(itemCase, it)
            }
        }

        /**
         * Does nothing while jumpOutListener is null; view is unused.
         */
        private fun onItemClick(itemCase: ItemCase, view: View) {
            jumpOutListener?.let {
                it.onJumpOut(itemCase.detail_url)
            }
        }
    }
}

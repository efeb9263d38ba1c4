/*
 * Shows a shop's commodities split into named groups, with one radio tab per group and a list of
 * item rows for the checked tab. `bind` resets the views, sets `salesMode` from the info's source
 * and stores `groups`, then `addGroupTabs` adds the tabs and checks the first one. Checking a tab
 * calls the listener set in `init`, which passes the tab's tag to `filterGroup`, and that inflates
 * rows through `addItemView`. `salesMode` is assigned before the tabs are added, because checking
 * the first tab builds its rows straight away. Row and per-row "more" taps go to the
 * `CommoditiesListener`.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.model.ShopItemGroup
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop

class DianPingShopCommoditiesView(itemView: View) : ShopViewHolder(itemView) {

    val mContentContainer by lazy { itemView.findViewById<LinearLayout>(cn.briletia.core.R.id.content_container) }
    val mRadioContainer by lazy { itemView.findViewById<RadioGroup>(R.id.radio_container) }
    val mItemContainer by lazy { itemView.findViewById<LinearLayout>(R.id.item_container) }
    val mTvShowMore by lazy { itemView.findViewById<View>(R.id.shop_commodities_more) }

    /**
     * Receives row taps and per-row "show more" taps; while null, those taps do nothing.
     */
    private var listener: CommoditiesListener? = null

    private var items: List<ShopItem> = emptyList()
    private var groups: List<ShopItemGroup> = emptyList()

    /**
     * True only when the bound info's source is 2; it picks which widgets each row shows in
     * `addItemView`.
     */
    private var salesMode: Boolean = false

    init {
        // Each radio's tag holds its group name (set in `addGroupTabs`), so the checked id leads
        // back to the group to show. This also runs when `addGroupTabs` checks the first tab
        // during `bind`.
        mRadioContainer.setOnCheckedChangeListener { _, checkedId ->
            val tag = mRadioContainer.findViewById<View>(checkedId).tag as String
            filterGroup(tag)
        }
    }

    /**
     * Collects every group whose name equals the tag and shows only the first match, so among
     * groups sharing a name the earliest in `groups` wins.
     */
    private fun filterGroup(tag: String) {
        val groupItems: MutableList<ShopItemGroup> = mutableListOf()
        for (shopItemGroup in groups) {
            if (shopItemGroup.group_name == tag) {
                groupItems.add(shopItemGroup)
            }
        }

        val group = groupItems[0]
        mItemContainer.removeAllViews()
        // Hidden before the item count is known, so a group with three or fewer items never shows
        // a leftover "more" view from the previous group.
        mTvShowMore.visibility = View.GONE
        val item = group.item
        if (item.isNotEmpty()) {
            items = item
            mContentContainer.visibility = View.VISIBLE
            // For example, 5 items show rows 0–2 with "more" visible, and one tap appends rows 3
            // and 4.
            if (items.size > 3) {
                mTvShowMore.visibility = View.VISIBLE
            }
            // Only the first three items are shown until "show more" is tapped
            item.forEachIndexed { index, shopItem ->
                if (index < 3) {
                    addItemView(shopItem, index)
                }
            }
            // Each call replaces the listener, so a tap appends the rest of the currently shown
            // group only, then hides itself so the rows cannot be added twice.
            mTvShowMore.setOnClickListener {
                item.forEachIndexed { index, shopItem ->
                    if (index >= 3) {
                        addItemView(shopItem, index)
                    }
                }
                mTvShowMore.visibility = View.GONE
            }
        } else {
            // A group with no items hides the whole content area, tabs included.
            mContentContainer.visibility = View.GONE
        }
    }

    /**
     * Inflates one row without attaching it, fills it from the item and appends it to the item
     * container; `index` is the item's position within its group.
     */
    private fun addItemView(item: ShopItem, index: Int) {
        val itemView = LayoutInflater.from(itemView.context)
                .inflate(R.layout.widget_shop_commodities_item, mItemContainer, false)
        val title = itemView.findViewById<TextView>(R.id.shop_commodity_title)
        title.text = item.title
        val tagView = itemView.findViewById<TextView>(R.id.shop_commodity_tag)
        // The tag and discount labels are hidden, not left empty, when their text is blank.
        if (StringUtils.isNotBlank(item.tag)) {
            tagView.text = item.tag
            tagView.visibility = View.VISIBLE
        } else {
            tagView.visibility = View.GONE
        }
        val tagTv = itemView.findViewById<TextView>(R.id.shop_commodity_discount_tag)
        if (StringUtils.isNotBlank(item.discount_tag)) {
            tagTv.text = item.discount_tag
            tagTv.visibility = View.VISIBLE
        } else {
            tagTv.visibility = View.GONE
        }
        val price = itemView.findViewById<TextView>(R.id.shop_commodity_price)
        price.text = item.price_str
        val saleCount = itemView.findViewById<TextView>(R.id.shop_commodity_sale_count)
        val showMore = itemView.findViewById<TextView>(R.id.shop_commodity_show_more)
        val saleAction = itemView.findViewById<TextView>(R.id.shop_commodity_sale_action)
        if (salesMode) {
            showMore.visibility = View.GONE
            saleAction.visibility = View.VISIBLE
            // A sale count of 0 or less hides the count, so "sold 0" is never shown.
            if (item.sale_count > 0) {
                saleCount.visibility = View.VISIBLE
                saleCount.text = "已售${item.sale_count}"
            } else {
                saleCount.visibility = View.GONE
            }
        } else {
            saleCount.visibility = View.GONE
            saleAction.visibility = View.GONE
            showMore.visibility = View.VISIBLE
            // Outside sales mode, each row carries its own "show more" button that reports to the
            // listener.
            showMore.setOnClickListener { listener?.onShowMore() }
        }
        itemView.setOnClickListener { listener?.onCommodityClick(item, index) }
        val oldPrice = itemView.findViewById<TextView>(R.id.shop_commodity_old_price)
        // ORs the strike-through flag into the existing paint flags so the old price is drawn
        // crossed out and its other flags are kept.
        oldPrice.paint.flags = oldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        oldPrice.text = item.del_price_str
        val icon = itemView.findViewById<ImageView>(R.id.shop_commodity_icon)
        // Loads the image with corners rounded at radius 5 and shows the default drawable both
        // while loading and on failure.
        ImageLoader.loadUrl(itemView.context, item.url)
                .transform(RoundedCenterCrop(5f))
                .placeholder(R.drawable.ic_default_small)
                .error(R.drawable.ic_default_small)
                .into(icon)

        mItemContainer.addView(itemView)
    }

    override fun bind(info: DianPingShopInfo?) {
        // The holder may be bound again, so the old tabs and rows are cleared first.
        mRadioContainer.removeAllViews()
        mItemContainer.removeAllViews()
        mTvShowMore.visibility = View.GONE
        // A null info gives `salesMode = false`.
        salesMode = info?.source == 2
        if (info == null || info.items.isEmpty()) {
            mContentContainer.visibility = View.GONE
        } else {
            groups = info.items
            addGroupTabs(info.items)
        }
    }

    /**
     * Tag and text are both set to the group name; the tag is what the checked-change listener
     * reads.
     */
    private fun addGroupTabs(groups: List<ShopItemGroup>) {
        groups.forEachIndexed { index, shopItemGroup ->
            val radio = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.widget_group_item_radio_button, mRadioContainer, false) as AppCompatRadioButton
            radio.tag = shopItemGroup.group_name
            radio.text = shopItemGroup.group_name
            mRadioContainer.addView(radio)
            if (index == 0)
                radio.isChecked = true
        }
        // With one group the tab bar is hidden, but its tab is still checked, so its items still
        // appear.
        if (groups.size <= 1)
            mRadioContainer.visibility = View.GONE
        else
            mRadioContainer.visibility = View.VISIBLE

    }

    fun setListener(listener: CommoditiesListener?) {
        this.listener = listener
    }

    fun getListener(): CommoditiesListener? {
        return listener
    }

    override fun getViewType() = ShopViewType.COMMODITIES

    interface CommoditiesListener {
        fun onShowMore()

        fun onCommodityClick(item: ShopItem, index: Int)
    }

    /**
     * Inflates the layout with attachToRoot false, so the parent can attach the view itself.
     */
    companion object CREATOR {
        fun create(parent: ViewGroup): DianPingShopCommoditiesView {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_shop_commodities, parent, false)
            return DianPingShopCommoditiesView(view)
        }
    }

}

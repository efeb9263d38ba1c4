/*
 * Binds one shop's details into a list item: a title built as HTML with the level and trait icons,
 * the rating, counts, address, distance, opening time, category tags, slogan and operation tags.
 * create inflates the item layout and wraps it in a holder. bind then fills the views and sets
 * click listeners that pass each tap to the optional listener. Each view is looked up on first
 * use. The init block uses both tag layouts, so those two are looked up when the holder is built.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ShopTrait
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.dianping.widget.RichText
import cn.briletia.martin.R
import cn.briletia.martin.widget.taglayout.TagLayout

class DianPingShopInfoView(itemView: View) : ShopViewHolder(itemView) {

    val tvTitle: RichText by lazy {
        itemView.findViewById(R.id.tv_title)
    }
    val tvRating: TextView by lazy {
        itemView.findViewById(R.id.tv_rating)
    }
    val tvViewCount: TextView by lazy {
        itemView.findViewById(R.id.tv_view_count)
    }
    val topContainer: View by lazy {
        itemView.findViewById(R.id.top_container)
    }
    val tvCommentCount: TextView by lazy {
        itemView.findViewById(R.id.tv_comment_count)
    }
    val tvAddress: TextView by lazy {
        itemView.findViewById(R.id.tv_address)
    }
    val tvDistance: TextView by lazy {
        itemView.findViewById(R.id.tv_distance)
    }
    val tvOpenTime: TextView by lazy {
        itemView.findViewById(R.id.tv_open_time)
    }
    val tvOpenTimePrefix: TextView by lazy {
        itemView.findViewById(R.id.tv_open_time_prefix)
    }
    val ivPhone: ImageView by lazy {
        itemView.findViewById(R.id.iv_phone)
    }
    val rbRating: AppCompatRatingBar by lazy {
        itemView.findViewById(R.id.rb_rating)
    }
    val tlTags: TagLayout by lazy {
        itemView.findViewById(R.id.tl_tags)
    }
    val tvSlogan: TextView by lazy {
        itemView.findViewById(R.id.tv_slogan)
    }
    val tlEvents: TagLayout by lazy {
        itemView.findViewById(R.id.tl_events)
    }
    val ivArrowRight: View by lazy {
        itemView.findViewById(R.id.iv_arrow_right)
    }

    /**
     * Calling these here makes the two lazy lookups run during construction, so the inflated view
     * must already contain both ids. The events layout relies on this default, because addTag
     * passes no layout of its own.
     */
    init {
        tlTags.setDefaultTagItemLayout(R.layout.item_service_tag)
        tlEvents.setDefaultTagItemLayout(R.layout.item_operation_tag)
    }

    /**
     * Each handler calls this with a safe call, so with no listener set a tap does nothing.
     * Nothing in this class assigns it, so the owner must set it.
     */
    var listener: ShopInfoListener? = null

    override fun getViewType(): ShopViewType = ShopViewType.INFO

    /**
     * The order matters: first the level icon (only if it is not blank), then the name and a
     * space, then one image per trait in list order. handleTitleImageClick depends on this order
     * to turn an image index back into a trait.
     */
    private fun buildTitleHtml(shopDetail: DianPingShopInfo): String {
        val sb = StringBuilder()
        sb.append("<html>")
        if (StringUtils.isNotBlank(shopDetail.shop_level?.level_icon)) {
            sb.append("<img src='${shopDetail.shop_level?.level_icon}'/>")
        }
        sb.append("${shopDetail.name} ")
        shopDetail.shopTraits.forEach {
            sb.append("<img src='${it.trait_icon}'/>")
        }
        return sb.append("</html>").toString()
    }

    private fun handleJumpClick(holder: DianPingShopInfoView, view: View) {
        holder.listener?.onJumpShopWebPage()
    }

    /**
     * The index counts images in the title. When a level icon exists it is image 0, so the index
     * is shifted down by one. For example, index 0 becomes -1, getOrNull returns null, and the
     * listener gets null. Index 2 becomes trait 1. Without a level icon the index maps straight to
     * a trait.
     */
    private fun handleTitleImageClick(shopDetail: DianPingShopInfo, holder: DianPingShopInfoView, imgs: List<String>?, index: Int) {
        //如果有店铺等级图标
        var shopTraitPosition = index
        if (StringUtils.isNotBlank(shopDetail.shop_level?.level_icon)) {
            shopTraitPosition--
        }
        holder.listener?.onTitleImageClick(shopDetail.shopTraits.getOrNull(shopTraitPosition))
    }

    private fun handleNavigationClick(holder: DianPingShopInfoView, shopDetail: DianPingShopInfo, view: View) {
        holder.listener?.onNavigation(shopDetail.name, shopDetail.lat, shopDetail.lon)
    }

    private fun handlePhoneClick(holder: DianPingShopInfoView, shopDetail: DianPingShopInfo, view: View) {
        holder.listener?.onPhoneClick(shopDetail.telephone)
    }

    private fun handleOpenTimeClick(holder: DianPingShopInfoView, view: View) {
        holder.listener?.onOpenTimeClick()
    }

    override fun bind(info: DianPingShopInfo?) {

        // With null info the method returns before touching any view, so the views keep what the
        // last bind set.
        info ?: return

        // The arrow is hidden when there is no operation index and shown otherwise, so a recycled
        // holder does not keep the state an earlier bind left.
        if (info.operation_index.isEmpty()) {
            ivArrowRight.visibility = View.GONE
        } else {
            ivArrowRight.visibility = View.VISIBLE
        }
        // Listeners are set again on every bind and capture the current info, so a recycled holder
        // reports the shop it now shows.
        topContainer.setOnClickListener {
            handleJumpClick(this, it)
        }

        tvTitle.setRichText(buildTitleHtml(info))
        tvTitle.setOnImageClickListener { imgs, index ->
            handleTitleImageClick(info, this, imgs, index)
        }

        // A count of zero or less hides the field, so the view never shows a zero.
        if (info.view_num > 0) {
            tvViewCount.text = info.view_num.toString()
            tvViewCount.visibility = View.VISIBLE
        } else {
            tvViewCount.visibility = View.GONE
        }

        tvRating.text = info.score.toString()
        // The same score feeds the rating bar and the text next to it.
        rbRating.rating = info.score
        tvCommentCount.text = "${info.dp_num}条点评"
        tvAddress.text = info.address
        tvDistance.text = info.distance
        tvOpenTime.text = info.open_time

        val subCategoryList = info.subCategorys
        val parentCategoryList = info.parentCategorys

        // The tags are cleared and hidden first so no tags from an earlier bind remain.
        // Subcategories take priority over parent categories, and only one list is ever shown. If
        // both lists are empty the tag layout stays hidden. Each tag stores its category object as
        // its tag.
        tlTags.clearTags()
        tlTags.visibility = View.GONE
        if (subCategoryList.isNotEmpty()) {
            subCategoryList.forEach { subCategory ->
                tlTags.addTagWithTag(subCategory.txt, R.layout.item_service_tag, -1, subCategory)
            }
            tlTags.visibility = View.VISIBLE
        } else if (parentCategoryList.isNotEmpty()) {
            parentCategoryList.forEach { parentCategory ->
                tlTags.addTagWithTag(parentCategory.txt, R.layout.item_service_tag, -1, parentCategory)
            }
            tlTags.visibility = View.VISIBLE
        }


        if (StringUtils.isNotBlank(info.operation_text)) {
            tvSlogan.text = info.operation_text
            tvSlogan.visibility = View.VISIBLE
        } else {
            tvSlogan.visibility = View.GONE
        }

        // Operation tags use the default item layout set in init.
        tlEvents.clearTags()
        if (info.operationTags.isNotEmpty()) {
            info.operationTags.forEach { event ->
                tlEvents.addTag(event)
            }
            tlEvents.visibility = View.VISIBLE
        } else {
            tlEvents.visibility = View.GONE
        }

        tvAddress.setOnClickListener {
            handleNavigationClick(this, info, it)
        }
        ivPhone.setOnClickListener {
            handlePhoneClick(this, info, it)
        }
        // Status 1 (open) and status 2 (closed) get a bold prefix. Any other value gets the plain
        // opening-hours label at normal weight. The typeface is set in every branch so a recycled
        // view does not stay bold.
        if (info.open_status == 1) {
            tvOpenTimePrefix.text = "营业中 | "
            tvOpenTimePrefix.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else if (info.open_status == 2) {
            tvOpenTimePrefix.text = "已打烊 | "
            tvOpenTimePrefix.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tvOpenTimePrefix.text = "营业时间："
            tvOpenTimePrefix.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        tvOpenTime.setOnClickListener {
            handleOpenTimeClick(this, it)
        }
    }


    interface ShopInfoListener {

        fun onPhoneClick(phones: List<String>)

        fun onOpenTimeClick()

        fun onJumpShopWebPage()

        fun onNavigation(name: String, lat: String, lon: String)

        fun onTitleImageClick(shopTrait: ShopTrait?)
    }

    companion object {
        /**
         * The layout is inflated with attachToRoot false, which still applies the parent's layout
         * params. Whatever uses the holder adds the view to the parent later.
         */
        fun create(parent: ViewGroup): DianPingShopInfoView {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dianping_shop_info, parent, false)
            return DianPingShopInfoView(view)
        }
    }


}

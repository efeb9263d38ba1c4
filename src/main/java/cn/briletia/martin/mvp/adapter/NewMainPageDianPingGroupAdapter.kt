/*
 * Flattens grouped goods data into one RecyclerView list of title rows, optional special-banner
 * rows and goods rows, and binds each row with one of three holders. updateData walks the groups
 * in order and appends a title model, then a special model if the group has one, then one model
 * per goods item. Each model carries a running position and the current top-category id and name,
 * and the list is then refreshed. getItemViewType returns the stored type so onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder passes the model to that holder's bind.
 * Clicks go out through itemClickListener, which is read when the click happens.
 */
package cn.briletia.martin.mvp.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.model.GroupItem
import cn.briletia.dianping.model.MainPageDianPingGroupData
import cn.briletia.dianping.model.SpecialItem
import cn.briletia.dianping.widget.RichText
import cn.briletia.martin.R
import cn.briletia.martin.util.ColorUtil
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils
import cn.briletia.martin.widget.FlowLayout
import cn.briletia.martin.widget.RoundedFrameLayout

class NewMainPageDianPingGroupAdapter : RecyclerView.Adapter<NewMainPageDianPingGroupAdapter.BaseViewHolder2>() {
	/**
	 * One row's model. updateData always sets groupItem. Title rows carry nothing else, special
	 * rows also carry specialItem, and goods rows also carry goodsItem. showDivider only affects
	 * corner rounding in the goods holder.
	 */
	inner class ItemViewModel(
		val topCategoryId: String,
		val topCategoryName: String,
		val viewType: Int,
		val position: Int,
		val showDivider: Boolean = false,
		val groupItem: GroupItem? = null,
		val goodsItem: GoodsItem? = null,
		val specialItem: SpecialItem? = null
	)

	/**
	 * Rows in display order. The list is cleared and refilled with a counter starting at 0, so
	 * each model's position equals its index here.
	 */
	private val itemModels = ArrayList<ItemViewModel>()

	private var groupData: MainPageDianPingGroupData? = null

	private var topCategoryId = ""

	private var topCategoryName = ""

	/**
	 * Builds a new list on every read by filtering title rows, which gives one per group in group
	 * order. Each entry keeps its adapter position, so a caller can map a group to the row to
	 * scroll to.
	 */
	val titleItems: List<ItemViewModel>
		get() {
			val titleModels = ArrayList<ItemViewModel>()
			itemModels.forEach {
				if (it.viewType == VIEW_TYPE_GROUP_TITLE) {
					titleModels.add(it)
				}
			}
			return titleModels
		}

	/**
	 * The group title argument is groupItem.txt, or an empty string when the row has no group.
	 */
	interface ItemClickListener {
		fun onGoodsClick(goodsItem: GoodsItem, groupTitle: String, topCategoryName: String)

		fun onSpecialClick(specialItem: SpecialItem, groupTitle: String, topCategoryName: String)

		fun onMoreClick(groupItem: GroupItem, topCategoryId: String)

		fun onShopClick(shopTarget: String)
	}

	var itemClickListener: ItemClickListener? = null

	/**
	 * onCreateViewHolder uses the goods layout for any other value.
	 */
	companion object {
		private const val VIEW_TYPE_GROUP_TITLE = 0
		private const val VIEW_TYPE_GROUP_ITEM = 1
		private const val VIEW_TYPE_GROUP_SPECIAL = 2
	}


	abstract inner class BaseViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
		abstract fun bind(item: ItemViewModel)
	}

	inner class MainPageDianPingItemViewHolder(itemView: View) : BaseViewHolder2(itemView) {
		/**
		 * Lookups run on first access. init touches flTags, so that view is found at construction
		 * and the others on the first bind.
		 */
		private val tvName: RichText by lazy { itemView.findViewById(R.id.tv_item_title) }

		private val flTags: FlowLayout by lazy { itemView.findViewById(R.id.fl_item_tags) }

		private val tvNewPrice: TextView by lazy { itemView.findViewById(R.id.tv_item_money) }

		private val tvOldPrice: TextView by lazy { itemView.findViewById(R.id.tv_origin_money) }

		private val tvSoldCount: TextView by lazy { itemView.findViewById(R.id.tv_item_sold) }

		private val tvShopName: TextView by lazy { itemView.findViewById(R.id.tv_item_shop) }

		private val shopContainer: View by lazy { itemView.findViewById(R.id.rl_shop_container) }

		private val tvShopDistance: TextView by lazy { itemView.findViewById(R.id.tv_item_shop_distance) }

		private val tvTag: TextView by lazy { itemView.findViewById(R.id.tv_item_tag) }

		private val ivGoodsImage: ImageView by lazy { itemView.findViewById(R.id.iv_item_img) }

		init {
			flTags.setMaxLines(1)
		}

		/**
		 * Everything except corner rounding sits inside goodsItem?.let, so a row without a goods
		 * item keeps whatever a recycled holder last showed.
		 */
		override fun bind(itemViewModel: ItemViewModel) {
			itemViewModel.goodsItem?.let {
				tvName.setRichText(buildTitleHtml(it))

				tvNewPrice.text = MartinStringUtils.yuanSpannable(it.price_str)

				tvOldPrice.text = it.del_price_str
				// ORing the flag makes a repeat bind of a recycled holder harmless.
				tvOldPrice.paint.flags = tvOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

				tvSoldCount.text = it.sale_count_str

				tvShopName.text = it.shop_name

				tvShopDistance.text = it.distance

				// The tag is hidden with GONE on blank text, so a recycled holder never keeps a
				// previous row's tag.
				if (!it.tag.isBlank()) {
					tvTag.text = it.tag
					tvTag.visibility = View.VISIBLE
				} else {
					tvTag.visibility = View.GONE
				}

				//清除原来的,避免复用
				flTags.removeAllViews()

				if (it.traits_arr.isNotEmpty()) {
					addTags(it.traits_arr)
				}

				// The listener is replaced on every bind so that the captured item matches the row
				// now shown.
				itemView.setOnClickListener { _ ->
					itemClickListener?.onGoodsClick(it, itemViewModel.groupItem?.txt ?: "", itemViewModel.topCategoryName)
				}

				shopContainer.setOnClickListener { _ ->
					itemClickListener?.onShopClick(it.shop_target)
				}

				//图片宽高比 4:3
				ivGoodsImage.layoutParams.height =
					((ScreenUtils.getScreenWidth(AppContext.getContext()) - ScreenUtils.dpToPx(
						AppContext.getContext(),
						40.0f
					)) / 2 * 0.75).toInt()

				// The height set above is half of the screen width minus 40dp, times 0.75. For
				// example, a 1080px screen at density 3 gives (1080 - 120) / 2 = 480, then 360px.
				// The grey drawable covers both loading and failure.
				ImageLoader.loadUrl(
					itemView.context,
					it.url
				).error(R.drawable.grey_background_12).placeholder(R.drawable.grey_background_12)
					.into(ivGoodsImage)
			}

			//按是否显示分割设置圆角
			(itemView as? RoundedFrameLayout)?.apply {
				// For example, 5dp at density 3 gives a radius of 15f. Rows with showDivider
				// (special rows and the first two goods of each group) get the first two radii set
				// to zero, and all other rows get four equal radii.
				val radius = ScreenUtils.dpToPx(AppContext.getContext(), 5.0f).toFloat()
				if (itemViewModel.showDivider) {
					this.setCornerRadii(0f, 0f, radius, radius)
				} else {
					this.setCornerRadii(radius, radius, radius, radius)
				}
			}
		}

		/**
		 * Shows the tag row, clears it again and inflates one tag view per string. init limits the
		 * flow layout to a single line.
		 */
		private fun addTags(list: List<String>) {
			flTags.visibility = View.VISIBLE
			flTags.removeAllViews()
			list.forEach { tag ->
				View.inflate(AppContext.getContext(),
					R.layout.layout_discount_tag_item,
					null)
					.apply {
						findViewById<TextView>(R.id.discountButton).text = tag
						flTags.addView(this)
					}
			}
		}

		/**
		 * Produces markup for RichText: an optional img tag for level_icon, then the title plus a
		 * space. With a blank icon and the title "A", the result is "<html>A </html>".
		 */
		private fun buildTitleHtml(item: GoodsItem): String {
			//加图片
			val titleText: StringBuilder =
				StringBuilder()
			titleText.append("<html>")
			if (!item.level_icon.isBlank()) {
				titleText.append("<img src='${item.level_icon}'/>")
			}
			titleText.append("${item.title} ")
			titleText.append("</html>")
			return titleText.toString()
		}

	}

	//title包括图片
	inner class MainPageDianPingTitleViewHolder(itemView: View) : BaseViewHolder2(itemView) {
		private val tvTitle: TextView by lazy { itemView.findViewById(R.id.group_title) }
		private val tvSubTitle: TextView by lazy { itemView.findViewById(R.id.group_sub_title) }
		private val tvMore: TextView by lazy { itemView.findViewById(R.id.more) }
		private val ivBackground: ImageView by lazy { itemView.findViewById(R.id.group_title_background) }
		private val backgroundRect: View by lazy { itemView.findViewById(R.id.group_title_background_rect) }
		/**
		 * Both defaults are resolved once, when the holder is constructed, and are not resolved
		 * again on each bind.
		 */
		private val defaultBgColor: Int = AppContext.getContext().resources.getColor(R.color.color_ff5e65)
		private val defaultFontColor: Int = AppContext.getContext().resources.getColor(R.color.color_white)

		override fun bind(itemViewModel: ItemViewModel) {
			itemViewModel.groupItem?.let {
				tvTitle.text = it.txt
				tvSubTitle.text = it.desc

				// The same font_color styles the title, subtitle and "more" text, and all three
				// fall back to the default font color when parsing falls back.
				tvTitle.setTextColor(ColorUtil.parseColorOrDefault(it.font_color, defaultFontColor))
				tvSubTitle.setTextColor(ColorUtil.parseColorOrDefault(it.font_color, defaultFontColor))
				tvMore.setTextColor(ColorUtil.parseColorOrDefault(it.font_color, defaultFontColor))

				// "More" reports the group together with the top category id captured in the model
				// when updateData ran.
				tvMore.setOnClickListener { _ ->
					itemClickListener?.onMoreClick(it, itemViewModel.topCategoryId)
				}

				// The background color falls back to the default background color, and the image
				// below is loaded over this view.
				backgroundRect.setBackgroundColor(
					ColorUtil.parseColorOrDefault(
						it.bg_color,
						defaultBgColor
					)
				)

				ImageLoader.loadUrl(itemView.context, it.bg_img).placeholder(0).error(0)
					.into(ivBackground)
			}

		}
	}

	inner class MainPageDianPingSpecialItemViewHolder(itemView: View) :
		BaseViewHolder2(itemView) {
		private val ivGoodsImage: ImageView by lazy { itemView.findViewById(R.id.iv_special_img) }

		override fun bind(itemViewModel: ItemViewModel) {
			// A row without specialItem binds nothing, so a recycled holder keeps its earlier
			// image and click listener.
			itemViewModel.specialItem?.let {
				ImageLoader.loadUrl(itemView.context, it.img_url)
					.error(R.drawable.grey_background_12).placeholder(R.drawable.grey_background_12)
					.into(ivGoodsImage)

				ivGoodsImage.setOnClickListener { _ ->
					itemClickListener?.onSpecialClick(it, itemViewModel.groupItem?.txt ?: "",
						itemViewModel.topCategoryName)
				}

			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 {
		// Each constant maps to its own layout. The title and special layouts are used only for
		// their exact types.
		return when (viewType) {
			VIEW_TYPE_GROUP_TITLE -> {
				MainPageDianPingTitleViewHolder(LayoutInflater.from(parent.context)
					.inflate(R.layout.layout_dian_ping_group_title_item, parent, false))
			}
			VIEW_TYPE_GROUP_ITEM-> {
				MainPageDianPingItemViewHolder(LayoutInflater.from(parent.context)
					.inflate(R.layout.layout_main_page_dian_ping_item, parent, false))
			}
			VIEW_TYPE_GROUP_SPECIAL -> {
				MainPageDianPingSpecialItemViewHolder(LayoutInflater.from(parent.context)
					.inflate(R.layout.layout_dian_ping_group_special_item,
						parent,
						false))
			}
			else -> {
				MainPageDianPingItemViewHolder(LayoutInflater.from(parent.context)
					.inflate(R.layout.layout_main_page_dian_ping_item, parent, false))
			}
		}
	}

	override fun getItemCount(): Int = itemModels.size

	/**
	 * The position indexes itemModels directly, so the list must not change without a notify call.
	 */
	override fun getItemViewType(position: Int): Int {
		return itemModels[position].viewType
	}

	override fun onBindViewHolder(holder: BaseViewHolder2, position: Int) {
		holder.bind(itemModels[position])
	}

	/**
	 * Example: group A has a special and three goods, and group B has no special and one good. The
	 * rows are 0 A title, 1 A special, 2–4 A goods (2 and 3 with showDivider), 5 B title and 6 B
	 * good, for seven rows in all.
	 */
	fun updateData(data: MainPageDianPingGroupData, topCategoryId: String, topCategoryName: String) {
		this.groupData = data
		this.topCategoryId = topCategoryId
		this.topCategoryName = topCategoryName
		itemModels.clear()
		var position = 0

		data.forEach { groupItem ->
			itemModels.add(ItemViewModel(this.topCategoryId, this.topCategoryName, VIEW_TYPE_GROUP_TITLE, position++, groupItem = groupItem,
				showDivider = false))

			if (groupItem.special != null) {
				itemModels.add(ItemViewModel(this.topCategoryId, this.topCategoryName, VIEW_TYPE_GROUP_SPECIAL, position++,
					groupItem = groupItem, showDivider = true,
					specialItem = groupItem.special))
			}
			groupItem.items.forEachIndexed { index2, goodsItem ->
				itemModels.add(ItemViewModel(this.topCategoryId, this.topCategoryName, VIEW_TYPE_GROUP_ITEM, position++, showDivider = index2 == 0 || index2 == 1, groupItem = groupItem, goodsItem = goodsItem))
			}

		}

		// A full refresh is used because the list is rebuilt in place and no per-row change is
		// tracked.
		notifyDataSetChanged()
	}

}

/**
 * Calling invoke looks up R.id.background in the captured itemView on each call; nothing is
 * cached.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMBackgroundRectClosure2(
    private val itemView: View
) : () -> View {

    override fun invoke(): View {
        return itemView.findViewById<View>(R.id.background)
    }

}

/**
 * Each invoke looks up R.id.more in the captured view.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMTvMoreClosure2(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById<TextView>(R.id.more)
    }
}

/**
 * Each invoke looks up R.id.sub_title in the captured view.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMTvSubTitleClosure2(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById<TextView>(R.id.sub_title)
    }
}

/**
 * Each invoke looks up R.id.title in the captured view.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMTvTitleClosure2(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById<TextView>(R.id.title)
    }
}

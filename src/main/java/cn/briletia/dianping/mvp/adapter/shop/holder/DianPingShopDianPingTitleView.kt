/*
 * Shows the comment section's title with its count, sends title taps to `onMoreClick`, and shows a
 * single-select flow of tag chips whose taps go to `onTagClick`. `setTags` installs the chip
 * adapter only until a non-empty list has been taken. After that it ignores calls until `reset`
 * clears the flag, so a reused holder can accept new tags. The `selectable` flag, fixed at
 * `create`, picks the chip layout and decides whether a preselected index is applied.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.dianping.widget.flowlayout.FlowLayout
import cn.briletia.dianping.widget.flowlayout.TagAdapter
import cn.briletia.dianping.widget.flowlayout.TagFlowLayout
import cn.briletia.martin.R

class DianPingShopDianPingTitleView(itemView: View, private val selectable: Boolean) : ShopViewHolder(itemView) {
    private val mTvCommentsCount by lazy { itemView.findViewById<TextView>(R.id.tv_comment_count) }
    private val mTitleContainer by lazy { itemView.findViewById<View>(R.id.shop_review_title) }

    private val mTlTagsFlow by lazy { itemView.findViewById<TagFlowLayout>(R.id.tl_dp_tags) }

    private var listener: OnTagSelectListener? = null

    /**
     * Set by `setTags` once a non-empty tag list is installed, and cleared only by `reset`.
     */
    private var tagsLoaded = false

    override fun bind(info: DianPingShopInfo?) {
        // A null info or null `dp_num` shows "(0)".
        mTvCommentsCount.text = "(${info?.dp_num ?: 0})"
        mTitleContainer.setOnClickListener { listener?.onMoreClick() }
    }

    override fun getViewType() = ShopViewType.COMMENTS_TITLE

    fun getListener(): OnTagSelectListener? {
        return listener
    }

    fun hideTitle() {
        mTitleContainer.visibility = View.GONE
    }

    fun isSelectable(): Boolean {
        return selectable
    }

    fun setListener(listener: OnTagSelectListener?) {
        this.listener = listener
    }

    /**
     * 复用时重新接收标签
     */
    fun reset() {
        tagsLoaded = false
    }

    /**
     * `selectIndex` is applied only when selectable; an empty list installs an adapter but leaves
     * the flag false, so a later call replaces it.
     */
    fun setTags(tags: ArrayList<DianPingTag>, selectIndex: Int) {
        // Tags are only set up once, after a non-empty list has arrived
        if (tagsLoaded)
            return
        val adapter = TagsAdapter(tags)
        if (selectable)
            adapter.setSelectedIndex(selectIndex)
        mTlTagsFlow.setMaxSelectCount(1)
        mTlTagsFlow.adapter = adapter
        // Returning true reports the tap as handled.
        mTlTagsFlow.setOnTagClickListener { _, position, _ ->
            val tag = mTlTagsFlow.adapter.getItem(position)
            listener?.onTagClick(tag as DianPingTag)
            true
        }
        if (tags.isNotEmpty())
            tagsLoaded = true
    }

    interface OnTagSelectListener {
        fun onTagClick(tag: DianPingTag)

        fun onMoreClick()
    }

    /**
     * Declared inner so it can read `isSelectable()` to pick the chip layout.
     */
    inner class TagsAdapter(private val tags: MutableList<DianPingTag>) : TagAdapter<DianPingTag>(tags) {
        override fun getView(parent: FlowLayout?, position: Int, t: DianPingTag?): View {
            val context: Context? = null
            val view = if (isSelectable()) LayoutInflater.from(parent?.context ?: context)
                    .inflate(R.layout.recycle_item_dian_ping_tag_selectable, parent, false) else LayoutInflater.from(parent?.context
                    ?: context).inflate(R.layout.recycle_item_dian_ping_tag_unselectable, parent, false)
            (view as TextView).text = "${tags[position].tag_name}(${tags[position].num})"
            return view
        }

    }

    companion object CREATOR {
        fun create(parent: ViewGroup, selectable: Boolean): DianPingShopDianPingTitleView {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_shop_comments_title, parent, false)
            return DianPingShopDianPingTitleView(view, selectable = selectable)
        }
    }

}

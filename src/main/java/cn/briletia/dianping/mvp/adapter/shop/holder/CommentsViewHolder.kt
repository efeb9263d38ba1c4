/*
 * Shows a shop's comment panel: a title view with tags, up to three comment rows, a "more
 * comments" link and an empty view, all placed in one panel. The creator builds the title and
 * rows, adds them to the panel's container and hands them to bindItemViews. After that, bind,
 * bindComments and bindTags can fill the panel. Taps on rows, the link, tags and the title's more
 * action are all forwarded to one CommentsListener.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType

/**
 * Holds the title and three row views in lateinit fields, so any bind call before bindItemViews
 * throws UninitializedPropertyAccessException.
 */
class CommentsViewHolder(itemView: View) : ShopViewHolder(itemView) {
    private lateinit var mItem1View: DianPingShopDianPingView
    private lateinit var mItem2View: DianPingShopDianPingView
    private lateinit var mItem3View: DianPingShopDianPingView
    private lateinit var mTitleView: DianPingShopDianPingTitleView
    /**
     * Looked up from the inflated layout at construction, unlike the row and title views, which
     * are built in code and set later.
     */
    private val moreCommentView: TextView = itemView.findViewById(R.id.tv_more_comment)
    private val emptyView: View = itemView.findViewById(R.id.empty_view)

    interface CommentsListener {
        fun onCommentClick(pingInfo: DianPingInfo)
        fun onMoreCommentClick()
        fun onCommentTagClicked(tag: DianPingTag?)
    }

    /**
     * When this is null, taps on the panel do nothing; it can be set after binding because each
     * click handler reads it when tapped.
     */
    var listener: CommentsListener? = null

    override fun getViewType(): ShopViewType {
        return ShopViewType.COMMENTS_PANEL
    }

    /**
     * Only the title takes the shop info; comment rows change only through bindComments.
     */
    override fun bind(info: DianPingShopInfo?) {
        mTitleView.bind(info)
    }

    /**
     * Rows and the "more" link are hidden first, so views for indexes past the list size stay
     * hidden. For example, going from 3 comments to 1 leaves only row 1 visible.
     */
    fun bindComments(dianPings: ArrayList<DianPingInfo>) {
        // An empty list shows the empty view alone, with every row and the link hidden.
        if (dianPings.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            mItem1View.itemView.visibility = View.GONE
            mItem2View.itemView.visibility = View.GONE
            mItem3View.itemView.visibility = View.GONE
            moreCommentView.visibility = View.GONE
            return
        }

        emptyView.visibility = View.GONE
        mItem1View.itemView.visibility = View.GONE
        mItem2View.itemView.visibility = View.GONE
        mItem3View.itemView.visibility = View.GONE
        moreCommentView.visibility = View.GONE
        // Only indexes 0 to 2 fill rows; any later index only shows the link, so 5 comments give
        // three rows plus "more".
        dianPings.forEachIndexed { index, dianPing ->
            when (index) {
                0 -> {
                    mItem1View.bind(dianPing)
                    // The click lambda reads listener when tapped, not when bound, so a listener
                    // attached afterwards still gets the event.
                    mItem1View.itemView.setOnClickListener { listener?.onCommentClick(dianPing) }
                    mItem1View.itemView.visibility = View.VISIBLE
                }
                1 -> {
                    mItem2View.bind(dianPing)
                    mItem2View.itemView.setOnClickListener { listener?.onCommentClick(dianPing) }
                    mItem2View.itemView.visibility = View.VISIBLE
                }
                2 -> {
                    mItem3View.bind(dianPing)
                    mItem3View.itemView.setOnClickListener { listener?.onCommentClick(dianPing) }
                    mItem3View.itemView.visibility = View.VISIBLE
                }
                else -> {
                    moreCommentView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun bindTags(dianPingTags: ArrayList<DianPingTag>) {
        // Tags go to the title view; its tag taps come back through the listener set in
        // bindItemViews.
        mTitleView.setTags(dianPingTags, 0)
    }

    /**
     * Must run once before any bind call. It stores the views and starts with only the title
     * visible.
     */
    private fun bindItemViews(titleView: DianPingShopDianPingTitleView,
                              item1View: DianPingShopDianPingView,
                              item2View: DianPingShopDianPingView,
                              item3View: DianPingShopDianPingView) {
        this.mTitleView = titleView
        this.mItem1View = item1View
        this.mItem2View = item2View
        this.mItem3View = item3View

        titleView.itemView.visibility = View.VISIBLE
        item1View.itemView.visibility = View.GONE
        item2View.itemView.visibility = View.GONE
        item3View.itemView.visibility = View.GONE
        moreCommentView.visibility = View.GONE
        // The link and the title's more action both end in onMoreCommentClick.
        moreCommentView.setOnClickListener { listener?.onMoreCommentClick() }

        titleView.setListener(object : DianPingShopDianPingTitleView.OnTagSelectListener {
            override fun onTagClick(tag: DianPingTag) {
                listener?.onCommentTagClicked(tag)
            }

            override fun onMoreClick() {
                listener?.onMoreCommentClick()
            }


        })
    }

    /**
     * Builds the panel so that the title sits above rows 1 to 3 in the ll_comments container,
     * following the order of the addView calls.
     */
    companion object Creator {
        fun create(parent: ViewGroup): CommentsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dianping_shop_panel_comments, parent, false)
            val container = view.findViewById<LinearLayout>(R.id.ll_comments)
            val titleView = DianPingShopDianPingTitleView.create(container, false)
            val item1View = DianPingShopDianPingView.Factory.create(container)
            val item2View = DianPingShopDianPingView.Factory.create(container)
            val item3View = DianPingShopDianPingView.Factory.create(container)
            // child views are added before they are set up
            container.addView(titleView.itemView)
            container.addView(item1View.itemView)
            container.addView(item2View.itemView)
            container.addView(item3View.itemView)
            return CommentsViewHolder(view).apply {
                bindItemViews(titleView, item1View, item2View, item3View)
            }
        }

    }

}

/*
 * Feeds a RecyclerView for a comment detail page: three fixed header rows for content, shop info
 * and title, followed by one row per comment. Positions 0, 1 and 2 hold the headers, and every
 * later position p shows comments[p - 3]. Data arrives through setDianPingInfo, setShopInfo,
 * setComments and the remove methods, and each of them notifies only the rows it affects except
 * setComments. Row actions are forwarded to one CommentListener. The holder that last asked for
 * more replies is remembered so that updateReplies can hand it the loaded page.
 */
package cn.briletia.dianping.mvp.adapter.list

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.briletia.dianping.model.Comment
import cn.briletia.dianping.model.DianPingCommentList
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.Reply
import cn.briletia.dianping.mvp.adapter.comment.holder.CommentViewHolder
import cn.briletia.dianping.mvp.adapter.comment.holder.CommentViewType
import cn.briletia.dianping.mvp.adapter.comment.holder.DianPingCommentItemView
import cn.briletia.dianping.mvp.adapter.comment.holder.DianPingDetailContentView
import cn.briletia.dianping.mvp.adapter.comment.holder.DianPingDetailShopInfoView
import cn.briletia.dianping.mvp.adapter.comment.holder.DianPingDetailTitleView

import org.greenrobot.eventbus.EventBus

class CommentAdapter :
    RecyclerView.Adapter<CommentViewHolder>() {

    private val comments = mutableListOf<Comment>()
    private var shopInfo: DianPingShopInfo? = null
    private var dianPingInfo: DianPingInfo? = null
    /**
     * Holder that last requested more replies; it is cleared when recycled so replies are never
     * written into a holder rebound to another comment.
     */
    private var commentItemView: DianPingCommentItemView? = null
    var listener: CommentListener? = null

    // content, shop info and title rows come before the comments
    override fun getItemCount() = comments.size + 3

    /**
     * The position is matched against the header types' values, which double as their fixed
     * positions; position 5, for example, falls to COMMENT_ITEM and shows comments[2].
     */
    override fun getItemViewType(position: Int) = when (position) {
        CommentViewType.COMMENT_CONTENT.value -> {
            CommentViewType.COMMENT_CONTENT.value
        }
        CommentViewType.SHOP_INFO.value -> {
            CommentViewType.SHOP_INFO.value
        }
        CommentViewType.COMMENT_TITLE.value -> {
            CommentViewType.COMMENT_TITLE.value
        }
        else -> {
            CommentViewType.COMMENT_ITEM.value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        CommentViewType.COMMENT_CONTENT.value -> {
            DianPingDetailContentView.CREATOR.create(parent)
        }
        CommentViewType.COMMENT_TITLE.value -> {
            DianPingDetailTitleView.Factory.create(parent)
        }
        CommentViewType.SHOP_INFO.value -> {
            DianPingDetailShopInfoView.Factory.create(parent)
        }
        else -> {
            DianPingCommentItemView.create(parent)
        }
    }

    /**
     * Only content and comment item holders subscribe, and only while attached; the matching
     * unregister on detach keeps EventBus from seeing a holder registered twice.
     */
    override fun onViewAttachedToWindow(holder: CommentViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is DianPingDetailContentView || holder is DianPingCommentItemView) {
            EventBus.getDefault().register(holder)
        }
    }

    override fun onViewRecycled(holder: CommentViewHolder) {
        super.onViewRecycled(holder)
        // The check uses identity, so only the exact remembered holder is forgotten.
        if (holder === commentItemView) {
            commentItemView = null
        }
    }

    override fun onViewDetachedFromWindow(holder: CommentViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is DianPingDetailContentView || holder is DianPingCommentItemView) {
            EventBus.getDefault().unregister(holder)
        }
    }


    /**
     * The branch follows the holder's own type rather than the position, and each cast relies on
     * onCreateViewHolder having built the matching class.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val viewType = holder.getViewType()
        when (viewType) {
            CommentViewType.COMMENT_CONTENT -> {
                (holder as DianPingDetailContentView).bindData(dianPingInfo)
            }
            CommentViewType.SHOP_INFO -> {
                (holder as DianPingDetailShopInfoView).apply {
                    // Until setShopInfo runs, the row keeps its inflated defaults, and a click
                    // reports a null shop.
                    shopInfo?.let { bind(it) }
                    itemView.setOnClickListener {
                        listener?.onShopClick(shopInfo)
                    }
                }
            }
            CommentViewType.COMMENT_TITLE -> {
                (holder as DianPingDetailTitleView).apply {
                    if (comments.isEmpty()) {
                        emptyView.visibility = View.VISIBLE
                    } else {
                        emptyView.visibility = View.GONE
                    }
                }
            }
            CommentViewType.COMMENT_ITEM -> {
                (holder as DianPingCommentItemView).apply {
                    // Position 3 shows the first comment.
                    bind(comments[position - 3])
                    // A fresh listener is installed on every bind, so a recycled holder forwards
                    // to the adapter's current listener; a null nickname is passed on as an empty
                    // string.
                    listener = object : DianPingCommentItemView.CommentItemListener {
                        override fun onReply(commentId: Int, toUserId: Int, replyNickname: String?, comment: Boolean) {
                            this@CommentAdapter.listener?.onReply(commentId, toUserId, replyNickname ?: "", comment)
                        }
                        override fun onDeleteComment(comment: Comment) {
                            this@CommentAdapter.listener?.onDeleteComment(comment)
                        }
                        override fun onDeleteReply(comment: Comment, reply: Reply) {
                            this@CommentAdapter.listener?.onDeleteReply(comment, reply)
                        }
                        override fun onLoadMoreReply(commentId: Int, commentUserId: Int, page: Int) {
                            commentItemView = this@apply
                            this@CommentAdapter.listener?.onLoadMoreReply(commentId, commentUserId, page)
                        }
                    }
                }
            }
        }
    }


    /**
     * With refresh the list is cleared first, so a null list empties it; without refresh the items
     * are appended unfiltered. Either way the whole list is redrawn.
     */
    fun setComments(dataList: DianPingCommentList?, refresh: Boolean) {
        if (refresh) {
            comments.clear()
        }
        if (dataList != null) {
            comments.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    fun removeComment(comment: Comment) {
        // The index is read before removal because removing shifts later items; pos >= 0 guards
        // against a comment that is not in the list.
        var pos = comments.indexOf(comment)
        if (comments.remove(comment) && pos >= 0) {
            dianPingInfo?.apply {
                // The count is lowered on the shared info object, but the content row itself is
                // not notified here.
                comment_num--
            }
            // Offset by the three fixed rows; the title row is rebound so its empty hint stays
            // current.
            notifyItemRemoved(pos + 3)
            notifyItemChanged(2)
        }
    }

    fun removeReply(comment: Comment, reply: Reply) {
        var pos = comments.indexOf(comment)
        // Only the comment's own reply count changes, and only that comment's row (pos + 3) is
        // rebound.
        if (comment.replys.remove(reply)) {
            comment.reply_num--
            notifyItemChanged(pos + 3)
        }
    }

    fun updateReplies(replies: List<Reply>, refresh: Boolean) {
        // Replies go only to the remembered holder and are dropped if no holder is remembered or
        // it has been recycled.
        commentItemView?.setReplies(replies, false, refresh)
    }

    fun setDianPingInfo(dianPingInfo: DianPingInfo) {
        this.dianPingInfo = dianPingInfo
        // Only row 0, the content row, is rebound.
        notifyItemRangeChanged(0, 1)
    }

    fun setShopInfo(shopInfo: DianPingShopInfo) {
        this.shopInfo = shopInfo
        // Only row 1, the shop info row, is rebound.
        notifyItemRangeChanged(1, 1)
    }


    /**
     * Host callbacks for row actions; onShopClick can receive null when no shop info has been set
     * yet.
     */
    interface CommentListener {
        fun onReply(commentId: Int, toUserId: Int, toUsername: String, isReply: Boolean)

        fun onLoadMoreReply(commentId: Int, commentUserId: Int, page: Int)
        fun onDeleteComment(comment: Comment)
        fun onDeleteReply(comment: Comment, reply: Reply)
        fun onShopClick(shop: DianPingShopInfo?)

    }


}

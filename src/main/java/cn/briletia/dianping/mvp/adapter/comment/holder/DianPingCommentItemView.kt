/*
 * Binds one comment and its nested replies into a list row, showing avatar, name, content and
 * time, and keeps like checkboxes in step with DianPingMarkManager's local marks. bind stores the
 * comment, resets page, draws the praise state and builds reply rows through setReplies, which
 * inflates one child per reply via createReplyView. User actions are not performed here but
 * forwarded to the optional CommentItemListener: delete, reply, and load-more with the current
 * page. Praise toggles mark or unmark ids in DianPingMarkManager with this class name as creator,
 * and onPraiseStateChanged skips events carrying that creator.
 */
package cn.briletia.dianping.mvp.adapter.comment.holder

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.AppContext
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.Comment
import cn.briletia.dianping.model.DianPingMarkManager
import cn.briletia.dianping.model.Reply
import cn.briletia.dianping.model.event.CreatorRecord
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.CropCircleTransformation
import org.greenrobot.eventbus.Subscribe

class DianPingCommentItemView(itemView: View) : CommentViewHolder(itemView) {

    /**
     * Callbacks for actions the row cannot carry out itself; each call site does nothing while
     * listener is null.
     */
    interface CommentItemListener {
        fun onDeleteComment(comment: Comment)
        fun onDeleteReply(comment: Comment, reply: Reply)
        fun onLoadMoreReply(commentId: Int, commentUserId: Int, page: Int)
        /**
         * comment is true when the whole comment row is tapped and false when a reply row is
         * tapped.
         */
        fun onReply(commentId: Int, toUserId: Int, replyNickname: String?, comment: Boolean)
    }

    var listener: CommentItemListener? = null
    /**
     * Set only by bind, so it is null before the first bind, which is why click handlers fall back
     * to id 0.
     */
    var comment: Comment? = null
        private set

    /**
     * Each view is found once on first access and then cached for the life of this holder.
     */
    val mIvHead: ImageView by lazy { itemView.findViewById(R.id.iv_head) }
    val mTvName by lazy { itemView.findViewById<View>(R.id.tv_name) as TextView }
    val mTvContent by lazy { itemView.findViewById<View>(R.id.tv_content) as TextView }
    val mTvTime by lazy { itemView.findViewById<View>(R.id.tv_time) as TextView }
    val mCbLikeCount by lazy { itemView.findViewById<View>(R.id.cb_like_count) as CheckBox }
    /**
     * Same lazy caching as its neighbours, with the lookup done by a Function0 class instead of a
     * lambda.
     */
    val tvDeleteComment: TextView by lazy(DianPingCommentItemViewTvDeleteCommentClosure2(itemView))
    val mReplyContainer by lazy { itemView.findViewById<View>(R.id.replys_container) as ViewGroup }
    val mLoadMore: View by lazy { itemView.findViewById<View>(R.id.load_more) }

    /**
     * Reset to 1 by bind and by a refreshing setReplies, incremented by every other setReplies
     * call, and sent with load-more requests; e.g. bind gives 1, and appending the next batch
     * makes it 2.
     */
    var page = 1
        private set

    override fun getViewType(): CommentViewType {
        return CommentViewType.COMMENT_ITEM
    }

    private fun formatReplyContent(reply: Reply): CharSequence? {
        var content: CharSequence? = null
        if (StringUtils.isNotBlank(reply.to_username)) {
            content = SpannableStringBuilder()
            content.append("回复 ")
            val to_username = SpannableString("@" + reply.to_username)
            val colorAt = AppContext.getContext().resources.getColor(R.color.dianping_blue)
            // The span covers the whole "@name" including the at sign, and EXCLUSIVE_EXCLUSIVE
            // keeps it from spreading to text appended after it.
            to_username.setSpan(ForegroundColorSpan(colorAt), 0, to_username.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.append(to_username)
            content.append(" ")
            content.append(reply.content)
        } else {
            content = reply.content
        }
        return content
    }

    /**
     * The box is checked if the server says praised == 1 or a local type-2 mark exists; counts
     * that are not positive show as empty text.
     */
    private fun updatePraiseState(comment: Comment) {
        mCbLikeCount.setButtonDrawable(R.drawable.selector_praise)
        // The old listener is removed first so that setting isChecked below does not run the
        // toggle handler and mark or unmark the comment again.
        mCbLikeCount.setOnCheckedChangeListener(null)
        val praiseNum = comment.praise_num
        if (comment.praised == 1) {
            mCbLikeCount.isChecked = true
            mCbLikeCount.text = if (praiseNum > 0) praiseNum.toString() else ""
        } else {
            if (DianPingMarkManager.isType2Marked(comment.id)) {
                mCbLikeCount.isChecked = true
                // A local mark is not yet counted in praise_num, so one is added; e.g. praise_num
                // 5 with a mark shows "6".
                mCbLikeCount.text = (if (praiseNum + 1 > 0) praiseNum + 1 else "").toString()
            } else {
                mCbLikeCount.isChecked = false
                mCbLikeCount.text = (if (praiseNum > 0) praiseNum else "").toString()
            }
        }
        // The handler works from praiseNum captured here, not from the shown text; e.g. with
        // praised 1 and praise_num 3, unchecking shows "2" and checking again shows "3".
        mCbLikeCount.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (comment.praised == 1) {
                    mCbLikeCount.text = (if (praiseNum > 0) praiseNum else "").toString()
                } else {
                    mCbLikeCount.text = (if (praiseNum + 1 > 0) praiseNum + 1 else "").toString()
                }
                // The creator string matches the one onPraiseStateChanged ignores.
                DianPingMarkManager.markType2(comment.id, "DianPingCommentItemView")
            } else {
                if (comment.praised == 1) {
                    mCbLikeCount.text = (if (praiseNum - 1 > 0) praiseNum - 1 else "").toString()
                } else {
                    // The mark is tested before unmarkType2 below runs, so this order decides
                    // whether the text drops back to praise_num.
                    if (DianPingMarkManager.isType2Marked(comment.id)) {
                        mCbLikeCount.text = (if (praiseNum > 0) praiseNum else "").toString()
                    }
                }
                DianPingMarkManager.unmarkType2(comment.id, "DianPingCommentItemView")
            }
        }
    }

    /**
     * Same display and toggle rules as updatePraiseState, applied to a reply with type-3 marks.
     */
    private fun bindReplyPraise(checkBox: CheckBox, reply: Reply) {
        checkBox.setButtonDrawable(R.drawable.selector_praise)
        val praiseNum = reply.praise_num
        if (reply.praised == 1) {
            checkBox.isChecked = true
            checkBox.text = (if (praiseNum > 0) praiseNum else "").toString()
        } else {
            if (DianPingMarkManager.isType3Marked(reply.id)) {
                checkBox.isChecked = true
                checkBox.text = (if (praiseNum + 1 > 0) praiseNum + 1 else "").toString()
            } else {
                checkBox.isChecked = false
                checkBox.text = (if (praiseNum > 0) praiseNum else "").toString()
            }
        }
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (reply.praised == 1) {
                    checkBox.text = (if (praiseNum > 0) praiseNum else "").toString()
                } else {
                    checkBox.text = (if (praiseNum + 1 > 0) praiseNum + 1 else "").toString()
                }
                DianPingMarkManager.markType3(reply.id, "DianPingCommentItemView")
            } else {
                if (reply.praised == 1) {
                    checkBox.text = (if (praiseNum - 1 > 0) praiseNum - 1 else "").toString()
                } else {
                    if (DianPingMarkManager.isType3Marked(reply.id)) {
                        checkBox.text = (if (praiseNum > 0) praiseNum else "").toString()
                    }
                }
                DianPingMarkManager.unmarkType3(reply.id, "DianPingCommentItemView")
            }
        }
    }

    private fun createReplyView(reply: Reply) {
        // Inflated without attaching so the parent only supplies layout params; addView at the end
        // appends rows in list order.
        val view = LayoutInflater.from(itemView.context).inflate(
                R.layout.item_comment_replys, mReplyContainer, false) as ViewGroup

        val ivReplyHead = view.findViewById<View>(R.id.iv_reply_head) as ImageView
        ImageLoader.loadUrl(itemView.context, reply.head_img)
                .placeholder(R.drawable.default_head_img)
                .error(R.drawable.default_head_img)
                .transform(CropCircleTransformation(itemView.context))
                .into(ivReplyHead)

        val tvName by lazy { view.findViewById<View>(R.id.tv_reply_name) as TextView }
        val cbReplyLikeCount by lazy { view.findViewById<View>(R.id.cb_like) as CheckBox }
        val tvContent by lazy { view.findViewById<View>(R.id.tv_reply_content) as TextView }
        val tvTime by lazy { view.findViewById<View>(R.id.tv_reply_time) as TextView }
        val tvAuthor by lazy { view.findViewById<View>(R.id.tv_indicate_author) as TextView }
        val tvDeleteReply by lazy { view.findViewById<View>(R.id.tv_delete_reply) as TextView }
        // Only the signed-in user's own replies get a delete action.
        if (reply.from_userid == AccountManager.getInstance().user.user_id) {
            tvDeleteReply.visibility = View.VISIBLE
            tvDeleteReply.setOnClickListener {
                // Reads the holder's comment at click time, so a later bind changes which comment
                // is passed.
                val comment = this.comment
                if (comment != null && listener != null) {
                    listener!!.onDeleteReply(comment, reply)
                }
            }
        }
        tvName.text = reply.user_name
        tvContent.text = formatReplyContent(reply)
        tvTime.text = reply.time_str
        bindReplyPraise(cbReplyLikeCount, reply)

        if (reply.is_author == 1) {
            tvAuthor.visibility = View.VISIBLE
        } else {
            tvAuthor.visibility = View.GONE
        }

        // Tapping a reply asks to reply to that reply's author, passing id 0 if no comment is
        // bound.
        view.setOnClickListener { v ->
            if (listener != null) {
                listener!!.onReply(if (comment != null) comment!!.id else 0, reply.from_userid, reply.user_name, false)
            }
        }
        mReplyContainer.addView(view)
    }

    /**
     * refresh resets page to 1 and clears rows; replace increments page and clears; otherwise rows
     * are appended and page is incremented. Load-more then shows only when rows were given and the
     * row count is below the comment's reply_num; e.g. 10 rows of 12 shows it, 12 of 12 hides it.
     */
    fun setReplies(replies: List<Reply>, refresh: Boolean, replace: Boolean) {
        if (refresh) {
            page = 1
            mReplyContainer.removeAllViews()
        } else if (replace) {
            page++
            mReplyContainer.removeAllViews()
        } else {
            page++
        }
        if (replies.isEmpty()) {
            mLoadMore.visibility = View.GONE
        }
        for (replyInfo in replies) {
            createReplyView(replyInfo)
        }
        if (replies.isEmpty()) {
            mLoadMore.visibility = View.GONE
        } else {
            val child_count = mReplyContainer.childCount
            // With no bound comment the limit is 0, so load-more stays hidden.
            if (child_count < (if (comment != null) comment!!.reply_num else 0)) {
                mLoadMore.visibility = View.VISIBLE
            } else {
                mLoadMore.visibility = View.GONE
            }
        }
    }

    /**
     * Ignores changes tagged with this class name and redraws the bound comment's praise state
     * only for events whose amount is 2.
     */
    @Subscribe
    fun onPraiseStateChanged(event: CreatorRecord) {
        // Changes posted by this view itself are already shown
        if (event.creator == "DianPingCommentItemView") {
            return
        }
        if (event.amount == 2 && comment != null) {
            updatePraiseState(comment!!)
        }
    }

    /**
     * Holders are reused, so every view, click handler and the page counter are reset for the new
     * comment.
     */
    fun bind(comment: Comment) {
        page = 1
        this.comment = comment
        ImageLoader.loadUrl(itemView.context, comment.head_img)
                .transform(CropCircleTransformation(itemView.context))
                .placeholder(R.drawable.default_head_img)
                .error(R.drawable.default_head_img)
                .into(mIvHead)
        mTvName.text = comment.user_name
        mTvContent.text = comment.content
        mTvTime.text = comment.time_str
        if (comment.user_id == AccountManager.getInstance().user.user_id) {
            tvDeleteComment.visibility = View.VISIBLE
            // Captures the bind parameter, so the delete callback gets the comment bound at this
            // call.
            tvDeleteComment.setOnClickListener {
                if (listener != null) {
                    listener!!.onDeleteComment(comment)
                }
            }
        } else {
            tvDeleteComment.visibility = View.GONE
        }

        updatePraiseState(comment)

        // Refreshing clears rows left from an earlier comment; the load-more visibility set here
        // is then replaced by the check below.
        if (!comment.replys.isEmpty()) {
            setReplies(comment.replys, true, false)
            mLoadMore.visibility = View.VISIBLE
        } else {
            mReplyContainer.removeAllViews()
            mLoadMore.visibility = View.GONE
        }

        // Compares the comment's own reply list with reply_num rather than the container's row
        // count; e.g. 3 of 5 shows load-more.
        if (comment.replys.size < comment.reply_num) {
            mLoadMore.visibility = View.VISIBLE
        } else {
            mLoadMore.visibility = View.GONE
        }
        mLoadMore.setOnClickListener {
            if (listener != null) {
                // page is read when clicked, so it includes increments made by later setReplies
                // calls.
                listener!!.onLoadMoreReply(comment.id, comment.user_id, page)
            }
        }
        itemView.setOnClickListener {
            if (listener != null) {
                // Tapping the row asks to reply to the comment author, with the comment flag true.
                listener!!.onReply(if (this.comment != null) this.comment!!.id else 0, comment.user_id, comment.user_name, true)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): DianPingCommentItemView {
            // The parent supplies layout params only; attaching is left to the caller.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            return DianPingCommentItemView(view)
        }
    }
}

/**
 * Looks up the delete-comment [TextView].
 *
 * @property itemView the [View] that contains the view with id `tv_delete_comment`.
 */
internal class DianPingCommentItemViewTvDeleteCommentClosure2(private val itemView: View) : Function0<TextView> {

    /** Locate and return the delete-comment TextView inside the supplied view. */
    override fun invoke(): TextView =
        itemView.findViewById(R.id.tv_delete_comment)
}

/*
 * Drives the detail screen of a dianping post. It binds the author header, comment count and
 * praise checkbox, feeds comments, replies and shop info into a CommentAdapter shown in a vertical
 * RecyclerView, and runs one shared editor panel for both new comments and replies. onViewInflated
 * must run first, since it attaches the layout manager and adapter and installs the click and text
 * listeners. bindDianPingInfo then stores the post that the menu, the commit button and the praise
 * logic read. Adapter taps come back through CommentListener and, like the menu and share actions,
 * are forwarded to the owner's DetailListener, while isCommentMode, isReplying and replyInfo
 * decide what the commit button sends.
 */
package cn.briletia.dianping.mvp.view.detail

import android.app.Activity
import android.text.Editable
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.AppContext
import cn.briletia.common.util.DeviceUtils
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.Comment
import cn.briletia.dianping.model.DianPingCommentList
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingMarkManager
import cn.briletia.dianping.model.DianPingReplyList
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.Reply
import cn.briletia.dianping.model.event.CreatorRecord
import cn.briletia.dianping.mvp.adapter.list.CommentAdapter
import cn.briletia.kizuna.widget.recyclerview.PositionSmoothScroller
import cn.briletia.martin.R
import cn.briletia.martin.mvp.input.SimpleTextWatcher
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.CropCircleTransformation
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DianPingDetailView(private val mActivity: Activity) : BaseView(), CommentAdapter.CommentListener {

    /**
     * Callbacks the owner implements; every action that needs data work leaves the view through
     * one of these, and nothing is sent while listener is null.
     */
    interface DetailListener {
        fun onLoadMoreReply(commentId: Int, commentUserId: Int, page: Int)
        fun onWriteComment(dianping_id: Int, content: String)
        fun onWriteReply(comment_id: Int, to_userid: Int, to_username: String, content: String)
        fun onShopClick(shopInfo: DianPingShopInfo?)
        fun onDeleteComment(comment: Comment)
        fun onDeleteReply(comment: Comment, reply: Reply)
        fun onDelete(dianping_id: Int)
        fun onShare()
    }

    /**
     * Reply target captured in onReply and read back when the commit button is tapped.
     */
    data class ReplyInfo(
        val comment_id: Int = 0,
        val to_userid: Int = 0,
        val to_username: String = ""
    )

    /**
     * Null until bindDianPingInfo runs; until then the delete menu does nothing and a comment
     * commit sends id 0.
     */
    var dianPingInfo: DianPingInfo? = null
        private set
    var listener: DetailListener? = null


    /**
     * Each view is looked up once, on first access, and then cached by lazy.
     */
    val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    val mTvTitleName by lazy { findViewById<TextView>(R.id.titleName) }
    val mIvTitleHead by lazy { findViewById<ImageView>(R.id.titleHead) }
    val mIvMenu by lazy { findViewById<ImageView>(R.id.menuIcon) }
    val mBtnShare by lazy { findViewById<ImageView>(R.id.shareButton) }
    val mTvCommentCount by lazy { findViewById<TextView>(R.id.commentCountView) }
    val mTvComment by lazy { findViewById<TextView>(R.id.commentView) }
    val mTvCommitComment by lazy { findViewById<TextView>(R.id.commitCommentView) }
    val mEtCommentEditor by lazy { findViewById<EditText>(R.id.commentEditor) }
    val mCbZan by lazy { findViewById<CheckBox>(R.id.zanCheckBox) }
    val mCommentEditorPanel by lazy { findViewById<View>(R.id.commentEditorPanel) }

    val commentAdapter = CommentAdapter()

    /**
     * Created in onViewInflated; before that scrollToComments does nothing because of the
     * null-safe call.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Set by onReply and cleared only by hideCommentPanel.
     */
    var isReplying = false
        private set
    var isCommentMode = false // 是否是评论点评模式，否则是回复评论模式
    var replyInfo: ReplyInfo? = null
        private set

    /**
     * Renders the praise box from the server flag praised plus the local mark in
     * DianPingMarkManager, then installs a listener that updates the count and the mark on each
     * toggle. Example: praised 0, praise_num 5, id marked locally gives a checked box showing 6;
     * unchecking then shows 5 and unmarks.
     */
    private fun updatePraiseState(dianPing: DianPingInfo) {
        // Detach the old listener first so the programmatic isChecked changes below do not mark or
        // unmark.
        mCbZan.setOnCheckedChangeListener(null)

        if (dianPing.praised == 1) {
            mCbZan.isChecked = true
            mCbZan.text = "${dianPing.praise_num}"
        } else {
            if (DianPingMarkManager.isType1Marked(dianPing.id)) {
                mCbZan.isChecked = true
                mCbZan.text = "${dianPing.praise_num + 1}"
            } else {
                mCbZan.isChecked = false
                mCbZan.text = "${dianPing.praise_num}"
            }
        }

        // Counts come from the captured dianPing values, not the current text; with praised 1 and
        // praise_num 5, checking shows 5 and unchecking shows 4.
        mCbZan.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (dianPing.praised == 1) {
                    mCbZan.text = "${dianPing.praise_num}"
                } else {
                    mCbZan.text = "${dianPing.praise_num + 1}"
                }
                // This creator tag is the one onPraiseEvent ignores, so the view does not react to
                // its own marks.
                DianPingMarkManager.markType1(dianPing.id, "DianPingDetailView")
            } else {
                if (dianPing.praised == 1) {
                    mCbZan.text = "${dianPing.praise_num - 1}"
                } else {
                    if (DianPingMarkManager.isType1Marked(dianPing.id)) {
                        mCbZan.text = "${dianPing.praise_num}"
                    }
                }
                DianPingMarkManager.unmarkType1(dianPing.id, "DianPingDetailView")
            }
        }
    }

    // Returns whether the panel was visible before hiding it
    fun hideCommentPanel(): Boolean {
        val wasVisible = mCommentEditorPanel.visibility == View.VISIBLE
        mCommentEditorPanel.visibility = View.GONE
        mEtCommentEditor.setText("")
        // Reset all editor state so the next open starts as neither comment nor reply.
        isCommentMode = false
        isReplying = false
        replyInfo = null
        DeviceUtils.hideKeyboard(mActivity)
        return wasVisible
    }

    private fun showCommentEditor() {
        mCommentEditorPanel.visibility = View.VISIBLE
        // The reply hint needs both the flag and a target; otherwise the plain comment hint is
        // used.
        if (isReplying && replyInfo != null) {
            mEtCommentEditor.hint = "回复 @${replyInfo?.to_username}"
        } else {
            mEtCommentEditor.hint = "想说点什么"
        }
    }

    private fun showMenu(view: View) {
        val popupMenu = PopupMenu(mActivity, view)
        popupMenu.menuInflater.inflate(R.menu.menu_dianpingdetail, popupMenu.menu)
        popupMenu.show()

        // Returning true consumes every item click; only the delete item acts, and only once a
        // post is bound.
        popupMenu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_deletedianping) {
                dianPingInfo?.let {
                    listener?.onDelete(it.id)
                }
            }
            true
        }
    }

    private fun setupListeners() {
        // Tapping the panel closes the editor and discards its text and reply target.
        mCommentEditorPanel.setOnClickListener {
            hideCommentPanel()
        }

        mEtCommentEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Commit stays enabled only while the text is not blank.
                mTvCommitComment.isEnabled = StringUtils.isNotBlank(s.toString())
            }
        })

        mTvComment.setOnClickListener {
            isCommentMode = true
            showCommentEditor()
        }

        mTvCommitComment.setOnClickListener {
            // Comment mode is checked first, so a reply goes out only while isCommentMode is
            // false, which hideCommentPanel ensures. Neither branch clears the editor or hides the
            // panel here.
            if (isCommentMode) {
                listener?.onWriteComment(dianPingInfo?.id ?: 0, mEtCommentEditor.text.toString())
            } else if (isReplying && null != replyInfo) {
                replyInfo?.let {
                    listener?.onWriteReply(
                        it.comment_id,
                        it.to_userid,
                        it.to_username,
                        mEtCommentEditor.text.toString()
                    )
                }
            }
        }
    }

    /**
     * Skips events this view created itself and refreshes the box only for amount 1, rebuilding
     * its state from the stored dianPingInfo.
     */
    fun onPraiseEvent(event: CreatorRecord) {
        if (event.creator == "DianPingDetailView") {
            return
        }
        if (event.amount == 1) {
            dianPingInfo?.let {
                updatePraiseState(it)
            }
        }
    }


    fun scrollToComments() {
        val scroller = PositionSmoothScroller(AppContext.getContext())
        // Smoothly scrolls the list so that adapter position 2 comes into view.
        scroller.targetPosition = 2
        layoutManager?.startSmoothScroll(scroller)
    }

    fun bindDianPingInfo(dianPingInfo: DianPingInfo) {
        this.dianPingInfo = dianPingInfo

        // 是否显示menu
        if (dianPingInfo.user_id == AccountManager.getInstance().user.user_id) {
            mIvMenu.visibility = View.VISIBLE
        } else {
            mIvMenu.visibility = View.GONE
        }

        mTvTitleName.text = dianPingInfo.user_name
        ImageLoader.loadUrl(AppContext.getContext(), dianPingInfo.head_img)
            .placeholder(R.drawable.ic_header_default)
            .error(R.drawable.ic_header_default)
            .transform(CropCircleTransformation(AppContext.getContext()))
            .into(mIvTitleHead)

        commentAdapter.setDianPingInfo(dianPingInfo)

        mTvCommentCount.text = "${dianPingInfo.comment_num}"
        mCbZan.text = "${dianPingInfo.praise_num}"
        mTvCommentCount.setOnClickListener {
            scrollToComments()
        }
        // updatePraiseState may replace the count set above, for example adding 1 for a post
        // marked locally but not praised.
        updatePraiseState(dianPingInfo)
    }

    fun showShopInfo(shopInfo: DianPingShopInfo) {
        commentAdapter.setShopInfo(shopInfo)
    }

    fun showComments(comments: DianPingCommentList?, append: Boolean) {
        commentAdapter.setComments(comments, append)
    }

    fun showReplies(replyList: DianPingReplyList, append: Boolean) {
        commentAdapter.updateReplies(replyList, append)
    }

    override fun onViewInflated() {
        // Kept in a field so scrollToComments can start a smooth scroll on it.
        layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = commentAdapter
        // Adapter callbacks arrive in the CommentListener overrides further down.
        commentAdapter.listener = this

        mCbZan.setButtonDrawable(R.drawable.selector_btn_zan_blue)

        setupListeners()

        mIvMenu.setOnClickListener {
            showMenu(mIvMenu)
        }

        mBtnShare.setOnClickListener {
            listener?.onShare()
        }

    }

    override fun getLayoutId2(): Int = R.layout.layout_dianping_detail

    /**
     * Stores the target and opens the editor with a reply hint; isCommentMode is left as is, so an
     * earlier comment mode still wins on commit.
     */
    override fun onReply(commentId: Int, toUserId: Int, toUsername: String, isReply: Boolean) {
        replyInfo = ReplyInfo(commentId, toUserId, toUsername)
        isReplying = true
        showCommentEditor()
    }

    /**
     * This and the adapter actions below are passed through unchanged to the owner's listener.
     */
    override fun onDeleteComment(comment: Comment) {
        listener?.onDeleteComment(comment)
    }

    override fun onDeleteReply(comment: Comment, reply: Reply) {
        listener?.onDeleteReply(comment, reply)
    }

    override fun onLoadMoreReply(commentId: Int, commentUserId: Int, page: Int) {
        listener?.onLoadMoreReply(commentId, commentUserId, page)
    }

    override fun onShopClick(info: DianPingShopInfo?) {
        listener?.onShopClick(info)
    }

    companion object
}

/*
 * Shows one review screen. It reads the review id and a scroll flag from the launching intent,
 * fetches the review detail and paged comments through ApiJob calls, and hands the results to
 * DianPingDetailView. The view calls back through DetailListener to share, delete, write comments
 * or replies and load replies. The network actions show a loading dialog and then update the view,
 * or reload comments from page one. The activity is registered with EventBus between onCreate and
 * onDestroy: it forwards CreatorRecord events to the view and posts a ValueHolder after a
 * deletion.
 */
package cn.briletia.dianping.mvp.presenter

import cn.briletia.dianping.model.DianPingCommentList
import cn.briletia.dianping.model.DianPingDetail
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.dianping.api.DianPingApi
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.StringUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.dianping.model.Comment
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingReplyList
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.Reply
import cn.briletia.dianping.model.event.CreatorRecord
import cn.briletia.dianping.model.event.ValueHolder
import cn.briletia.dianping.mvp.view.detail.DianPingDetailView
import cn.briletia.martin.R
import cn.briletia.martin.model.beans.ShareContent
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.ShareUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.martin.widget.dialog.AlertDialog2
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.share.ShareChannel
import cn.briletia.share.ShareEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingDetailActivity : BaseActivityPresenter<DianPingDetailView>(), DianPingDetailView.DetailListener {

    companion object {
        /**
         * Read as an int: only the value 1 turns on scrolling to the comments, and a missing extra
         * counts as 0.
         */
        const val EXTRA_NEED_SCROLL = "extra_need_scroll"
        /**
         * Defaults to -1 when the intent carries no id, and that value is still passed to every
         * review API call.
         */
        const val EXTRA_DIANPING_ID = "extra_dianping_id"
    }

    /**
     * Review id used by the detail, comment, reply and delete requests.
     */
    var mDianPingId: Int = -1
    var mShopId: Int = -1
    /**
     * Stays null until the detail request returns info; onShare, trackElementClick and the
     * comment-count update read it.
     */
    var mDianPingInfo: DianPingInfo? = null
    var mShopInfo: DianPingShopInfo? = null
    /**
     * Cleared after the first successful comment load, so later pages do not scroll the screen
     * again.
     */
    var mNeedScroll: Boolean = false

    override fun getViewIns() = DianPingDetailView(this)

    override fun shouldAdaptKeyboard() = true

    /**
     * Only the back button is handled here; every other id is passed to the base presenter.
     */
    override fun _onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.view_dianping_time_back_btn -> onBackPressed()
                else -> super._onClick(v)
            }
        }
    }

    override fun onBackPressed() {
        // hideCommentPanel returning true means the press only closed the panel, and the activity
        // stays open.
        if (!mViewIns.hideCommentPanel()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPraiseStateChanged receives events; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        mNeedScroll = intent.getIntExtra(EXTRA_NEED_SCROLL, 0) == 1
        mDianPingId = intent.getIntExtra(EXTRA_DIANPING_ID, -1)

        // The detail and the first comment page are requested one after the other, without
        // waiting, and each shows its own loading dialog.
        loadDetail()
        loadComments(true)
        // loads the next page of comments
        mViewIns.mRefreshLayout.setOnLoadMoreListener { loadComments(false) }
        mViewIns.listener = this
        mViewIns.setClickListeners(this, R.id.view_dianping_time_back_btn)
    }

    /**
     * With refresh set, loading restarts at page 1 and load-more stays off until a non-empty first
     * page arrives. Only refresh requests show the loading dialog and error toast; load-more
     * requests run quietly.
     */
    private fun loadComments(refresh: Boolean) {
        if (refresh) {
            mCurrentPage = 1
            mViewIns.mRefreshLayout.setEnableLoadMore(false)
            mViewIns.mRefreshLayout.setEnableAutoLoadMore(false)
        }
        ApiJob<DianPingCommentList>(DianPingApi.loadComments(mDianPingId, mCurrentPage)).apply {
            if (refresh) {
                setUi(mIndepentUI)
                statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
            }
        }.onSuccess {
            // The page counter moves only on a non-empty result. For example, a refresh that
            // returns items leaves mCurrentPage at 2, so the next load-more asks for page 2.
            if (it != null && it.size > 0) {
                mCurrentPage++
                mViewIns.showComments(it, refresh)
                if (refresh) {
                    mViewIns.mRefreshLayout.setEnableLoadMore(true)
                    mViewIns.mRefreshLayout.setEnableAutoLoadMore(true)
                }
            } else {
                // An empty page marks the list as finished. After an empty refresh, load-more also
                // stays disabled.
                mViewIns.mRefreshLayout.setNoMoreData(true)
            }

            // Runs on every successful response, even an empty one, so the scroll request is used
            // up on the first reply.
            if (mNeedScroll) {
                mViewIns.scrollToComments()
                mNeedScroll = false
            }

        }.execute()
    }

    /**
     * Detail info and shop info are each optional, and a missing part leaves its field and view
     * section untouched.
     */
    private fun loadDetail() {
        ApiJob<DianPingDetail>(DianPingApi.loadDianPingDetail(mDianPingId)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            it.info?.let {
                mDianPingInfo = it
                mViewIns.bindDianPingInfo(it)
            }
            it.shop?.let {
                mShopInfo = it
                mShopId = mShopInfo!!.id
                mViewIns.showShopInfo(mShopInfo!!)
            }

        }.setOnError {

        }.execute()
    }

    override fun onShopClick(info: DianPingShopInfo?) {
        if (info != null) {
            val intent = Intent(this, DianPingShopDetailActivity::class.java)
            intent.putExtra("extra_shop_id", info.id)
            startActivity(intent)
        }
    }

    /**
     * The reply list is replaced when page is 1 and appended otherwise. On error an empty list is
     * passed with the same flag, so the view still gets a result.
     */
    override fun onLoadMoreReply(commentId: Int, commentUserId: Int, page: Int) {
        ApiJob<DianPingReplyList>(DianPingApi.loadReplies(commentId, commentUserId, page)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            mViewIns.showReplies(it, page == 1)
        }.setOnError {
            mViewIns.showReplies(DianPingReplyList(), page == 1)
        }.execute()
    }

    /**
     * On success the panel closes and the comments reload from page 1, so the new comment shows up
     * in the refreshed list.
     */
    override fun onWriteComment(type: Int, content: String) {
        ApiJob<Any>(DianPingApi.submitComment(mDianPingId, content)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            mIndepentUI.showMessage("评论成功", true)
            mViewIns.hideCommentPanel()
            loadComments(true)
        }.setOnError {
            mIndepentUI.showMessage("评论失败，请重试", true)
        }.execute()
    }


    /**
     * Sends the review id, the parent comment and the target user's id and name together; on
     * success the screen refreshes the same way as for a new comment.
     */
    override fun onWriteReply(commentId: Int, toUserId: Int, to_username: String, content: String) {
        ApiJob<Any>(DianPingApi.submitReply(mDianPingId, commentId, content, toUserId, to_username)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            mIndepentUI.showMessage("回复成功", true)
            mViewIns.hideCommentPanel()
            loadComments(true)
        }.setOnError {
            mIndepentUI.showMessage("回复失败，请重试", true)
        }.execute()
    }

    override fun onResume() {
        super.onResume()
        SensorsTracker.create("appPageBrowsing").putString(Common.pageName, "点评详情页")
                .putString(Common.subordinateChannel, "点评").send()
    }


    /**
     * Needs both the loaded detail and its share data. A non-blank picurl gives an image share
     * using picurl; otherwise it becomes a webpage share using imgurl as its picture.
     */
    override fun onShare() {
        if (mDianPingInfo != null && mDianPingInfo?.share != null) {
            trackElementClick("分享按钮")
            val shareInfo = mDianPingInfo!!.share!!
            val content = ShareContent()
            if (StringUtils.isNotBlank(shareInfo.picurl)) {
                content.setType(ShareEntity.Type.IMAGE).setShareImageUrl(shareInfo.picurl)
            } else {
                content.setType(ShareEntity.Type.WEBVIEW).setShareImageUrl(shareInfo.imgurl)
            }
            content.setTitle(shareInfo.title).setSummary(shareInfo.summary).setUrl(shareInfo.link)
            ShareUtils.showDirectShareDialog(this, content, false,
                    object : ShareUtils.ShareCallbackImpl(this@DianPingDetailActivity, null, 0L, false) {
                        override fun onStart(channel: ShareChannel) {
                            // Any channel other than WEIXIN is logged with the moments label.
                            trackElementClick(if (channel == ShareChannel.WEIXIN) "分享微信" else "分享朋友圈")
                            super.onStart(channel)
                        }
                    })
        }
    }

    /**
     * Asks for confirmation first; deletion runs only on the confirm button.
     */
    override fun onDelete(position: Int) {
        AlertDialog2.Builder(this)
                .setMessage("确认删除点评吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认") { dialog, which -> deleteDianPing() }
                .show()
    }

    /**
     * On success the ValueHolder with this review id is posted before finish, so subscribers can
     * drop the review.
     */
    private fun deleteDianPing() {
        ApiJob<Any>(DianPingApi.deleteDianPing(mDianPingId)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            EventBus.getDefault().post(ValueHolder(mDianPingId))
            finish()
        }.setOnError {
            mIndepentUI.showMessage("删除失败", true)
        }.execute()
    }

    override fun onDeleteComment(comment: Comment) {
        AlertDialog2.Builder(this)
                .setMessage("确认删除评论吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认") { dialog, which -> deleteComment(comment) }
                .show()
    }

    override fun onDeleteReply(comment: Comment, reply: Reply) {
        AlertDialog2.Builder(this)
                .setMessage("确认删除回复吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认") { dialog, which -> deleteReply(comment, reply) }
                .show()
    }

    /**
     * Removes the reply from the adapter locally instead of reloading the comment list.
     */
    private fun deleteReply(comment: Comment, reply: Reply) {
        ApiJob<Any>(DianPingApi.deleteReply(reply.id)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            mViewIns.commentAdapter.removeReply(comment, reply)
        }.setOnError {
            mIndepentUI.showMessage("删除失败", true)
        }.execute()
    }

    /**
     * Removes the comment from the adapter locally, then refreshes the count text.
     */
    private fun deleteComment(comment: Comment) {
        ApiJob<Any>(DianPingApi.deleteComment(comment.id)).apply {
            setUi(mIndepentUI)
            statusConfig.setLoadingDialog(LoadingDialog(this@DianPingDetailActivity)).setShowLoading(true).setShowErrorToast(true)
        }.onSuccess {
            mViewIns.commentAdapter.removeComment(comment)
            // Shows comment_num from the detail info loaded earlier, and is skipped if the detail
            // never arrived.
            mDianPingInfo?.let { mViewIns.mTvCommentCount.text = "${it.comment_num}" }
        }.setOnError {
            mIndepentUI.showMessage("删除失败", true)
        }.execute()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onPraiseStateChanged(event: CreatorRecord) {
        mViewIns.onPraiseEvent(event)
    }

    /**
     * Serves as the ApiJob UI for every request here and shows the success and failure messages.
     */
    val mIndepentUI = DialogHelper(this)
    /**
     * Dereferences mDianPingInfo without a check, so it must only run after the detail has loaded,
     * as onShare ensures.
     */
    private fun trackElementClick(name: String) {
        SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName, "点评详情页")
                .putString(AnalyticsEventKeys.Common.reMarks, "点评").putString(AnalyticsEventKeys.Common.elementName, name)
                .putNumber(AnalyticsEventKeys.DianPing.reviewId, mDianPingInfo!!.id).send()
    }

    /**
     * Next comment page to request; refresh sets it to 1 and each non-empty page adds one.
     */
    var mCurrentPage = 1
}

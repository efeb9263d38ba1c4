/*
 * Binds one shop review into a list row: its author, rating, service tags, up to three thumbnails
 * and an optional single reply. The companion factory inflates the row. bind(DianPingInfo?) is the
 * entry point. It stores the review and its reply in fields, then calls the like, image and reply
 * helpers. Like counts combine the server's praised flag and praise_num with local marks kept by
 * DianPingMarkManager: type 1 for the review and type 2 for the reply. onPraiseStateChanged
 * redraws from the stored fields, so it has an effect only after bind has run.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import cn.briletia.dianping.model.Comment
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingMarkManager
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.event.CreatorRecord
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.CornerTransform
import cn.briletia.martin.util.glide.transform.CropCircleTransformation
import cn.briletia.martin.widget.taglayout.TagLayout

import org.greenrobot.eventbus.Subscribe

class DianPingShopDianPingView(itemView: View) : ShopViewHolder(itemView) {


    val mIvHead: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_head)
    }
    private val mImageContainer: View by lazy {
        itemView.findViewById<View>(cn.briletia.core.R.id.image_container)
    }
    private val mServiceContainer: View by lazy {
        itemView.findViewById<View>(R.id.service_container)
    }

    private val mIvHotTag: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_hot_tag)
    }
    private val mIvImage1: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_image1)
    }
    private val mIvImage2: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_image2)
    }
    private val mIvImage3: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_image3)
    }
    private val mTvImageCount: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_image_count)
    }
    /**
     * Building this list reads all three lazy image properties, so those views are looked up when
     * the holder is constructed rather than on first bind; bindImages fills them in list order.
     */
    private val imageViews = arrayListOf(mIvImage1, mIvImage2, mIvImage3)

    private val mTvName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_name)
    }
    private val mTvContent: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_content)
    }

    /**
     * Each function object from the end of the file does the same job as an inline lazy lambda: it
     * finds its view by id on first read, and lazy caches the result.
     */
    private val mTvReplyCount: TextView by lazy(DianPingShopDianPingViewMTvReplyCountClosure2(itemView))
    private val mTvTime: TextView by lazy(DianPingShopDianPingViewMTvTimeClosure2(itemView))
    private val mTvRating: TextView by lazy(DianPingShopDianPingViewMTvRatingClosure2(itemView))
    private val mCbLikeCount: CheckBox by lazy {
        itemView.findViewById<CheckBox>(R.id.cb_like_count)
    }
    private val mReplyContainer: View by lazy {
        itemView.findViewById<View>(R.id.reply_container)
    }
    private val mIvReplyHead: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_reply_head)
    }
    private val mTvReplyName: TextView by lazy(DianPingShopDianPingViewMTvReplyNameClosure2(itemView))
    private val mTvReplyContent: TextView by lazy(DianPingShopDianPingViewMTvReplyContentClosure2(itemView))
    private val mCbReplyLikeCount: CheckBox by lazy {
        itemView.findViewById<CheckBox>(R.id.cb_reply_like_count)
    }

    private val tlServices: TagLayout by lazy(DianPingShopDianPingViewTlServicesClosure2(itemView))
    private val rbRating: AppCompatRatingBar by lazy(DianPingShopDianPingViewRbRatingClosure2(itemView))


    /**
     * Kept from the last bind so onPraiseStateChanged can redraw the reply's like state; set to
     * null when the last review had no reply.
     */
    private var currentComment: Comment? = null
    /**
     * Last bound review; it stays null until bind receives a non-null value, so events arriving
     * before that are dropped.
     */
    private var dianPingInfo: DianPingInfo? = null

    /**
     * Shows the reply's like state and count, then installs a listener that updates the count and
     * the local type-2 mark on taps; unlike the review's count, this one is shown even when zero.
     */
    private fun updateReplyPraise(comment: Comment) {
        mCbReplyLikeCount.setButtonDrawable(R.drawable.selector_comment_like)
        // Removing the listener first keeps the isChecked writes below from running the previous
        // listener, which would mark or unmark the reply as though the user had tapped it.
        mCbReplyLikeCount.setOnCheckedChangeListener(null)

        if (comment.praised == 1) {
            mCbReplyLikeCount.isChecked = true
            mCbReplyLikeCount.text = comment.praise_num.toString()
        } else {
            // A local type-2 mark on a reply the server reports as unpraised counts as a like made
            // here, so one is added: a praise_num of 4 shows as 5.
            if (DianPingMarkManager.isType2Marked(comment.id)) {
                mCbReplyLikeCount.isChecked = true
                mCbReplyLikeCount.text = "${comment.praise_num + 1}"
            } else {
                mCbReplyLikeCount.isChecked = false
                mCbReplyLikeCount.text = "${comment.praise_num}"
            }
        }

        // The listener captures this comment, so every rebind must replace it, which this method
        // does each time it runs.
        mCbReplyLikeCount.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (comment.praised == 1) {
                    mCbReplyLikeCount.text = comment.praise_num.toString()
                } else {
                    mCbReplyLikeCount.text = "${comment.praise_num + 1}"
                }
                DianPingMarkManager.markType2(comment.id, "DianPingShopDianPingView")
            } else {
                if (comment.praised == 1) {
                    mCbReplyLikeCount.text = "${comment.praise_num - 1}"
                } else {
                    // The mark is checked before unmarkType2 clears it below; if the reply was
                    // never marked, the text is left as it was.
                    if (DianPingMarkManager.isType2Marked(comment.id)) {
                        mCbReplyLikeCount.text = "${comment.praise_num}"
                    }
                }
                DianPingMarkManager.unmarkType2(comment.id, "DianPingShopDianPingView")
            }
        }
    }

    /**
     * Follows the same scheme as updateReplyPraise, but for the review and type-1 marks; any count
     * of zero or below is shown as empty text, and original and praised are read once and captured
     * by the listener.
     */
    private fun updateLikeState(info: DianPingInfo) {
        mCbLikeCount.setButtonDrawable(R.drawable.selector_comment_like)
        mCbLikeCount.setOnCheckedChangeListener(null)
        val original = info.praise_num
        val praised = info.praised

        if (praised == 1) {
            mCbLikeCount.isChecked = true
            mCbLikeCount.text = if (original > 0) "$original" else ""
        } else {
            if (DianPingMarkManager.isType1Marked(info.id)) {
                mCbLikeCount.isChecked = true
                // Example: with praise_num 0 and praised 0, a local mark gives a checked box with
                // text "1"; without the mark the box is unchecked and the text is empty.
                mCbLikeCount.text = if (original + 1 > 0) "${original + 1}" else ""
            } else {
                mCbLikeCount.isChecked = false
                mCbLikeCount.text = if (original > 0) "$original" else ""
            }
        }

        // 点赞回调
        mCbLikeCount.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 点了点赞
                if (info.praised == 1) {
                    mCbLikeCount.text = if (original > 0) "$original" else ""
                } else {
                    mCbLikeCount.text = if (original + 1 > 0) "${original + 1}" else ""
                }
                DianPingMarkManager.markType1(info.id, "DianPingShopDianPingView")
            } else {
                // 取消点赞时，无论是否api已经点赞，都应当取消mark标记[type = 1], 如果mark标记[type = 1]记录，则去除点赞指示
                if (info.praised == 1) {
                    // Example: if the server says praised with praise_num 1, unchecking computes
                    // 0, which is shown as empty text.
                    mCbLikeCount.text = if (original - 1 > 0) "${original - 1}" else ""
                } else {
                    // As for replies, only a locally marked review falls back to the server count;
                    // an unmarked one keeps its current text.
                    if (DianPingMarkManager.isType1Marked(info.id)) {
                        mCbLikeCount.text = if (original > 0) "$original" else ""
                    }
                }
                DianPingMarkManager.unmarkType1(info.id, "DianPingShopDianPingView")

            }
        }
    }

    /**
     * currentComment is updated even when the reply is null, so a later type-2 event does nothing
     * for a row without a reply.
     */
    private fun bindReply(info: DianPingInfo) {
        val comment = info.comment
        currentComment = comment
        comment?.let {
            mReplyContainer.visibility = View.VISIBLE
            ImageLoader.loadUrl(itemView.context, it.head_img)
                    .placeholder(R.drawable.ic_default_profile_round)
                    .error(R.drawable.ic_default_profile_round)
                    .transform(CropCircleTransformation(itemView.context))
                    .into(mIvReplyHead)
            mTvReplyName.text = it.user_name
            mTvReplyContent.text = it.content
            updateReplyPraise(it)
        } ?: run {
            mReplyContainer.visibility = View.GONE
        }
    }

    /**
     * Hides all three slots first, then fills one slot per image up to three, so a recycled row
     * never keeps stale thumbnails; INVISIBLE keeps the unused slots taking space.
     */
    private fun bindImages(info: DianPingInfo) {
        val images = info.imgs
        if (images.isNotEmpty()) {
            mImageContainer.visibility = View.VISIBLE
            imageViews.forEach {
                it.visibility = View.INVISIBLE
            }
            images.forEachIndexed { index, shopMedia ->
                if (index < imageViews.size) {
                    val currentImageView = imageViews[index]
                    currentImageView.visibility = View.VISIBLE
                    // Each thumbnail gets a fresh CornerTransform with radius 20, and its
                    // square-corner flags depend on whether the slot is first, middle or last.
                    val transform: CornerTransform = CornerTransform(itemView.context, 20f)
                    when (index) {
                        0 -> {
                            // A single image is both first and last, so it takes the all-false
                            // setting.
                            if (index == images.size - 1 || index == imageViews.size - 1) {
                                transform.setSquareCorners(false, false, false, false)
                            } else {
                                transform.setSquareCorners(false, true, false, true)
                            }
                        }
                        // Trace for 5 images: index 0 takes the branch above, index 1 matches
                        // neither 4 nor 2 and gets all-true, index 2 matches imageViews.size - 1,
                        // and indexes 3 and 4 are skipped by the size check; with 2 images, index
                        // 1 matches images.size - 1.
                        images.size - 1, imageViews.size - 1 -> {
                            transform.setSquareCorners(true, false, true, false)
                        }
                        else -> {
                            transform.setSquareCorners(true, true, true, true)
                        }
                    }
                    ImageLoader.loadUrl(itemView.context, shopMedia.thumb_pic_url)
                            .transform(transform)
                            .into(currentImageView)
                }
            }
            // The total is shown only when the images outnumber the three slots: 5 images show
            // "5", exactly 3 hide the label.
            if (images.size > 3) {
                mTvImageCount.visibility = View.VISIBLE
                mTvImageCount.text = "${images.size}"
            } else {
                mTvImageCount.visibility = View.GONE
            }
        } else {
            mImageContainer.visibility = View.GONE
        }
    }

    init {
        // Set at construction so the default tag layout is in place before bind calls addTag.
        tlServices.setDefaultTagItemLayout(R.layout.service_tag_view)
    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.COMMENTS
    }

    /**
     * Binding by shop info leaves the row unchanged; this holder's content comes from
     * bind(DianPingInfo?).
     */
    override fun bind(info: DianPingShopInfo?) {}

    fun bind(info: DianPingInfo?) {
        // A null info returns early and leaves whatever the row showed before.
        info ?: return

        dianPingInfo = info
        // 头像
        ImageLoader.loadUrl(itemView.context, info.head_img)
                .transform(CropCircleTransformation(itemView.context))
                .placeholder(R.drawable.ic_default_profile_round)
                .error(R.drawable.ic_default_profile_round)
                .into(mIvHead)
        // 名称
        mTvName.text = info.user_name
        // 评价正文
        mTvContent.text = info.content
        // 点赞状态
        updateLikeState(info)

        // 精华评论标志
        if (info.dp_type == 2) {
            mIvHotTag.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the tag's space in the layout.
            mIvHotTag.visibility = View.INVISIBLE
        }
        // 评论数量
        mTvReplyCount.text = if (info.comment_num > 0) "${info.comment_num}" else ""
        // 评分
        rbRating.rating = info.global_score
        // The same global_score drives both the rating bar and its label.
        mTvRating.text = "${info.global_score}"
        // 评价时间
        mTvTime.text = info.time_str
        // 服务设施
        tlServices.clearTags()
        if (info.service_project.isNotEmpty()) {
            for (item in info.service_project) {
                tlServices.addTag(item.item_name)
            }
            mServiceContainer.visibility = View.VISIBLE
        } else {
            mServiceContainer.visibility = View.GONE
        }
        // 图集
        bindImages(info)
        // 点评的回复
        bindReply(info)
    }

    /**
     * Runs only while this holder is registered with EventBus. Records whose creator equals the
     * tag this class passes to DianPingMarkManager are skipped. Amount 1 redraws the review's like
     * state, amount 2 redraws the reply's, and any other value is ignored.
     */
    @Subscribe
    fun onPraiseStateChanged(event: CreatorRecord) {
        if (event.creator == "DianPingShopDianPingView") return
        if (event.amount == 1) { // 主评论
            dianPingInfo?.let {
                updateLikeState(it)
            }
        } else if (event.amount == 2) { // 回复
            currentComment?.let {
                updateReplyPraise(it)
            }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): DianPingShopDianPingView {
            // Inflated with attachToRoot false, so the view uses the parent's layout params but
            // comes back unattached; the container adds it later.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shop_detail_dianping_view, parent, false)
            return DianPingShopDianPingView(view)
        }
    }
}

/**
 * Passed to lazy; invoke finds the view by id in itemView on the first read of the property, and
 * lazy keeps the result for later reads.
 */
internal class DianPingShopDianPingViewMTvReplyCountClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_reply_count)
}

internal class DianPingShopDianPingViewMTvTimeClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_time)
}

internal class DianPingShopDianPingViewMTvRatingClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_rating)
}

internal class DianPingShopDianPingViewMTvReplyNameClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_reply_name)
}

internal class DianPingShopDianPingViewMTvReplyContentClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_reply_content)
}

internal class DianPingShopDianPingViewTlServicesClosure2(private val itemView: View) :
    () -> TagLayout {
    override fun invoke(): TagLayout = itemView.findViewById(R.id.tl_services)
}

internal class DianPingShopDianPingViewRbRatingClosure2(private val itemView: View) :
    () -> AppCompatRatingBar {
    override fun invoke(): AppCompatRatingBar = itemView.findViewById(R.id.rb_rating)
}

/*
 * Binds one user review to a recycled list row, showing avatar, name, text, counts, rating, time,
 * service tags and up to three thumbnail images, plus an optional shop block. `bind` resets every
 * per-item view, so a reused holder never shows data from the previous item. `bind` also records
 * the review in `currentInfo`, and the EventBus handler reads it to redraw the like count. The
 * praise handler does nothing until `bind` has run.
 */
package cn.briletia.dianping.mvp.view.user

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.event.CreatorRecord
import cn.briletia.dianping.mvp.adapter.comment.holder.DianPingDetailShopInfoView
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.CornerTransform
import cn.briletia.martin.util.glide.transform.CropCircleTransformation
import cn.briletia.martin.widget.taglayout.TagLayout
import org.greenrobot.eventbus.Subscribe

class UserAllDianPingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mIvHead: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_head) }
    private val mImageContainer: View by lazy { itemView.findViewById<View>(cn.briletia.core.R.id.image_container) }
    private val mIvImage1: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_image1) }
    private val mIvImage2: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_image2) }
    private val mIvImage3: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_image3) }
    private val mTvImageCount: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_image_count) }
    /**
     * Reading the three lazy image properties here resolves them when the holder is constructed,
     * not on first use. The list order sets which slot shows which image index.
     */
    private val mImageViews = arrayListOf(mIvImage1, mIvImage2, mIvImage3)
    private val mTvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
    private val mTvContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_content) }
    private val mTvReplyCount: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_reply_count) }
    private val mTvLikeCount: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_like_count) }
    private val mTvTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_time) }
    private val mTvRating: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_rating) }
    private val mServiceContainer: View by lazy { itemView.findViewById<View>(R.id.service_container) }
    private val tlServices: TagLayout by lazy { itemView.findViewById<TagLayout>(R.id.tl_services) }
    private val rbRating: AppCompatRatingBar by lazy { itemView.findViewById<AppCompatRatingBar>(R.id.rb_rating) }
    /**
     * Holds the last non-null review passed to `bind`; it stays null until then.
     */
    private var currentInfo: DianPingInfo? = null

    /**
     * Wraps the shop container in its own view helper, which is created on first access through
     * `bindShopInfo`.
     */
    val mShopInfoView: DianPingDetailShopInfoView by lazy {
        DianPingDetailShopInfoView(itemView.findViewById<View>(R.id.shop_info_container))
    }

    private fun renderImages(info: DianPingInfo) {
        if (info.imgs.isNotEmpty()) {
            mImageContainer.visibility = View.VISIBLE
            // Hides every slot before filling it, because the holder is reused. With one image,
            // slots two and three stay INVISIBLE, so they keep their space instead of collapsing.
            mImageViews.forEach { it.visibility = View.INVISIBLE }
            // Images past the third are skipped by the bounds check below. They are only reflected
            // in the count badge.
            info.imgs.forEachIndexed { index, image ->
                if (index < mImageViews.size) {
                    val imageView = mImageViews[index]
                    imageView.visibility = View.VISIBLE
                    val cornerTransform = CornerTransform(itemView.context, 20f)
                    // The square-corner flags depend on the slot's position. With 2 images, index
                    // 0 gets (false,true,false,true) and index 1 matches `imgs.size-1` and gets
                    // (true,false,true,false). With 5 images, index 1 falls to else (all true) and
                    // index 2 matches `mImageViews.size-1`. With 1 image, index 0 gets all false.
                    when (index) {
                        0 -> {
                            if (index == info.imgs.size - 1 || index == mImageViews.size - 1) {
                                cornerTransform.setSquareCorners(false, false, false, false)
                            } else {
                                cornerTransform.setSquareCorners(false, true, false, true)
                            }
                        }
                        // This branch is only reached for index 1 or 2, since index 0 is caught
                        // above.
                        info.imgs.size - 1, mImageViews.size - 1 -> cornerTransform.setSquareCorners(true, false, true, false)
                        else -> cornerTransform.setSquareCorners(true, true, true, true)
                    }
                    ImageLoader.loadUrl(itemView.context, image.thumb_pic_url)
                            .transform(cornerTransform)
                            .into(imageView)
                }
            }
            // The badge shows the total image count, for example "5", only when there are more
            // images than slots.
            if (info.imgs.size > 3) {
                mTvImageCount.visibility = View.VISIBLE
                mTvImageCount.text = info.imgs.size.toString()
            } else {
                mTvImageCount.visibility = View.GONE
            }
        } else {
            mImageContainer.visibility = View.GONE
        }
    }

    /**
     * Sets the tag item layout once, before any `bind` adds tags.
     */
    init {
        tlServices.setDefaultTagItemLayout(R.layout.layout_dianping_service_tag)
    }

    fun bind(info: DianPingInfo?) {
        if (info == null) {
            return
        }
        currentInfo = info
        ImageLoader.loadUrl(itemView.context, info.head_img)
                .transform(CropCircleTransformation(itemView.context))
                .placeholder(R.drawable.ic_dianping_default_avatar)
                .error(R.drawable.ic_dianping_default_avatar)
                .into(mIvHead)
        mTvName.text = info.user_name
        mTvContent.text = info.content
        // A zero or negative count shows empty text rather than "0"; the like count below works
        // the same way.
        mTvReplyCount.text = if (info.comment_num > 0) info.comment_num.toString() else ""
        mTvLikeCount.text = if (info.praise_num > 0) info.praise_num.toString() else ""
        rbRating.rating = info.global_score
        mTvRating.text = info.global_score.toString()
        mTvTime.text = info.time_str

        // Clears tags left from a previous item before adding the current ones.
        tlServices.clearTags()
        if (info.service_project.isNotEmpty()) {
            info.service_project.forEach {
                tlServices.addTag(it.item_name)
            }
            mServiceContainer.visibility = View.VISIBLE
        } else {
            mServiceContainer.visibility = View.GONE
        }

        renderImages(info)
    }

    /**
     * A null shop is ignored, so the shop views keep whatever they showed last.
     */
    fun bindShopInfo(info: DianPingShopInfo?) {
        if (info == null) {
            return
        }
        mShopInfoView.bind(info)
    }

    /**
     * This handler runs only if the holder is registered with EventBus, and it only acts on events
     * whose `amount` is 1 after `bind`.
     */
    @Subscribe
    fun onPraiseStateChanged(event: CreatorRecord) {
        if (event.amount == 1 && currentInfo != null) {
            if (event.enabled) {
                // The count is computed from the bound `praise_num` and never stored back.
                // Repeated events therefore give the same text; for example, a `praise_num` of 4
                // always shows 5.
                mTvLikeCount.text = (currentInfo!!.praise_num + 1).toString()
            } else {
                // With a `praise_num` of 1, the result is 0, so the field is blanked, matching
                // `bind`.
                mTvLikeCount.text = if (currentInfo!!.praise_num - 1 > 0) (currentInfo!!.praise_num - 1).toString() else ""
            }
        }
    }
}

/*
 * Binds one review's detail content into a recycled holder: an image pager with a position
 * counter, text, score, a like checkbox and service tags. bindData stores the review in
 * dianPingInfo, and the inner pager adapter reads that field for its page count and image URLs.
 * The like checkbox shows the server praise count adjusted by the local mark in
 * DianPingMarkManager, and toggles go to onLikeToggled. onPraiseStateChanged rebinds the like
 * state for CreatorRecord events from other creators.
 */
package cn.briletia.dianping.mvp.adapter.comment.holder

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingMarkManager
import cn.briletia.dianping.model.event.CreatorRecord
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.widget.taglayout.TagLayout

import com.bumptech.glide.RequestBuilder

import org.greenrobot.eventbus.Subscribe

/**
 * 点评详情页内容部分
 */
class DianPingDetailContentView(itemView: View) : CommentViewHolder(itemView) {
    /**
     * Views are looked up lazily on first use, which happens in init, so the layout passed in must
     * contain every one of these ids.
     */
    private val mVpImages: ViewPager by lazy { itemView.findViewById<ViewPager>(R.id.vp_images) }
    val mTvBannerCount: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_banner_count) }
    private val mTvContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_content) }
    private val mTvTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_time) }
    private val mTvRating: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_rating) }
    private val mRbRating: AppCompatRatingBar by lazy { itemView.findViewById<AppCompatRatingBar>(R.id.rb_rating) }
    private val mCbLike: CheckBox by lazy { itemView.findViewById<CheckBox>(R.id.cb_like) }
    private val mTlServices: TagLayout by lazy { itemView.findViewById<TagLayout>(R.id.tl_services) }

    var dianPingInfo: DianPingInfo? = null
        private set

    /**
     * One adapter instance is reused across rebinds; it keeps no list of its own and reads
     * dianPingInfo directly.
     */
    private val adapter: ImagePagerAdapter = ImagePagerAdapter()

    init {
        mVpImages.adapter = adapter
        mVpImages.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The counter is one-based: selecting page index 2 of 5 images shows 3/5.
                mTvBannerCount.text = "${position + 1}/${adapter.count}"
            }
        })

        mTlServices.setDefaultTagItemLayout(R.layout.item_tag_very_small)
        mCbLike.setButtonDrawable(R.drawable.bg_selector_cb_like)
    }

    override fun getViewType(): CommentViewType = CommentViewType.COMMENT_CONTENT

    fun bindData(dianPing: DianPingInfo?) {
        dianPingInfo = dianPing

        // adapter.count already reflects the new review here because dianPingInfo was set above,
        // so three images give 1/3 before the pager is refreshed and reset to page 0 without
        // animation.
        if (!dianPing?.imgs.isNullOrEmpty()) {
            mVpImages.visibility = View.VISIBLE
            mTvBannerCount.text = "1/${adapter.count}"
            mTvBannerCount.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            mVpImages.setCurrentItem(0, false)
        } else {
            mVpImages.visibility = View.GONE
            mTvBannerCount.visibility = View.GONE
        }

        mTvContent.text = dianPing?.content ?: ""
        mTvTime.text = dianPing?.time_str ?: ""
        mTvRating.text = "${dianPing?.global_score}"
        mRbRating.rating = dianPing?.global_score ?: 0f


        // 设置点赞状态
        dianPingInfo?.let {
            bindPraiseState(it)
        }

        // Tags are cleared first so a reused holder does not keep the previous review's tags.
        mTlServices.clearTags()
        if (!dianPing?.service_project.isNullOrEmpty()) {
            dianPing?.service_project?.forEach {
                mTlServices.addTag(it.item_name)
            }
            mTlServices.visibility = View.VISIBLE
        } else {
            mTlServices.visibility = View.GONE
        }
    }

    private fun bindPraiseState(info: DianPingInfo) {
        // The listener is detached while isChecked is set, so restoring state does not run
        // onLikeToggled and mark or unmark the review. It is reattached at the end.
        mCbLike.setOnCheckedChangeListener(null)

        val praiseNum = info.praise_num
        val text = "喜欢 "
        if (info.praised == 1) {
            mCbLike.isChecked = true
            mCbLike.text = text + (if (praiseNum > 0) "$praiseNum" else "")
        } else {
            // A review not praised on the server but marked locally counts the local like:
            // praise_num 5 shows checked with 喜欢 6.
            if (DianPingMarkManager.isType1Marked(info.id)) {
                mCbLike.isChecked = true
                mCbLike.text = text + if (praiseNum + 1 > 0) "${praiseNum + 1}" else ""
            } else {
                mCbLike.isChecked = false
                mCbLike.text = text + (if (praiseNum > 0) "$praiseNum" else "")
            }
        }

        mCbLike.setOnCheckedChangeListener { btn, isChecked ->
            onLikeToggled(info, this@DianPingDetailContentView, text, praiseNum, btn, isChecked)
        }
    }

    @Subscribe
    fun onPraiseStateChanged(event: CreatorRecord) {
        // Events carrying this view's own creator string are skipped; markType1 and unmarkType1
        // are given that same string. Of the remaining events, only an amount of 1 triggers a
        // rebind.
        if (event.creator == "DianPingDetailContentView") {
            return
        }
        if (event.amount == 1) {
            dianPingInfo?.let {
                bindPraiseState(it)
            }
        }
    }

    private inner class ImagePagerAdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, ob: Any): Boolean {
            return view == ob
        }

        /**
         * The returned object is the ImageView itself, which is why isViewFromObject compares by
         * equality and destroyItem casts it back to View.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = LayoutInflater.from(itemView.context).inflate(R.layout.item_dianping_image, container, false) as ImageView
            container.addView(imageView)

            val imgUrl = dianPingInfo?.imgs?.get(position)?.big_pic_url
            val thumbnail = dianPingInfo?.imgs?.get(position)?.thumb_pic_url
            // The thumbnail URL is loaded as a thumbnail request and shows while the large image
            // loads.
            val thumbnailRequest: RequestBuilder<Drawable> = ImageLoader.loadUrl(container.context, thumbnail)
            ImageLoader.loadUrl(container.context, imgUrl)
                .thumbnail(thumbnailRequest)
                .into(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, ob: Any) {
            container.removeView(ob as View)
        }

        /**
         * POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged, so a new
         * review's images replace the old ones.
         */
        override fun getItemPosition(ob: Any): Int = PagerAdapter.POSITION_NONE

        override fun getCount(): Int = dianPingInfo?.imgs?.size ?: 0
    }

    companion object CREATOR {
        fun create(parent: ViewGroup): DianPingDetailContentView {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dianping_detail_content, parent, false)
            return DianPingDetailContentView(view)
        }

        /**
         * The label is computed from praiseNum, the server count captured at bind time, not from
         * the current text. Unchecking a server-praised review with praiseNum 1 shows just 喜欢,
         * because 0 is not positive. The local mark is read before unmarkType1 runs, so it
         * reflects the state before this toggle.
         */
        private fun onLikeToggled(
            dianPing: DianPingInfo,
            view: DianPingDetailContentView,
            text: String,
            praiseNum: Int,
            btn: CompoundButton?,
            isChecked: Boolean,
        ) {
            if (isChecked) {
                if (dianPing.praised == 1) {
                    view.mCbLike.text = text + if (praiseNum > 0) "$praiseNum" else ""
                } else {
                    view.mCbLike.text = text + if (praiseNum + 1 > 0) "${praiseNum + 1}" else ""
                }
                DianPingMarkManager.markType1(dianPing.id, "DianPingDetailContentView")
            } else {
                if (dianPing.praised == 1) {
                    view.mCbLike.text = text + if (praiseNum - 1 > 0) "${praiseNum - 1}" else ""
                } else if (DianPingMarkManager.isType1Marked(dianPing.id)) {
                    view.mCbLike.text = text + if (praiseNum > 0) "$praiseNum" else ""
                }
                DianPingMarkManager.unmarkType1(dianPing.id, "DianPingDetailContentView")
            }
        }
    }
}

/*
 * Shows loaded shops five at a time, each row letting the user pick a star rating, edit a
 * prefilled comment and submit it. addShops appends to mShops, ShopAdapter reads it with a count
 * capped at five, and every bound holder is recorded in mHolders. A holder's submit reports to
 * mCallBack, and the caller then drops shops with removeShop or removeFirstPage. removeFirstPage
 * first flushes every recorded holder through resetHolders, so ratings on the outgoing page are
 * reported before those rows disappear.
 */
package cn.briletia.dianping.mvp.view.quick

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.SimpleDianPingShopInfo
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop
import cn.briletia.martin.widget.LimitEditText
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator

class DianPingQuickView : BaseView() {

    val mRvContent by lazy { findViewById<RecyclerView>(R.id.rv_content) }
    val mTvNextPage by lazy { findViewById<View>(R.id.bt_next_page) }

    private val adapter = ShopAdapter()
    /**
     * Holds every loaded shop; adapter positions index straight into it, but only the first five
     * are displayed.
     */
    private val mShops = ArrayList<SimpleDianPingShopInfo>()

    override fun getLayoutId() = R.layout.dianping_layout_quick_dianping_view

    override fun onViewInflated() {
        super.onViewInflated()

        mRvContent.layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        // Each animator duration below is in milliseconds, so every add, remove, move and change
        // animation lasts 400 ms.
        mRvContent.itemAnimator = SlideInLeftAnimator()
        mRvContent.itemAnimator?.apply {
            addDuration = 400
            removeDuration = 400
            moveDuration = 400
            changeDuration = 400
        }

        mRvContent.adapter = adapter
    }

    /**
     * Every bind appends here, so a holder rebound to other rows can appear more than once; the
     * submitting flag stops those repeats from reporting twice.
     */
    private val mHolders = ArrayList<DianPingQuickHolder>()
    /**
     * Submits each recorded holder with fromUser false; a holder with no shop or one already
     * submitted makes no callback. The list is then cleared for the next page.
     */
    fun resetHolders() {
        mHolders.forEach { holder: DianPingQuickHolder ->
            holder.submit(false)
        }
        mHolders.clear()
    }

    inner class ShopAdapter : RecyclerView.Adapter<DianPingQuickHolder>() {

        override fun onBindViewHolder(holder: DianPingQuickHolder, position: Int) {
            val shop = mShops[position]
            holder.bind(shop, position)
            mHolders.add(holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DianPingQuickHolder {
            // Inflating against the parent without attaching gives the row the RecyclerView's
            // layout params while leaving attachment to the RecyclerView.
            val view = LayoutInflater.from(rootView.context).inflate(R.layout.dianping_item_shop_info_quick, parent, false)
            return DianPingQuickHolder(view)
        }

        // At most one page of five shops is shown at a time
        override fun getItemCount(): Int = if (mShops.size <= 5) mShops.size else 5

    }

    inner class DianPingQuickHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The default comment most recently inserted for a rating; it detects whether the user
         * edited the text and feeds the same flag on submit.
         */
        var lastComment = ""
        var shop: SimpleDianPingShopInfo? = null
            private set
        var shopPosition: Int = -1
            private set
        /**
         * Set on the first submit and cleared only when the holder is bound to a different shop,
         * so a shop is reported at most once per binding.
         */
        var submitting = false

        val ivImage by lazy { itemView.findViewById<ImageView>(R.id.iv_image) }
        val ivImageTag by lazy { itemView.findViewById<ImageView>(R.id.iv_image_tag) }
        val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        val tvAddress by lazy { itemView.findViewById<TextView>(R.id.tv_address) }
        val tvDistance by lazy { itemView.findViewById<TextView>(R.id.tv_distance) }
        val tvShopType by lazy { itemView.findViewById<TextView>(R.id.bt_shop_type) }

        val rbRating by lazy { itemView.findViewById<ScaleRatingBar>(R.id.rb_rating) }
        val tvRatingState by lazy { itemView.findViewById<TextView>(R.id.tv_rating_state) }
        val commentContainer by lazy { itemView.findViewById<View>(R.id.ll_container) }
        val btnSubmit by lazy { itemView.findViewById<View>(R.id.tv_submit) }
        val etCommentEditor by lazy { itemView.findViewById<LimitEditText>(R.id.et_comment_editor) }

        /**
         * Ratings of zero are ignored, so the comment box stays hidden until a star is chosen. For
         * example, 3.5 stars truncates to 3 and reads the third group tag's default comment.
         */
        private fun onRatingChanged(baseRatingBar: BaseRatingBar, v: Float, b: Boolean) {
            if (v > 0) {
                commentContainer.visibility = View.VISIBLE

                val vi = v.toInt()
                val oldComment = defaultCommentFor(vi)
                val comment = etCommentEditor.text.toString()
                // Replace the comment only if the user has not edited the previous default one
                if (comment == lastComment || StringUtils.isBlank(comment)) {
                    etCommentEditor.setText(oldComment)
                }
                tvRatingState.text = DianPingConfigManager.instance.getSatisfactionText(vi)
                tvRatingState.visibility = View.VISIBLE
                lastComment = oldComment
            }
        }

        /**
         * Maps a 1-based star count to a tag index; missing config or an out-of-range count yields
         * an empty string, e.g. four tags and 5 stars.
         */
        private fun defaultCommentFor(vi: Int): String {
            val groupTags = DianPingConfigManager.instance.dianPingConfig?.groupTags
            if (groupTags != null && groupTags.size >= vi && vi >= 1) {
                return groupTags[vi - 1].defaultComment
            } else {
                return ""
            }
        }

        fun submit(fromUser: Boolean) {
            val comment = etCommentEditor.text.toString()
            // With no shop bound there is nothing to report, so no callback is made.
            val shopId = shop?.id ?: return
            if (!submitting) {
                submitting = true
                mCallBack.onSubmit(shopPosition, shopId, shop!!.name, rbRating.rating, comment, fromUser, comment == lastComment)
            }
        }

        /**
         * The position is stored before the equality check because removals shift rows even when
         * the shop stays the same. Rebinding an equal shop keeps its rating and typed text.
         */
        fun bind(shop: SimpleDianPingShopInfo, position: Int) {
            this.shopPosition = position
            if (this.shop == shop) return
            this.shop = shop

            ImageLoader.loadUrl(itemView.context, shop.pic_url).transform(RoundedCenterCrop(3F)).into(ivImage)
            ImageLoader.loadUrl(itemView.context, shop.icon_url)
                    .placeholder(0)
                    .error(0)
                    .into(ivImageTag)

            tvTitle.text = shop.name
            tvAddress.text = shop.address
            tvDistance.text = shop.distance

            if (StringUtils.isNotBlank(shop.type_name)) {
                tvShopType.text = shop.type_name
                tvShopType.visibility = View.VISIBLE
            } else {
                tvShopType.visibility = View.GONE
            }

            // A new shop starts with no rating, no default comment, an empty editor and hidden
            // comment controls.
            lastComment = ""
            submitting = false
            etCommentEditor.setText("")
            commentContainer.visibility = View.GONE
            tvRatingState.visibility = View.GONE
            btnSubmit.setOnClickListener {
                submit(true)
            }

            // A zero rating is ignored by onRatingChanged, so this reset leaves the comment box
            // closed.
            rbRating.rating = 0F
            rbRating.setOnRatingChangeListener { baseRatingBar, v, b ->
                onRatingChanged(baseRatingBar, v, b)
            }
        }
    }

    /**
     * Must be assigned before any row is submitted, otherwise the lateinit access throws.
     */
    lateinit var mCallBack: SubmitListener

    interface SubmitListener {
        fun onSubmit(position: Int, shopId: Int, name: String, rating: Float, text: String?, fromUser: Boolean, same: Boolean)
    }

    /**
     * Checking both the index and the id means a stale callback whose position no longer matches
     * that shop changes nothing.
     */
    fun removeShop(position: Int, shopId: Int) {
        if (mShops.size > position) {
            val shop = mShops[position]
            if (shop.id == shopId) {
                mShops.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Rebinding the five visible rows updates each holder's stored position, e.g. the
                // shop at 2 moves to 1 after row 1 is removed.
                adapter.notifyItemRangeChanged(0, 5)
            }
        }
    }

    /**
     * Shops beyond the fifth stay hidden until removeFirstPage drops the current page.
     */
    fun addShops(shops: ArrayList<SimpleDianPingShopInfo>) {
        mShops.addAll(shops)
        adapter.notifyDataSetChanged()
    }

    fun removeFirstPage(): Boolean {
        // Ratings left on the outgoing page are reported with fromUser false before their rows are
        // removed.
        resetHolders()
        var hasNext = false
        if (mShops.size > 5) {
            var count = 5
            while (count > 0) {
                mShops.removeAt(0)
                count--
            }
            // Report the five removed rows and the rows now shown rather than a full refresh so the
            // item animator plays. For example, 12 shops leave 7 and hasNext is true; 8 shops
            // leave 3 and hasNext is false. With 5 or fewer shops nothing is removed and the
            // next-page button is hidden.
            adapter.notifyItemRangeRemoved(0, 5)
            adapter.notifyItemRangeInserted(0, minOf(mShops.size, 5))
            if (mShops.size >= 5) {
                hasNext = true
            }
        }
        if (hasNext.not()) {
            // This only ever hides the button, so it stays hidden even if more shops are added
            // later.
            mTvNextPage.visibility = View.GONE
        }
        return hasNext
    }

}

/*
 * Shows a shop's brand section from only the first entry of shopBrands, with its title as the
 * description and its big picture as the thumbnail. An entry whose detail_type is 2 is played
 * inline, with detail_url given to the player as the video address. Any other entry makes the
 * thumbnail tappable, and the tap hands detail_url to jumpOutListener. The video setup matches the
 * billboard holder: a new cover image, the same builder options with this holder's play tag, and
 * hidden title, back and fullscreen controls.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.ShopBrands
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.dianping.widget.DianPingShopVideoPlayer
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

class DianPingShopBrandView(itemView: View) : ShopViewHolder(itemView) {

    private val mTvTitle: TextView by lazy {
        itemView.findViewById<TextView>(R.id.title)
    }

    private val mTvDesc: TextView by lazy {
        itemView.findViewById<TextView>(R.id.desc)
    }

    private val mVideoPlayer by lazy {
        itemView.findViewById(R.id.billboard_video_player) as DianPingShopVideoPlayer
    }

    private val mIvThumb: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.thumb_view)
    }

    private val mContentContainer: View by lazy {
        itemView.findViewById<View>(cn.briletia.core.R.id.content_container)
    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.BRAND
    }

    /**
     * The heading is set once at construction; bind only changes the description, the images and
     * the click behaviour.
     */
    init {
        mTvTitle.text = "品牌"
    }

    private fun setupVideo(brands: ShopBrands) {
        val imageView = ImageView(itemView.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.loadUrl(itemView.context, brands.big_pic_url)
                .placeholder(R.drawable.placedholder_default_image)
                .error(R.drawable.placedholder_default_image)
                .into(imageView)

        // In this section detail_url serves as the video URL, while in the other branch the same
        // field is the jump-out target.
        GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setThumbImageView(imageView)
                .setUrl(brands.detail_url)
                .setCacheWithPlay(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setDismissControlTime(2000)
                .setPlayTag("DianPingShopBrandView")
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .build(mVideoPlayer)

        mVideoPlayer.setForbidBottomUI(true)
        mVideoPlayer.titleTextView.visibility = View.GONE
        mVideoPlayer.backButton.visibility = View.GONE
        mVideoPlayer.fullscreenButton.visibility = View.GONE
    }

    override fun bind(info: DianPingShopInfo?) {
        // After an empty bind the container stays hidden until a later non-empty bind reaches the
        // final visibility line.
        if (info == null || info.shopBrands.isEmpty()) {
            mContentContainer.visibility = View.GONE
            return
        }

        // Index 0 is safe because of the empty check above, and any further brands are ignored;
        // with 3 brands only the first appears.
        val brands = info.shopBrands[0]
        mTvDesc.text = brands.title
        ImageLoader.loadUrl(itemView.context, brands.big_pic_url)
                .placeholder(R.drawable.placedholder_default_image)
                .error(R.drawable.placedholder_default_image)
                .into(mIvThumb)

        if (brands.detail_type == 2) {
            mVideoPlayer.visibility = View.VISIBLE
            // A rebound holder may still have the jump-out click from an earlier non-video brand,
            // so it is removed before the player takes over.
            mIvThumb.setOnClickListener(null)
            setupVideo(brands)
        } else {
            // The click listener is set only on this branch; the video branch clears it from the
            // thumbnail.
            mIvThumb.setOnClickListener {
                // The safe call means a tap does nothing while no listener is set.
                jumpOutListener?.onJumpOut(brands.detail_url)
            }
            mVideoPlayer.visibility = View.GONE
        }

        // Visibility is restored last, after the content is filled in, which undoes any hiding
        // from an earlier empty bind.
        mContentContainer.visibility = View.VISIBLE
    }

    companion object FACTORY {
        fun create(parent: ViewGroup): DianPingShopBrandView {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dianping_shop_brand_layout, parent, false)
            return DianPingShopBrandView(view)
        }
    }
}

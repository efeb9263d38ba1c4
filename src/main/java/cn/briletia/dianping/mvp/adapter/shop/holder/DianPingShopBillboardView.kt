/*
 * Fills the top banner of a shop page from two separate inputs. bind uses the shop info only for
 * the shop icon, while bindMedia uses a media list for the picture and video counts, the thumbnail
 * and, for video media, the embedded player. Either entry point can run without the other. For
 * video, setupVideo builds a new cover image, configures the player through GSYVideoOptionBuilder,
 * and then hides the player's title, back and fullscreen controls.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.common.AppContext
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingShopMediaList
import cn.briletia.dianping.model.ShopMedia
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.dianping.widget.DianPingShopVideoPlayer
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

class DianPingShopBillboardView(itemView: View) : ShopViewHolder(itemView) {

    /**
     * These view lookups are public and lazy, so each child is found on first access, whether that
     * comes from this holder or from outside code.
     */
    val mVideoPlayer by lazy {
        itemView.findViewById(R.id.billboard_video_player) as DianPingShopVideoPlayer
    }

    val mIvShopIcon by lazy {
        itemView.findViewById(R.id.shop_icon) as ImageView
    }

    val mIvThumb by lazy {
        itemView.findViewById<ImageView>(R.id.thumb_view)
    }

    val mCountView by lazy {
        itemView.findViewById<View>(R.id.count_container)
    }

    val mTvPicCount by lazy {
        itemView.findViewById<TextView>(R.id.pic_count)
    }

    val mTvVideoCount by lazy {
        itemView.findViewById<TextView>(R.id.video_count)
    }

    override fun getViewType(): ShopViewType {
        return ShopViewType.BILLBOARD
    }

    private fun setupVideo(media: ShopMedia) {
        // A new ImageView is created on each call to serve as the player's cover, separate from
        // mIvThumb, and is loaded from the same big picture URL.
        val imageView = ImageView(itemView.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.loadUrl(itemView.context, media.big_pic_url)
                .placeholder(R.drawable.placedholder_default_image)
                .error(R.drawable.placedholder_default_image)
                .into(imageView)

        // The player is configured with touch gestures off, caching while playing, auto rotation
        // locked to landscape, and controls that hide after 2000 ms. A play tag names this holder.
        GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setThumbImageView(imageView)
                .setUrl(media.media_url)
                .setCacheWithPlay(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setDismissControlTime(2000)
                .setPlayTag("DianPingShopBillboardView")
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .build(mVideoPlayer)

        // These settings are applied after build, on the configured player: the bottom UI is
        // forbidden and the title, back and fullscreen views are hidden.
        mVideoPlayer.setForbidBottomUI(true)
        mVideoPlayer.titleTextView.visibility = View.GONE
        mVideoPlayer.backButton.visibility = View.GONE
        mVideoPlayer.fullscreenButton.visibility = View.GONE
    }

    override fun bind(info: DianPingShopInfo?) {
        // A URL that passes isNotBlank is loaded with 0 given for both the error and the
        // placeholder; otherwise the icon view is hidden.
        if (StringUtils.isNotBlank(info?.icon_url)) {
            ImageLoader.loadUrl(itemView.context, info?.icon_url)
                    .error(0)
                    .placeholder(0)
                    .into(mIvShopIcon)
            mIvShopIcon.visibility = View.VISIBLE
        } else {
            mIvShopIcon.visibility = View.GONE
        }
    }

    fun bindMedia(list: DianPingShopMediaList?) {
        // The counts show even when the list is null, because each one falls back to 0; a null
        // list shows "0" and "0".
        mCountView.visibility = View.VISIBLE
        mTvPicCount.text = "${list?.pic_num ?: 0}"
        mTvVideoCount.text = "${list?.video_num ?: 0}"

        val media = list?.shop_media
        // When shop_media is null, the thumbnail and the player keep whatever an earlier bindMedia
        // call set.
        if (media != null) {
            // This load uses the application context from AppContext, while setupVideo uses
            // itemView.context.
            ImageLoader.loadUrl(AppContext.getContext(), media.big_pic_url)
                    .placeholder(R.drawable.placedholder_default_image)
                    .error(R.drawable.placedholder_default_image)
                    .into(mIvThumb)

            // Media type 2 switches on the player; for any other type the player is hidden.
            if (media.media_type == 2) {
                mVideoPlayer.visibility = View.VISIBLE
                setupVideo(media)
            } else {
                mVideoPlayer.visibility = View.GONE
            }
        }
    }

    companion object FACTORY {
        fun create(parent: ViewGroup): DianPingShopBillboardView {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dianping_shop_billboard_layout, parent, false)
            return DianPingShopBillboardView(view)
        }
    }
}

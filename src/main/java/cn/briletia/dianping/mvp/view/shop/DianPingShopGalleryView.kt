/*
 * Shows a horizontal gallery of shop media that snaps one item at a time, where each item shows
 * either an image or a video player. addMedias appends to the shared mMedias list, refreshes
 * GalleryAdapter and jumps to a position. The adapter reads mMedias directly and hands each item
 * to a GalleryViewHolder. GalleryScrollListener releases all videos on every scroll event, so
 * playback stops as soon as the user pages.
 */
package cn.briletia.dianping.mvp.view.shop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.ShopMedia
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

open class DianPingShopGalleryView: BaseView() {

    lateinit var mRvContent: androidx.recyclerview.widget.RecyclerView

    /**
     * The adapter reads this list directly. It only grows, since addMedias appends and nothing
     * here removes items.
     */
    private var mMedias = arrayListOf<ShopMedia>()
    private val adapter: GalleryAdapter = GalleryAdapter()
    /**
     * Snaps the horizontal list so one media item settles per page; it is attached in
     * onViewInflated.
     */
    private val snapHelper = PagerSnapHelper()


    inner class GalleryViewHolder(itemView: View, private val adapter: GalleryAdapter): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        private val mIvImage: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_image)
        }

        private val mVideoPlayer: StandardGSYVideoPlayer by lazy {
            itemView.findViewById<StandardGSYVideoPlayer>(R.id.video_player)
        }

        // Each holder keeps one thumbnail ImageView, reused across binds, that the video builder
        // places into the player.
        private var imageView: ImageView = ImageView(itemView.context)

        // The builder is reused on every bind of this holder, and each bind sets every option
        // again before build.
        private var playerBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()

        fun bindMedia(media: ShopMedia, position: Int) {
            // A media_type of 2 is treated as video; any other value is shown as an image.
            if (media.media_type == 2) {
                mIvImage.visibility = View.GONE
                mVideoPlayer.visibility = View.VISIBLE
                bindVideo(media, position)
            } else {
                mIvImage.visibility = View.VISIBLE
                mVideoPlayer.visibility = View.GONE
                ImageLoader.loadUrl(itemView.context, media.big_pic_url).placeholder(0).error(0).into(mIvImage)
            }
        }

        fun bindVideo(media: ShopMedia, position: Int) {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            ImageLoader.loadUrl(itemView.context, media.big_pic_url).into(imageView)
            // An Android View can have only one parent, so the thumbnail is detached from the
            // player it sat in before it is handed over again.
            if (imageView.parent != null) {
                val parent: ViewGroup = imageView.parent as ViewGroup
                parent.removeView(imageView)
            }

            val mediaUrl = media.media_url
            // The play tag and position passed here let the video library tell this gallery's
            // players apart by item index.
            playerBuilder.setIsTouchWiget(false).setThumbImageView(imageView).setUrl(mediaUrl).setCacheWithPlay(false).setRotateViewAuto(true)
                .setLockLand(true).setPlayTag("DianPingShopGalleryView").setShowFullAnimation(true).setNeedLockFull(true).setPlayPosition(position).build(mVideoPlayer)
            // These controls are hidden after build so they apply to the configured player.
            mVideoPlayer.titleTextView.visibility = View.GONE
            mVideoPlayer.backButton.visibility = View.GONE
            mVideoPlayer.fullscreenButton.visibility = View.GONE
        }
    }

    override fun onViewInflated() {
        super.onViewInflated()
        mRvContent = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_content)
        val layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
        mRvContent.layoutManager = layoutManager
        mRvContent.adapter = adapter
        mRvContent.addOnScrollListener(GalleryScrollListener())
        snapHelper.attachToRecyclerView(mRvContent)
        mRvContent.adapter = adapter
    }

    /**
     * 增加更多图片
     */
    fun addMedias(medias: List<ShopMedia>, startIndex: Int) {
        // New items are appended, never replaced, so startIndex is a position in the whole list.
        // mRvContent is lateinit, so calling this before onViewInflated throws
        // UninitializedPropertyAccessException.
        this.mMedias.addAll(medias)
        adapter.notifyDataSetChanged()
        mRvContent.scrollToPosition(startIndex)
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_shop_media_gallery_layout
    }

    companion object

    /**
     * Every scroll step calls the video library's static releaseAllVideos(), whatever the distance.
     */
    class GalleryScrollListener : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            GSYVideoManager.releaseAllVideos()
        }
    }

    /**
     * The adapter is an inner class so it can read the outer mMedias; it passes itself to each
     * holder it creates.
     */
    inner class GalleryAdapter : RecyclerView.Adapter<GalleryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_dian_ping_shop_gallery_media, parent, false)
            return GalleryViewHolder(view, this)
        }

        override fun getItemCount() = mMedias.size

        override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
            val media = mMedias[position]
            holder.bindMedia(media, position)
        }
    }
}

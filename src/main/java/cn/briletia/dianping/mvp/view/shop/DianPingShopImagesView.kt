/*
 * Shows a shop's media in a three-column grid, with a radio group switching between the pictures
 * list and the videos list of one DianPingShopMediaList. updateMedia hands the list to
 * MediaAdapter and then selects a mode. The group's checked-change listener turns that selection
 * into setVideoMode, which refreshes the grid and shows or hides the empty view. Taps on a cell go
 * out through listener with the media and its index in the list for the current mode.
 */
package cn.briletia.dianping.mvp.view.shop

import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopMediaList
import cn.briletia.dianping.model.ShopMedia
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader

class DianPingShopImagesView : BaseView() {
    interface ShopImagesListener {
        fun onVideoClick(media: ShopMedia, position: Int)
        fun onImageClick(media: ShopMedia, position: Int)
    }

    var listener: ShopImagesListener? = null

    val rvContent by lazy { findViewById<RecyclerView>(R.id.rv_content) }
    val rbgSelector by lazy { findViewById<RadioGroup>(R.id.rb_images) }
    val rbImage by lazy { findViewById<RadioButton>(R.id.rb_image) }
    val rbVideo by lazy { findViewById<RadioButton>(R.id.rb_video) }
    private val titleView by lazy { findViewById<View>(R.id.title) }
    val emptyView by lazy { findViewById<View>(R.id.layout_empty) }

    val adapter = MediaAdapter()

    override fun getLayoutId2(): Int = R.layout.dianping_shop_images

    override fun onViewInflated() {
        // An empty StateListDrawable has no states to draw, so neither radio button shows the
        // default radio indicator.
        rbImage.buttonDrawable = StateListDrawable()
        rbVideo.buttonDrawable = StateListDrawable()
        // The mode changes only through this listener, so updateMedia's check() call is what
        // redraws the grid and the empty view, unless that mode is already checked; then
        // updateMedia calls setVideoMode itself.
        rbgSelector.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_image -> adapter.setVideoMode(false)
                R.id.rb_video -> adapter.setVideoMode(true)
            }
        }

        rvContent.layoutManager = GridLayoutManager(rootView.context, 3)
        rvContent.adapter = adapter
    }

    fun updateMedia(mediaList: DianPingShopMediaList, isVideo: Boolean) {
        adapter.setMediaList(mediaList)
        // Comparing with the target id catches the case where check() below will not fire the
        // listener. For example, with rb_image already checked and isVideo false, only this line
        // shows the new list.
        if (rbgSelector.checkedRadioButtonId == (if (isVideo) R.id.rb_video else R.id.rb_image)) adapter.setVideoMode(isVideo)
        if (isVideo) {
            rbgSelector.check(R.id.rb_video)
        } else {
            rbgSelector.check(R.id.rb_image)
        }
    }

    inner class ShopImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView by lazy { itemView.findViewById<ImageView>(R.id.iv_thumb) }
        private val playButton by lazy { itemView.findViewById<ImageView>(R.id.iv_play) }

        fun bind(media: ShopMedia) {
            // Holders are recycled, so both branches set the play overlay's visibility. Only
            // media_type 2 shows it.
            if (media.media_type == 2) {
                playButton.visibility = View.VISIBLE
            } else {
                playButton.visibility = View.GONE
            }

            // The same drawable is shown while the thumbnail loads and when the load fails.
            ImageLoader.loadUrl(itemView.context, media.thumb_pic_url)
                .placeholder(R.drawable.error_placeholder)
                .error(R.drawable.error_placeholder)
                .into(imageView)
        }
    }

    inner class MediaAdapter : RecyclerView.Adapter<ShopImageHolder>() {
        /**
         * Decides which list of mediaList every count, bind and click reads.
         */
        private var isVideo = false
        /**
         * Set by setMediaList. getItemCount and onBindViewHolder both read it, so it has to be set
         * before the adapter is counted or bound.
         */
        private lateinit var mediaList: DianPingShopMediaList

        fun setMediaList(mediaList: DianPingShopMediaList) {
            this.mediaList = mediaList
        }

        fun setVideoMode(isVideo: Boolean) {
            this.isVideo = isVideo
            // The whole grid is reset because a mode change swaps the backing list rather than
            // single items. itemCount is read after isVideo changes. For example, with 12 pictures
            // and 0 videos, switching to video gives 0, so the empty view appears.
            notifyDataSetChanged()
            if (itemCount == 0) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopImageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.shop_media_item, parent, false)
            return ShopImageHolder(view)
        }

        override fun getItemCount(): Int {
            return if (isVideo) mediaList.videos.size else mediaList.pics.size
        }

        override fun onBindViewHolder(holder: ShopImageHolder, position: Int) {
            // The click lambda captures this media and the bind-time position, but it reads
            // isVideo when tapped. Each mode switch rebinds every cell, so the two stay in step.
            val media = if (isVideo) mediaList.videos[position] else mediaList.pics[position]
            holder.bind(media)
            holder.itemView.setOnClickListener {
                if (isVideo) {
                    listener?.onVideoClick(media, position)
                } else {
                    listener?.onImageClick(media, position)
                }
            }
        }
    }


}

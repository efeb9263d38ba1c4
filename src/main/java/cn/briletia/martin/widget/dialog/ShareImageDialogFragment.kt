/*
 * A full-screen translucent dialog pages through image files and hands a ShareContent, tagged with
 * the visible file's path, to a listener. create stores the content and files in fields.
 * onCreateView then inflates the layout, wires the ViewPager2, its indicator and the click
 * handlers, and plays the enter animation. The page callback keeps currentFile and currentPosition
 * in step, so the adapter marks the selected page and the share handlers send that file. Closing
 * plays an exit animation and dismisses only when it ends.
 */
package cn.briletia.martin.widget.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.core.R
import cn.briletia.martin.model.beans.ShareContent
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.widget.viewpager.CirclePageIndicator
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.gyf.immersionbar.ImmersionBar
import java.io.File

class ShareImageDialogFragment : DialogFragment() {

    companion object Factory {
        /**
         * The content and files live only in fields, not in arguments, so an instance the system
         * recreates has no images, no share content and no listener: it closes (onCreate).
         */
        fun create(shareContent: ShareContent, images: MutableList<File>): ShareImageDialogFragment {
            return ShareImageDialogFragment()
                .also { it.updateContent(shareContent, images) }
        }
    }

    /**
     * Both calls receive the same ShareContent object the dialog has just updated with the image
     * path; it is null if no content was stored.
     */
    interface ShareListener {
        fun onWeixinShare(shareContent: ShareContent?)
        fun onMomentsShare(shareContent: ShareContent?)
    }

    /**
     * When this is null, a share tap still writes the path into shareContent but nothing else
     * happens.
     */
    var listener: ShareListener? = null

    private lateinit var rootContainer: LinearLayout
    private lateinit var container: LinearLayout
    private lateinit var contentContainer: FrameLayout
    private lateinit var closeButton: View
    private lateinit var wxContainer: LinearLayout
    private lateinit var fcContainer: LinearLayout
    private lateinit var pagerIndicator: CirclePageIndicator

    /**
     * The adapter reads images through the outer instance, so files added by create before any
     * view exists are what it shows.
     */
    private val adapter = ImageAdapter()
    private val images = mutableListOf<File>()

    /**
     * Starts at 0, so the first page is drawn as selected before any page callback arrives.
     */
    private var currentPosition = 0
    /**
     * Stays null until onPageSelected reports a page; a share before that passes a null path.
     */
    private var currentFile: File? = null

    private var shareContent: ShareContent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent theme leaves the window see-through, so the colour set on rootContainer
        // in playEnterAnimation acts as the dimmed backdrop.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window feature has to be requested before any content is set on the dialog, which is
        // why it is done right after creating it here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // setupRootView must run first, because playEnterAnimation uses the lateinit views it
        // assigns.
        setupRootView(inflater, container)
        playEnterAnimation()
        return rootContainer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fitsSystemWindows(false) lets the content extend under the system bars instead of being
        // padded away from them.
        ImmersionBar
            .with(this)
            .fitsSystemWindows(false)
            .init()
    }

    private fun setupRootView(inflater: LayoutInflater, container: ViewGroup?) {
        this.rootContainer =
            (inflater.inflate(R.layout.fragment_share_image_view, container, false) as LinearLayout)
        this.container = rootContainer.findViewById(R.id.container)
        this.contentContainer = rootContainer.findViewById(R.id.content_container)
        this.closeButton = rootContainer.findViewById(R.id.iv_close)
        this.wxContainer = rootContainer.findViewById(R.id.weixin_container)
        this.fcContainer = rootContainer.findViewById(R.id.friend_circle_container)
        this.pagerIndicator = rootContainer.findViewById(R.id.pager_indicator)
        // setupPager reads container and pagerIndicator, so it must come after the lookups above.
        setupPager()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        closeButton.setOnClickListener { onCloseClicked(it) }
        wxContainer.setOnClickListener { onWeixinClicked(it) }
        fcContainer.setOnClickListener { onFriendCircleClicked(it) }
    }

    private fun onFriendCircleClicked(view: View) {
        // The visible file's path goes into shareContent before the listener runs. The same object
        // is changed on every tap, so it keeps the last path chosen.
        shareContent?.setImageByLocalRes(currentFile?.absolutePath)
        listener?.onMomentsShare(shareContent)
    }

    private fun onWeixinClicked(view: View) {
        shareContent?.setImageByLocalRes(currentFile?.absolutePath)
        listener?.onWeixinShare(shareContent)
    }

    private fun onCloseClicked(view: View) {
        // Closing does not dismiss right away; the dismiss runs when the exit animation ends.
        playExitAnimation()
    }

    private fun setupPager() {
        val viewPager = container.findViewById<ViewPager2>(R.id.vp2_image_pager)
        viewPager.setPageTransformer(
            MarginPageTransformer(
                ScreenUtils.dpToPx(AppContext.getContext(), 20f)
            )
        )
        viewPager.adapter = adapter
        // Two pages on each side stay bound, so their images stay loaded and the selection icon
        // update below reaches them too.
        viewPager.offscreenPageLimit = 2
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The position is always below images.size, because the adapter's count is
                // images.size.
                currentFile = images[position]
                currentPosition = position
                // Rebinding every item lets onBindViewHolder switch the old page to the unselected
                // icon and the new one to the selected icon.
                adapter.notifyDataSetChanged()
                pagerIndicator.setCurrentPage(position)
                super.onPageSelected(position)
            }
        })
        // The count is read once here, so images must already be filled (by create) before the
        // view is built.
        pagerIndicator.setPageCount(adapter.itemCount)

    }

    private fun playEnterAnimation() {
        val fadeInAnim = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_in)
        // The shadow colour is set just before the fade-in, so the dim backdrop fades in together
        // with the content.
        rootContainer.setBackgroundResource(R.color.dialog_shadow_color)
        rootContainer.startAnimation(fadeInAnim)

        val enterAnim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.popup_content_in)
        container.startAnimation(enterAnim)

    }

    private fun playExitAnimation() {
        val fadeOutAnim = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_out)
        rootContainer.startAnimation(fadeOutAnim)

        val exitAnim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.popup_content_out)
        exitAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) = Unit

            override fun onAnimationEnd(animation: Animation) {
                // dismissAllowingStateLoss is used because the animation may end after the host's
                // state has been saved, when a plain dismiss would throw.
                dismissAllowingStateLoss()
            }

            override fun onAnimationStart(animation: Animation) = Unit
        })
        container.startAnimation(exitAnim)
    }

    private fun updateContent(shareContent: ShareContent?, images: MutableList<File>) {
        this.shareContent = shareContent
        // Files are appended to the list, which is still empty when create calls this once.
        this.images.addAll(images)
    }

    private inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indicatorView: ImageView = itemView.findViewById(R.id.view_selected_button)
        private val imageView: ImageView = itemView.findViewById(R.id.iv_content)

        fun showSelected() {
            indicatorView.setImageResource(R.drawable.ic_validate_small)
        }

        fun bindImage(file: File) {
            // Each bind starts a new load into imageView, so the rebind after a page change loads
            // the image again.
            ImageLoader.loadFile(itemView.context, file)
                .fitCenter()
                .transform(RoundedCorners(20))
                .into(imageView)
        }

        fun showUnselected() {
            indicatorView.setImageResource(R.drawable.ic_not_validate)
        }

    }

    private inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ImageViewHolder {
            return ImageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_single_image, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return images.size
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.bindImage(images[position])
            // Only the holder at currentPosition gets the selected icon; every other bound holder
            // is reset to unselected.
            if (currentPosition == position) {
                holder.showSelected()
            } else {
                holder.showUnselected()
            }
        }

    }
}

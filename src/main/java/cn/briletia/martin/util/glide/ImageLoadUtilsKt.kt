/*
 * Extension functions that load an image into an ImageView with Glide, from a URL string or from
 * any model Glide accepts. loadImage hands the request straight to the view with a cross-fade.
 * loadSized and loadAspectRatio instead receive the finished drawable in a CustomTarget, then set
 * the view's layout params before showing it. For those two, the view's size comes from the
 * arguments and the image rather than from Glide's measuring.
 */
package cn.briletia.martin.util.glide

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.Transition

/**
 * 加载图片资源
 * @param url 图片地址
 * @param placeHolderResId 加载时的占位图
 * @param errorResId 加载异常时显示的图片
 * @param isAnim 当前未使用，始终开启渐变动画
 */
fun ImageView.loadImage(
    url: String,
    @DrawableRes placeHolderResId: Int = 0,
    @DrawableRes errorResId: Int = 0,
    isAnim: Boolean = false
) {
    // The GIF test looks only at the literal, case-sensitive ending of the string, so "a.GIF" or a
    // URL with a query after ".gif" does not match.
    val isGif = url.endsWith(".gif")

    val manager = Glide.with(this)
    if (isGif) {
        manager.asGif()
    }

    // With cross-fade enabled, the placeholder fades out while the image fades in, instead of the
    // image just drawing over it.
    val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
    // The default ids of 0 leave the loading and error states without a drawable.
    val builder = manager.asDrawable().load(url)
            .placeholder(placeHolderResId)
            .error(errorResId)
            .fitCenter()
    builder.transition(withCrossFade(factory))
    builder.into(this)
}

/**
 * 加载图片并调整到指定大小
 *
 * @param path 图片来源
 * @param width 目标宽度
 * @param height 目标高度
 * @param rounded 是否添加圆角
 */
@SuppressLint("CheckResult")
fun ImageView.loadSized(path: Any, width: Int, height: Int, rounded: Boolean = false) {
    val builder = Glide.with(this).asDrawable().load(path)
    // Options are applied to builder itself and the returned values are not kept, hence the
    // CheckResult suppression on this function.
    builder.fitCenter()
    builder.dontAnimate()
    builder.error(-1)
    if (rounded)
        builder.transform(RoundedCorners(30))
    // A CustomTarget built with no size loads at the original size, so the drawable is not scaled
    // down to the view before it arrives.
    builder.into(object : CustomTarget<Drawable>() {
        // Glide calls this when the request is cleared, so the view must stop showing the old
        // drawable, which Glide may reuse.
        override fun onLoadCleared(placeholder: Drawable?) {
            this@loadSized.setImageDrawable(placeholder)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val bitMapWidth = ("" + resource.intrinsicWidth).toFloat()
            val bitMapHeight = resource.intrinsicHeight.toFloat()
            // The view is forced to exactly the given width and height whatever the image's own
            // size; reassigning layoutParams requests a new layout.
            this@loadSized.layoutParams.let {
                it.height = height
                it.width = width
                this@loadSized.layoutParams = it
                this@loadSized.setImageDrawable(resource)
            }

        }
    })
}

/**
 * 按指定宽度加载图片，高度按图片宽高比计算
 */
@SuppressLint("CheckResult")
fun ImageView.loadAspectRatio(path: Any, width: Int, rounded: Boolean = false) {
    val loader = Glide.with(this).asDrawable().load(path)
        .transition(withCrossFade(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .error(-1)
    if (rounded) {
        loader.transform(RoundedCorners(30))
    }
    loader.into(object : CustomTarget<Drawable>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            this@loadAspectRatio.setImageDrawable(placeholder)
        }

        // Same target as in loadSized, but the height follows the image's shape instead of being
        // passed in.
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // The ratio is width over height; an 800x400 image gives 2.0.
            val ratio = resource.intrinsicWidth.toString().toFloat() / resource.intrinsicHeight
            this@loadAspectRatio.layoutParams.let {
                // With width 300 and ratio 2.0 the height is 150; toInt truncates, so width 100
                // and ratio 3.0 give 33.
                it.height = (width / ratio).toInt()
                it.width = width
                this@loadAspectRatio.layoutParams = it
                this@loadAspectRatio.setImageDrawable(resource)
            }
        }
    })
}

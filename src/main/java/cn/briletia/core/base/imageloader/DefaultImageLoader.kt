package cn.briletia.core.base.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.briletia.core.utils.FastBlur
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 不经应用设置的图片加载（Glide），以及开屏背景用的模糊图。
 */
class DefaultImageLoader : AdImageLoader {

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String) {
        Glide.with(context).load(imgUrl).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String, width: Int) {
        Glide.with(context).load(imgUrl).override(width).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String, width: Int, height: Int) {
        Glide.with(context).load(imgUrl).override(width, height).into(imageView)
    }

    /**
     * 加载后做高斯模糊再显示。
     */
    fun loadBlur(context: Context, imageView: ImageView, imgUrl: String) {
        Glide.with(context).asBitmap().load(imgUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageView.setImageBitmap(FastBlur.blurBitmap(context, resource, 25f, 4))
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}

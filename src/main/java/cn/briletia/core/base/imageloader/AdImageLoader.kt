package cn.briletia.core.base.imageloader

import android.content.Context
import android.widget.ImageView

/**
 * 广告图片加载，由应用实现（NebulaeAdConfig.mImageLoader）。
 */
interface AdImageLoader {
    fun loadImage(context: Context, imageView: ImageView, imgUrl: String)

    fun loadImage(context: Context, imageView: ImageView, imgUrl: String, width: Int)

    fun loadImage(context: Context, imageView: ImageView, imgUrl: String, width: Int, height: Int)
}

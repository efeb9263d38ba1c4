/*
 * Maps each AdImageLoader overload to a Glide extension, chosen by which size arguments are given.
 * The context parameter is never used.
 */
package app.imageloader

import android.content.Context
import android.widget.ImageView
import cn.briletia.core.base.imageloader.AdImageLoader
import cn.briletia.martin.util.glide.loadAspectRatio
import cn.briletia.martin.util.glide.loadImage as loadImageWithDefaults
import cn.briletia.martin.util.glide.loadSized

class GlideAdImageLoader : AdImageLoader {

    override fun loadImage(context: Context, imageView:ImageView, imgUrl:String) {
        imageView.loadImageWithDefaults(imgUrl)
    }

    override fun loadImage(context: Context, imageView:ImageView, imgUrl:String, width:Int) {
        // The height is two thirds of width, with the integer division done first: width 1080
        // gives 1080 / 3 * 2 = 720, and width 100 gives 33 * 2 = 66.
        imageView.loadAspectRatio(imgUrl, width / 3 * 2)
    }

    override fun loadImage(context: Context, imageView:ImageView, imgUrl:String, width:Int, height:Int) {
        imageView.loadSized(imgUrl, width, height)
    }

}

package cn.briletia.dianping.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 支持 html 的 TextView：文字和 <img src='url'/> 图标混排，图标按文字行高缩放，下载完成后刷新
 */
class RichText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var html: String? = null

    @Suppress("DEPRECATION")
    fun setRichText(html: String?) {
        this.html = html
        text = Html.fromHtml(html ?: "", { source -> loadImage(html, source) }, null)
    }

    /**
     * Returns an empty placeholder at once; when the icon arrives it fills the placeholder and the
     * text is laid out again, unless another text was set meanwhile.
     */
    private fun loadImage(forHtml: String?, source: String): Drawable {
        val holder = LevelListDrawable()
        Glide.with(context).asBitmap().load(source).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (forHtml != html) return
                val drawable = BitmapDrawable(resources, resource)
                val height = lineHeight
                val width = if (resource.height == 0) 0 else resource.width * height / resource.height
                holder.addLevel(1, 1, drawable)
                holder.setBounds(0, 0, width, height)
                holder.level = 1
                text = text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
        return holder
    }
}

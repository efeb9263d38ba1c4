package cn.briletia.dianping.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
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
    private var imageClickListener: OnImageClickListener? = null

    /**
     * 图标点击：回调所有图标地址和被点图标的序号
     */
    fun interface OnImageClickListener {
        fun imageClicked(imgs: List<String>?, index: Int)
    }

    fun setOnImageClickListener(listener: OnImageClickListener?) {
        imageClickListener = listener
        movementMethod = if (listener == null) null else LinkMovementMethod.getInstance()
    }

    @Suppress("DEPRECATION")
    fun setRichText(html: String?) {
        this.html = html
        val spanned = SpannableStringBuilder(Html.fromHtml(html ?: "", { source -> loadImage(html, source) }, null))
        val images = spanned.getSpans(0, spanned.length, ImageSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        val sources = images.map { it.source ?: "" }
        images.forEachIndexed { index, image ->
            spanned.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    imageClickListener?.imageClicked(sources, index)
                }
            }, spanned.getSpanStart(image), spanned.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = spanned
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

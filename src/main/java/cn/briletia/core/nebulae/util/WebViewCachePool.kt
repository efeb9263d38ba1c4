package cn.briletia.core.nebulae.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView
import java.util.LinkedList

/**
 * 预先准备好的 WebView，H5 广告取用，免去每次创建的等待。
 */
class WebViewCachePool private constructor(private val appContext: Context) {
    private val mCache = LinkedList<WebView>()

    companion object {
        private var sInstance: WebViewCachePool? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WebViewCachePool {
            return sInstance ?: WebViewCachePool(context.applicationContext).also { sInstance = it }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun create(): WebView {
        val webView = WebView(MutableContextWrapper(appContext))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        return webView
    }

    /**
     * 取一个 WebView；池空时新建。
     */
    @Synchronized
    fun getWebView(): WebView = if (mCache.isEmpty()) create() else mCache.removeFirst()

    /**
     * 放回一个用完的 WebView，清空后留待下次使用。
     */
    @Synchronized
    fun recycle(webView: WebView) {
        (webView.parent as? android.view.ViewGroup)?.removeView(webView)
        webView.loadUrl("about:blank")
        mCache.add(webView)
    }
}

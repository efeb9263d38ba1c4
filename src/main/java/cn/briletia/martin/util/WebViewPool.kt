/*
 * Keeps one shared pool of configured WebViews, so screens borrow one with acquireWebView and hand
 * it back with recycleWebView instead of building a new view each time. Views move between three
 * lists: spares created ahead of need, views on loan, and cleared views returned for reuse.
 * Obtaining prefers a returned view, then a spare, and replaces a taken spare with a fresh one.
 * Returning keeps the view only while the total stays under maxPoolSize, otherwise it is
 * destroyed. A weak reference to the application context, set once by getInstance, backs every new
 * view.
 */
package cn.briletia.martin.util

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.ref.WeakReference
import java.util.Vector

class WebViewPool private constructor(){
    /**
     * Each list stays null until first needed and is then a Vector; getTotalViewCount counts a
     * null list as zero.
     */
    private var pooledViews: MutableList<WebView>? = null
    private var inUseViews: MutableList<WebView>? = null
    private var recycledViews: MutableList<WebView>? = null
    /**
     * Cap checked on recycle against the sum of all three lists; a negative value removes the cap.
     */
    private var maxPoolSize = 10

    private var contextRef: WeakReference<Context>? = null

    private fun createWebView(): WebView {
        // Throws if the context reference was never set or its context has been collected.
        return WebView(contextRef!!.get()!!)
    }


    private fun destroyWebView(webView: WebView) {
        // 销毁前先停止加载并清空数据

        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.stopLoading()
        val parent = webView.parent as ViewGroup?
        // 从父视图中移除WebView
        parent?.removeView(webView)
        webView.settings.javaScriptEnabled = false
        // 清除历史记录
        webView.clearHistory()
        // 移除所有子视图
        webView.removeAllViews()
        // 销毁WebView
        webView.destroy()
        // 清除缓存
        webView.clearCache(true)
    }
    // 获取当前池中总视图数量
    private fun getTotalViewCount(): Int {
        var count = 0
        inUseViews?.let { count += it.size }
        pooledViews?.let { count += it.size }
        recycledViews?.let { count += it.size }
        return count
    }

    private fun obtainWebView(): WebView {
        var webView: WebView? = null
        if (recycledViews?.isNotEmpty() == true) {
            // Returned views are handed out as they are, without another configureWebView pass, so
            // they keep the settings and client given when first built.
            webView = recycledViews!![0]
            recycledViews!!.removeAt(0)
        } else if (pooledViews?.isNotEmpty() == true) {
            webView = pooledViews!![0]
            pooledViews!!.removeAt(0)
            // 创建一个新的WebView备用
            val newWebView = createWebView()
            // Taking a spare adds a fresh configured one, so the number of spares stays the same.
            pooledViews?.add(configureWebView(newWebView))
        } else {
            // 池中没有可用的，创建一个新的
            webView = configureWebView(createWebView())
            // 预创建一个备用的WebView以保持池的填充状态
            if (pooledViews == null) {
                pooledViews = Vector()
            }
            // With both lists empty, two views are built: one handed out now and one left as a
            // spare.
            pooledViews?.add(configureWebView(createWebView()))
        }
        return webView!!
    }

    private fun configureWebView(webView: WebView): WebView {
        // 在添加到池中或使用前配置WebView
        webView.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val webSettings = webView.settings

        webSettings.setAllowContentAccess(true)
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.savePassword = false
        webSettings.saveFormData = false
        //自适应屏幕
        webSettings.useWideViewPort = true

        //自适应屏幕
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        //缩放控制 start
        webSettings.setBuiltInZoomControls(false)
        webSettings.setSupportZoom(false)
        //缩放控制 end
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        class RedirectWebViewClient(val webView: WebView) : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true keeps every link navigation out of this WebView and passes the
                // URL to RedirectUtils.openUrl instead.
                RedirectUtils.openUrl(webView.context, url)
                return true
            }
        }

        webView.webViewClient = RedirectWebViewClient(webView)


        return webView
    }

    private fun clearWebView(webView: WebView, jsInterfaceName:String?) {
        webView.loadUrl("")
        // 清除WebChromeClient
        webView.webChromeClient = null

        jsInterfaceName?.let {
            webView.removeJavascriptInterface(it)
        }

        val parent = webView.parent as ViewGroup?
        // 从父视图中移除WebView
        parent?.removeView(webView)

        // 清除历史记录
        webView.clearHistory()

        // 清除缓存
        webView.clearCache(true)


    }

    fun recycleWebViewWithJsInterface(webView: WebView,jsInterfaceName:String? = null) {
        // Requires an earlier acquireWebView, which creates inUseViews; the total below is taken
        // after this view has left the in-use list.
        inUseViews!!.remove(webView)
        if (recycledViews == null) {
            recycledViews = Vector()
        }

        val totalViews = getTotalViewCount()

        // With maxPoolSize 10, a total of 9 keeps the view for reuse, while a total of 10 destroys
        // it.
        if (maxPoolSize < 0 || maxPoolSize > totalViews) {
            clearWebView(webView, jsInterfaceName)
            recycledViews?.add(webView)
        } else {
            destroyWebView(webView)
        }

    }

    fun acquireWebView(): WebView {
        val webView = obtainWebView()
        if (inUseViews == null) {
            inUseViews = Vector()
        }
        inUseViews!!.add(webView)
        // Each borrowed view, whether new, spare or returned, gets this load call before being
        // handed out.
        webView.loadUrl("")
        return webView
    }

    fun recycleWebView(webView: WebView) {
        recycleWebViewWithJsInterface(webView, null)
    }

    companion object{
        @Volatile
        private var instance: WebViewPool? = null

        fun getInstance(context: Context): WebViewPool? {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two pools.
                synchronized(WebViewPool::class.java) {
                    if (instance == null) {
                        instance = WebViewPool()
                        // Only the first caller's context is used, and only its application
                        // context is held, weakly.
                        instance!!.contextRef = WeakReference(context.applicationContext)
                    }
                }
            }

            return instance
        }
    }


}

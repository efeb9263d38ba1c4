/*
 * Shows a web page, whose address comes from the "url" intent extra, in a WebView with a close
 * button and a back button that step through page history. onCreate starts the load and then sets
 * up the settings, the download listener and the WebViewClient. The client sends downloads and
 * links whose scheme does not start with "http" to other apps through ACTION_VIEW. For each
 * intercepted resource request, it runs a bundled script asset in the page on the UI thread. The
 * back key and back button stop at the first page, which is found by comparing the current history
 * entry's original URL with url and with url plus "/index".
 */
package cn.briletia.core.nebulae.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.briletia.core.R
import cn.briletia.core.nebulae.net.NebulaeApiService
import cn.briletia.core.utils.IOUtils

class WebActivity : Activity() {

    /**
     * The start address, or empty when the extra is missing. Back navigation compares it with the
     * current history entry to find the first page.
     */
    private var url = ""
    /**
     * Gate for script injection: while it is false, every intercepted request runs
     * hideHtmlContent.
     */
    private var inSetJs : Boolean = false
    /**
     * These views are looked up lazily, so they must not be used before setContentView has run in
     * onCreate.
     */
    private val webView by lazy { findViewById<WebView>(R.id.webView) }
    private val iv_close by lazy { findViewById<View>(R.id.iv_close) }
    private val btn_back by lazy { findViewById<View>(R.id.btn_back) }

    /**
     * Reads the whole proxy_ajax1.js asset and runs it in the current page through a javascript:
     * URL. The asset is read even when view is null, and a failure to open it throws.
     */
    private fun hideHtmlContent(view: WebView?) {
        val buffer: ByteArray = IOUtils.readFully(assets.open("proxy_ajax1.js"))
        view?.loadUrl("javascript:${String(buffer)}")
    }

    private fun initWebSettings() {
        webView.settings.run {
            allowContentAccess = true   //是否可访问Content Provider的资源，默认值 true
            allowFileAccess = true
            databaseEnabled = true
            domStorageEnabled = true    //是否开启本地DOM存储  鉴于它的安全特性（任何人都能读取到它，尽管有相应的限制，将敏感数据存储在这里依然不是明智之举），Android 默认是关闭该功能的。
            setJavaScriptEnabled(true)
            builtInZoomControls = false
            setSupportZoom(false) // 不支持缩放
            setGeolocationEnabled(true) //定位权限
            mediaPlaybackRequiresUserGesture = false //自动播放
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //允许加载混合内容
            useWideViewPort = true // 关键点 (webview调整到适合webview容器的尺寸)
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccessFromFileURLs = false //不允许通过file url加载的Javascript访问其他file url
            allowUniversalAccessFromFileURLs = false //不允许通过file url加载的Javascript读取其他的本地文件

            loadsImagesAutomatically = true
            // Every request from this WebView uses the shared user agent from NebulaeApiService.
            userAgentString = NebulaeApiService.WEB_VIEW_UA

        }

        // Downloads are not handled in the app; the URL goes to whatever activity handles
        // ACTION_VIEW. If no activity can handle it, startActivity throws here, because this
        // listener does not catch it.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return try {
                    // A custom app scheme, for example, goes to an external app and the WebView
                    // skips it. If startActivity fails, the catch leaves the decision to the
                    // default WebViewClient.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                } catch (e: Exception) {
                    super.shouldOverrideUrlLoading(view, url)
                }

            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // shouldInterceptRequest runs on a WebView background thread, but loadUrl must run
                // on the UI thread, so the injection is posted there. It fires once per resource
                // request, so one page can run the script many times.
                runOnUiThread {
                    if (!inSetJs) {
                        hideHtmlContent(view)
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

        }
    }

    override fun onBackPressed() {
        val historyItem = webView.copyBackForwardList().currentItem
        var originUrl: String? = null
        if (historyItem != null) {
            originUrl = historyItem.originalUrl
        }
        if (webView.canGoBack() &&
                !originUrl.equals(url)
                && !originUrl.equals(url + "/index")) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nebulae_activity_web_view)

        // These headers apply only to this first load. X-Requested-With is sent empty instead of
        // the value WebView normally adds.
        val params = HashMap<String, String>()
        params["X-Requested-With"] = ""

        url = intent.getStringExtra("url") ?: ""
        // The load starts before initWebSettings, which attaches the settings, client and listener
        // right after it.
        webView.loadUrl(url, params)
        initWebSettings()

        iv_close.setOnClickListener {
            finish()
        }
        // Follows the same first-page rule as onBackPressed, but at the first page it finishes the
        // activity directly.
        btn_back.setOnClickListener {
            //点击返回按钮优先回到前一页，到第一页时关闭
            val historyItem = webView.copyBackForwardList().currentItem
            var originUrl: String? = null
            if (historyItem != null) {
                originUrl = historyItem.originalUrl
            }
            if (webView.canGoBack() &&
                    !originUrl.equals(url)
                    && !originUrl.equals(url + "/index")) {
                webView.goBack()
            } else {
                finish()
            }
        }

    }
}

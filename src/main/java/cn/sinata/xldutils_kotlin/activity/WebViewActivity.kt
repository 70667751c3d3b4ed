/*
 * Shows a page in a WebView placed under the title bar, with the title and address taken from the
 * extras; Back first walks the page history before leaving.
 */
package cn.sinata.xldutils_kotlin.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 网页: extras "title" 为标题, "url" 为地址; 页内链接在本页打开。
 */
class WebViewActivity : TitleActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        // Setting title here also updates the title bar through TitleActivity.setTitle; a missing
        // extra gives an empty title.
        title = intent.getStringExtra("title") ?: ""
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}

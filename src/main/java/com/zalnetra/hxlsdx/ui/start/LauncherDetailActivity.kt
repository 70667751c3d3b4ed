/*
 * Shows the ad's web page after the launch image is tapped. It loads the "url" extra in a
 * JavaScript-enabled WebView, puts the page title in the title bar and toggles the loading view on
 * page start and finish. Leaving through the title-bar back button, or the system back key once
 * web history is exhausted, opens login or the main screen by stored user id.
 */
package com.zalnetra.hxlsdx.ui.start

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.utils.extend.getUserId
import kotlinx.android.synthetic.main.activity_launcher_detail.*
import org.jetbrains.anko.startActivity

class LauncherDetailActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher_detail)

        titleBar.showLeft(true)
        titleBar.leftClick {
            goMainOrLoginActivity()
        }

        // A missing extra becomes an empty string rather than null.
        val url = intent.getStringExtra("url") ?: ""

        val webSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                titleBar.setTitle(title ?: "广告详情")
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                ll_loading.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                ll_loading.visibility = View.VISIBLE
            }

            // Returning true after loading the link here keeps navigation inside this WebView;
            // empty URLs are ignored.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url)
                }
                return true
            }
        }
        webView.loadUrl(url)

    }

    /**
     * Back walks the page history first and only then leaves the screen.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            goMainOrLoginActivity()
        }
    }

    /**
     * A user id of 0 means no login, so the user goes to login; finishing removes this page from
     * the back stack.
     */
    private fun goMainOrLoginActivity() {
        val userId = getUserId(this)
        if (userId == 0) {
            startActivity<LoginActivity>()
        } else {
            startActivity<MainActivity>()
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping, clearing children and destroying the WebView releases its resources when the
        // activity ends.
        if (webView != null) {
            webView.stopLoading()
            webView.removeAllViews()
            webView.destroy()
        }
    }

}

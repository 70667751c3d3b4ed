/*
 * Shows one notice passed in the "data" intent extra. Its title and shortened add time go into
 * text views. Its body loads in a WebView from NOTICE_DETAIL_URL followed by the notice id.
 * WebView settings and the client are set before initUI starts the load, so the progress dialog
 * also covers the first page. Links that are clicked open in the same WebView.
 */
package com.zalnetra.hxlsdx.ui.message.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.utils.toShortTime

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.ui.message.model.Notice

/**
 * 文告详情
 */
class OrationDetailActivity : TitleActivity() {
    lateinit var data: Notice
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oration_detail)
        setTitle("资讯详情")
        // data must be set here before initUI reads its title, time and id.
        data = intent.getParcelableExtra("data")
        val webSettings = findViewById<WebView>(R.id.webView).settings
        //支持js
        webSettings.javaScriptEnabled = true
        // 设置允许JS弹窗
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"//设置编码格式
        //启用DOM存储
        webSettings.domStorageEnabled = true
        // onPageStarted shows the progress dialog and onPageFinished dismisses it, so each page
        // load opens and closes one dialog.
        findViewById<WebView>(R.id.webView).webViewClient = object:WebViewClient(){
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissDialog()
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showDialog()
            }

            // Returning true means the WebView does not navigate on its own. The URL is loaded
            // here instead, and empty URLs are ignored.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if(!TextUtils.isEmpty(url)){
                    findViewById<WebView>(R.id.webView).loadUrl(url)
                }
                return true
            }

        }

        // This must come after the WebView setup, or the first load would run without the client
        // and the dialog.
        initUI()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tv_content).text = data.title
        findViewById<TextView>(R.id.tv_time).text = data.addTime.toShortTime()
        findViewById<WebView>(R.id.webView).loadUrl(API.NOTICE_DETAIL_URL + data.id)
    }
}

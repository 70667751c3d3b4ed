/*
 * Shows a lecturer's introduction, given as an HTML string, inside a WebView. The factory stores
 * the text in the fragment arguments and the lazy property reads it back. The first time the
 * fragment becomes visible, it sets up the WebView, keeps followed links inside it, shows a dialog
 * while each page loads, and then renders the string.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import com.zalnetra.hxlsdx.R
import kotlinx.android.synthetic.main.fragment_lecturer_detail.view.*

class LecturerDetailFragment : BaseFragment() {
    // Read on first access; missing arguments or a missing key give an empty string, so a blank
    // page is rendered.
    val intro:String by lazy { arguments?.getString("intro")?:"" }

    companion object {
        fun instance(intro:String): LecturerDetailFragment {
            val fragment = LecturerDetailFragment()
            val bundle = Bundle()
            bundle.putString("intro",intro)
            fragment.arguments = bundle
            // The fragment is flagged as visible to the user before it is returned.
            fragment.userVisibleHint = true
            return fragment
        }
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_lecturer_detail
    }

    override fun onFirstVisibleToUser() {
        // Throws if this runs before the fragment's view exists.
        val webView = view!!.webView
        webView.settings.javaScriptEnabled = true// 使用java脚本
        webView.settings.javaScriptCanOpenWindowsAutomatically = true // 使用javascript开启窗口
        webView.settings.defaultTextEncodingName = "utf-8"//设置编码
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true for every URL keeps all navigation in this WebView; an empty URL is
            // simply not loaded.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (!TextUtils.isEmpty(url))
                    webView.loadUrl(url)
                //在当前WebView中打开链接
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A dialog is shown for each page start, including links followed later, and
                // onPageFinished dismisses it.
                showDialog()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissDialog()
            }
        }
        // The HTML comes from the string itself rather than from a URL, with no base URL and no
        // history URL.
        webView.loadDataWithBaseURL(null, intro, "text/html", "utf-8", null)
    }
}

/*
 * Shows a course's introduction: instance packs a parcelable CourseInfo and an int type into the
 * arguments, and onFirstVisibleToUser reads them back to fill the name, description, time range
 * and learner count, then renders the course's HTML intro in a WebView. Type 1 adds the class
 * hours and hides the time row, while any other type shows the begin–end times instead. Links open
 * inside the same WebView, and a dialog shows while each page loads.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.visible
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import kotlinx.android.synthetic.main.fragment_course_intro.*

class CourseIntroFragment :BaseFragment(){

    companion object {
        /**
         * The keys "data" and "type" must match the ones read in type and onFirstVisibleToUser.
         */
        fun instance(courseInfo:CourseInfo,type:Int):CourseIntroFragment{
            val fragment = CourseIntroFragment()
            val bundle = Bundle()
            bundle.putParcelable("data",courseInfo)
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentViewId(): Int = R.layout.fragment_course_intro
    // Falls back to 0 when there are no arguments, which takes the non-1 branch below.
    val type by lazy { if (arguments != null )arguments!!.getInt("type") else 0 }
    // Set only when arguments exist; without them the read of data.name below throws an
    // uninitialized-property error.
    lateinit var data:CourseInfo

    override fun onFirstVisibleToUser() {
        if (arguments != null){
            data = arguments!!.getParcelable("data")
        }
        //课程简介
        tv_name.text = data.name

        // Type 1 appends classHour after the classify name and hides the time row; every other
        // value shows the classify name alone and a begin-end range from toShortTime.
        if (type == 1 ) {
            tv_des.text = "${data.classifyName}  ${data.classHour}课程"
            context.gone(tv_time)
        }else {
            tv_des.text = "${data.classifyName}"
            context.visible(tv_time)
            tv_time.text = "${data.beginTime.toShortTime()}-${data.endTime.toShortTime()}"
        }

        tv_people_num.text = "${data.num}人学习"

        webView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        webView.webViewClient = object :WebViewClient(){
            // Loading the URL here and returning true keeps navigation inside this WebView rather
            // than handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (!TextUtils.isEmpty(url))
                    webView.loadUrl(url!!)
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showDialog()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissDialog()
            }
        }
        // A null intro is rendered as an empty page.
        webView.loadDataWithBaseURL(null,data.intro ?: "","text/html","utf-8",null)
    }
}

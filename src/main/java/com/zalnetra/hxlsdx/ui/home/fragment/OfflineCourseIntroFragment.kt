/*
 * Shows an offline course's details: name, category, time range, learner count, an HTML intro in a
 * WebView, and a static venue map whose taps open external navigation. The fragment is built
 * through instance, which packs the course and type into arguments. onFirstVisibleToUser copies
 * the course into data, and the click handlers set in initEvent read data too, so they rely on
 * that assignment. The map and navigation steps do nothing when the location is null or empty.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils_kotlin.sysErr
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.visible
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.utils.NaviUtils
import kotlinx.android.synthetic.main.fragment_offline_course_intro.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class OfflineCourseIntroFragment: BaseFragment() {
    companion object {
        /**
         * The keys "data" and "type" must match the ones read back in onFirstVisibleToUser and in
         * the type delegate.
         */
        fun instance(courseInfo:CourseInfo, type:Int):OfflineCourseIntroFragment{
            val fragment = OfflineCourseIntroFragment()
            val bundle = Bundle()
            bundle.putParcelable("data",courseInfo)
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return  fragment
        }
    }

    override fun contentViewId(): Int = R.layout.fragment_offline_course_intro
    lateinit var data:CourseInfo
    /**
     * Read once on first access, and 0 when the fragment has no arguments.
     */
    val type:Int by lazy{
        arguments?.getInt("type")?:0
    }
    override fun onFirstVisibleToUser() {
        arguments?.let{
            // If arguments are null, data stays unassigned and the reads below throw.
            data = it.getParcelable("data")
        }
        initMap()
        view!!.tv_name.text = data.name
        view!!.tv_des.text = "${data.classifyName}"
        context.visible(view!!.tv_time)
        view!!.tv_time.text = "${data.beginTime.toShortTime()}-${data.endTime.toShortTime()}"
        view!!.tv_people_num.text = "${data.num}人学习"
        view!!.apply {
            with(webView.settings,{
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                defaultTextEncodingName = "utf-8"
                domStorageEnabled = true//把js数据缓存在本地
            })
            // Each page start shows the dialog and each finish dismisses it.
            webView.webViewClient = object : WebViewClient(){
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    dismissDialog()
                }

                // Every link loads in this same WebView, and returning true blocks the default
                // handling, so a null or empty URL is simply dropped.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    if(url!=null&&url.isNotEmpty()){
                        webView.loadUrl(url)
                    }
                    return true
                }

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showDialog()
                }
            }
            // There is no base URL, and a null intro loads an empty page.
            webView.loadDataWithBaseURL(null,data.intro?:"","text/html","utf-8",null)
        }
    }

    private fun initMap(){
        val location = data.location
        if(!location.isNullOrEmpty()){
            view!!.tv_content.text = data.site
            // The location string is placed unchanged into the static map query.
            sysErr(API.GET_STATIC_MAP+ "&location=${location}&zoom=17&size=750*200&scale=2")
            view!!.map.setImageURI(API.GET_STATIC_MAP+ "&location=${location}&zoom=17&size=750*200&scale=2")
        }

    }

    override fun initEvent() {
        super.initEvent()
        view!!.iv_loc.onClick {
            navigation()
        }
        view!!.map.onClick {
            navigation()
        }
    }

    private fun navigation(){
        val location = data.location
        if(!location.isNullOrEmpty()){
            // The location must split into at least two numeric parts. For "116.4,39.9", 39.9 is
            // passed before 116.4.
            val point = location.split(",")
            NaviUtils.gotoOtherNavi(context,data.site, point[1].toDouble(),point[0].toDouble())
        }
    }
}

/*
 * Shows a lecturer's profile for a given lecturerID and lets the current user follow or unfollow.
 * On first visibility it hides the follow icon when the lecturer is the user, sets up the WebView,
 * and requests the lecturer info. The reply fills the avatar, name, grade, HTML intro and follow
 * icon, and it is cached in data. Tapping the follow icon calls the follow endpoint. On success
 * the icon and the cached following flag are flipped based on that cached state, not on the server
 * reply.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.model.TeacherInfo
import com.zalnetra.hxlsdx.utils.extend.getUserId
import kotlinx.android.synthetic.main.fragment_course_teacher.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.toast

class CourseTeacherFragment :BaseFragment() {
    companion object {
        fun instance(lecturerID:Int): CourseTeacherFragment {
            val fragment = CourseTeacherFragment()
            val bundle = Bundle()
            bundle.putInt("lecturerID",lecturerID)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Defaults to 0 without arguments, and that 0 is then sent in both requests.
     */
    val lecturerID by lazy { if (arguments != null )arguments!!.getInt("lecturerID") else 0 }
    override fun contentViewId(): Int = R.layout.fragment_course_teacher

    /**
     * The last successful getLecturerInfo reply. It stays null until then, and userFollowing reads
     * and rewrites its following flag.
     */
    private var data: TeacherInfo? = null

    override fun onFirstVisibleToUser() {
        // When the lecturer is the logged-in user, the follow icon is hidden, so userFollowing
        // can't be triggered from it.
        if (isMine())
            gone(iv_attention)
        else
            visible(iv_attention)

        webView.settings.run {

            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        webView.webViewClient = object : WebViewClient() {
            // Loading the URL here and returning true keeps navigation inside this WebView.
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

        getLecturerInfo()
    }

    /**
     * The click is wired apart from the load, so a tap before the reply arrives still sends the
     * follow request while data is null.
     */
    override fun initEvent() {
        super.initEvent()
        iv_attention.onClick {
            userFollowing()
        }
    }

    private fun getLecturerInfo() {
        HttpManager.getLecturerInfo(getUserId(context), lecturerID)
                .subscribe(object : ResultDataSubscriber<TeacherInfo>(this@CourseTeacherFragment) {
                    override fun onSuccess(msg: String?, data: TeacherInfo?) {
                        this@CourseTeacherFragment.data = data
                        teacherImage.setImageURI(data?.headUrl)
                        tv_name.text = data?.nickname
                        tv_grade.text = data?.gradeString
                        webView.loadDataWithBaseURL(null, data?.intro,
                            "text/html", "utf-8", null)

                        // A flag of 0 means not followed and shows the follow icon; any other
                        // value, or a null reply, shows the cancel icon.
                        if (data?.isFollowing() == 0) iv_attention.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_attention))
                        else iv_attention.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.btn_cancel_attention))
                    }
                })
    }

    private fun userFollowing() {
        // doOnSubscribe opens the loading dialog as the request is sent.
        HttpManager.userFollowing(getUserId(context), lecturerID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@CourseTeacherFragment) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // With the cached flag at 0, the tap sets it to 1 and shows the cancel
                        // icon; with 1 it goes back to 0. If data is null, the else branch still
                        // shows the follow icon but no flag is stored.
                        if (this@CourseTeacherFragment.data?.isFollowing() == 0) {
                            iv_attention.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.btn_cancel_attention))
                            this@CourseTeacherFragment.data?.setFollowing(1)
                        }
                        else {
                            iv_attention.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_attention))
                            this@CourseTeacherFragment.data?.setFollowing(0)
                        }
                    }
                })
    }

    private fun isMine():Boolean {
        // True only when lecturerID equals the stored user id, so a default 0 matches only a user
        // id of 0.
        if (lecturerID == getUserId(context)) return true
        else return false
    }
}

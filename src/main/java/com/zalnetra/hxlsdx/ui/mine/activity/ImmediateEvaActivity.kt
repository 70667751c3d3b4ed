/*
 * Lets the user score a lecturer's course on three rating bars, add a comment and submit it all.
 * The lecturer and course ids come from intent extras and default to 0. Each bar's listener stores
 * its value in nei, fang or xiao and shows it with one decimal. Submit is gated on
 * checkCommentScore over the three scores and then calls evaluateLecturer. On success,
 * evaluateLecturer toasts the message and returns RESULT_OK to the caller before finishing.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.extend.checkCommentScore
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.jakewharton.rxbinding2.widget.RxTextView
import kotlinx.android.synthetic.main.activity_immediate_eva.*
import org.jetbrains.anko.toast
import java.net.URLEncoder
import java.util.Locale

class ImmediateEvaActivity : TitleActivity() {

    private val MAX_CHARACTER = 200
    private var residue = MAX_CHARACTER

    private var lecturerID = 0
    private var courseID = 0
    /**
     * The scores start at 0f and change only through the rating bar listeners set in initEvent.
     */
    private var nei = 0f
    private var fang = 0f
    private var xiao = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_immediate_eva)
        setTitle("立即评价")

        titleBar.addRightButton("提交", 0, View.OnClickListener {
            // URLEncoder with UTF-8 turns a space into + and each non-ASCII character into its
            // UTF-8 bytes as %XX groups.
            val content = URLEncoder.encode(et_comment.text.toString().trim(), "utf-8")
            // Only the three scores are passed to checkCommentScore; the trimmed content goes out
            // URL-encoded (the review lists decode it), even when empty.
            if (checkCommentScore(this, nei, fang, xiao)) {
                evaluateLecturer(content)
            }
        })
        titleBar.getRightButton(0).setTextColor(ContextCompat.getColor(this, R.color.white))

        lecturerID = intent.getIntExtra("lecturerID", 0)
        courseID = intent.getIntExtra("courseID", 0)

        val counterDisposable = RxTextView.textChanges(et_comment).subscribe {
            residue = MAX_CHARACTER - it.length
            tv_residue.text = "还可以输入${residue}字"
        }
        compositeDisposable.add(counterDisposable)
    }

    override fun initEvent() {
        super.initEvent()
        rb_nei.setOnRatingBarChangeListener { _, v, _ ->
            tv_nei.text = String.format(Locale.CHINA, "%.1f分", v)
            nei = v
        }
        rb_fang.setOnRatingBarChangeListener { _, v, _ ->
            tv_fang.text = String.format(Locale.CHINA, "%.1f分", v)
            fang = v
        }
        rb_xiao.setOnRatingBarChangeListener { _, v, _ ->
            tv_xiao.text = String.format(Locale.CHINA, "%.1f分", v)
            xiao = v
        }
    }

    /**
     * 评价接口
     */
    private fun evaluateLecturer(content: String) {
        // Sends the user id, the two ids from the intent and the three scores held when submit was
        // pressed.
        HttpManager.evaluateLecturer(getUserId(this), lecturerID, courseID, content, nei, fang, xiao)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // RESULT_OK tells the screen that started this one that the evaluation
                        // went through.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }
}

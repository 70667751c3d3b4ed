/*
 * Edits a course description as HTML in a rich editor and returns it to the caller under the
 * "data" extra. Existing HTML passed in as "data" is loaded into the editor first. The add-picture
 * button asks for camera permission and then opens SelectPhotoDialog with request code 0. The
 * photo path it returns is compressed and uploaded. The returned image URL is inserted into the
 * editor as a 300×300 image. Submit rejects empty content and otherwise returns the editor's HTML.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_course_des.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

import top.zibin.luban.Luban

/**
 * 课程描述
 */
class CourseDesActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_des)
        setTitle("课程描述")
        titleBar.addRightButton("提交", 0, View.OnClickListener {
            val text = richEditor.toHtml()
            // The emptiness test strips "<br/>" and surrounding whitespace, so content such as
            // "<br/><br/>" counts as empty.
            if (TextUtils.isEmpty(text.replace("<br/>", "").trim())) {
                toast("请添加课程描述")
            } else {
                val intent = Intent()
                // Plain newlines are turned into "<br/>" so line breaks survive in the returned
                // HTML.
                intent.putExtra("data", text.replace("\n", "<br/>"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        titleBar.getRightButton(0).textColor = resources.getColor(R.color.white)
        val info = intent.getStringExtra("data")
        if (!TextUtils.isEmpty(info)) {
            richEditor.fromHtml(info)
        }
    }

    override fun initEvent() {
        super.initEvent()
        ll_add_pic.onClick {
            RxPermissions(this@CourseDesActivity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            // Request code 0 is the one matched in onActivityResult to start the
                            // upload.
                            startActivityForResult<SelectPhotoDialog>(0)
                        }
                    }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                0 -> {
                    val path = data.getStringExtra(SelectPhotoDialog.PATH)
                    updatePic(path)
                }
            }
        }
    }

    private fun cropImage(path: String?) {
        startActivityForResult<CropImageActivity>(1, "uri" to path!!, "mode" to 0)
    }

    /**
     * showDialog runs on subscribe. Luban compression and HttpManager.uploadFile then run on the
     * io scheduler, and the result is delivered to the subscriber on the main thread. This is why
     * the editor can be touched inside onSuccess.
     */
    private fun updatePic(path: String) {
        Flowable.just(path)
                .doOnSubscribe { showDialog() }
                .observeOn(Schedulers.io())
                .map { t -> Luban.with(this@CourseDesActivity).get(t) }
                .flatMap({ file ->
                    HttpManager.uploadFile(file)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@CourseDesActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // If the response has no "imgUrl", an empty string is still passed to
                        // addImageView.
                        val imgUrl = data?.get("imgUrl")?.asString ?: ""
                        richEditor.addImageView(imgUrl, 300, 300)
                    }
                })
    }
}

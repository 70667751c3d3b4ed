/*
 * Collects everything needed to publish one course and submits it in a single request: a cover
 * image, title, description, category, class style, start and end times, a score and, for offline
 * courses, a location. `initEvent` wires each view to a dialog or a child activity. Dialog
 * callbacks and `onActivityResult` write the chosen values into this activity's private fields,
 * and `releaseCourse` reads those fields back. The cover is uploaded as soon as it is picked, and
 * only the URL the server returns is kept. `releaseCourse` validates the fields in a fixed order
 * and calls `HttpManager.releaseCourse`; on success the screen closes.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.isBefore
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.visible

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.SelectCourseStyleDialog
import com.zalnetra.hxlsdx.dialog.SelectDateDialog
import com.zalnetra.hxlsdx.dialog.SelectItemDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.mine.model.Classify
import com.zalnetra.hxlsdx.utils.Const
import com.jakewharton.rxbinding2.widget.RxTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlinx.android.synthetic.main.activity_release_course.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import top.zibin.luban.Luban

/**
 * function:发布课程
 */
class ReleaseCourseActivity : TitleActivity() {

    //课程分类
    private var classifyID = 0
    //发布者id
    @get:JvmName("userIdValue") private val userId by lazy {
        // Read from `SPUtils` on first use and then kept; both the category request and the
        // publish request send this id.
        SPUtils.instance().getInt(Const.User.USER_ID)
    }
    //获取的图片地址
    private var imgUrl = ""
    //上课风格
    private var type = 3
    //开始时间
    private var sTime = ""
    //结束时间
    private var eTime = ""
    //上课地点
    private var location = ""
    /**
     * `site` and `floor` are filled from the location picker's result and passed back to it, so
     * reopening the picker starts from the previous choice.
     */
    private var site = ""
    private var floor = ""
    //课程描述
    private var intro = ""

    /**
     * Views are looked up through the synthetic layout imports, so the layout must be set before
     * `initEvent` touches any of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_course)
        setTitle("发布课程")
    }

    override fun initEvent() {
        super.initEvent()
        // Only shows the title's current length against 60; this handler puts no limit on what can
        // be typed.
        RxTextView.textChanges(et_title)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { tv_char_num.text = "${it.length}/60" }

        coverImg.onClick {
            // The photo picker opens only once camera permission is granted; a denial does
            // nothing. Its result arrives in `onActivityResult` under request code 0.
            RxPermissions(this@ReleaseCourseActivity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { isGranted ->
                        if (isGranted) {
                            startActivityForResult<SelectPhotoDialog>(0)
                        }
                    }
        }

        //上课风格
        tv_course_style.onClick {
            val selectDialog = SelectCourseStyleDialog()
            selectDialog.show(supportFragmentManager, "SelectCourseStyleDialog")
            // Only "2" and "3" change anything. Choosing 2 hides the address block, and
            // `releaseCourse` then skips its location check because that check applies only when
            // type is 3.
            selectDialog.onClickListener = { style ->
                when (style) {
                    "2" -> {
                        gone(ll_address)
                        type = 2
                        tv_course_style.text = "直播课程"
                    }
                    "3" -> {
                        visible(ll_address)
                        type = 3
                        tv_course_style.text = "线下培训"
                    }
                }
            }

        }

        //课程描述
        tv_course_des.onClick {
            // The current description is passed as "data" so the editor opens with the existing
            // text; the edited text comes back under `ADD_COURSE_DES`.
            startActivityForResult<CourseDesActivity>(Const.RequestCode.ADD_COURSE_DES, "data" to intro)
        }

        //课程分类
        tv_course_sort.onClick {
            getClassify()
        }

        //开始时间
        tv_start_time.onClick {
            val selectDialog = SelectDateDialog()
            selectDialog.show(supportFragmentManager, "SelectDateDialog")
            // The chosen start time is first checked against an end time, if one is set, and then
            // against the present moment. Both comparisons use string `isBefore`, so a value equal
            // to the current time is rejected too.
            selectDialog.onClickListener = { time ->
                val currentTime = Date().time.toShortTime()
                //选择时间小于当前时间不能选择
                if (!TextUtils.isEmpty(eTime) && !time.isBefore(eTime)) {
                    // A start at or after the end already chosen is refused, as the end is.
                    toast("开始时间应小于结束时间")
                } else if (currentTime.isBefore(time)) {
                    tv_start_time.text = time
                    sTime = time
                } else {
                    toast("选择的时间不能小于当前时间")
                }
            }

        }

        //结束时间
        tv_end_time.onClick {
            // An end time is compared with `sTime`, so one cannot be picked until a start time
            // exists.
            if (TextUtils.isEmpty(sTime)) {
                toast("请选择开始时间")
                return@onClick
            }
            val selectDialog = SelectDateDialog()
            selectDialog.show(supportFragmentManager, "SelectDateDialog")
            selectDialog.onClickListener = { time ->
                //结束时间需晚于开始时间
                if (sTime.isBefore(time)) {
                    tv_end_time.text = time
                    eTime = time
                } else {
                    toast("开始时间应小于结束时间")
                }
            }
        }
        //上课地点
        tv_address.onClick {
            // "point" carries the "longitude,latitude" string built in `onActivityResult`.
            startActivityForResult<ClassLocationActivity>(Const.RequestCode.SELECT_ADD, "site" to site, "floor" to floor, "point" to location)
        }

        //确认发布
        btn_confirm.onClick {
            releaseCourse()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without an intent are ignored, so the stored fields keep
        // their earlier values.
        if (resultCode == Activity.RESULT_OK && data != null)
            when (requestCode) {
            //选择图片后上传
                0 -> {
                    val path = data.getStringExtra(SelectPhotoDialog.PATH)
                    updatePic(path)
                }
                1 -> {
                }
                Const.RequestCode.SELECT_ADD -> {
                    val lat = data.getDoubleExtra("latitude", 0.0)
                    val long = data.getDoubleExtra("longitude", 0.0)
                    // Longitude comes before latitude; for example, 104.06 and 30.67 give
                    // "104.06,30.67". A missing extra defaults to 0.0.
                    location = "$long,$lat"
                    site = data.getStringExtra("location")
                    floor = data.getStringExtra("floor")
                    // The floor label stays hidden until a location has been returned.
                    visible(tv_floor)
                    tv_address.text = site
                    tv_floor.text = floor
                }
                Const.RequestCode.ADD_COURSE_DES -> {
                    intro = data.getStringExtra("data")
                    // The button text changes once a description is stored; `releaseCourse` still
                    // checks `intro` itself.
                    tv_course_des.text = "修改课程描述"
                }
            }
    }

    /**
     * description:裁剪图片
     */
    private fun cropImage(path: String?) {
        startActivityForResult<CropImageActivity>(1, "uri" to path!!, "mode" to 0, "scale" to 1.5f)
    }

    /**
     * description:压缩并上传图片
     */
    private fun updatePic(path: String) {
        // A progress dialog is shown on subscribe. The image is then compressed with Luban and
        // uploaded on an io thread, and the server's reply is handled on the main thread.
        Flowable.just(path)
                .doOnSubscribe { showDialog() }
                .observeOn(Schedulers.io())
                .map { Luban.with(this@ReleaseCourseActivity).get(it) }
                .flatMap { HttpManager.uploadFile(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // A reply without "imgUrl" leaves `imgUrl` empty, which `releaseCourse`
                        // treats as a missing cover.
                        imgUrl = data?.get("imgUrl")?.asString.orEmpty()
                        coverImg.setImageURI(imgUrl)
                    }
                })
    }

    /**
     * description:获取课程分类
     */
    private fun getClassify() {
        // The category list is fetched again on every tap rather than cached.
        HttpManager.getClassify(userId)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<ArrayList<Classify>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Classify>?) {
                        if (data!!.isNotEmpty()) {
                            val strArr = ArrayList<String>()
                            for (classify in data) {
                                strArr.add(classify.courseName)
                            }
                            val dialog = SelectItemDialog(strArr)
                            dialog.show(supportFragmentManager, "SelectItemDialog")
                            // The dialog returns only the chosen name, so the id is found by
                            // matching that name against the list. If names repeat, the first
                            // match wins, and `return@loop` stops the scan there.
                            dialog.onClickListener = { str ->
                                run loop@ {
                                    data.forEach {
                                        if (TextUtils.equals(it.courseName, str)) {
                                            classifyID = it.id
                                            tv_course_sort.text = it.courseName
                                            return@loop
                                        }

                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * description:确认发布课程
     */
    private fun releaseCourse() {
        // Checks run top to bottom; the first missing field shows its message and nothing is sent.
        val title = et_title.text.toString()
        when {
            TextUtils.isEmpty(imgUrl) -> toast("课程封面不能为空")
            TextUtils.isEmpty(title) -> toast("课程标题不能为空")
            TextUtils.isEmpty(intro) -> toast("课程描述不能为空")
            // 0 is the initial value and means no category has been chosen yet.
            classifyID == 0 -> toast("课程分类不能为空")
            TextUtils.isEmpty(sTime) -> toast("开始时间不能为空")
            TextUtils.isEmpty(eTime) -> toast("结束时间不能为空")
            else -> run {
                val score = et_add_score.text.toString().trim()

                // The score must parse as an integer greater than zero, so "0", "-2" or "abc" are
                // all refused. The later `score.toInt()` only runs after that parse has succeeded.
                // The location fields are required only for offline courses (type 3).
                when {
                    TextUtils.isEmpty(score) -> toast("学分不能为空")
                    // The score must parse as an integer greater than zero before the request is
                    // sent; anything else counts as 0.
                    (score.toIntOrNull() ?: 0) <= 0 -> toast("学分必须大于0")
                    (type == 3) && (TextUtils.isEmpty(site) || TextUtils.isEmpty(floor) || TextUtils.isEmpty(location)) -> toast("上课地点不能为空")
                    else -> HttpManager.releaseCourse(userId, type, title, imgUrl, intro, classifyID, sTime, eTime, site, floor, score.toInt(), location)
                            .doOnSubscribe { showDialog() }
                            .subscribe(object : ResultDataSubscriber<JsonObject>(this@ReleaseCourseActivity) {
                                override fun onSuccess(msg: String?, data: JsonObject?) {
                                    // The server's message is shown before the screen closes; the
                                    // failure path is left to `ResultDataSubscriber`.
                                    toast(msg.orEmpty())
                                    finish()
                                }
                            })
                }

            }
        }
    }
}

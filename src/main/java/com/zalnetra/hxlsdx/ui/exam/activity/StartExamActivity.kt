/*
 * Shows the intro screen for an exam. It reads an ExamQuestion from the "data" intent extra and
 * fills the views with the user's avatar and nickname and the exam's pass count, question count,
 * time, score lines, credit reward and rule text. Tapping start hands the same object on to
 * ExamActivity. Leaving by the title-bar back button or the system back key posts an empty string
 * on RxBus before closing. data is assigned in onCreate before initUI reads it.
 */
package com.zalnetra.hxlsdx.ui.exam.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.RxBus

import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion
import com.zalnetra.hxlsdx.utils.extend.getHeadUrl
import com.zalnetra.hxlsdx.utils.extend.getNickName

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

class StartExamActivity:TitleActivity() {
    lateinit var data:ExamQuestion
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_exam)
        setTitle("参加考试")
        // The question count shown in initUI is taken from this object's questionList size, so a
        // list with three items shows "3题".
        data = intent.getParcelableExtra("data")
        initUI()
        titleBar.leftClick {
            // The title-bar back and onBackPressed post the same empty event, so subscribers hear
            // about every exit that does not start the exam.
            RxBus.get().post("")
            finish()
        }
    }
    private fun initUI(){
        findViewById<SimpleDraweeView>(R.id.headImage).setImageURI(getHeadUrl())
        findViewById<TextView>(R.id.tv_name).text = getNickName()
        findViewById<TextView>(R.id.tv_pass_num).text = "已有${data.num}人通过该考试"
        findViewById<TextView>(R.id.tv_question_num).text = "${data.questionList.size}题"
        findViewById<TextView>(R.id.tv_time).text = "${data.examTime}分钟"
        findViewById<TextView>(R.id.tv_pass_score).text = "满分${data.zong.toInt()}分，${data.pass.toInt()}分及格"
        findViewById<TextView>(R.id.tv_reward).text = "${data.credit.toInt()}积分"
        findViewById<TextView>(R.id.tv_rule).text = data.rule
    }
    override fun initEvent() {
        super.initEvent()
        findViewById<Button>(R.id.btn_start).onClick {
            // finish() removes this intro screen from the back stack. This path posts no RxBus
            // event, unlike the two back paths.
            startActivity<ExamActivity>("data" to data)
            finish()
        }
    }
    override fun onBackPressed() {
        RxBus.get().post("")
        super.onBackPressed()
    }
}

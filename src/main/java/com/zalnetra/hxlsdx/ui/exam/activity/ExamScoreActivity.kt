/*
 * Shows the result of an exam from values passed in the intent: the question list, the score, the
 * time used and the pass mark. initUI chooses the pass or fail icon and texts by comparing the
 * score with the pass mark, then fills in the score and the time. initEvent wires two buttons that
 * open ExamActivity with either all questions or only the wrong ones, and this screen finishes in
 * both cases.
 */
package com.zalnetra.hxlsdx.ui.exam.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.utils.SpanBuilder
import cn.sinata.xldutils_kotlin.utils.intervalHHMMSS1

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.exam.model.QuestionList

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 考试成绩页
 */
class ExamScoreActivity : TitleActivity() {
    lateinit var data: ArrayList<QuestionList>
    var gainCredit: Float = 0f
    var pass: Float = 0f
    var useTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_score)
        setTitle("考试成绩")

        // Both click handlers in initEvent read this list.
        data = intent.getParcelableArrayListExtra("data")
        gainCredit = intent.getFloatExtra("score", 0f) //得分
        useTime = intent.getLongExtra("useTime", 0) //耗时
        // If the "pass" extra is missing it defaults to 0, so any score of zero or more counts as
        // a pass.
        pass = intent.getFloatExtra("pass", 0f)

        initUI()
    }

    private fun initUI() {
        // An equal score passes: score 60 with pass 60 uses index 1 of both string arrays, and
        // index 0 holds the failure texts.
        if (gainCredit >= pass) {
            findViewById<ImageView>(R.id.iv_state).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ico_sign_up_success))
            findViewById<TextView>(R.id.tv_achievement).text = resources.getStringArray(R.array.achievement_string)[1]
            findViewById<TextView>(R.id.tv_saying).text = resources.getStringArray(R.array.saying)[1]
        } else {
            findViewById<ImageView>(R.id.iv_state).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ico_exam_failed))
            findViewById<TextView>(R.id.tv_achievement).text = resources.getStringArray(R.array.achievement_string)[0]
            findViewById<TextView>(R.id.tv_saying).text = resources.getStringArray(R.array.saying)[0]
        }

        // toInt truncates, so 87.9 shows as "87 分".
        val score = "${gainCredit.toInt()} 分"
        // Colour and size are applied only to the last character, the unit: for "87 分" the length
        // is 4, so the range is 3 to 4.
        findViewById<TextView>(R.id.tv_score).text = SpanBuilder(score)
                .color(this@ExamScoreActivity, score.length - 1, score.length, R.color.textColor66)
                .size(score.length - 1, score.length, 16)
                .build()

        // useTime is multiplied by 1000 before it is formatted, so a value of 125 becomes 125000.
        findViewById<TextView>(R.id.tv_time).text = (useTime * 1000).intervalHHMMSS1()
    }

    override fun initEvent() {
        super.initEvent()

        findViewById<TextView>(R.id.tv_look_back).onClick {
            // The full list is reopened in review mode, and finish() removes this page from the
            // back stack.
            startActivity<ExamActivity>(
                    "question" to data,
                    "showTestPager" to true
            )
            finish()
        }
        findViewById<TextView>(R.id.tv_look_error).onClick {
            // Questions whose isSelectRight is 2 count as wrong answers; if there are none, only
            // a toast is shown.
            val question = data.filter {
                it.isSelectRight == 2
            }
            if (question.isNotEmpty()) {
                startActivity<ExamActivity>(
                        "question" to question,
                        "showTestPager" to true
                )
                finish()
            } else {
                toast("您没有错题！")
            }
        }
    }
}

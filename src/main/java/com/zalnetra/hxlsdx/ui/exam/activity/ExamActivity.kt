/*
 * Runs a timed exam, or shows a finished paper, as a horizontally paged question list; the
 * "showTestPager" intent extra picks the mode. In exam mode, each answer that ExamAdapter reports
 * updates the right/wrong counters and the earned score, then moves to the next page after a short
 * delay. A countdown keeps the title current and submits on its own when it finishes. Submitting
 * turns the selected options into JSON, sends them through HttpManager, and on success opens
 * ExamScoreActivity and closes. In review mode the counts come from each question's isSelectRight
 * flag, and there is no timer or submit button.
 */
package com.zalnetra.hxlsdx.ui.exam.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rxutils.RxBus
import cn.sinata.xldutils_kotlin.utils.SpanBuilder
import cn.sinata.xldutils_kotlin.utils.intervalHHMMSS
import cn.sinata.xldutils_kotlin.utils.visible
import cn.sinata.xldutils_kotlin.utils.gone

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.exam.adapter.ExamAdapter
import com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion
import com.zalnetra.hxlsdx.ui.exam.model.QuestionList
import com.zalnetra.hxlsdx.ui.exam.model.UserAnswer
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.zalnetra.hxlsdx.utils.extend.examCountDownTimer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_exam.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

class ExamActivity : TitleActivity() {

    /**
     * Horizontal layout manager; nextPage and showPageNum both read the first fully visible
     * position from it to find the current question.
     */
    lateinit var layoutManager: LinearLayoutManager

    /**
     * In exam mode correctCount plus errorCount is taken as the number answered by backTip and by
     * the submit check, so each answer click must add to exactly one of them.
     */
    var correctCount: Int = 0

    var errorCount: Int = 0

    /**
     * Sum of the scores of right answers; on submit it is compared with data.pass to send result 1
     * or 2.
     */
    var gainCredit: Float = 0F

    lateinit var dialog: MessageDialog

    lateinit var question: ArrayList<QuestionList>

    lateinit var adapter: ExamAdapter

    var countDownTimer: Disposable? = null
    /**
     * Kept so onDestroy can dispose an auto-advance that is still waiting.
     */
    private var nextPageTimer: Disposable? = null

    /**
     * Assigned only in exam mode; review mode never sets it.
     */
    lateinit var data: ExamQuestion

    /**
     * 是否显示试卷
     */
    private var showTestPager = false

    /**
     * Last remaining value the countdown reported; submitAssignment subtracts it to compute
     * useTime.
     */
    var timeLeft = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)

        showTestPager = intent.getBooleanExtra("showTestPager", false)

        // Review mode reads the list straight from the intent; exam mode takes it from the
        // ExamQuestion extra, which also supplies id, examTime and pass.
        question = if (showTestPager) {
            intent.getParcelableArrayListExtra("question")
        } else {
            data = intent.getParcelableExtra("data")
            data.questionList
        }

        rv_exam.itemAnimator = DefaultItemAnimator()
        adapter = ExamAdapter(question, showTestPager)
        rv_exam.adapter = adapter
        layoutManager = LinearLayoutManager(this@ExamActivity, LinearLayoutManager.HORIZONTAL, false)
        rv_exam.layoutManager = layoutManager
        //横向滚动拦截器
        val snapHelper = PagerSnapHelper()
        // PagerSnapHelper makes each fling settle on one question, so one item is fully visible
        // once scrolling stops.
        snapHelper.attachToRecyclerView(rv_exam)
        // Before the first layout no item is fully visible, so showPageNum falls back to page 1
        // here.
        showPageNum()
        if (!showTestPager) {
            countDownTimer = countDownTimer()
            // isRight decides which counter and icon change; score is added only for a right
            // answer.
            adapter.onAnswerClickListener = { isRight, score ->
                if (isRight) {
                    correctCount++
                    tv_right.text = "$correctCount"
                    tv_right.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this@ExamActivity, R.mipmap.ico_right_green),
                        null,
                        null,
                        null
                    )
                    gainCredit += score
                } else {
                    errorCount++
                    tv_error.text = "$errorCount"
                    tv_error.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this@ExamActivity, R.mipmap.ico_error_red),
                        null,
                        null,
                        null
                    )
                }
                nextPage()
                showPageNum()
            }


            setTitle("倒计时 00：00")
            //按钮
            visible(tv_submit)
            // The title bar's back button goes through the same confirmation as the hardware back
            // key.
            titleBar.leftClick {
                backTip()
            }
        } else {
            setTitle("查看试卷")
            gone(tv_submit)
            // isSelectRight 1 counts as right and 2 as wrong; any other value counts as neither.
            // An icon changes only when its count is above zero.
            val rightCount = question.filter { it.isSelectRight == 1 }.size
            val errorCount = question.filter { it.isSelectRight == 2 }.size
            if (rightCount > 0) {
                tv_right.text = "$rightCount"
                tv_right.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this@ExamActivity, R.mipmap.ico_right_green),
                    null,
                    null,
                    null
                )
            }
            if (errorCount > 0) {
                tv_error.text = "$errorCount"
                tv_error.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this@ExamActivity, R.mipmap.ico_error_red),
                    null,
                    null,
                    null
                )
            }
        }
    }

    /**
     * The dialog's confirm button keeps the exam going. Its cancel button abandons it: it posts an
     * empty-string event on RxBus and then finishes.
     */
    private fun backTip() {
        dialog = MessageDialog(
            "你已经回答了${errorCount + correctCount}题，是否放弃本次考试？",
            "继续考试",
            "放弃"
        )
        dialog.show(supportFragmentManager, "MessageDialog")
        dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
            override fun confirmOnClick() {
                dialog.dismiss()
            }

            override fun cancelOnClick() {
                RxBus.get().post("")
                finish()
                dialog.dismiss()
            }
        })
    }

    override fun initEvent() {
        super.initEvent()

        rv_exam.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Updating only when idle avoids reading a position halfway through a scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showPageNum()
                }
            }
        })

        tv_submit.onClick {
            // lave is the number unanswered. For example, 20 questions with 12 right and 5 wrong
            // gives 3, which asks for confirmation; 0 submits at once.
            val lave = question.size - errorCount - correctCount
            if (lave != 0) {
                dialog = MessageDialog(
                    "你还有${lave}道题未做，确定交卷吗？",
                    "继续答题",
                    "交卷"
                )
                dialog.show(supportFragmentManager, "MessageDialog")
                dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                    override fun confirmOnClick() {
                        dialog.dismiss()
                    }

                    override fun cancelOnClick() {
                        dialog.dismiss()
                        //交卷
                        submitAssignment()
                    }
                })
            } else {
                //交卷
                submitAssignment()
            }
        }
    }

    private fun nextPage() {
        // The 300 ms delay leaves the answer feedback visible before scrolling. The position is
        // read when the timer fires, not when the answer was given.
        nextPageTimer = Flowable.timer(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
                // Only a shown question before the last one moves on.
                if (currentIndex in 0 until adapter.itemCount - 1) {
                    rv_exam.smoothScrollToPosition(currentIndex + 1)
                }
            }
    }

    private fun showPageNum() {
        // This is -1 while no item is fully visible; the range check resets it to 0, so the label
        // reads "1/n".
        var currentPageNum = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (currentPageNum !in question.indices) {
            currentPageNum = 0
        }
        // For the third of 10 questions this gives "3/10". Characters up to and including the
        // slash get size 16, and the number before the slash gets textColor22.
        val schedule = "${currentPageNum + 1}/${adapter.itemCount}"
        tv_schedule.text = SpanBuilder(schedule)
            .size(0, schedule.indexOf('/') + 1, 16)
            .color(
                this,
                0,
                schedule.indexOf('/'),
                R.color.textColor22
            ).build()
    }

    private fun countDownTimer(): Disposable {
        // The duration passed is examTime times 60. The callback's remaining value is stored in
        // timeLeft and multiplied by 1000 for the title text; finish set to true triggers
        // submission.
        return examCountDownTimer(this, 60L * data.examTime) { finish, millisUntilFinished ->
            setTitle("倒计时 ${(1000 * millisUntilFinished).intervalHHMMSS()}")
            timeLeft = millisUntilFinished
            if (finish) {
                //交卷
                submitAssignment()
                toast("答题时间到，系统已为您自动交卷")
            }
        }
    }

    /**
     * 提交考试
     */
    internal fun submitAssignment() {
        // The pass flag is 1 when gainCredit reaches data.pass and 2 otherwise; with pass 60, a
        // score of 60.0 sends 1.
        HttpManager.submitAssignment(
            getUserId(this),
            data.id,
            gainCredit,
            if (gainCredit >= data.pass) 1 else 2,
            getUserAnswer()
        )
            .doOnSubscribe {
                // showDialog runs when the request is subscribed, before any response.
                showDialog()
            }
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    // Inside the subscriber, data is the response parameter, so the exam's fields
                    // need this@ExamActivity. useTime is examTime times 60 minus timeLeft.
                    startActivity<ExamScoreActivity>(
                        "data" to adapter.mData,
                        "score" to gainCredit,
                        "useTime" to this@ExamActivity.data.examTime * 60 - timeLeft,
                        "pass" to this@ExamActivity.data.pass
                    )
                    finish()
                }
            })
    }

    /**
     * 返回用户答案字符串
     */
    private fun getUserAnswer(): String {
        val userAnswer = arrayListOf<UserAnswer>()
        question.forEach {
            val answer = UserAnswer()
            answer.questionID = it.id
            val optionNames = arrayListOf<String>()
            it.optionList.forEach { option ->
                if (option.isSelect) optionNames.add(option.optionName)
            }
            // A question with no selected option is left out of the array entirely.
            if (optionNames.size == 0) return@forEach
            // The list's toString gives "[A, B]"; removing the brackets leaves "A, B", and the
            // final space removal makes it "A,B".
            answer.optionName =
                optionNames.toString().replace("[", "").replace("]", "")
            userAnswer.add(answer)
        }
        // Every space in the JSON text is removed, including spaces inside string values.
        return Gson().toJson(userAnswer).replace(" ", "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing both subscriptions stops the countdown and any waiting page advance from
        // touching views after destruction.
        countDownTimer?.let {
            if (!it.isDisposed) it.dispose()
        }
        nextPageTimer?.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In exam mode the back key is consumed and the abandon dialog is shown; review mode keeps
        // the default behaviour.
        return if (KeyEvent.KEYCODE_BACK == keyCode && !showTestPager) {
            backTip()
            true
        } else super.onKeyDown(keyCode, event)
    }
}

/*
 * Walks an exam end to end: the online exam list, the start page, three questions, handing in or
 * running out of time, the score page and the review. It also reaches a review from
 * MyExamActivity. RxJava's computation scheduler is swapped for a TestScheduler and restored after
 * each test, so the countdown and the page auto-advance move only when the test advances clock.
 * Tests then check screen texts and the last record BackendServer holds in its examRecords table.
 */
package com.zalnetra.hxlsdx.ui.exam

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.ui.exam.activity.ExamActivity
import com.zalnetra.hxlsdx.ui.exam.activity.ExamScoreActivity
import com.zalnetra.hxlsdx.ui.exam.activity.StartExamActivity
import com.zalnetra.hxlsdx.ui.home.activity.OnlineExamActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyExamActivity
import com.zalnetra.hxlsdx.utils.Const
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Exams: from the online exam list through answering and handing in to the score page and the review. */
@RunWith(RobolectricTestRunner::class)
class ExamJobsTest {
    /** The exam's clock: the countdown and the auto-advance run on RxJava's computation scheduler. */
    private val clock = TestScheduler()

    @Before
    fun start() {
        BackendServer.start()
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.USER_ID, 1).apply()
        SPUtils.instance().put(Const.User.NIKE_NAME, "小李").apply()
        // This must be installed before any screen subscribes, since the handler is applied when
        // the computation scheduler is asked for.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /**
     * Without the reset, the TestScheduler would stay installed for later tests in the same JVM.
     */
    @After
    fun reset() = RxJavaPlugins.reset()

    /** An exam's start: the online exam list (opened as the home tab does), the first exam tapped. */
    private fun startScreen(): StartExamActivity {
        val exams = Robolectric.buildActivity(OnlineExamActivity::class.java).setup().get()
        // Waiting for a first child means the list from the server has been bound.
        val rows = exams.mSwipeRefreshLayout.mRecyclerView
        Drive.until { rows.childCount > 0 }
        Drive.click(rows.getChildAt(0))
        return Drive.follow(StartExamActivity::class.java)
    }

    private fun exam(): ExamActivity {
        Drive.click(startScreen().findViewById(R.id.btn_start))
        // One tick after opening lets the countdown show its first value, as the 09:59 check
        // expects.
        return Drive.follow(ExamActivity::class.java).also { tick(1) }
    }

    /** Runs the exam's clock second by second, as the countdown sees it. */
    private fun tick(seconds: Long) {
        for (s in 1..seconds) {
            // Each one-second step is followed by a settle, so the UI handles that tick before the
            // next one fires.
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            Drive.settle(0)
        }
    }

    /** The message dialog the exam shows (its own window). */
    private fun ExamActivity.dialog() = supportFragmentManager.findFragmentByTag("MessageDialog")!!.view!!

    private fun ExamActivity.page(i: Int): View {
        // The view holder exists only once the RecyclerView has laid out position i, so this waits
        // for it before reading.
        Drive.until { findViewById<RecyclerView>(R.id.rv_exam).findViewHolderForAdapterPosition(i) != null }
        return findViewById<RecyclerView>(R.id.rv_exam).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps option [i] of question [q]; the page then turns by itself after 300 ms. */
    private fun ExamActivity.tap(q: Int, i: Int) {
        val options = page(q).findViewById<RecyclerView>(R.id.rv_option)
        Drive.until { options.childCount > i }
        Drive.click(options.getChildAt(i))
    }

    /** Answers question [q] (the third is the multiple choice, confirmed) and waits for the next page. */
    private fun ExamActivity.answer(q: Int, vararg picks: Int) {
        for (i in picks) tap(q, i)
        // Question index 2 is the multiple choice, and its answer counts only after btn_confirm is
        // tapped.
        if (q == 2) Drive.click(page(2).findViewById(R.id.btn_confirm))
        // 300 ms of scheduler time fires the auto-advance. The wait then expects the next page
        // number, capped at the last: q=0 gives "2/3", and q=2 gives minOf(4, 3) = 3, so "3/3".
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        Drive.until(50) { text(R.id.tv_schedule) == "${minOf(q + 2, 3)}/3" }
    }

    private fun ExamActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the last row of examRecords as the record written by the latest hand-in.
     */
    private fun record() = BackendServer.table("examRecords").last().asJsonObject

    @Test
    fun startExamShowsFiguresAndOpensTheExam() {
        // Counts the distinct users with a passing record for exam 1, the figure the start page
        // must show.
        val passed = BackendServer.table("examRecords").map { it.asJsonObject }
                .filter { it["examID"].asInt == 1 && it["isPass"].asInt == 1 }.map { it["userID"].asInt }.toSet().size
        val start = startScreen()
        for (t in listOf("参加考试", "小李", "已有${passed}人通过该考试", "3题", "10分钟", "满分100分，60分及格", "5积分", "单选每题40分"))
            assertTrue(t, Drive.shows(start, t))
        Drive.click(start.findViewById(R.id.btn_start))
        assertTrue(start.isFinishing)
        val exam = Drive.follow(ExamActivity::class.java)
        tick(1)
        // One second into the exam, the countdown shows 09:59.
        assertEquals("倒计时 09:59", exam.titleBar.titleView.text.toString())
        assertEquals("1/3", exam.text(R.id.tv_schedule))
    }

    @Test
    fun answerMarksCountsAndTurnsPages() {
        val exam = exam()
        exam.tap(0, 0) // right
        assertEquals("1", exam.text(R.id.tv_right))
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        assertTrue(Drive.until(50) { exam.text(R.id.tv_schedule) == "2/3" })
        exam.tap(1, 0) // wrong: B is right
        assertEquals("1", exam.text(R.id.tv_error))
        val wrongRow = exam.page(1).findViewById<RecyclerView>(R.id.rv_option)
        // After a wrong pick, both the picked option and the right one show their iv_isRight mark.
        assertEquals(View.VISIBLE, wrongRow.getChildAt(0).findViewById<View>(R.id.iv_isRight).visibility)
        assertEquals(View.VISIBLE, wrongRow.getChildAt(1).findViewById<View>(R.id.iv_isRight).visibility)
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        assertTrue(Drive.until(50) { exam.text(R.id.tv_schedule) == "3/3" })
        // Multiple choice: confirm with one option ticked is refused; A and B ticked, then confirmed, is right.
        val confirm = exam.page(2).findViewById<View>(R.id.btn_confirm)
        exam.tap(2, 0)
        Drive.click(confirm)
        // Confirming with one tick is refused by a toast. The right count stays 1 even after B is
        // added, and rises to 2 only on confirm.
        assertEquals("至少选择两个选项", ShadowToast.getTextOfLatestToast())
        exam.tap(2, 1)
        assertEquals("1", exam.text(R.id.tv_right))
        Drive.click(confirm)
        assertEquals("2", exam.text(R.id.tv_right))
        // A confirmed multiple choice hides its confirm button.
        assertEquals(View.GONE, confirm.visibility)
        // Leaving asks first; giving up closes the exam.
        exam.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        Drive.settle(50)
        assertEquals("你已经回答了3题，是否放弃本次考试？", exam.dialog().findViewById<TextView>(R.id.tv_msg).text)
        Drive.click(exam.dialog().findViewById(R.id.cancel_btn))
        assertTrue(exam.isFinishing)
    }

    @Test
    fun timeUpHandsInByItself() {
        val exam = exam()
        exam.tap(0, 0)
        // 600 one-second ticks run the countdown out, which hands in by itself; only question 1's
        // answer A is in the stored userAnswer.
        tick(600)
        assertEquals("答题时间到，系统已为您自动交卷", ShadowToast.getTextOfLatestToast())
        val score = Drive.follow(ExamScoreActivity::class.java)
        assertTrue(Drive.shows(score, "40 分"))
        assertEquals("[{\"questionID\":1,\"optionName\":\"A\"}]", record()["userAnswer"].asString)
    }

    @Test
    fun handInWarnsOfUnansweredThenScoreAndWrongReview() {
        val exam = exam()
        exam.tap(0, 1) // wrong
        tick(30)
        // With two questions unanswered, tv_submit asks first; cancel_btn in that dialog is the
        // choice that hands in.
        Drive.click(exam.findViewById(R.id.tv_submit))
        assertEquals("你还有2道题未做，确定交卷吗？", exam.dialog().findViewById<TextView>(R.id.tv_msg).text)
        Drive.click(exam.dialog().findViewById(R.id.cancel_btn))
        val score = Drive.follow(ExamScoreActivity::class.java)
        val r = record()
        assertEquals(1, r["userID"].asInt)
        // isPass 2 marks a fail, and gainCredit is 0 for the single wrong answer.
        assertEquals(2, r["isPass"].asInt)
        assertEquals(0.0, r["gainCredit"].asDouble, 0.0)
        assertEquals("[{\"questionID\":1,\"optionName\":\"B\"}]", r["userAnswer"].asString)
        // The score page: the fail texts, the score and the time used.
        for (t in listOf("很遗憾，本次考试未通过", "不要灰心，查看错题后再来一次吧", "0 分", "00分31秒"))
            // The time used is 31 seconds: the one tick inside exam() plus the 30 ticked here.
            assertTrue(t, Drive.shows(score, t))
        Drive.click(score.findViewById(R.id.tv_look_error))
        val review = Drive.follow(ExamActivity::class.java)
        assertEquals("查看试卷", review.titleBar.titleView.text.toString())
        // The wrong-answer review holds only the one wrong question, so it reads 1/1.
        assertEquals("1/1", review.text(R.id.tv_schedule))
        assertEquals("1", review.text(R.id.tv_error))
    }

    @Test
    fun allRightPassesAndReviewAll() {
        val exam = exam()
        exam.answer(0, 0)
        exam.answer(1, 1)
        exam.answer(2, 0, 1)
        Drive.click(exam.findViewById(R.id.tv_submit))
        val score = Drive.follow(ExamScoreActivity::class.java)
        // With all three right, isPass is 1, and the multiple choice is stored as A,B in one
        // entry.
        assertEquals(1, record()["isPass"].asInt)
        assertEquals("[{\"questionID\":1,\"optionName\":\"A\"},{\"questionID\":2,\"optionName\":\"B\"},{\"questionID\":3,\"optionName\":\"A,B\"}]",
                record()["userAnswer"].asString)
        for (t in listOf("恭喜你，顺利通过本次考试", "学无止境，继续保持", "100 分")) assertTrue(t, Drive.shows(score, t))
        Drive.click(score.findViewById(R.id.tv_look_error))
        // With no wrong answers, the wrong-answer review is refused by a toast, and tv_look_back
        // opens the full review instead.
        assertEquals("您没有错题！", ShadowToast.getTextOfLatestToast())
        Drive.click(score.findViewById(R.id.tv_look_back))
        val review = Drive.follow(ExamActivity::class.java)
        assertEquals("3", review.text(R.id.tv_right))
        assertEquals(View.GONE, review.findViewById<View>(R.id.tv_submit).visibility)
    }

    @Test
    fun rules_multipleChoiceJudgingAndThePassMark() {
        // A right option left out (A and C ticked), or a wrong one ticked too (A, B and C), makes the multiple choice wrong.
        for (picks in listOf(intArrayOf(0, 2), intArrayOf(0, 1, 2))) {
            // Each pick set gets a fresh exam. Its first question is answered wrong and its second
            // right, so a wrong multiple choice gives 1 right and 2 wrong.
            val exam = exam()
            exam.answer(0, 1)
            exam.answer(1, 1)
            exam.answer(2, *picks)
            assertEquals("1", exam.text(R.id.tv_right))
            assertEquals("2", exam.text(R.id.tv_error))
            // Closes this exam before the next round opens another.
            exam.finish()
        }
        // Exactly the pass mark (30 + 30 of 60) passes.
        val exam = exam()
        // These are the same answers as above but with the multiple choice right: 2 of 3 right,
        // which must count as a pass with gainCredit 60.
        exam.answer(0, 1)
        exam.answer(1, 1)
        exam.answer(2, 0, 1)
        Drive.click(exam.findViewById(R.id.tv_submit))
        assertTrue(Drive.shows(Drive.follow(ExamScoreActivity::class.java), "恭喜你，顺利通过本次考试"))
        assertEquals(1, record()["isPass"].asInt)
        assertEquals(60.0, record()["gainCredit"].asDouble, 0.0)
    }

    @Test
    fun reviewFromMyExams() {
        val mine = Robolectric.buildActivity(MyExamActivity::class.java).setup().get()
        val rows = mine.mSwipeRefreshLayout.mRecyclerView
        Drive.until { rows.childCount > 0 }
        // Scrolls to the end so the row with the searched exam name is laid out before it is
        // looked up.
        rows.scrollToPosition(rows.adapter.itemCount - 1) // the seeded record is the oldest
        Drive.settle(50)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_name).text == "心肺复苏考核" }
        Drive.click(row.findViewById(R.id.tv_see_exam))
        val review = Drive.follow(ExamActivity::class.java)
        // After sixty ticks, the review must still be open with its review title.
        tick(60)
        assertEquals("查看试卷", review.titleBar.titleView.text.toString())
        // Seeded record: question 4 answered B (right), question 5 answered B (wrong).
        assertEquals("1", review.text(R.id.tv_right))
        assertEquals("1", review.text(R.id.tv_error))
        assertEquals(View.GONE, review.findViewById<View>(R.id.tv_submit).visibility)
        // The review hides tv_submit and the first page's tv_tip.
        assertEquals(View.GONE, review.page(0).findViewById<View>(R.id.tv_tip).visibility)
        assertFalse(review.isFinishing)
    }
}

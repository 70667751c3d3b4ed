/*
 * Shows the signed-in user's exam records one page at a time. From this list the user can delete a
 * record after confirming, or reopen a finished exam for review. onCreate, pullDownRefresh and
 * loadMore all go through getUserExamList, which shares mData and pageIndex with the adapter built
 * in adapter(). lookExam fetches the exam's questions and uses the stored answer JSON to mark each
 * answered question right or wrong and its chosen options. It then opens ExamActivity in review
 * mode.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.exam.activity.ExamActivity
import com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion
import com.zalnetra.hxlsdx.ui.exam.model.OptionList
import com.zalnetra.hxlsdx.ui.exam.model.QuestionList
import com.zalnetra.hxlsdx.ui.exam.model.UserAnswer
import com.zalnetra.hxlsdx.ui.mine.adapter.MyExamAdapter
import com.zalnetra.hxlsdx.ui.mine.model.UserExam
import com.zalnetra.hxlsdx.utils.Const

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * Description: 我的考试
 */
class MyExamActivity : RecyclerActivity() {


    lateinit var adapter: MyExamAdapter
    /**
     * Only changed in place (clear, addAll, remove) and never reassigned, followed by
     * notifyDataSetChanged.
     */
    private var mData = ArrayList<UserExam>()

    /**
     * A 1-based page number. It is reset to 1 on refresh and raised before each load-more. It is
     * stepped back when a later page comes back empty or the request fails.
     */
    var pageIndex = 1

    override fun adapter(): RecyclerView.Adapter<*> {
        adapter = MyExamAdapter(mData)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The click position is used directly as an index into mData.
                val userExam: UserExam = mData[position]
                when (view?.id) {
                    R.id.tv_see_exam -> {
                        lookExam(userExam.id)
                    }
                    R.id.tv_delete -> {
                        // The record is deleted only from the confirm button; cancel just closes
                        // the dialog.
                        val dialog = MessageDialog("您确定要删除记录吗？", "确定", "取消")
                        dialog.show(supportFragmentManager, "MessageDialog")
                        dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                            override fun confirmOnClick() {
                                dialog.dismiss()
                                deleteUserExam(userExam)
                            }

                            override fun cancelOnClick() {
                                dialog.dismiss()
                            }

                        })
                    }
                }

            }
        })
        // Adds transparent 18dp spacing between items.
        addItemDecoration(R.color.transparent, dip(18))
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("我的考试")

        addEmptyView("暂无数据")

        setRefresh(true)

        // The first load uses pageIndex 1, so it fills the list from scratch.
        getUserExamList()

    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()

        pageIndex = 1

        getUserExamList()
    }

    override fun loadMore() {
        super.loadMore()

        // The page is raised before the request, and getUserExamList's callbacks roll it back when
        // nothing new arrives.
        pageIndex++

        getUserExamList()
    }

    private fun getUserExamList() {
        HttpManager.getUserExamList(userId, pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<UserExam>>(this@MyExamActivity) {

                    override fun onSuccess(msg: String?, data: ArrayList<UserExam>?) {

                        // Clearing on page 1 makes a refresh replace the list rather than append
                        // to it. This happens even if data turns out null.
                        if (pageIndex == 1) mData.clear()

                        // With null data the list is only redrawn, which leaves it empty on page
                        // 1, and nothing else is handled.
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {   //判断是否有数据
                            // For example, if page 3 returns nothing, pageIndex drops back to 2,
                            // so the next load-more asks for page 3 again.
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1) pageIndex = 1
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else {
                            mData.addAll(data)
                        }

                        //给adapter传递数据
                        adapter.notifyDataSetChanged()
                        adapter.notifyDataSetChanged()

                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more steps back, so the next one asks for the same page again.
                        if (pageIndex > 1) pageIndex--
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Hides the refresh indicator once the request stream completes.
                        setRefresh(false)
                    }
                })
    }

    /**
     * 删除用户考试 @param userExam
     */
    fun deleteUserExam(userExam: UserExam) {
        // Deletion is keyed by recordID, while lookExam uses the record's id.
        HttpManager.deleteUserExam(userId, userExam.recordID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MyExamActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        //删除成功
                        mData.remove(userExam)
                        // The row is removed locally only after the server reports success, and it
                        // is matched by equals.
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * 查看考试 @param examId
     */
    fun lookExam(examId: Int) {
        HttpManager.lookExam(userId, examId)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<ExamQuestion>(this@MyExamActivity) {
                    override fun onSuccess(msg: String?, data: ExamQuestion?) {

                        // Spaces are stripped from the answer JSON before parsing.
                        val answer = data?.userAnswer?.replace(" ", "")
                        val questionList = data?.questionList
                        // A record with no stored answer marks nothing.
                        val userAnswer: ArrayList<UserAnswer> = Gson().fromJson(answer, object : TypeToken<ArrayList<UserAnswer>>() {}.type) ?: ArrayList()

                        // Each stored answer scans the whole question list, so the cost is answers
                        // × questions.
                        for (item in userAnswer) {
                            val questionID = item.questionID
                            val optionName = item.optionName
                            questionList?.forEach {
                                // The chosen answer must equal getRightOption exactly. For
                                // example, if options A and C are right, the answer must be "A,C"
                                // in that order, otherwise the question gets 2.
                                if (questionID == it.id) {
                                    // 1: answered right, 2: answered wrong
                                    if (optionName == getRightOption(it.optionList)) {
                                        it.isSelectRight = 1
                                    } else {
                                        it.isSelectRight = 2
                                    }

                                    //设置选中值
                                    for (option in it.optionList) {
                                        // This is a substring check, so an answer "A,C" marks both
                                        // the A and C options as selected.
                                        if (optionName.contains(option.optionName)) {
                                            option.isSelect = true
                                        }
                                    }
                                }
                            }
                        }

                        // The !! throws if the response or its question list was null.
                        startActivity<ExamActivity>("question" to questionList!!, "showTestPager" to true)
                    }
                })
    }

    /**
     *  获取题库中正确答案值
     */
    private fun getRightOption(optionList: ArrayList<OptionList>): String {
        // An option counts as correct when isRight is 2.
        val rightOption = ArrayList<String>()
        for (item in optionList) {
            if (item.isRight == 2) {
                rightOption.add(item.optionName)
            }
        }
        // ArrayList.toString gives "[A, C]", which becomes "A,C" here. If no option is right, the
        // result is an empty string.
        return rightOption.toString().replace("[", "")
                .replace("]", "").replace(" ", "")

    }

}

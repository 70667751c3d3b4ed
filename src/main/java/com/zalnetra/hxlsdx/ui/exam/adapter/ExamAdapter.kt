/*
 * Binds each exam question as a list row: the question text with a single- or multi-choice icon in
 * front, a nested OptionAdapter for its options, a confirm button and a tip. Type 1 is single
 * choice, where one tap selects an option and completes the question. Other types toggle options
 * and need confirm with at least two selected. With showTestPager on, confirm is hidden, options
 * get no click handler, and the tip shows when nothing was chosen. Answer results come from
 * OptionAdapter's onAnswerClickListener and are stored back into the QuestionList.
 */
package com.zalnetra.hxlsdx.ui.exam.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.CenterImageSpan
import com.zalnetra.hxlsdx.ui.exam.model.OptionList
import com.zalnetra.hxlsdx.ui.exam.model.QuestionList

import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

class ExamAdapter(mData: ArrayList<QuestionList>,var   showTestPager:Boolean = false) : BaseRecyclerAdapter<QuestionList>(mData, R.layout.item_exam) {
    /**
     * Receives the OptionAdapter's isAnswer flag and the question's integral. It fires only while
     * the question is not yet marked complete.
     */
    var onAnswerClickListener: ((Boolean, Float) -> Unit)?=null

    override fun onBind(holder: ViewHolder, position: Int, data: QuestionList) {
        val tv_question = holder.bind(R.id.tv_question) as TextView
        val tv_tip = holder.bind(R.id.tv_tip) as TextView
        val rv_option = holder.bind(R.id.rv_option) as RecyclerView
        val btn_confirm = holder.bind(R.id.btn_confirm) as Button
        val type = data.type
        val question = data.question
        val imgSpan = CenterImageSpan(context, if (type == 1) R.mipmap.single_select else R.mipmap.more_select)
        // "icon" is four characters, so the span over 0 to 4 replaces exactly that placeholder
        // with the image, leaving the question text after it.
        val spanString = SpannableString("icon$question")
        spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_question.text = spanString
        // A fresh OptionAdapter is made on every bind. Selection state survives scrolling only
        // because it lives in the option and question objects.
        val adapter = OptionAdapter(data.optionList, data.type, showTestPager,data.isSelectComplete)
        rv_option.adapter = adapter
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_option.layoutManager = layoutManager
        // The confirm button shows only for a multi-choice question that is not yet complete.
        // Single choice completes on the tap itself.
        if (data.isSelectComplete){
            context.gone(btn_confirm)
        }else
         if (type == 1) {
            context.gone(btn_confirm)
        } else
            context.visible(btn_confirm)
        // In test-pager mode the following else covers only the item-click assignment, so options
        // become unclickable. The confirm handler and the answer listener below are still set in
        // both modes.
        if (showTestPager){
            context.gone(btn_confirm)
            if (!currentIsSelect(data.optionList)){
                context.visible(tv_tip)
            }else
                context.gone(tv_tip)
        }else

        adapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val option = data.optionList[position]
                // Single choice marks the tapped option and completes the question. Other types
                // flip the tapped option's selection on each tap.
                if (type == 1) {
                    option.isSelect = true
                    adapter.isSelectComplete = true
                } else
                    option.isSelect = !option.isSelect
                adapter.notifyDataSetChanged()
            }
        }
        btn_confirm.onClick {
            // For example, one selected option shows the toast and nothing else happens, while two
            // or more mark the adapter complete and redraw it.
            val count = data.optionList.count { it.isSelect }
            if (count < 2) context.toast("至少选择两个选项")
            else {
                adapter.isSelectComplete = true
                adapter.notifyDataSetChanged()
            }
        }

        // data.isSelectComplete is set only after the invoke, so the call that completes the
        // question is still reported and later ones are not. On every call isSelectRight is set to
        // 1 for a right answer, otherwise 2.
        adapter.onAnswerClickListener = {
            if (!data.isSelectComplete){
                onAnswerClickListener?.invoke(adapter.isAnswer,data.integral)
            }

            if (adapter.isSelectComplete) {
                context.gone(btn_confirm)
                data.isSelectComplete = adapter.isSelectComplete
            }
            data.isSelectRight = if (adapter.isAnswer) 1 else 2
        }

    }
    /**
     * Returns true when at least one option is selected. An empty list gives false, so the tip is
     * shown.
     */
    private fun currentIsSelect(optionList:ArrayList<OptionList>):Boolean{
        val count = optionList.count { it.isSelect }
        return  count>0
    }
}

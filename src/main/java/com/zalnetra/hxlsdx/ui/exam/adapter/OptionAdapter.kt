/*
 * Binds each exam option row and swaps its label for a right, wrong or grey mark, based on which
 * options are selected and which have isRight 2. Type 1 grades from the first selected option
 * alone, while other types grade each selected and each correct option separately. In the graded
 * state each bound row is disabled, and binding the last position reports isAnswer to
 * onAnswerClickListener.
 */
package com.zalnetra.hxlsdx.ui.exam.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.exam.model.OptionList

class OptionAdapter(mData: ArrayList<OptionList>, var type: Int = 1, showTestPager:Boolean = false,selectComlete: Boolean = false) :
    BaseRecyclerAdapter<OptionList>(mData, R.layout.item_exam_option) {
    var onAnswerClickListener: ((answer: Boolean) -> Unit)? = null
    /**
     * Keeps its value across binds: type 1 recomputes it on every bind, while other types only
     * ever clear it.
     */
    var isAnswer = true
    var isSelectComplete = selectComlete
    /**
     * Either selectComlete or showTestPager alone turns on the graded state.
     */
    init {
        if (showTestPager){
            isSelectComplete = showTestPager
        }
    }

    override fun onBind(holder: ViewHolder, position: Int, data: OptionList) {
        val optionName = holder.bind<TextView>(R.id.optionName)
        val iv_isRight = holder.bind<ImageView>(R.id.iv_isRight)
        optionName.text = data.optionName
        holder.setText(R.id.answer, data.answer)

        if (type == 1){
            if (isSelectComplete) {
                //已选择
                val selectOption = mData.filter { it.isSelect }.let { if (it.isNotEmpty()){it[0]} else {null}}
                val isRight =   if (selectOption != null){selectOption.isRight} else {-1}
                isAnswer = (if (isRight != -1) { isRight == 2 } else {false})
                if (isRight == 2){//当前选择答案正确
                    //找到当前位置
                    val index = mData.indexOf(selectOption)
                    if (index == position){
                        gone(context,optionName)
                        visible(context,iv_isRight)
                        iv_isRight.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ico_right_green))
                    }else{
                        gone(context,iv_isRight)
                        visible(context,optionName)
                    }
                }else{
                    //答案错误
                    val rightIndex = mData.filter { it.isRight == 2 }.let { if (it.isNotEmpty()){mData.indexOf(it[0])} else {0}}
                    val index = if (selectOption != null){mData.indexOf(selectOption)} else{-1}
                    if (index == position){
                        gone(context,optionName)
                        visible(context,iv_isRight)
                        iv_isRight.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ico_error_red))
                    }else if (rightIndex == position){
                        gone(context,optionName)
                        visible(context,iv_isRight)
                        iv_isRight.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ico_right_green))
                    }else{
                        gone(context,iv_isRight)
                        visible(context,optionName)
                    }
                }
                holder.mConvertView.isEnabled = !isSelectComplete
                // Fires when the last row binds, after isAnswer has been set for this pass.
                if (position == itemCount - 1){
                    onAnswerClickListener?.invoke(isAnswer)
                }
            }
        }else{
            if (isSelectComplete) {
                //已选择
                if (data.isSelect) {
                    visible(context,iv_isRight)
                    gone(context,optionName)
                    // A correct pick leaves isAnswer untouched, so an earlier wrong or missed
                    // option keeps it false.
                    if (data.isRight == 2) {
                        iv_isRight.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_right_green))
                        if (isAnswer){
                            isAnswer = true
                        }
                    } else {
                        iv_isRight.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_error_red))
                        isAnswer = false
                    }
                } else {
                    // An unselected correct option counts as missed. For example, with correct
                    // options A and B and only A selected, both show green, but binding B clears
                    // isAnswer, so the last row reports false.
                    if (data.isRight == 2) {
                        visible(context,iv_isRight)
                        gone(context,optionName)
                        iv_isRight.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_right_green))
                        isAnswer = false
                    }
                }
                holder.mConvertView.isEnabled = !isSelectComplete
                if (position == itemCount - 1){
                    onAnswerClickListener?.invoke(isAnswer)
                }
            }else{
                //未选择
                //未点击
                if (data.isSelect) {
                    // Before grading, selected rows show a grey mark and the rest show their label
                    // on the option background.
                    visible(context,iv_isRight)
                    gone(context,optionName)
                    iv_isRight.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_right_gray))
                } else {
                    visible(context,optionName)
                    gone(context,iv_isRight)
                    optionName.background = ContextCompat.getDrawable(context,R.drawable.shape_exam_option_bg)

                }
            }
        }


    }
}

/*
 * Fills each row of item_my_exam from a UserExam: submit time, image, name, rule, pass mark and
 * gained score. isPass drives both the pass label's text and the colour of the label and the
 * score, theme colour for a pass and red otherwise. The view-paper and delete buttons both forward
 * clicks with the row position to mOnItemClickListener.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toShortTime
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.UserExam
import java.util.Locale
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class MyExamAdapter(mData: ArrayList<UserExam>) : HFRecyclerAdapter<UserExam>(mData, R.layout.item_my_exam) {
    override fun onBind(holder: ViewHolder, position: Int, data: UserExam) = holder.run {
        setText(R.id.tv_time, data.addTime.toShortTime())//提交时间
        val examState: TextView = bind(R.id.tv_is_pass)
        examState.text = data.isPassString()
        // Colours are set in both branches because recycled rows keep the previous row's colour.
        if (data.isPass) {
            examState.textColor = ContextCompat.getColor(context, R.color.color_theme)
        } else {
            examState.textColor = ContextCompat.getColor(context, R.color.color_red)
        }
        val img = bind<SimpleDraweeView>(R.id.examImg)
        img.setImageURI(data.imgUrl)

        setText(R.id.tv_name, data.name)
        setText(R.id.tv_rule, data.rule)
        // pass 60 gives "60分及格"; gainCredit 75 below gives "75分", coloured by isPass rather than
        // by comparing it with pass.
        setText(R.id.tv_pass, String.format(Locale.CHINA, "%d分及格", data.pass))
        val score: TextView=bind(R.id.tv_score)
        score.text= String.format(Locale.CHINA, "%d分", data.gainCredit)
        if (data.isPass) {
            score.textColor = ContextCompat.getColor(context, R.color.color_theme)
        } else {
            score.textColor = ContextCompat.getColor(context, R.color.color_red)
        }

        // Both buttons send the same position, so the listener must tell view-paper from delete by
        // the view it receives.
        val tvSeeExam: TextView = bind<TextView>(R.id.tv_see_exam).apply {
            //查看试卷
            onClick {
                mOnItemClickListener?.onItemClick(this@apply, position)
            }
        }
        val tvDelete: TextView = bind<TextView>(R.id.tv_delete).apply {
            //删除记录
            onClick {
                mOnItemClickListener?.onItemClick(this@apply, position)
            }
        }
    }
}

/*
 * Binds each exam row with its cover image, title, question count and the credit a user can earn.
 */
package com.zalnetra.hxlsdx.ui.home.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.ExamModel
import java.util.ArrayList

class OnlineExamAdapter(mData: ArrayList<ExamModel>) : HFRecyclerAdapter<ExamModel>(mData, R.layout.item_online_exam) {
    override fun onBind(holder: ViewHolder, position: Int, data: ExamModel) {
        holder.bind<SimpleDraweeView>(R.id.bookImg).setImageURI(data.imgUrl)
        holder.setText(R.id.tv_title, data.name)
        // The values are placed inside fixed phrases, e.g. questionNum 20 and credit 5 give
        // "共20道题" and "可获得5积分".
        holder.setText(R.id.tv_num, "共${data.questionNum}道题")
        holder.setText(R.id.tv_jifen, "可获得${data.credit}积分")
    }

}

/*
 * Binds each row of item_sign_up_student to a Student: the avatar from its URL, the name with a
 * gender icon, the department, and the added time formatted as a date.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toYMDTime

import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.Student

class SignUpStudentAdapter(mData: ArrayList<Student>) : HFRecyclerAdapter<Student>(mData, R.layout.item_sign_up_student) {

    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        val stuImage: SimpleDraweeView = holder.bind(R.id.stuImage)
        stuImage.setImageURI(data.headUrl)
        val tv_name = holder.bind<TextView>(R.id.tv_name)
        tv_name.text = data.nickname
        // Only sex == 1 picks the man icon; any other value, including 0 or an unknown one, gets
        // the woman icon at the right end of the name.
        if (data.sex == 1)
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.mipmap.man), null)
        else
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.mipmap.woman), null)
        holder.setText(R.id.tv_school, data.department)
        // addTime is formatted through toYMDTime before it goes into the time field.
        holder.setText(R.id.tv_time, data.addTime.toYMDTime())
    }
}

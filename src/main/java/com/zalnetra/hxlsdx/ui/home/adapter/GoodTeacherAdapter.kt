/*
 * Binds a teacher row with avatar, name, a gender icon, grade text and a follow button. The button
 * is hidden on the signed-in user's own row. Its image reflects the isFollowing state, and taps on
 * it go to the adapter's item click listener with the button view and the row position.
 */
package com.zalnetra.hxlsdx.ui.home.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.Teacher
import com.zalnetra.hxlsdx.utils.extend.getUserId
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.ArrayList

class GoodTeacherAdapter(mData: ArrayList<Teacher>) : HFRecyclerAdapter<Teacher>(mData, R.layout.item_good_teacher) {
    override fun onBind(holder: ViewHolder, position: Int, data: Teacher) {
        holder.bind<SimpleDraweeView>(R.id.teacherImage).setImageURI(data.headUrl)
        val tv_name = holder.bind<TextView>(R.id.tv_name)
        tv_name.text = data.name
        // Only sex 1 gets the man icon, and any other value shows the woman icon. The icon is
        // drawn to the right of the name.
        if (data.sex == 1) {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.mipmap.man), null)
        } else {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.mipmap.woman), null)
        }
        holder.setText(R.id.tv_title, data.getGradeString())
        val iv_attention = holder.bind<ImageView>(R.id.iv_attention)
        if (data.id == getUserId(context)) {
            gone(context, iv_attention)
        } else {
            visible(context, iv_attention)
        }
        // An isFollowing value of 1 shows the cancel image, and any other value shows the follow
        // image.
        if (data.isFollowing == 1) {
            iv_attention.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.btn_cancel_attention))
        } else {
            iv_attention.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_attention))
        }

        // Each bind sets a new listener that replaces the old one and captures the position of
        // that bind.
        iv_attention.onClick {
            mOnItemClickListener?.onItemClick(iv_attention, position)
        }

        if (data.id == getUserId(context)) {
            gone(context, iv_attention)
        } else {
            visible(context, iv_attention)
        }
    }
}
